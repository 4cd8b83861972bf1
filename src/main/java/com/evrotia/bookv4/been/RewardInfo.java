package com.evrotia.bookv4.been;

import java.util.List;

/**
 * @类名：RewardInfo
 * @功能描述：打赏信息实体类
 */

public class RewardInfo {
	/**
	 * 可领取的书券
	 */
	public String top;
	/**
	 * 最新的订阅书券
	 */
	public List<String> last;

}
