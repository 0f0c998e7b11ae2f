/*
 * Serializable activity record with an id, a title, and a cover and a content that each wrap one
 * URL.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {
    public String objectId;
    public String title;
    public CoverBean cover;
    public ContentBean content;
}
