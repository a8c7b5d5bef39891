// Stand-in for Fabric's Logger (io.fabric.sdk.android).
package io.fabric.sdk.android;

public interface Logger {
    void e(String tag, String text, Throwable throwable);
}
