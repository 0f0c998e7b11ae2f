// Working replacement of LeanCloud's user: sign-in with third-party auth data finds or creates the _User and makes it current.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

public class AVUser extends AVObject {
    private static AVUser currentUser;

    public static class AVThirdPartyUserAuth {
        final String accessToken, expiredAt, snsType, userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void loginWithAuthData(AVThirdPartyUserAuth auth, final LogInCallback<AVUser> callback) {
        // Looks up and saves on the calling thread, unlike LeanCloud, which logs in over the
        // network in the background; only the callback is posted.
        final AVUser user = new AVUser();
        AVException e;
        synchronized (AVObject.class) {
            for (JSONObject r : table("_User")) {
                JSONObject a = r.optJSONObject("authData");
                a = a == null ? null : a.optJSONObject(auth.snsType);
                if (a != null && a.optString("openid").equals(auth.userId)) user.objectId = r.optString("objectId");
            }
            try {
                user.put("authData", new JSONObject().put(auth.snsType, new JSONObject().put("access_token", auth.accessToken)
                        .put("expires_in", auth.expiredAt).put("openid", auth.userId)));
            } catch (JSONException x) {
                throw new IllegalArgumentException(x);
            }
            e = user.save();
        }
        if (e == null) currentUser = user;
        final AVException error = e;
        post(() -> callback.done(error == null ? user : null, error));
    }
}
