// Stand-in for google-api-client-android's GoogleAuthIOException: a Drive call refused for the
// account's authorisation.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class GoogleAuthIOException extends IOException {
    /**
     * Built from a message here; the library's constructor takes the GoogleAuthException it wraps.
     */
    public GoogleAuthIOException(String message) {
        super(message);
    }
}
