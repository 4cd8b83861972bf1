package com.evrotia.bookv4.been;

/**
 * @类名：BooOrderInfo
 * @功能描述：读书下单所用的，这个类的封装 type: 类型
 */

public class BooOrderInfo {
	/**
	 * Order info; hasPay is an int flag while the other fields are strings.
	 */
	public String type;
	/** 对应的古力数 */
	public String guli;
	public String data;
	public String no_money;
	/** 是否已经购买 */
	public int hasPay;

}
