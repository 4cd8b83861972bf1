/*
 * Holds the outcome of a sign-in: the resign flag, the gift flag and amount, and the doll state.
 */
package com.evrotia.bookv4.been;

public class AttendResult {
    /**
     * 是否补签
     */
    public int is_resign;
    /**
     * 赠送数量
     */
    public int unit;
    /**
     * 是否赠送
     */
    public int gift;
    /**
     * 是否领取玩偶
     */
    public String has_doll;
}
