/*
 * Stand-in for Firebase's realtime database, which no registry here serves: one shared JSON tree
 * held in memory. Writes replace the nodes on their path with new copies, so a snapshot keeps the
 * value it was taken with. Callbacks are posted to the main thread in the order of the calls: a
 * single-event listener hears its value once; a value listener hears it once when added and again
 * after each write that changes its node, a node under it or a node above it, until it is removed.
 * importJson loads the tree from a JSON file, as the Firebase console imports one.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<DatabaseReference> watchedRefs = new ArrayList<>();
    private final List<ValueEventListener> watchers = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<String>()).child(path);
    }

    /** Replaces the whole tree with the content of a JSON file and forgets every listener. */
    public void importJson(File file) throws IOException, JSONException {
        root = normalize(fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))));
        watchedRefs.clear();
        watchers.clear();
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) parts.add(part);
        }
        return parts;
    }

    void write(List<String> path, Object value) {
        Object normalized = normalize(value);
        if (Objects.equals(read(root, path), normalized)) return;
        root = put(root, path, 0, normalized);
        for (int i = 0; i < watchedRefs.size(); i++) {
            List<String> watched = watchedRefs.get(i).path;
            if (startsWith(watched, path) || startsWith(path, watched)) {
                post(watchedRefs.get(i), watchers.get(i));
            }
        }
    }

    void listen(DatabaseReference ref, ValueEventListener listener) {
        watchedRefs.add(ref);
        watchers.add(listener);
        post(ref, listener);
    }

    void unlisten(ValueEventListener listener) {
        int index = watchers.indexOf(listener);
        if (index < 0) return;
        watchedRefs.remove(index);
        watchers.remove(index);
    }

    void post(DatabaseReference ref, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(ref.path.isEmpty() ? null : ref.path.get(ref.path.size() - 1), read(root, ref.path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static Object read(Object node, List<String> path) {
        for (String part : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) map.remove(path.get(index));
        else map.put(path.get(index), child);
        return map.isEmpty() ? null : map;
    }

    /** Keeps the JSON kinds: whole numbers become Long, empty nodes disappear. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(entry.getKey().toString(), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value == null || value instanceof Long || value instanceof String || value instanceof Boolean) return value;
        throw new IllegalArgumentException("Not a JSON value: " + value.getClass().getName());
    }

    private static Object fromJson(Object json) throws JSONException {
        Map<String, Object> map = new TreeMap<>();
        if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) map.put(String.valueOf(i), fromJson(((JSONArray) json).get(i)));
            return map;
        }
        if (!(json instanceof JSONObject)) return json == JSONObject.NULL ? null : json;
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, fromJson(((JSONObject) json).get(key)));
        }
        return map;
    }
}
