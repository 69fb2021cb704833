/*
 * Stand-in for Firebase Realtime Database, which is not served here: a small working in-process
 * replacement. The data is a tree of maps kept in memory for the running app; writes reach every
 * value listener whose path they touch, and snapshots reach listeners on the main thread, as the
 * real client delivers them.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application app;
    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private long lastPushTime;

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    /** One database a running app. */
    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Unique keys that sort in the order they were made, like the real push ids. */
    synchronized String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return "-" + lastPushTime;
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        listeners.put(listener, query);
        deliver(query, listener);
    }

    synchronized void deliver(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.filter(new DataSnapshot(key(query.path), copy(get(query.path))));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Writes each path (null removes it), then tells each listener whose path it touches. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            set(entry.getKey(), copy(entry.getValue()));
        }
        for (Map.Entry<ValueEventListener, Query> entry : new ArrayList<>(listeners.entrySet())) {
            for (String path : values.keySet()) {
                if (touches(path, entry.getValue().path)) {
                    deliver(entry.getValue(), entry.getKey());
                    break;
                }
            }
        }
    }

    private static boolean touches(String one, String two) {
        return one.isEmpty() || two.isEmpty() || one.equals(two)
                || one.startsWith(two + "/") || two.startsWith(one + "/");
    }

    private Object get(String path) {
        return new DataSnapshot(null, root).child(path).getValue();
    }

    private void set(String path, Object value) {
        String[] names = names(path);
        Map<String, Object> parent = root;
        for (int i = 0; i < names.length - 1; i++) {
            if (!(parent.get(names[i]) instanceof Map)) {
                parent.put(names[i], new TreeMap<String, Object>());
            }
            parent = (Map<String, Object>) parent.get(names[i]);
        }
        if (value == null) {
            parent.remove(names[names.length - 1]);
        } else {
            parent.put(names[names.length - 1], value);
        }
        prune(root);
    }

    /** Like the real database, keeps no empty nodes. */
    private static boolean prune(Map<String, Object> node) {
        node.values().removeIf(child -> child instanceof Map && prune((Map<String, Object>) child));
        return node.isEmpty();
    }

    /** Deep copy, so that a snapshot does not change with later writes. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(entry.getKey().toString(), copy(entry.getValue()));
        }
        return copy;
    }

    static String[] names(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    static String key(String path) {
        String[] names = names(path);
        return names.length == 0 ? null : names[names.length - 1];
    }
}
