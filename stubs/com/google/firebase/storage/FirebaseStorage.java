/*
 * Stand-in for Firebase Storage: the bucket is a local folder, named by the system property
 * firebase.storage.dir (by default stubs/storage). Glide loads its references as it loads any file.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(System.getProperty("firebase.storage.dir", "stubs/storage"));
    }

    public StorageReference getReference(String path) {
        return getReference().child(path);
    }
}
