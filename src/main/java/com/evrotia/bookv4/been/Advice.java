package com.evrotia.bookv4.been;

/**
 * @类名：意见反馈
 * @功能描述：意见反馈实体类 title 标题 content 内容
 */
public class Advice {

    /**
     * Plain feedback entity whose fields are all public strings and may be null.
     */
    public String title;
    public String content;
    public String type;

    public String imgurl;
    public String url;
}
