/*
 * Holds one discussion topic: its author, comment and like counts, the linked book and the current
 * comment. It is Serializable with a fixed version id.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * @类名：Topic
 * @功能描述：讨论区，话题
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;
    // 话题编号
    public String topicId;
    // 话题标题
    public String topicName;
    // 话题内容
    public String topicContent;
    // 发布时间
    public String topicTime;
    // 发布者头像
    public String userImage;
    // 发布者呢称
    public String userName;
    // 回复个数
    public int commentCount;
    /**
     * isZan, enableZan and zanCount are independent fields, so changing one never updates the
     * others; code that likes a topic must set each one itself.
     */
    public boolean isZan;
    // 赞的个数
    public int zanCount;
    // 话题关联的书籍
    public String bookId;
    public String bookName;
    public String bookImage;
    public String topicFrom;
    public boolean enableZan;
    public int userLevel;
    //当前评论
    public String currComment;
    // 书籍封面
    public String Webface;
}
