// Plain stand-in for RongIM's user info.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * Unlike RongIM's UserInfo, this class has no getters or setters and exposes public final fields.
 */
public class UserInfo {
    public final String userId, name;
    public final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }
}
