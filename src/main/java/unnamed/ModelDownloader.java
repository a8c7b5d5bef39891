/*
 * Fetches a zipped file from Firebase Storage into the app's files directory, checks it by the
 * integer in its version.txt entry, and reports progress to a Handler. start() restores or builds
 * a StorageReference. It then sends 101 when the local file already passes isValidFile, or
 * reattaches to a running download task if there is one. restartDownload() begins a new download
 * into a temp file under the cache directory, and the success listener renames that file over the
 * target. Progress travels as a Message's arg1: -1 for failure or no download, 0 to 100 for
 * percent, and 101 for a ready file.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import steptracker.stepcounter.pedometer.utils.Analytics;

public class ModelDownloader
{
    private final String storagePath;
    private final String fileName;
    /**
     * Built from the hash of storagePath and fileName joined by an underscore, so downloaders with
     * different paths or names get different temp files. hashCode may be negative, which gives a
     * name of "tmp-" followed by digits.
     */
    private final String tempFileName;
    /**
     * A value of zero or less makes isValidFile accept any regular file that opens as a zip,
     * without reading a version.
     */
    private final int minVersion;

    /**
     * Held weakly so the downloader does not keep the Handler alive; once the Handler is
     * collected, sendProgress drops messages. It is set only in start(), so progress sent before
     * start() goes nowhere.
     */
    private WeakReference<Handler> handlerRef;
    private StorageReference storageRef;

    public ModelDownloader(String storagePath, String fileName, int minVersion)
    {
        this.storagePath = storagePath;
        this.fileName = fileName;
        this.minVersion = minVersion;
        this.tempFileName = "tmp" + (storagePath + "_" + fileName).hashCode();
    }

    public boolean isDownloaded(Context context) {
        File modelFile = getFileInFilesDir(context, this.fileName);
        return isValidFile(modelFile);
    }

    /**
     * Returns true only when the local file is already valid. When it is not and no active task is
     * found, -1 is sent and nothing is downloaded, so the caller has to call restartDownload to
     * begin.
     */
    public boolean start(Context context, Handler handler, Bundle savedInstanceState)
    {
        handlerRef = new WeakReference<>(handler);

        // start download or continue uncompleted task or report progress
        if(savedInstanceState != null) {
            String strRef = savedInstanceState.getString("storage_ref");
            if(!TextUtils.isEmpty(strRef)) {
                try {
                    // The string comes from saveState. Any failure to turn it back into a
                    // reference is ignored, and the next block falls back to the root reference's
                    // child at storagePath.
                    storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(strRef);
                } catch (Throwable ignored) {
                }
            }
        }

        // storageRef stays null when obtainStorageRef cannot get a root; the task lookup is then
        // skipped and -1 is reported.
        if(storageRef == null) {
            StorageReference root = obtainStorageRef(context);
            if (root != null) {
                storageRef = root.child(storagePath);
            }
        }

        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File model = new File(filesDir, fileName);
        boolean valid = isValidFile(model);

        if (!valid) {
            File tmp = new File(cacheDir, tempFileName);
            int progress = -1;
            if (storageRef != null) {
                // Active tasks outlive activity recreation, so attaching new listeners resumes
                // progress for a download started earlier. Only the first task gets listeners, and
                // 0 is sent before real percentages arrive.
                List<FileDownloadTask> tasks = storageRef.getActiveDownloadTasks();

                if (tasks.size() > 0) {
                    progress = 0;
                    startDownloadTask(tasks.get(0), model, tmp);
                }
            }
            sendProgress(progress);
        } else {
            sendProgress(101);
        }

        return valid;
    }

    /**
     * A file passes only if it is a regular file that opens as a zip and, when minVersion is above
     * zero, its version.txt parses to an integer of at least minVersion. Example: content "3\n"
     * with minVersion 2 trims to 3, so the result is true. An absent entry makes getEntry return
     * null, so getSize throws and the catch leaves valid false. Non-numeric text also leaves it
     * false.
     */
    public boolean isValidFile(File model) {
        boolean valid = false;
        if (model.isFile())
        {
            ZipFile zipFile = null;
            InputStream zin = null;
            try {
                zipFile = new ZipFile(model);

                valid = (minVersion <= 0);
                if (!valid) {
                    ZipEntry versionEntry = zipFile.getEntry("version.txt");
                    int size = (int) versionEntry.getSize();
                    if (size > 0) {
                        // The buffer size is capped near 1024 and filled by one read call, which
                        // may return fewer bytes than the entry holds; only the bytes returned are
                        // parsed.
                        byte[] readBuffer = new byte[((size > 1024) ? 1024 : size) + 1];
                        zin = zipFile.getInputStream(versionEntry);
                        int length = zin.read(readBuffer);
                        if (length > 0) {
                            String verStr = new String(readBuffer, 0, length);
                            try {
                                valid = Integer.parseInt(verStr.trim()) >= minVersion;
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            } catch (Throwable thr) {
                thr.printStackTrace();
            } finally {
                if (zin != null) {
                    try {
                        zin.close();
                    } catch (Throwable ignored) {}
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Throwable ignored) {}
                }
            }
        }
        return valid;
    }

    /**
     * On IllegalStateException, calls FirebaseApp.initializeApp(context) and retries once. If that also fails, the
     * error is logged and null is returned.
     */
    private static StorageReference obtainStorageRef(Context context) {
        StorageReference result;
        try {
            result = FirebaseStorage.getInstance().getReference();
        } catch (IllegalStateException ex) {
            try {
                FirebaseApp.initializeApp(context);
                result = FirebaseStorage.getInstance().getReference();
            } catch (Throwable th) {
                Analytics.logException(context, "FBStartDownload", th, false);
                result = null;
            }
        }
        return result;
    }

    /**
     * arg1 carries the progress value, while the what code stays fixed and arg2 is 0.
     */
    public void sendProgress(int progress)
    {
        if (handlerRef != null) {
            Handler handler = handlerRef.get();
            if(handler != null)
                Message.obtain(handler, 32769, progress, 0).sendToTarget();
        }
    }

    /**
     * Stores the reference's string form, which start() turns back into a reference with
     * getReferenceFromUrl; nothing is written while storageRef is null.
     */
    public void saveState(Bundle savedInstanceState) {
        if(storageRef != null) {
            savedInstanceState.putString("storage_ref", storageRef.toString());
        }
    }

    /**
     * Deletes any leftover temp file first so the download starts clean. If that delete fails, -1
     * is sent and no download begins. If no storage root can be obtained, it returns without
     * sending anything.
     */
    public void restartDownload(Context context) {
        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File model = new File(filesDir, fileName);
        File tmp = new File(cacheDir, tempFileName);
        int progress;
        if(tmp.exists()) {
            if(tmp.delete())
                progress = 0;
            else
                progress = -1;
        } else {
            progress = 0;
        }

        if(progress == 0) {
            StorageReference root = obtainStorageRef(context);
            if(root == null)
                return;

            storageRef = root.child(storagePath);

            FileDownloadTask task = storageRef.getFile(tmp);
            startDownloadTask(task, model, tmp);
        }
        sendProgress(progress);
    }

    /**
     * Routes completion, failure and percentage callbacks of the task to sendProgress. tmp must be
     * the file the task writes, and model is where that file is moved on success.
     */
    public void startDownloadTask(FileDownloadTask task, final File model, final File tmp)
    {
        task.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                boolean success = true;
                // The existing model is deleted before the rename because File.renameTo can fail
                // when the target exists; if tmp is missing, the rename is still tried and fails.
                if(tmp.exists() && model.exists()) {
                    success = model.delete();
                }
                if(success) {
                    success = tmp.renameTo(model);
                }
                int progress;
                if(!success)
                {
                    // When the delete or the rename fails, success falls back to whether the file
                    // already in place is valid, so an older valid copy still reports 101.
                    success = isValidFile(model);
                }
                progress = success ? 101 : -1;
                sendProgress(progress);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                sendProgress(-1);
            }
        }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                long bytes = taskSnapshot.getBytesTransferred();
                long totalBytes = taskSnapshot.getTotalByteCount();
                // Skips callbacks with an unknown total (0) or with more bytes than the total.
                // Example: 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (totalBytes != 0 && bytes <= totalBytes) {
                    int progress = (int)((bytes * 100L) / totalBytes);
                    sendProgress(progress);
                }
            }
        });

    }

    /**
     * Used by isDownloaded to locate the target under getFilesDir without starting any download.
     */
    public static File getFileInFilesDir(Context context, String fileName) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, fileName);
    }

}
