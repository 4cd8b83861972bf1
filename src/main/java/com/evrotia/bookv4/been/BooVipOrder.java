package com.evrotia.bookv4.been;

/**
 * All prices, counts and balances are whole ints, so totals never carry fractions.
 */
public class BooVipOrder {
	/**
	 * 	剩余10的总价 	
	 */
	public int money; 
	/**
	 * 	字数 	
	 */
	public int word_count; 
	/**
	 * 	书名	
	 */
	public String book_name; 
	/**
	 * 	章节id
	 */
	public int menu_id; 
	/**
	 * 	章节名 		
	 */
	public String menu_name;
	/**
	 * 	剩余10的数量	
	 */
	public int type10_count;
	/**
	 * 	全本的数量	
	 */
	public int typeall_count;
	
	/**
	 * 	全本的总价	
	 */
	public int moneyall;
	/**
	 * 	界面上剩余10显示的价格	
	 */
	public int money10;
	
	/**
	 * 	界面上全本显示的价格	
	 */
	public int priceall;
	
	/**
	 * 	价格	
	 */
	public int price;
	
	/**
	 * 	用户余额 	
	 */
	public int user_balance;
	/**
	 * 	用户豆豆余额	
	 */
	public int user_doudou_balance;

}
