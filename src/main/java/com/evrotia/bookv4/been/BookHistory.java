/*
 * Records where a book was last read: book and chapter identity, buffer offsets, the text last
 * shown, percentage and time, cover, local path and source type.
 */
package com.evrotia.bookv4.been;

/**
 * @类名：书籍的历史记录
 * @功能描述：书籍历史记录实体类
 */
public class BookHistory {

    // 作者----
    public String author_name;
    // 书籍的名字
    public String book_name;
    // 目录id
    public int menu_id;
    /**
     * 书籍id
     */
    public int book_id;
    // 目录名
    public String menu_name;
    // 记录书籍的缓冲区位置
    public int buf_begin;
    /**
     * Pairs with buf_begin to mark the buffer range of the reading position.
     */
    public int buf_end;
    /**
     * 上一次阅读的内容
     */
    public String read_content;
    public String read_time;
    public String percent;
    /** 书籍封面地址 */
    public String image_url;
    public String nativeFilePath;
    /** 书籍的来源类型 */
    public int dependType;

}
