/*
 * Defines eight int page flags with values 1 through 8, all distinct, so code can compare or
 * switch on them to tell pages apart. The class holds nothing else.
 */
package com.evrotia.bookv4.been;

/**
 * @类名：WebViewPage
 * @功能描述：类似于一个静态的常量类，是webviewActivity中用到的flag。任何类都可以引用的全局变量
 */
public class WebViewPage {
    /**
     * 书籍介绍地址
     */
    public static final int Introduction = 1;
    /**
     * 问题和帮助
     */
    public static final int Question = 2;
    /**
     * 意见反馈
     */
    public static final int ADVICE = 3;
    /**
     * 支付
     */
    public static final int PAY          = 4;
    /** QQ登录 */
    public static final int QQLOGIN      = 5;
    /** SINA登录 */
    public static final int SINALOGIN    = 6;
    /**
     * 首页意见反馈
     */
    public static final int INDEX_ADVICE = 7;
    /**
     * Highest value in use. A new flag needs a value not yet taken, or two pages could no longer
     * be told apart.
     */
    public static final int TCL_PAY = 8;

}
