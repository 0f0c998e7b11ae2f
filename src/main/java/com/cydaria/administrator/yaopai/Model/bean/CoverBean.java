/*
 * Serializable holder for a single cover URL, used by ActivityBean.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;

public class CoverBean implements Serializable {
    public String url;
}
