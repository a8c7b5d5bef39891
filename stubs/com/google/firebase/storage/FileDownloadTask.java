// Stand-in for Firebase Storage's FileDownloadTask (see FirebaseStorage): copies the local file on
// a worker thread and reports progress, success or failure on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {
    static final List<FileDownloadTask> active = new ArrayList<>();

    final StorageReference reference;
    private final File destination;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    /**
     * A listener added after the task has finished is never called, unlike the library, whose
     * storage tasks call a late listener with the final result.
     */
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    void start() {
        synchronized (active) {
            active.add(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                copy();
            }
        }).start();
    }

    private void copy() {
        File source = reference.source();
        try {
            if (source == null || !source.isFile()) {
                // A missing file fails with FileNotFoundException; the library reports a
                // StorageException with the object-not-found error code.
                throw new FileNotFoundException("no stored file " + reference);
            }
            long total = source.length();
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    final TaskSnapshot snapshot = new TaskSnapshot(done, total);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) {
                                l.onProgress(snapshot);
                            }
                        }
                    });
                }
            }
            final TaskSnapshot result = new TaskSnapshot(done, total);
            finish(new Runnable() {
                @Override
                public void run() {
                    for (OnSuccessListener<? super TaskSnapshot> l : successListeners) {
                        l.onSuccess(result);
                    }
                }
            });
        } catch (final Exception e) {
            finish(new Runnable() {
                @Override
                public void run() {
                    for (OnFailureListener l : failureListeners) {
                        l.onFailure(e);
                    }
                }
            });
        }
    }

    private void finish(final Runnable report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (active) {
                    active.remove(FileDownloadTask.this);
                }
                report.run();
            }
        });
    }
}
