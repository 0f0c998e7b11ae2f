/*
 * Serializable author profile: created and updated times as Date objects, plus id, signature,
 * nickname, phone number with its verified flag, province, avatar URL and user name.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;
import java.util.Date;

public class AuthorBean implements Serializable {
    public Date createdAt;
    public Date updatedAt;
    public String objectId;
    public String signature;
    public String nickName;
    public String mobilePhoneNumber;
    public String province;
    public String avatarUrl;
    public String userName;
    public boolean mobilePhoneVerified;
}
