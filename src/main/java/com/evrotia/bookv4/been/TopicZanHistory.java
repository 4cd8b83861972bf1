package com.evrotia.bookv4.been;

import java.util.Map;

/**
 * @类名：TopicZanHistory
 * @功能描述：讨论区选择已经点过赞的话题
 */
public class TopicZanHistory {
	/**
	 * 话题Id----是否赞过
	 */
	public Map<String, Boolean> zanHistory;

}
