// The app server replacement's models and make-up artists (Mote*, MakeupArtist*).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DiscoverApi {
    public static JsonObject MoteTag_List(Map<String, String> p) {
        return Api.result(Api.all("moteTags"));
    }

    public static JsonObject MakeupArtistTag_List(Map<String, String> p) {
        return Api.result(Api.all("makeupArtistTags"));
    }

    public static JsonObject Mote_Search(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : Api.all("motes")) {
            if ("true".equals(p.get("existCard")) && Api.str(m, "Card") == null) continue;
            m.addProperty("TotalAlbums", String.valueOf(albumsOf("moteAlbums", Api.str(m, "Id")).size()));
            if (Api.matches(m, p.get("key"))) l.add(m);
        }
        return Api.result(Api.page(l, p));
    }

    public static JsonObject MakeupArtist_Search(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : Api.all("makeupArtists")) {
            if (p.get("tags") != null && !Api.hasTag(m, p.get("tags"))) continue;
            m.addProperty("TotalAlbums", String.valueOf(albumsOf("makeupArtistAlbums", Api.str(m, "Id")).size()));
            if (Api.matches(m, p.get("key"))) l.add(m);
        }
        return Api.result(Api.page(l, p));
    }

    /** The person's record with its album count. */
    static JsonObject person(String table, String albums, String id) {
        JsonObject m = Api.find(table, id);
        if (m == null) return Api.fail("没有找到");
        JsonObject o = Api.ok();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        o.addProperty("TotalAlbums", String.valueOf(albumsOf(albums, id).size()));
        return o;
    }

    static List<JsonObject> albumsOf(String table, String userId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : Api.all(table)) if (a.get("UserId").getAsString().equals(userId)) l.add(a);
        return l;
    }

    /** An album with its owner (key "Mote" or "MakeupArtist"). */
    static JsonObject album(String table, String owners, String key, String id) {
        JsonObject a = Api.find(table, id);
        if (a == null) return Api.fail("作品集不存在");
        JsonObject o = Api.ok();
        for (Map.Entry<String, JsonElement> e : a.entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        o.add(key, Api.find(owners, Api.str(a, "UserId")).deepCopy());
        return o;
    }

    public static JsonObject Mote_Get(Map<String, String> p) {
        return person("motes", "moteAlbums", p.get("id"));
    }

    public static JsonObject MoteAlbums_Search(Map<String, String> p) {
        return Api.result(Api.page(albumsOf("moteAlbums", p.get("UserId")), p));
    }

    public static JsonObject MoteAlbums_Get(Map<String, String> p) {
        return album("moteAlbums", "motes", "Mote", p.get("id"));
    }

    public static JsonObject MakeupArtist_Get(Map<String, String> p) {
        JsonObject o = person("makeupArtists", "makeupArtistAlbums", p.get("id"));
        o.addProperty("MarkExist", Api.marked(Api.user(p), "MakeupArtist", p.get("id")));
        return o;
    }

    public static JsonObject MakeupArtistAlbums_Search(Map<String, String> p) {
        return Api.result(Api.page(albumsOf("makeupArtistAlbums", p.get("UserId")), p));
    }

    public static JsonObject MakeupArtistAlbums_Get(Map<String, String> p) {
        return album("makeupArtistAlbums", "makeupArtists", "MakeupArtist", p.get("id"));
    }

    public static JsonObject MakeupArtist_Mark(Map<String, String> p) {
        return Api.mark(p, true, "MakeupArtist", "makeupArtists", "Marks", "化妆师不存在", "已经关注过了", "还没有关注");
    }

    public static JsonObject MakeupArtist_UnMark(Map<String, String> p) {
        return Api.mark(p, false, "MakeupArtist", "makeupArtists", "Marks", "化妆师不存在", "已经关注过了", "还没有关注");
    }
}
