// The app server replacement's featured methods (Article.*, Activity.Get).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

public class ArticleApi {
    /** The flat record with Success, or a failure when no record has that id. */
    static JsonObject get(String table, String id, String missing) {
        JsonObject o = Api.find(table, id);
        if (o == null) return Api.fail(missing);
        o = o.deepCopy();
        o.addProperty("Success", true);
        return o;
    }

    public static JsonObject Article_Get(Map<String, String> p) {
        return get("articles", p.get("id"), "文章不存在");
    }

    public static JsonObject Activity_Get(Map<String, String> p) {
        return get("activities", p.get("id"), "活动不存在");
    }

    public static JsonObject Article_ThumbUp(Map<String, String> p) {
        return thumb(p, true);
    }

    public static JsonObject Article_ThumbRemove(Map<String, String> p) {
        return thumb(p, false);
    }

    /** Adds or removes the caller's like (a mark of kind "Article") and counts it in the article's Thumbs. */
    static JsonObject thumb(Map<String, String> p, boolean up) {
        JsonObject u = Api.user(p), a = Api.find("articles", p.get("id"));
        if (u == null) return Api.fail("请先登录");
        if (a == null) return Api.fail("文章不存在");
        if (Api.marked(u, "Article", p.get("id")) == up) return Api.fail(up ? "已经赞过了" : "还没有赞过");
        if (up) {
            JsonObject m = new JsonObject();
            m.addProperty("UserId", Api.str(u, "Id"));
            m.addProperty("Kind", "Article");
            m.addProperty("Id", p.get("id"));
            AppServer.table("marks").add(m);
        } else {
            for (Iterator<JsonElement> i = AppServer.table("marks").iterator(); i.hasNext(); ) {
                JsonObject m = i.next().getAsJsonObject();
                if (Api.str(u, "Id").equals(Api.str(m, "UserId")) && "Article".equals(Api.str(m, "Kind")) && p.get("id").equals(Api.str(m, "Id"))) i.remove();
            }
        }
        a.addProperty("Thumbs", String.valueOf(Integer.parseInt(Api.str(a, "Thumbs")) + (up ? 1 : -1)));
        return Api.ok();
    }
}
