// Stand-in for Firebase Realtime Database, which no registry serves. Written from the app's
// callers (app/search/FirebaseSourceBase.kt, ChildQueryRepository.kt, app/tags/words/
// FirebaseDatasource.kt). It answers in-process: each instance (the default one, or one per
// FirebaseApp name) keeps its tree of nodes in memory; nothing goes over the network.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    /** The tree: a node is a Map of child names to nodes or to leaf values (Long, Double, String, Boolean). */
    final Map<String, Object> root = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance("[DEFAULT]");
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return instance(app.getName());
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
