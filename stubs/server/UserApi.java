// The app server replacement's account methods (User.*).
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserApi {
    /** LoginToken (kept by the app for the next start) -> user Id. */
    static final Map<String, String> loginTokens = new HashMap<>();

    /** A new session for the user: SessionToken (the tokenId of later calls) and LoginToken. */
    static JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString(), loginToken = UUID.randomUUID().toString();
        Api.sessions.put(token, Api.str(u, "Id"));
        loginTokens.put(loginToken, Api.str(u, "Id"));
        JsonObject o = Api.ok();
        o.addProperty("SessionToken", token);
        o.addProperty("LoginToken", loginToken);
        o.addProperty("Id", Api.str(u, "Id"));
        o.addProperty("Name", Api.str(u, "NickName"));
        o.addProperty("Sex", Api.str(u, "Sex"));
        return o;
    }

    public static JsonObject User_Login(Map<String, String> p) {
        for (JsonObject u : Api.all("users")) {
            if (u.get("LoginName").getAsString().equals(p.get("loginname")) && u.get("Password").getAsString().equals(p.get("password"))) {
                return session(u);
            }
        }
        return Api.fail("用户名或密码错误");
    }
}
