/*
 * Holds a Qifu query reply: status, order id, money, guli and ggid, all strings.
 */
package com.evrotia.bookv4.been;

public class QifuQueryResult {

    public String status;
    public String order_id;
    public String money;
    public String guli;
    public String ggid;
}
