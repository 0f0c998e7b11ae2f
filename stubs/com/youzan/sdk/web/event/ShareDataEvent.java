// Plain stand-in for Youzan's share-data event of a shop page.
package com.youzan.sdk.web.event;

import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class ShareDataEvent {
    public abstract void call(IBridgeEnv bridgeEnv, GoodsShareModel data);
}
