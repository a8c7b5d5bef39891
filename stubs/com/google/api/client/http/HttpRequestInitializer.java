// Stand-in for google-http-client's HttpRequestInitializer: what the Drive client is built with.
package com.google.api.client.http;

/**
 * Declares no initialize method, unlike the library's interface.
 */
public interface HttpRequestInitializer {
}
