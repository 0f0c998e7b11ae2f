// Working replacement of LeanCloud's old Android SDK: objects kept in this JVM (seeded from leancloud-seed.json), queried for real.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;

public class AVObject {
    // class name -> stored records; set to null to start again from the seed file
    public static Map<String, List<JSONObject>> store;
    final String className;
    String objectId;
    JSONObject data = new JSONObject();
    private final List<Object[]> ops = new ArrayList<>();

    public AVObject(String className) {
        this.className = className;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        AVObject o = new AVObject(className);
        o.objectId = objectId;
        return o;
    }

    public String getObjectId() { return objectId; }

    public String getString(String key) {
        Object v = data.opt(key);
        return v == null || v == JSONObject.NULL ? null : v.toString();
    }

    public int getInt(String key) { return data.optInt(key); }

    public boolean getBoolean(String key) { return data.optBoolean(key); }

    public JSONObject getJSONObject(String key) { return data.optJSONObject(key); }

    public JSONArray getJSONArray(String key) { return data.optJSONArray(key); }

    public Date getCreatedAt() { return date(data.optString("createdAt")); }

    public Date getUpdatedAt() { return date(data.optString("updatedAt")); }

    public void put(String key, Object value) { ops.add(new Object[]{"put", key, json(value)}); }

    public void add(String key, Object value) { ops.add(new Object[]{"add", key, json(value)}); }

    public void increment(String key, Number amount) { ops.add(new Object[]{"increment", key, amount}); }

    /**
     * Saves at once on the calling thread and drops any error, unlike LeanCloud's SDK, which sends
     * the save over the network from a background thread.
     */
    public void saveInBackground() {
        save();
    }

    public void saveInBackground(final SaveCallback callback) {
        // The store has changed before this returns; only the callback is posted to the main
        // looper.
        final AVException e = save();
        post(() -> callback.done(e));
    }

    @SuppressWarnings("unchecked")
    public <T extends AVObject> void fetchInBackground(final GetCallback<T> callback) {
        // Reads the store on the calling thread, where LeanCloud fetches over the network in the
        // background.
        final AVException e;
        synchronized (AVObject.class) {
            JSONObject r = find(className, objectId);
            if (r != null) data = r;
            e = r == null ? new AVException(101, "Object is not found.") : null;
        }
        post(() -> callback.done(e == null ? (T) this : null, e));
    }

    AVException save() {
        synchronized (AVObject.class) {
            JSONObject r = find(className, objectId);
            if (r == null && objectId != null) return new AVException(101, "Object is not found.");
            String now = iso().format(new Date());
            try {
                if (r == null) {
                    objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                    r = new JSONObject().put("objectId", objectId).put("createdAt", now);
                    table(className).add(r);
                }
                for (Object[] op : ops) {
                    String key = (String) op[1];
                    switch ((String) op[0]) {
                        case "put": r.put(key, op[2]); break;
                        case "add": if (r.optJSONArray(key) == null) r.put(key, new JSONArray());
                            r.getJSONArray(key).put(op[2]); break;
                        default: r.put(key, r.optLong(key) + ((Number) op[2]).longValue());
                    }
                }
                r.put("updatedAt", now);
            } catch (JSONException e) {
                return new AVException(1, e.getMessage());
            }
            ops.clear();
            data = r;
            return null;
        }
    }

    static Object json(Object v) {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean
                || v instanceof JSONObject || v instanceof JSONArray) return v;
        try {
            return new JSONTokener(new Gson().toJson(v)).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<JSONObject> table(String className) {
        if (store == null) seed();
        List<JSONObject> t = store.get(className);
        if (t == null) store.put(className, t = new ArrayList<>());
        return t;
    }

    static JSONObject find(String className, String objectId) {
        for (JSONObject r : table(className)) if (r.optString("objectId").equals(objectId)) return r;
        return null;
    }

    private static void seed() {
        store = new HashMap<>();
        try {
            InputStream in = AVObject.class.getResourceAsStream("leancloud-seed.json");
            if (in == null) in = new FileInputStream("stubs/com/avos/avoscloud/leancloud-seed.json");
            JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.getJSONArray(name);
                List<JSONObject> t = table(name);
                for (int i = 0; i < rows.length(); i++) t.add(rows.getJSONObject(i));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static SimpleDateFormat iso() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static Date date(String s) {
        try {
            return iso().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
