/*
 * Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase); the in-process
 * replacement cancels no listener, so it makes none.
 */
package com.google.firebase.database;

public class DatabaseError {
}
