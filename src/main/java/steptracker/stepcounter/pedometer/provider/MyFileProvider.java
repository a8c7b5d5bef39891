/*
 * Points this FileProvider at device-protected storage: attachInfo swaps in the context from
 * deviceContext before FileProvider sets itself up, so the paths it serves resolve from that
 * context.
 */
package steptracker.stepcounter.pedometer.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

    public static Context deviceContext(Context context) {
        // Only API 24 and later have device-protected storage, and a context that already is one
        // is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !context.isDeviceProtectedStorage()) {
            return context.createDeviceProtectedStorageContext();
        } else {
            return context;
        }
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Context deviceContext = deviceContext(context);
        super.attachInfo(deviceContext, info);
    }
}
