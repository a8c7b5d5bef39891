// Stand-in for Fabric's DefaultLogger (io.fabric.sdk.android): writes to the Android log.
package io.fabric.sdk.android;

import android.util.Log;

public class DefaultLogger implements Logger {
    @Override
    public void e(String tag, String text, Throwable throwable) {
        Log.e(tag, text, throwable);
    }
}
