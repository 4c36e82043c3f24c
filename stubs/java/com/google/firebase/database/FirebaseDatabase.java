/*
 * Stand-in for the Firebase Realtime Database (not served): one in-memory tree per process with
 * only the members this app calls. The drivers' side is played by whoever writes its nodes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    /**
     * Needs no FirebaseApp here, while Firebase's getInstance throws when the default app is not
     * initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /**
     * Keys are not checked here, while Firebase throws for paths that hold '.', '#', '$', '[' or
     * ']'.
     */
    static String normalize(String path) {
        return String.join("/", path.split("/+")).replaceAll("^/|/$", "");
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Listeners at or above or under the path hear the change when their value changed. */
    void write(String path, Object value) {
        List<Map.Entry<String, ValueEventListener>> affected = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Map.Entry<String, ValueEventListener> entry : snapshotListeners()) {
            String at = entry.getKey();
            if (at.isEmpty() || path.isEmpty() || path.equals(at) || path.startsWith(at + "/") || at.startsWith(path + "/")) {
                affected.add(entry);
                before.add(read(at));
            }
        }
        store(path, value);
        for (int i = 0; i < affected.size(); i++) {
            String at = affected.get(i).getKey();
            if (!Objects.equals(before.get(i), read(at))) {
                fire(at, affected.get(i).getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void store(String path, Object value) {
        Object stored = toStored(value);
        String[] keys = keys(path);
        if (keys.length == 0) {
            root.clear();
            if (stored instanceof Map) {
                root.putAll((Map<String, Object>) stored);
            }
            return;
        }
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (stored == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (stored == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], stored);
        }
        prune(root);
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new HashMap.SimpleEntry<>(path, listener));
        // This stub never calls onCancelled, which Firebase calls when a read is denied.
        fire(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getKey().equals(path) && entry.getValue() == listener);
    }

    private synchronized List<Map.Entry<String, ValueEventListener>> snapshotListeners() {
        return new ArrayList<>(listeners);
    }

    /** Listeners hear on the main thread, as Firebase calls them. */
    private void fire(String path, ValueEventListener listener) {
        // The value is read when the post runs, not when it was queued, so two quick writes can
        // both deliver the later value, while Firebase delivers each one.
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(keyOf(path), read(path))));
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Drops maps left empty by a removal, as the database keeps no empty nodes. */
    @SuppressWarnings("unchecked")
    private static boolean prune(Map<String, Object> node) {
        node.values().removeIf(child -> child instanceof Map && prune((Map<String, Object>) child));
        return node.isEmpty();
    }

    /** Objects are stored as maps of their public fields, whole numbers as Long, null as absent. */
    private static Object toStored(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return number.longValue();
            }
            return d;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            // Only public fields are read here, while Firebase's mapper also reads public getters
            // and honours its annotations.
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    Object child = toStored(field.get(value));
                    if (child != null) {
                        map.put(field.getName(), child);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        return node;
    }
}
