// The app server replacement's shared helpers and the start-path methods (IM token, ads, specials, tags, events, articles).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Api {
    /** tokenId -> user Id, made by the login methods. */
    public static final Map<String, String> sessions = new HashMap<>();

    // ---- helpers shared by the API classes ----

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", false);
        o.addProperty("ErrorMsg", msg);
        return o;
    }

    public static JsonObject result(List<JsonObject> list) {
        JsonObject o = ok();
        JsonArray a = new JsonArray();
        for (JsonObject e : list) a.add(e);
        o.add("Result", a);
        return o;
    }

    /** The record with that Id in a table, or null. */
    public static JsonObject find(String table, String id) {
        for (JsonElement e : AppServer.table(table)) {
            if (e.getAsJsonObject().get("Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    public static List<JsonObject> all(String table) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : AppServer.table(table)) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    /** The user of the form's tokenId, or null when it names no session. */
    public static JsonObject user(Map<String, String> p) {
        String id = sessions.get(p.get("tokenId"));
        return id == null ? null : find("users", id);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** One page of a list, from PageIndex/PageSize (either case); the whole list without them. */
    public static List<JsonObject> page(List<JsonObject> l, Map<String, String> p) {
        String size = p.containsKey("PageSize") ? p.get("PageSize") : p.get("pageSize");
        String index = p.containsKey("PageIndex") ? p.get("PageIndex") : p.get("pageIndex");
        if (size == null) return l;
        int n = Integer.parseInt(size), from = (index == null ? 0 : Integer.parseInt(index) - 1) * n;
        return from >= l.size() ? new ArrayList<JsonObject>() : l.subList(from, Math.min(l.size(), from + n));
    }

    /** Whether the user marked (kind "Albums", "Photographer", "Article", ...) the record with that id. */
    public static boolean marked(JsonObject user, String kind, String id) {
        if (user == null) return false;
        for (JsonElement e : AppServer.table("marks")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "UserId").equals(str(user, "Id")) && str(m, "Kind").equals(kind) && str(m, "Id").equals(id)) return true;
        }
        return false;
    }

    /**
     * Adds (on) or removes the caller's mark of a kind on the record of the form's id, and counts it in the record's
     * counter field. A missing record is refused with the caller's message, a repeat with "already" (marked) or "notYet".
     */
    static JsonObject mark(Map<String, String> p, boolean on, String kind, String table, String counter, String missing, String already, String notYet) {
        JsonObject u = user(p), rec = find(table, p.get("id"));
        if (u == null) return fail("请先登录");
        if (rec == null) return fail(missing);
        if (marked(u, kind, p.get("id")) == on) return fail(on ? already : notYet);
        if (on) {
            JsonObject m = new JsonObject();
            m.addProperty("UserId", str(u, "Id"));
            m.addProperty("Kind", kind);
            m.addProperty("Id", p.get("id"));
            AppServer.table("marks").add(m);
        } else {
            for (Iterator<JsonElement> i = AppServer.table("marks").iterator(); i.hasNext(); ) {
                JsonObject m = i.next().getAsJsonObject();
                if (str(m, "UserId").equals(str(u, "Id")) && kind.equals(str(m, "Kind")) && p.get("id").equals(str(m, "Id"))) i.remove();
            }
        }
        JsonPrimitive n = rec.getAsJsonPrimitive(counter);
        int count = n.getAsInt() + (on ? 1 : -1);
        if (n.isString()) rec.addProperty(counter, String.valueOf(count));
        else rec.addProperty(counter, count);
        return ok();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }

    static boolean hasTag(JsonObject o, String tagId) {
        if (!o.has("Tags")) return false;
        for (JsonElement t : o.getAsJsonArray("Tags")) {
            if (tagId.equals(str(t.getAsJsonObject(), "Id"))) return true;
        }
        return false;
    }

    static boolean matches(JsonObject o, String key) {
        return key == null || key.isEmpty() || String.valueOf(str(o, "NickName")).contains(key) || String.valueOf(str(o, "Title")).contains(key);
    }

    // ---- methods ----

    public static JsonObject IM_Token(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return fail("请先登录");
        JsonObject o = ok();
        o.addProperty("Result", "im-" + str(u, "Id"));
        return o;
    }

    public static JsonObject Ad_List(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all("ads")) if (str(a, "Position").equals(p.get("position"))) l.add(a);
        return result(l);
    }

    public static JsonObject Special_Search(Map<String, String> p) {
        return result(all("specials"));
    }

    public static JsonObject Tag_List(Map<String, String> p) {
        return result(all("tags"));
    }

    public static JsonObject Activity_Search(Map<String, String> p) {
        return result(all("activities"));
    }

    public static JsonObject Article_Search(Map<String, String> p) {
        JsonObject u = user(p);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : all("articles")) {
            a.addProperty("ThumbExist", marked(u, "Article", str(a, "Id")));
            if (p.get("SpecialId") != null && !p.get("SpecialId").equals(str(a.getAsJsonObject("Special"), "Id"))) continue;
            if ("true".equals(p.get("thumb")) && !a.get("ThumbExist").getAsBoolean()) continue;
            l.add(a);
        }
        return result(page(l, p));
    }
}
