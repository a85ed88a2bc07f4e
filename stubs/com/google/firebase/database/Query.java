// Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase.java): a read of one node's
// children, ordered by key or by value, bounded by startAt/endAt and limited to the first or last n.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String[] path;
    private boolean byValue;
    private Object start, end;
    private int first = -1, last = -1;

    Query(FirebaseDatabase db, String[] path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.byValue = byValue; q.start = start; q.end = end; q.first = first; q.last = last;
        return q;
    }

    public Query orderByKey() { Query q = copy(); q.byValue = false; return q; }
    public Query orderByValue() { Query q = copy(); q.byValue = true; return q; }
    public Query startAt(String value) { Query q = copy(); q.start = value; return q; }
    public Query startAt(double value) { Query q = copy(); q.start = value; return q; }
    public Query endAt(String value) { Query q = copy(); q.end = value; return q; }
    public Query endAt(double value) { Query q = copy(); q.end = value; return q; }
    public Query limitToFirst(int limit) { Query q = copy(); q.first = limit; return q; }
    public Query limitToLast(int limit) { Query q = copy(); q.last = limit; return q; }

    /**
     * Calls back at once on the calling thread; the SDK calls back later on the main thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot;
        try {
            snapshot = read();
        } catch (RuntimeException e) {
            listener.onCancelled(new DatabaseError(e.toString()));
            return;
        }
        listener.onDataChange(snapshot);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(read());
    }

    @SuppressWarnings("unchecked")
    DataSnapshot read() {
        String key = path.length == 0 ? null : path[path.length - 1];
        synchronized (db) {
            Object node = db.root;
            for (String name : path) node = node instanceof Map ? ((Map<String, Object>) node).get(name) : null;
            if (!(node instanceof Map)) return new DataSnapshot(key, node);
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
            // Keys sort as plain strings, so "10" comes before "9"; the SDK puts keys that parse
            // as 32-bit integers first, in numeric order.
            entries.sort((a, b) -> byValue ? compare(a.getValue(), b.getValue()) : a.getKey().compareTo(b.getKey()));
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> e : entries) {
                Object v = byValue ? e.getValue() : e.getKey();
                if ((start == null || compare(v, start) >= 0) && (end == null || compare(v, end) <= 0)) kept.add(e);
            }
            if (first >= 0 && kept.size() > first) kept = kept.subList(0, first);
            if (last >= 0 && kept.size() > last) kept = kept.subList(kept.size() - last, kept.size());
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : kept) result.put(e.getKey(), DatabaseReference.copy(e.getValue()));
            return new DataSnapshot(key, result.isEmpty() ? null : result);
        }
    }

    /** Numbers before strings before the rest, as the database orders values; numbers by value, strings by text. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 0) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 1) return ((String) a).compareTo((String) b);
        return 0;
    }

    /**
     * Booleans, maps and null all rank 2 and compare equal; the SDK orders null, then false, then
     * true, ahead of numbers.
     */
    private static int rank(Object o) {
        return o instanceof Number ? 0 : o instanceof String ? 1 : 2;
    }
}
