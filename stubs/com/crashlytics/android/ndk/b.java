// Stand-in for the Crashlytics NDK's session-directory store interface that the kit's files a and
// e use: a() makes a new session directory, b() lists the existing ones.
package com.crashlytics.android.ndk;

import java.io.File;
import java.util.TreeSet;

interface b {
    File a();
    TreeSet<File> b();
}
