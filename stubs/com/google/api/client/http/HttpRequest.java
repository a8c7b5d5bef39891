// Stand-in for google-http-client's HttpRequest: a GET of a file: URL.
package com.google.api.client.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;

public class HttpRequest {
    private final GenericUrl url;

    HttpRequest(GenericUrl url) {
        this.url = url;
    }

    /**
     * Opens the URL as a local file instead of sending an HTTP GET; a URL that is not a file: URI
     * ends as an IOException.
     */
    public HttpResponse execute() throws IOException {
        try {
            return new HttpResponse(new FileInputStream(new java.io.File(URI.create(url.build()))));
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a download URL: " + url, e);
        }
    }
}
