// The app server replacement's albums, photographers and marks (Albums.*, Photographer.*).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumsApi {
    /** The photographer (its record joined with the user's public fields), with MarkExist for the caller. */
    static JsonObject photographer(String id, JsonObject me) {
        JsonObject ph = Api.find("photographers", id), u = Api.find("users", id);
        if (ph == null || u == null) return null;
        ph = ph.deepCopy();
        for (String k : new String[]{"NickName", "Avatar", "Signature", "CityName"}) ph.add(k, u.get(k));
        int n = 0;
        for (JsonObject a : Api.all("albums")) if (id.equals(Api.str(a, "UserId"))) n++;
        ph.addProperty("TotalAlbums", String.valueOf(n));
        ph.addProperty("MarkExist", Api.marked(me, "Photographer", id));
        return ph;
    }

    static JsonObject album(JsonObject a, JsonObject me) {
        a.add("Photographer", photographer(Api.str(a, "UserId"), me));
        a.addProperty("MarkExist", Api.marked(me, "Albums", Api.str(a, "Id")));
        return a;
    }

    public static JsonObject Albums_Search(Map<String, String> p) {
        JsonObject me = Api.user(p);
        String tags = p.get("tags"), owner = p.containsKey("userId") ? p.get("userId") : p.get("UserId");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : Api.all("albums")) {
            if (tags != null && !tags.isEmpty() && !Api.hasTag(a, tags)) continue;
            if (owner != null && !owner.isEmpty() && !owner.equals(Api.str(a, "UserId"))) continue;
            if ("true".equals(p.get("mark")) && !Api.marked(me, "Albums", Api.str(a, "Id"))) continue;
            if (Api.matches(a, p.get("key"))) l.add(album(a, me));
        }
        return Api.result(Api.page(l, p));
    }

    public static JsonObject Albums_Get(Map<String, String> p) {
        JsonObject a = Api.find("albums", p.get("id"));
        if (a == null) return Api.fail("作品不存在");
        JsonObject o = Api.ok();
        for (Map.Entry<String, JsonElement> e : album(a.deepCopy(), Api.user(p)).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    public static JsonObject Albums_Mark(Map<String, String> p) {
        return Api.mark(p, true, "Albums", "albums", "Marks", "不存在", "已经收藏过了", "还没有收藏");
    }

    public static JsonObject Albums_UnMark(Map<String, String> p) {
        return Api.mark(p, false, "Albums", "albums", "Marks", "不存在", "已经收藏过了", "还没有收藏");
    }

    public static JsonObject Photographer_Search(Map<String, String> p) {
        JsonObject me = Api.user(p);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : Api.all("photographers")) {
            JsonObject ph = photographer(Api.str(r, "Id"), me);
            if ("true".equals(p.get("mark")) && !ph.get("MarkExist").getAsBoolean()) continue;
            if (Api.matches(ph, p.get("key"))) l.add(ph);
        }
        return Api.result(Api.page(l, p));
    }

    public static JsonObject Photographer_Get(Map<String, String> p) {
        JsonObject ph = photographer(String.valueOf(p.get("id")), Api.user(p));
        if (ph == null) return Api.fail("摄影师不存在");
        JsonObject o = Api.ok();
        for (Map.Entry<String, JsonElement> e : ph.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    public static JsonObject Photographer_Mark(Map<String, String> p) {
        return Api.mark(p, true, "Photographer", "photographers", "Marks", "不存在", "已经关注过了", "还没有关注");
    }

    public static JsonObject Photographer_UnMark(Map<String, String> p) {
        return Api.mark(p, false, "Photographer", "photographers", "Marks", "不存在", "已经关注过了", "还没有关注");
    }
}
