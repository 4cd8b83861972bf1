/*
 * Describes a book for book lists and the shelf. Server fields use capitalised names; client-side
 * state such as the editing flag, local file path, add time and collect order sits beside them.
 * The class implements Serializable with a fixed serialVersionUID.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

/**
 * @ClassName BookInfo
 * @Description(list boo model)
 */
public class BookInfo implements Serializable {

    /**
     * A fixed value keeps serialised instances readable after recompiling. Change it only when
     * older serialised forms must be rejected.
     */
    private static final long serialVersionUID = 8666561754786625537L;

    /**
     * Ids and Status are ints, but counts such as Wapallhit, Wapallcollect and Wordsum are strings
     * and must be parsed before use.
     */
    public int BookId;
    public String BookName;
    public String Author;
    public String Tags;
    public String Detail;
    public String Webface;
    public String Wapallhit;
    /** 全部收藏的数目 */
    public String Wapallcollect;
    public int Status;
    public String NewMenu;
    public String PublishName;

    /** 对应免费阅读的最大章节id */
    public int free_web_max_menu_id;

    /**
     * 上次阅读章节
     */
    public String currentMenu;
    /**
     * 目录最新章节时间
     */
    public String MaxMenuTime;
    /**
     * 未读信息
     */
    public String unReadInfo;
    /**
     * 目录id
     */
    public int MaxMenuId;

    /** 书籍的阅读类型 */
    public int dependType;
    /**
     * 是否收到订阅更新
     */
    public int IsNewUpdate;
    /**
     * 是否收到更新
     */
    public boolean isDeleteUpdate;
    /**
     * 收藏 书架里面需要的时间
     */
    public String CollectTime;
    // 是否处于编辑状态
    public boolean isDelete;
    /**
     * 本地文件路径
     */
    public String nativeFilePath;
    // 推荐
    public String recommend2;
    // 手机对应大图url
    public String recommend;
    public int IsNewMenuVip;
    public int Commend;//0不推荐 1推荐
    // 对应星级的百分比
    public String Attribution;
    public String FtypeName;
    public boolean IsNewMenuHasOrder;
    public String addTime;// 添加进数据库的日期
    public int order;// 收藏排序
    public String Wordsum;
    public String SubmitTime;
}
