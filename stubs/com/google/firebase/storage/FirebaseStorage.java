/*
 * Stand-in for Firebase Storage, which is not served here: a small working replacement that keeps
 * uploaded bytes in a local folder of the running app (files/storage); a download URL is the file
 * URI of the stored copy.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(ActivityThread.currentApplication().getFilesDir(), "storage"));
    }
}
