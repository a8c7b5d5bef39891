/*
 * Keeps per-session directories under a "native" folder inside the FileStore's files directory.
 * a() creates a new subdirectory named after the current time in milliseconds, and b() lists the
 * existing subdirectories in descending name order. Both get the parent path from c(), so they
 * always point at the same folder.
 */
package com.crashlytics.android.ndk;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

import io.fabric.sdk.android.services.common.SystemCurrentTimeProvider;
import io.fabric.sdk.android.services.persistence.FileStore;

class e implements b {
    private final FileStore b;

    /**
     * Keeps only directories, so plain files lying in the "native" folder never reach the session
     * set.
     */
    private static final FileFilter a = new FileFilter() {
        public boolean accept(File f) {
            return f.isDirectory();
        }
    };

    public e(FileStore pathProvider) {
        this.b = pathProvider;
    }

    private static TreeSet<File> a(File parent) {
        TreeSet<File> result;
        if (parent != null && parent.isDirectory()) {
            File[] directories = parent.listFiles(a);
            // Sorted by name in descending order
            result = new TreeSet<>(new Comparator<File>() {
                public int compare(File a, File b) {
                    return b.getName().compareTo(a.getName());
                }
            });
            result.addAll(Arrays.asList(directories));
        } else {
            // A missing or non-directory parent yields an empty set rather than null, so callers
            // can call isEmpty directly.
            result = new TreeSet<>();
        }

        return result;
    }

    private File c() {
        File crashDir = this.b.getFilesDir();
        File result = new File(crashDir, "native");
        return result;
    }

    @Override
    public File a() {
        File directory = c();
        // isDirectory short-circuits the mkdir. mkdir creates only the last level, so a missing
        // files directory makes this return null.
        if (directory.isDirectory() || directory.mkdir()) {
            long sessionId = new SystemCurrentTimeProvider().getCurrentTimeMillis();
            File sessionDir = new File(directory, Long.toString(sessionId));
            // mkdir returns false if a directory with the same millisecond name already exists,
            // and the method then returns null.
            if (sessionDir.mkdir()) {
                return sessionDir;
            }
        }

        return null;
    }

    @Override
    public TreeSet<File> b() {
        return a(c());
    }
}
