/*
 * Serializable friend entry whose user id, user name and portrait URI are set once by the
 * constructor. After that they are only readable through getters, since the class has no setters.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;

public class Friend implements Serializable {
    private String userId;
    private String userName;
    private String portraitUri;

    public Friend(String userId, String userName, String portraitUri) {
        this.userId = userId;
        this.userName = userName;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
