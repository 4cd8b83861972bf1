/*
 * Holds one ranking row: sick, username and total, all strings.
 */
package com.evrotia.bookv4.been;

/**
 * @类名：RewardRank
 * @功能描述：排行榜
 */
public class RewardRank {


	public String sick;
	public String username;
	public String total;
}
