/*
 * Describes one chapter in a book's table of contents, with vip, order and cache flags.
 */
package com.evrotia.bookv4.been;

/**
 * 目录实体类
 *
 */
public class BookMenu {

    public int ID;
    public int MenuId;
    public String MenuName;
    public boolean IsVip;
    public boolean HasOrder;
    // 是否缓存过
    public boolean isCache;

}
