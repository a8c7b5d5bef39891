// Stand-in for google-http-client-android's AndroidHttp.
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public class AndroidHttp {
    public static HttpTransport newCompatibleTransport() {
        // Gives an empty transport that can send nothing, unlike the library, whose transport
        // makes real HTTP calls.
        return new HttpTransport();
    }
}
