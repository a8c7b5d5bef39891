// Stand-in for the Fabric runtime (io.fabric.sdk.android.Fabric): holds the installed kits and
// sends nothing anywhere.
package io.fabric.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.Map;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;

public class Fabric {
    private static volatile Fabric instance;
    private static final Logger logger = new DefaultLogger();
    private final Map<Class<? extends Kit>, Kit> kits;

    Fabric(Context context, Map<Class<? extends Kit>, Kit> kits, PriorityThreadPoolExecutor executor, Handler mainHandler,
           Logger logger, boolean debuggable, InitializationCallback callback, IdManager idManager, Activity activity) {
        this.kits = kits;
    }

    public static void setFabric(Fabric fabric) {
        instance = fabric;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric f = instance;
        return f == null ? null : type.cast(f.kits.get(type));
    }

    public static Logger getLogger() {
        return logger;
    }
}
