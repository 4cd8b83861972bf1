/*
 * Groups one hot Topic with a list of Topic entries held in myTopicList.
 */
package com.evrotia.bookv4.been;

import java.util.List;

/**
 * @类名：IndexTopic
 * @功能描述：用于社区讨论里面，首页的展示
 */
public class IndexTopic {


	public Topic hotTopic;
	public List<Topic> myTopicList;


}
