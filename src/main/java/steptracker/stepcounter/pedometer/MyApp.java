/*
 * Sets up the application process. It installs multidex, creates one shared AppBridge on first
 * request and hands it out through getComponent. It also sets a default crash handler, starts
 * crash reporting and adds a filter that allows Firebase events only when the non-personalized
 * setting is off.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.support.multidex.MultiDex;

import steptracker.stepcounter.pedometer.utils.AnrCrashHandler;
import steptracker.stepcounter.pedometer.utils.CrashReporter;

import unnamed.AppBridge;
import unnamed.FirebaseEventLogger;
import unnamed.AbConfig;
import unnamed.BaseApplication;
import unnamed.ComponentHolder;

public class MyApp extends BaseApplication implements ComponentHolder {

    AppBridge component = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so that classes from secondary dex files can be loaded before
        // onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public Object getComponent() {
        return getOrCreateComponent();
    }

    public AppBridge getOrCreateComponent() {
        if (this.component == null) {
            synchronized (this) {
                // Second check under the lock, so two threads that both saw null do not create two
                // instances.
                if (this.component == null) {
                    this.component = new AppBridge();
                }
            }
        }
        return this.component;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new AnrCrashHandler(this));
        CrashReporter.getInstance().initCrashKits(this);
        FirebaseEventLogger.setFilter(new FirebaseEventLogger.EventFilter() {
            @Override
            public boolean isAllowed() {
                // The filter reads the non-personalized setting each time it is asked, rather than
                // once at startup.
                return !AbConfig.isNonPersonalized(MyApp.this);
            }
        });
    }
}
