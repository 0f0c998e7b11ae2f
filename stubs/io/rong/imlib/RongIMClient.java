// Plain stand-in for the RongIM client callbacks.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    /**
     * Unlike RongIM's ErrorCode, this enum has no constants, so onError can only be handed null
     * here.
     */
    public enum ErrorCode {
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
