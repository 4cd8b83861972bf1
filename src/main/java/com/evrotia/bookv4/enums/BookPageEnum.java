/*
 * Integer codes for reader page events: showing or hiding settings, loading the first, previous or
 * next page, finishing the book, refreshing, calling up the menu and a loading screen. Values run
 * from 1 to 9 with no repeats, so they can serve as distinct switch cases.
 */
package com.evrotia.bookv4.enums;

public class     BookPageEnum {


    /**
     * 调出菜单
     */
    public final static int  JUMP_MENU = 7;
    /**
     * 刷新当前页
     */
    public final static int   REFRESH = 6;
    /**
     * 读完书
     */
    public final static int  READ_OVER = 5;

    /**
     * 下一页的获取
     */
    public final static int  NEXT_PAGE = 4;


    /**
     * 上一页的获取
     */
    public final static int   PRE_PAGE = 3;

    /**
     * 首次启动时获取的当前页的内容
     */
    public final static int   FIRST_OPEN_PAGE =2;

    /**
     * 显示设置页的控件
     */
    public final static int   SETTING =1;

    /**
     * 隐藏设置页的控件
     */
    public final static int   SETTING_HIDDLE =8;

    /**
     * 开始数据为空时显示加载页面
     */
    public final static int   Loading =9;

}
