// Stand-in for google-http-client's HttpResponse: the body of a finished GET.
package com.google.api.client.http;

import java.io.InputStream;

public class HttpResponse {
    private final InputStream content;

    HttpResponse(InputStream content) {
        this.content = content;
    }

    public InputStream getContent() {
        return content;
    }
}
