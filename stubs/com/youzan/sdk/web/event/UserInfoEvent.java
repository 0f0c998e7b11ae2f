// Plain stand-in for Youzan's "the shop needs a user" event.
package com.youzan.sdk.web.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class UserInfoEvent {
    public abstract void call(IBridgeEnv bridgeEnv);
}
