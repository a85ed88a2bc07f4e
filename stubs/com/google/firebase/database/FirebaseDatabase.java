// Stand-in for Firebase Realtime Database, which no registry serves. Written from the app's
// callers (app/search/FirebaseSourceBase.kt, ChildQueryRepository.kt, app/tags/words/
// FirebaseDatasource.kt). It answers in-process: each instance (the default one, or one per
// FirebaseApp name) keeps its tree of nodes in memory. An app whose options give a database URL
// starts from the tree that URL serves at "/.json" (the REST form of the whole database): the
// app's keys point it at the content server on this machine.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    /** The tree: a node is a Map of child names to nodes or to leaf values (Long, Double, String, Boolean). */
    final Map<String, Object> root = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance("[DEFAULT]");
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        boolean known = INSTANCES.containsKey(app.getName());
        FirebaseDatabase db = instance(app.getName());
        String url = app.getOptions().getDatabaseUrl();
        if (!known && url != null) db.load(url + "/.json");
        return db;
    }

    /** Reads the tree the URL serves; a failed read leaves the database empty, as a new one is. */
    private void load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                root.putAll(toTree(new JSONObject(body)));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** JSON objects become nodes; whole numbers are read as Long, other numbers as Double. */
    private static Map<String, Object> toTree(JSONObject json) {
        Map<String, Object> node = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) value = toTree((JSONObject) value);
            else if (value instanceof Integer || value instanceof Long) value = ((Number) value).longValue();
            else if (value instanceof Number) value = ((Number) value).doubleValue();
            node.put(key, value);
        }
        return node;
    }

    private static synchronized FirebaseDatabase instance(String name) {
        FirebaseDatabase db = INSTANCES.get(name);
        if (db == null) {
            db = new FirebaseDatabase();
            INSTANCES.put(name, db);
        }
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
