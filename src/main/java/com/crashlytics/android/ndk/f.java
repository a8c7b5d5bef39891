package com.crashlytics.android.ndk;

import unnamed.DirectorySet;

/**
 * Implementations: a() reports load success; b() returns a DirectorySet.
 */
interface f {
    boolean a();
    DirectorySet b();
}
