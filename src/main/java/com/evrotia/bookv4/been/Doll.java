/*
 * Holds a monthly doll entry: month, money, claim flag and picture.
 */
package com.evrotia.bookv4.been;

public class Doll {
    public String month;
    public String money;
    /**
     * 1能领取
     */
    public String has_doll;
    public String doll_pic;
}
