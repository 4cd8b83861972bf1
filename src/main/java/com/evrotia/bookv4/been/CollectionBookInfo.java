/*
 * Describes a book collection: its BookInfo list, its id, the details of its cover book, package
 * name and version, type, platform and apk flag.
 */
package com.evrotia.bookv4.been;

import java.util.List;

/**
 * 书籍合集的更新
 *
 */
public class CollectionBookInfo {
	/**
	 * 合集有的书籍
	 */

	public List<BookInfo> booklist;
	
	public String collection_id;//合集id
	public String collection_book_id;
	public String collection_book_name;
	public String collection_book_image;
	public String pack_name;
	public String pack_version_zh ;
	
	public String type;
	public String platform;
	public String is_create_apk;
	
}
