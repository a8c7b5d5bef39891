// Stand-in for google-http-client's GenericUrl: a URL kept as its string.
package com.google.api.client.http;

public class GenericUrl {
    private final String url;

    public GenericUrl(String url) {
        // Keeps any string unparsed, where the library's GenericUrl parses it and throws
        // IllegalArgumentException on a malformed URL.
        this.url = url;
    }

    public String build() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
