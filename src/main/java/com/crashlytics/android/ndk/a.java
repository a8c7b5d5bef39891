/*
 * Implements f by turning session directories from provider c into native setup and crash data.
 * a() asks c for a new session directory, passes its canonical path and the app's AssetManager to
 * loader b, and returns b's boolean answer. b() takes c's ordered set of existing directories,
 * drops the first one and wraps the rest in CrashlyticsNdkData.
 */
package com.crashlytics.android.ndk;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

import com.crashlytics.android.core.CrashlyticsNdkData;

import io.fabric.sdk.android.Fabric;

class a implements f {
    private final d b;
    private final b c;
    private final Context a;

    a(Context context, d loader, b fileProvider) {
        this.a = context;
        this.b = loader;
        this.c = fileProvider;
    }

    @Override
    public boolean a() {
        // Stays false when c returns null or an IOException is caught and logged, so callers get
        // false rather than an exception.
        boolean loadResult = false;

        File sessionDir = this.c.a();
        if(sessionDir != null) {
            try {
                String sessionDirPath = sessionDir.getCanonicalPath();
                AssetManager assets = this.a.getAssets();
                loadResult = this.b.a(sessionDirPath, assets);
            } catch(IOException e) {
                Fabric.getLogger().e("CrashlyticsNdk", "Error initializing CrashlyticsNdk", e);
            }
        }

        return loadResult;
    }

    @Override
    public CrashlyticsNdkData b() {
        TreeSet<File> sessionDirs = this.c.b();
        // Directories are sorted newest first; the newest one is skipped
        if(!sessionDirs.isEmpty()) {
            sessionDirs.pollFirst();
        }

        // An empty set from c skips pollFirst, so the data is built from an empty set.
        return new CrashlyticsNdkData(sessionDirs);
    }
}
