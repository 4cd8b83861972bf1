/*
 * Groups three recommendation lists of BookInfo, a single hot book and an isNew flag.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class GuessInfo{
    public List<BookInfo> like;//你可能喜欢的
    public List<BookInfo> collect_like;//你收藏的人都关注的作品
    public List<BookInfo> record_like;//你关注的作品的同好者还关注
    public BookInfo hot;//热门推荐
    public int isNew;
}
