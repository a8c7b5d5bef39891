// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), a cloud service that cannot
// be had here. It serves the files of a local folder named by the system property
// "firebase.storage.dir": the path "res/cover_image.zip" is that folder's res/cover_image.zip.
// Without the property every download fails.
package com.google.firebase.storage;

public class FirebaseStorage {
    static final String SCHEME = "gs://local/";
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Takes the form StorageReference.toString gives. */
    public StorageReference getReferenceFromUrl(String url) {
        if (!url.startsWith(SCHEME)) {
            throw new IllegalArgumentException("not a storage url: " + url);
        }
        return new StorageReference(url.substring(SCHEME.length()));
    }
}
