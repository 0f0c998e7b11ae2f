// The app server replacement's featured methods (Article.*, Activity.Get).
package server;

import com.google.gson.JsonObject;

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
        return Api.mark(p, true, "Article", "articles", "Thumbs", "文章不存在", "已经赞过了", "还没有赞过");
    }

    public static JsonObject Article_ThumbRemove(Map<String, String> p) {
        return Api.mark(p, false, "Article", "articles", "Thumbs", "文章不存在", "已经赞过了", "还没有赞过");
    }
}
