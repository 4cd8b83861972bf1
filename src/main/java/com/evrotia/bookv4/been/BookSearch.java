/*
 * Holds one book from search results: id, name, author, publisher, detail, update time, cover, hit
 * count, newest chapter and reading type.
 */
package com.evrotia.bookv4.been;

/**
 * 搜索
 */

public class BookSearch {

    public int BookId;

    public String BookName;

    public String Author;
    public String PublishName;
    public String Detail;
    public String UpTime;

    public String Webface;
    public String Wapallhit;
    public String NewMenu;
    /**
     * 书籍的阅读类型
     */
    public int dependType;
}
