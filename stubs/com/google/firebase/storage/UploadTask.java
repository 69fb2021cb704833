/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage): an upload's result is a plain
 * Task of a TaskSnapshot.
 */
package com.google.firebase.storage;

public class UploadTask {

    public static class TaskSnapshot {
    }
}
