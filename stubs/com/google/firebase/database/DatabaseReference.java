// Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase.java): a path in
// the in-memory tree that can be read as a Query and written with setValue/updateChildren.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String[] path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        String[] more = pathString.split("/");
        String[] p = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, p, path.length, more.length);
        return new DatabaseReference(db, p);
    }

    /** A null value removes the node. */
    public Task<Void> setValue(Object value) {
        synchronized (db) {
            write(db.root, path, 0, copy(value));
        }
        return Tasks.forResult(null);
    }

    /** Each key is a path under this node ("a/b"); the other children stay as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (db) {
            for (Map.Entry<String, Object> e : update.entrySet()) child(e.getKey()).setValue(e.getValue());
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> node, String[] path, int i, Object value) {
        if (i == path.length - 1) {
            if (value == null) node.remove(path[i]); else node.put(path[i], value);
            return;
        }
        Object next = node.get(path[i]);
        if (!(next instanceof Map)) {
            if (value == null) return;
            next = new LinkedHashMap<String, Object>();
            node.put(path[i], next);
        }
        write((Map<String, Object>) next, path, i + 1, value);
    }

    /** Maps are copied deeply; whole numbers are kept as Long, as the database returns them. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) m.put(e.getKey(), copy(e.getValue()));
            return m;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        return value;
    }
}
