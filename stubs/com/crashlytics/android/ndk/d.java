// Stand-in for the Crashlytics NDK's native-loader interface that the kit's file a uses.
package com.crashlytics.android.ndk;

import android.content.res.AssetManager;

interface d {
    boolean a(String sessionDirPath, AssetManager assets);
}
