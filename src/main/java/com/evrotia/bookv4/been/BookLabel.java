/*
 * Holds a bookmark: book and chapter ids and names, the buffer begin and end, read content,
 * percentage, time and cover address.
 */
package com.evrotia.bookv4.been;

public class BookLabel {
    public String author_name;
    public String read_content;
    public int book_id;
    public String book_name;
    public int buf_begin;
    public int buf_end;
    public int menu_id;
    public String menu_name;
    public String percent;
    public String read_time;
    /**
     * 书籍封面地址
     */
    public String image_url;

}
