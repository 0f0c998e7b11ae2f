/*
 * Serializable comment holding its text and author; createAt defaults to the moment the object is
 * constructed.
 */
package com.cydaria.administrator.yaopai.Model.bean;

import java.io.Serializable;
import java.util.Date;

public class CommentBean implements Serializable {
    public String content;
    public AuthorBean author;
    // 评论时间（Date.toString() 格式，评论列表按此解析）
    public String createAt = new Date().toString();
}
