// Plain stand-in for Youzan's web bridge environment.
package com.youzan.sdk.web.bridge;

public interface IBridgeEnv {
}
