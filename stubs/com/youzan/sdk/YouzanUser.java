// Plain stand-in for a Youzan shop user.
package com.youzan.sdk;

public class YouzanUser {
    public String userId, nickName;
    public int gender;

    public void setUserId(String userId) { this.userId = userId; }

    public void setGender(int gender) { this.gender = gender; }

    public void setNickName(String nickName) { this.nickName = nickName; }
}
