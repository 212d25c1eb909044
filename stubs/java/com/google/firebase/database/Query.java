package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): reads the tree under a path
 * and delivers it to listeners on the main thread; children come in key order, as Firebase orders
 * them by default. A removed listener gets nothing more.
 */
public class Query {
    private static final Set<Object> attached = new HashSet<>();
    private final String path;

    Query(String path) {
        this.path = path;
    }

    /**
     * Unlike Firebase, which calls onDataChange again on each change under the path, this reads
     * the file once, here, so a listener gets at most one delivery.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Object tree = read();
        attached.add(listener);
        if (tree != null) {
            post(listener, () -> listener.onDataChange(new DataSnapshot(value(tree))));
        }
        return listener;
    }

    public ChildEventListener addChildEventListener(final ChildEventListener listener) {
        Object tree = read();
        attached.add(listener);
        if (tree instanceof JSONObject) {
            String previous = null;
            for (Map.Entry<String, Object> child : children((JSONObject) tree).entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(child.getValue());
                final String previousChildName = previous;
                post(listener, () -> listener.onChildAdded(snapshot, previousChildName));
                previous = child.getKey();
            }
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        attached.remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        attached.remove(listener);
    }

    /** The JSON at this path, JSONObject.NULL where the path is absent, or null while offline. */
    private Object read() {
        String file = System.getProperty("firebase.database");
        if (file == null) {
            return null;
        }
        try {
            Object node = new JSONTokener(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).nextValue();
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
                }
            }
            return node == null ? JSONObject.NULL : node;
        } catch (IOException | JSONException e) {
            // Firebase throws nothing when a listener is added, but here an unreadable or
            // malformed file throws at once in the caller.
            throw new IllegalStateException("firebase.database: " + file, e);
        }
    }

    private static Map<String, Object> children(JSONObject object) {
        // Keys sort as plain strings, so "10" comes before "2", unlike Firebase, which puts 32-bit
        // integer keys first, in numeric order.
        Map<String, Object> children = new TreeMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            children.put(key, value(object.opt(key)));
        }
        return children;
    }

    private static Object value(Object json) {
        if (json instanceof JSONObject) {
            return new HashMap<>(children((JSONObject) json));
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(value(array.opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    /** Delivers on the main thread while the listener is attached. */
    private static void post(Object listener, Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (attached.contains(listener)) {
                runnable.run();
            }
        });
    }
}
