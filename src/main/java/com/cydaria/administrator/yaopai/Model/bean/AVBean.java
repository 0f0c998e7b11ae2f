/*
 * Serializable post record holding a cover, description, like count, raw JSON comments array,
 * author, content and creation time, all as public fields.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import org.json.JSONArray;

import java.io.Serializable;

public class AVBean implements Serializable {
    public String objectId;
    public String cover;
    public String description;
    public int like;
    public JSONArray comments;
    public AuthorBean author;
    public String content;
    public String createAt;
}
