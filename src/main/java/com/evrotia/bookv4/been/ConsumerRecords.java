/*
 * Holds one consumption record: order type, amount paid, info, add time and book id.
 */
package com.evrotia.bookv4.been;

public class ConsumerRecords {

    public String order_type;
    public String pay_money;
    public String info;
    public String add_time;
    public String book_id;//书籍id
}
