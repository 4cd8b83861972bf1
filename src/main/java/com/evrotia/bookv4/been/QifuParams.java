/*
 * Holds the string fields of a Qifu request: return and notify parameters, amount, key, merchant
 * codes, product name, sign type and signature.
 */
package com.evrotia.bookv4.been;

public class QifuParams{
    public String ret_params;
    public String notify_url;
    public String rec_amount;
    public String sec_key;
	public String mer_code;
	public String product_name;
	public String mer_trade_code;//订单号
    public String sign_type;//签名类型
    public String sign;//签名
}
