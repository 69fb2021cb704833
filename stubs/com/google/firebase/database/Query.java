/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): value listeners on a
 * path, optionally the children whose given child equals a value.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private String orderBy;
    private Object equalTo;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = String.join("/", FirebaseDatabase.names(path));
    }

    public Query orderByChild(String child) {
        Query query = new Query(database, path);
        query.orderBy = child;
        return query;
    }

    public Query equalTo(String value) {
        Query query = orderByChild(orderBy);
        query.equalTo = value;
        return query;
    }

    /** Gets the current value now and again after every change at or below this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    DataSnapshot filter(DataSnapshot snapshot) {
        if (equalTo == null || !(snapshot.getValue() instanceof Map)) {
            return snapshot;
        }
        Map<String, Object> matches = new TreeMap<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            if (equalTo.equals(child.child(orderBy).getValue())) {
                matches.put(child.getKey(), child.getValue());
            }
        }
        return new DataSnapshot(snapshot.getKey(), matches.isEmpty() ? null : matches);
    }
}
