// Stand-in for Crashlytics' CrashlyticsNdkData (com.crashlytics.android.core): the native crash
// directories of earlier sessions.
package com.crashlytics.android.core;

import java.io.File;
import java.util.TreeSet;

public class CrashlyticsNdkData {
    public final TreeSet<File> timestampedDirectories;

    public CrashlyticsNdkData(TreeSet<File> timestampedDirectories) {
        this.timestampedDirectories = timestampedDirectories;
    }
}
