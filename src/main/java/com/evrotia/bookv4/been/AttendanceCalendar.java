/*
 * Describes one day cell of a sign-in calendar. Only visiable is a boolean; the sign and gift
 * states are strings.
 */
package com.evrotia.bookv4.been;

public class AttendanceCalendar {
    /**
     * 签到状态
     */
    public String is_sign;
    /**
     * 是否赠送额外书籍
     */
    public String is_gift;
    /**
     * 日期
     */
    public String date;
    /**
     * 星期
     */
    public String weekday;
    /**
     * 当前日期是否需要显示
     */
    public boolean visiable;

}
