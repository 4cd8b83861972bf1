/*
 * Holds one comment for display: the author's avatar, name and level, the date, id, reply user and
 * content. It is Serializable with a fixed version id.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * 评论实体
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;
    // 用户头像
    public String userImage;
    // 用户呢称
    public String userName;
    // 等级
    public int userLevel;
    // 评论日期
    public String commentDate;
    // 评论ID
    public String commentId;
    // 评论者
    public String replyUserString;
    // 评论内容
    public String commentContent;
}
