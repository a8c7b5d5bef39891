// Stand-in for Firebase Storage's StorageReference (see FirebaseStorage): a path in the local folder.
package com.google.firebase.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        // Joined as given; the library's child rejects an empty name and collapses repeated
        // slashes.
        return new StorageReference(path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask(this, destination);
        task.start();
        return task;
    }

    public List<FileDownloadTask> getActiveDownloadTasks() {
        List<FileDownloadTask> list = new ArrayList<>();
        synchronized (FileDownloadTask.active) {
            for (FileDownloadTask task : FileDownloadTask.active) {
                if (task.reference.path.equals(path)) {
                    list.add(task);
                }
            }
        }
        return list;
    }

    File source() {
        String dir = System.getProperty("firebase.storage.dir");
        return dir == null ? null : new File(dir, path);
    }

    @Override
    public String toString() {
        return FirebaseStorage.SCHEME + path;
    }
}
