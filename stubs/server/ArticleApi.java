// The app server replacement's featured methods (Article.*, Activity.Get).
package server;

import com.google.gson.JsonObject;

import java.util.Map;

public class ArticleApi {
}
