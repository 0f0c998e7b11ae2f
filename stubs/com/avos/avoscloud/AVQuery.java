// Working replacement of LeanCloud's query: evaluates the conditions, order, skip and limit on the stored objects.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final List<Object[]> conditions = new ArrayList<>();
    private String order;
    private boolean descending;
    private int limit = 100, skip;

    public AVQuery(String className) {
        this.className = className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, AVObject.json(value), false});
        return this;
    }

    public AVQuery<T> whereContains(String key, String substring) {
        conditions.add(new Object[]{key, substring, true});
        return this;
    }

    public AVQuery<T> orderByAscending(String key) { order = key; descending = false; return this; }

    public AVQuery<T> orderByDescending(String key) { order = key; descending = true; return this; }

    public AVQuery<T> limit(int limit) { this.limit = limit; return this; }

    public AVQuery<T> skip(int skip) { this.skip = skip; return this; }

    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        // Runs the whole query on the calling thread, while LeanCloud's SDK queries the server in
        // the background; only the callback here reaches the main looper.
        final List<T> result = new ArrayList<>();
        synchronized (AVObject.class) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject r : AVObject.table(className)) if (matches(r)) rows.add(r);
            if (order != null) Collections.sort(rows, (a, b) -> (descending ? -1 : 1) * compare(value(a, order), value(b, order)));
            for (int i = skip; i < rows.size() && i < skip + limit; i++) {
                AVObject o = new AVObject(className);
                o.objectId = rows.get(i).optString("objectId");
                o.data = rows.get(i);
                result.add((T) o);
            }
        }
        AVObject.post(() -> callback.done(result, null));
    }

    private boolean matches(JSONObject r) {
        for (Object[] c : conditions) {
            Object v = value(r, (String) c[0]);
            // Compares as strings, so 1 matches "1", which LeanCloud's typed equality does not.
            if ((Boolean) c[2] ? !(v instanceof String && ((String) v).contains((String) c[1]))
                    : v == null || !String.valueOf(v).equals(String.valueOf(c[1]))) return false;
        }
        return true;
    }

    private static Object value(JSONObject r, String key) {
        Object v = r;
        for (String k : key.split("\\.")) v = v instanceof JSONObject ? ((JSONObject) v).opt(k) : null;
        return v == JSONObject.NULL ? null : v;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a.toString().compareTo(b.toString());
    }
}
