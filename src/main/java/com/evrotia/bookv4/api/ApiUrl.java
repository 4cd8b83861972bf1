/*
 * Holds the names of request parameters and the endpoint paths of the server API as static
 * strings. ApiUtil and NetUtil use the parameter names as map keys when they build the required
 * parameters, and the pass entry is a hash over several of the other values. Most endpoint entries
 * are relative paths in one of two styles, segment paths and index.php queries, while a few are
 * full addresses. Apart from PLUG_URL and GET_DOMAIN_LIST_DOMAIN every field is public, static and
 * not final, so any code can reassign it at run time.
 */
package com.evrotia.bookv4.api;

public class ApiUrl {

	/********************************* 公有参数 *******************************************************/

	public static String ggid = "ggid";// ggid 源
	public static String mid = "mid";// mid 用户uuid 必填
	public static String pid = "pid";// pid 必填
	public static String imei = "imei";// imei 设备id 必填
	public static String m_ver = "m_ver";// m_ver 机型 必填
	public static String s_ver = "s_ver";// s_ver 系统版本号 必填
	public static String bookid = "bookid";// bookid 书ID
	public static String menuid = "menuid";// 菜单id
	public static String maxmenuid = "maxmenuid";// 菜单id
	/**
	 * ApiUtil and NetUtil build this from the values in the order given, with pid written as
	 * decimal text before it is joined.
	 */
	public static String pass = "pass";// pass md5(mid+pid+imei+m_ver+md5key) 必填
	/**
	 * Appended last to the hash input by ApiUtil.addRequiredParam; addRequiredParamByPost and
	 * NetUtil.setParam join a literal of their own in its place, so changing this field alone does
	 * not reach them.
	 */
	public static String md5key = "YOUR_MD5_KEY";
	public static String VersionName = "versionname";// versionName 版本号名称 必填
	public static String VersionCode = "versioncode";// versionCode 版本号 必填
	/**
	 * The key names sent are shorter than the field names: pagenow maps to pn and pagesize to ps.
	 */
	public static String pagenow = "pn";
	public static String pagesize = "ps";

	public static String conkey = "YOUR_CON_KEY";
	public static String lid = "lid";

	public static String attribution = "attribution";

	/***************************** 接口 ****************************************************/
	public static String url_domain = "http://service.example/apkinfo/";

	public static String url_getmenulist = "MenuInf/newMenuList";
	public static String url_getmenucon = "inf/GetContent.ashx";
	public static String url_get_search = "inf/search.ashx";
	/**
	 * Begins with a slash and already has a query string whose ps entry is the same key pagesize
	 * names, with a fixed value.
	 */
	public static String url_hot_key_search = "/book_interface/index.php?m=Hand&a=getHad&ps=8";
	public static String url_updateapp = "inf/UpdateVersion.ashx";
	/**
	 * Same handler query as url_hot_key_search but without the fixed ps value.
	 */
	public static String url_luanch_splush = "book_interface/index.php?m=Hand&a=getHad";

	/**
	 * These two use the index.php query style with m and a parameters, not the segment style of
	 * most other paths.
	 */
	public static String url_collect_sync = "index.php?m=BookCollect&a=syncCollect";
	public static String url_collect_list = "index.php?m=BookCollect&a=getCollectList";

	public static String url_reward = "inf/Reward.ashx";

	public static String url_user_login = "UserInf/login";
	public static String url_new_user_login = "UserInf/loginNew";
	public static String url_QQ_user_login = "UserInf/qqlogin";
	public static String url_user_regist = "UserInf/register";
	public static String url_new_user_regist = "UserInf/registerNew";
	public static String url_user_info = "UserInf/getUserInfo";// 普通用户信息
	public static String url_user_3_month_consumer = "VipInf/userOrderMoney";
	public static String url_user_consumer_record = "VipInf/userOrderList";
	public static String url_user_3_month_recharge = "UserInf/myRechargeSum";
	public static String url_user_recharge_record = "UserInf/myRecharge";
	public static String url_user_attend_doll = "ActivityInf/userDollList";
	public static String url_user_bug_doll = "ActivityInf/buyDoll";
	public static String url_user_attendance_info = "ActivityInf/monthSignInfo";
	public static String url_user_attend = "ActivityInf/addSign";
	public static String url_user_feed_back = "UserInf/suggestion";

	public static String url_boutipue_head = "BookRecommend/topPictureRecomNew";// 头部推荐
	public static String url_boutipue_limited = "BookRecommend/discountRecomNew3_2"; // 精品推荐之
																						// 限时免费
	public static String url_boutipue_male = "BookRecommend/boyRecommendNew3_2"; // 精品推荐之
																				 // 男生推荐
	public static String url_boutipue_female = "BookRecommend/girlRecommendNew3_2"; // 精品推荐之
																					 // 女生推荐
	public static String url_boutipue_sellwell = "BookRecommend/sellRecommendNew3_2"; // 精品推荐之
																						// 热销推荐
	public static String url_boutipue_newrank = "RankInf/getBookStore"; // 精品推荐之
																		// 新书上榜
	public static String url_boutipue_adRecom = "BookRecommend/adRecom"; // 精品推荐广告接口
	public static String url_guess_like = "BookRecommend/guessYouLike";// 猜你喜欢接口

	public static String url_bookself_collection = "BookCollect/collectList";

	/**
	 * Same path as url_boutipue_newrank, so both names reach one endpoint.
	 */
	public static String url_rank_list = "RankInf/getBookStore";
	public static String url_bookinfo = "BookInf/bookDetail";
	public static String url_bookinfo_reward = "BookInf/getRewardInfoNew";
	public static String url_add_collection = "BookCollect/addCollect";
	public static String url_delete_collection = "BookCollect/cancelCollect";
	public static String url_get_reward_fans = "BookFans/BookFansList";

	public static String url_get_cooperation_list = "BookRecommend/downRecommend";

	public static String url_get_advice_list = "About/detailBytid";

	public static String url_get_activity_list = "ActivityInf/getPushAct3_2";
	public static String url_get_activity_gift = "ActivityInf/receivePushAct";

	/**
	 * Ends in a question mark, as does url_get_order_menu_pay, unlike the other segment paths.
	 */
	public static String url_get_order_menu_info = "BookOrder/orderNew?";
	public static String url_get_order_down_info = "BookOrder/orderNewByDown";
	public static String url_get_order_menu_pay = "BookOrder/orderpay?";

	/**
	 * These two pages differ only in the fixed id in their query string.
	 */
	public static String url_webview_introduction = "index.php?m=About&a=detail&id=696";
	public static String url_webview_question = "index.php?m=About&a=detail&id=686";
	/**
	 * Ends with ggid= and no value.
	 */
	public static String url_webview_pay = "index.php?m=PayNew&a=index&ggid=";

	public static String url_get_menu_down = "MenuInf/menuContentByDown";

	/**
	 * A full address rather than a path; GET_DOMAIN_LIST_DOMAIN holds the same address without its
	 * query string.
	 */
	public static String url_get_domain_list = "http://catalog.example/xuan/index.php?m=ApkDomain&a=getList";

	/**
	 * Ends in a question mark like the order paths above.
	 */
	public static String url_get_user_label_list = "BookStype/indexNew?";
	public static String url_asyn_user_label_list = "未有接口";
	public static String url_user_using_time = "未有接口";
	public static String url_label_book_list = "BookStype/BookStyleList";

	public static String url_webview_360pay = "PayNew/qifu";
	public static String url_360pay_qifuReq = "PayNew/qifuReq";
	public static String url_360pay_order_status = "PayNew/order_status";

	public static String url_readrecord = "BookInf/BookHistorySet";

	public static String url_book_related = "RankInf/getRelatedBook";

	public static String url_qq_login_web = "UserInf/qqloginWeb";

	public static String url_sina_login_web = "UserInf/sinaWeiboLoginWeb";

	public static String url_collect_bookrack = "BookCollect/collectList3_2";

	public static String url_order_bookrack = "VipInf/getUserOrderBook";

	public static String url_books_by_bookids = "BookInf/getBookInfoMore";

	public static String url_record_bookrack = "UserInf/getUserRead";

	public static String url_get_big_pic_size = "BookInf/ImgSizeWifi";

	/**
	 * A separate path from url_guess_like, which names guessYouLike without the New suffix.
	 */
	public static String url_guess_you_like = "BookRecommend/guessYouLikeNew";
	public static String url_guess_label_style = "BookStype/BookStyleListNew";
	public static String url_intro_recommend = "VipInf/recommend";

	public static String url_get_hot_topic = "BookComment/getHotTopic";
	public static String url_get_new_topic_list = "BookComment/getBookTopicList";
	public static String url_get_comment_list = "BookComment/getTopicCommentList";
	public static String url_zan = "BookComment/supportTopic";
	public static String url_send_topic = "BookComment/addTopic";
	public static String url_send_comment = "BookComment/addComment";

	public static String url_books_update_tips = "BookCollect/checkCollectUpdate";

	public static String url_TCL_pay_success_load = "PayNew/pay_status";

	public static String url_get_search_key_list = "BookSearch/searchRecom";

	public static String url_get_verification_vode = "UserInf/sendCodeSMS";

	public static String url_book_orderpay = "BookOrder/orderpay";

	public static String url_bind_phone = "UserInf/bindSCMobile";

	public static String url_plugin_index = "Plugin/index";

	/**
	 * One of only two final fields, and a full address rather than a relative path.
	 */
	public static final String PLUG_URL = "http://plugins.example/00/plugin/";

	// 修改用户昵称接口
	public static String updateNickName = "UserInf/updateNickName";

	// 修改用户头像接口
	public static String updateUserImg = "UserInf/updateUserImg";

	// 根据bookId获取听书列表数据
	public static String getBookAudioList = "BookAudio/getBookAudioList";

	// 获取热门话题
	public static String getHotTopicAll = "BookComment/getHotTopicAll";

	// 我的话题列表
	public static String getUserTopicList = "BookComment/getUserTopicList";

	/**
	 * Final, so unlike url_get_domain_list it cannot be reassigned.
	 */
	public static final String GET_DOMAIN_LIST_DOMAIN = "http://catalog.example/xuan/index.php";
}
