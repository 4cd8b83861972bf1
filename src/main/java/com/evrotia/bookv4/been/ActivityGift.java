/*
 * Holds one gift activity record: its title, claim conditions, reward amounts and claim text as
 * strings, and its add, start and end times as long values.
 */
package com.evrotia.bookv4.been;

/**
 * The reward counts such as doudou, guli, vip and books are strings, so callers must parse them
 * before doing any arithmetic.
 */
public class ActivityGift {

    /**
     * id
     */
    public String id;

    /**
     * 活动标题
     */
    public String title;

    /**
     * 领取奖励时需要满足的条件
     */
    public String conditions;

    /**
     * 赠送的豆子数
     */
    public String doudou;

    /**
     * 赠送的古力数
     */
    public String guli;

    /**
     * 赠送的vip阅读卷数
     */
    public String vip;

    /**
     * 赠送经验值
     */
    public String empiric;

    /**
     * 赠送的免费下载的作品数目
     */
    public String books;

    /**
     * 领取奖励的说明。
     */
    public String info;

    /**
     * 领取时间
     */
    public String receive_time;

    /**
     * 添加时间
     */
    public long add_time;

    /**
     * 有效开始时间
     */
    public long start_time;

    /**
     * 有效结束时间
     */
    public long end_time;

    /**
     * 是否进行中 不进行中的活动不需要领取。
     */
    public String is_start;
}
