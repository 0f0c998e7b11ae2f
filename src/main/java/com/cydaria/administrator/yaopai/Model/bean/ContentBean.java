/*
 * Serializable holder for a single content URL, used by ActivityBean.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;

public class ContentBean implements Serializable {
    public String url;
}
