/*
 * Groups one month of sign-in calendar days with the month label and a banner image.
 */
package com.evrotia.bookv4.been;

import java.util.List;

public class AttendanceInfo {
    /**
     * 详细日期
     */
    public List<AttendanceCalendar> attendanceCalendars;
    /**
     * 月份
     */
    public String month;
    /**
     * banner图片
     */
    public String banner;
}
