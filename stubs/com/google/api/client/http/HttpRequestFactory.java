// Stand-in for google-http-client's HttpRequestFactory: builds GET requests for the Drive
// stand-in's download URLs (file: URLs of its local folder).
package com.google.api.client.http;

public class HttpRequestFactory {
    public HttpRequest buildGetRequest(GenericUrl url) {
        return new HttpRequest(url);
    }
}
