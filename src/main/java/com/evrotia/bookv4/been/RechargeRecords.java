/*
 * Holds one recharge record: its info text and reach time.
 */
package com.evrotia.bookv4.been;

public class RechargeRecords {

    public String info;
    public String reach_time;
}
