// Stand-in for google-http-client's HttpTransport: the Drive stand-in reads local files, so it
// carries nothing.
package com.google.api.client.http;

public class HttpTransport {
}
