// Plain stand-in for the RongIM chat service: keeps the token, the chat target and the current user; chats with nobody.
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    public static String token, chatTarget, chatTitle;
    public static boolean conversationListShown;
    public static UserInfo currentUserInfo;
    private static final RongIM instance = new RongIM();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIM.token = token;
        // Answers at once on the calling thread, where RongIM connects to its server first and
        // passes onSuccess the id of the user the token belongs to.
        if (token == null || token.isEmpty()) callback.onTokenIncorrect();
        else callback.onSuccess(currentUserInfo == null ? null : currentUserInfo.userId);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
    }

    public void setCurrentUserInfo(UserInfo info) {
        currentUserInfo = info;
    }

    public void refreshUserInfoCache(UserInfo info) {
    }

    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        chatTarget = targetId;
        chatTitle = title;
    }

    public void startConversationList(Context context) {
        conversationListShown = true;
    }
}
