/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase).
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** A child under a new unique key. */
    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    public void setValue(Object value) {
        database.write(Collections.singletonMap(path, value));
    }

    /** Each key is a path below this one ("users/uid" writes users/uid), the rest stays. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(path + "/" + entry.getKey(), entry.getValue());
        }
        database.write(values);
    }
}
