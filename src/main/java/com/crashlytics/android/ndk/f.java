/*
 * Declares a boolean setup step and a CrashlyticsNdkData retrieval step.
 */
package com.crashlytics.android.ndk;

import com.crashlytics.android.core.CrashlyticsNdkData;

interface f {
    boolean a();
    CrashlyticsNdkData b();
}
