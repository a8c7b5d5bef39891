// Stand-in for Fabric's SystemCurrentTimeProvider (io.fabric.sdk.android.services.common).
package io.fabric.sdk.android.services.common;

public class SystemCurrentTimeProvider {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
