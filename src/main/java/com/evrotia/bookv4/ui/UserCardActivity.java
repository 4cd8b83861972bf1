/*
 * Shows a user's card: a header view is inflated on its own and added to a ListView as a
 * non-selectable header, then filled from the Topic passed in the intent extra "Topic", while rows
 * below come from a list of BookInfo shown through UserCardAdapter. The private-message button
 * opens TopicPublishActivity for a result with request code 34, and onActivityResult shows a
 * success toast when that result carries a non-empty "usercard" extra. Entering the publish screen
 * and leaving this one use paired slide and fade transitions.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.UserCardAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.widget.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Handler.Callback lets the Handler built in initData route its messages to
 * handleMessage below.
 */
public class UserCardActivity extends BaseActivity implements View.OnClickListener,
Handler.Callback{
	
	private static final String TAG = UserCardActivity.class.getSimpleName();

	private Handler handler;
	
	/**
	 * Display settings shared by every FinalBitmap load on this screen: no animation, and the
	 * default user drawable shown both while loading and when loading fails.
	 */
	private BitmapDisplayConfig bitmapDisplayConfig;
	private FinalBitmap fb;
	
	private ImageView bt_back;
	private ImageView send_private_msg;
	
	private ImageView user_icon_iv;
	private ImageView attent_iv;
	private ImageView praise_iv;
	private ImageView reading_surface_iv;
	
	private TextView user_name_tv;
	private TextView vip_tv;
	private TextView attent_num;
	private TextView praise_num;
	private TextView collect_num_tv;
	private TextView order_num_tv;
	private TextView audio_num_tv;
	private TextView reading_book_name_tv;
	private TextView reading_author_tv;
	private TextView reading_reader_num_tv;
	
	private TextView change_tips_attent;
	private TextView change_tips_praise;
	
	private RelativeLayout attent;
	private RelativeLayout praise;
	private RelativeLayout voice_rl_parent;
	private RelativeLayout reading_rl_parent;
	
	private CollapsibleTextView  honour_tv;
	
	private ListView lv_voice_list;
	/**
	 * Kept as a field because onClick matches clicks against its id and moves focus to it.
	 */
	private View reading_layout;
	
	private UserCardAdapter adapter;
	/**
	 * Backing list handed to UserCardAdapter; initData fills it with three entries before the
	 * adapter is created.
	 */
	private List<BookInfo> bookInfos;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercard);
		initData();
	}
	
	/**
	 * Views inside the header are looked up on top_view rather than through the activity, because
	 * the header is inflated with a null parent and joins the hierarchy only through
	 * addHeaderView. The back button, message button and ListView belong to the activity layout
	 * and use the activity lookup.
	 */
	private void initData() {
		handler = new Handler(this);
		
		fb=FinalBitmap.create(this);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.comment_user_default));
		
		//获取传过来的topic
		Topic topic = (Topic)getIntent().getSerializableExtra("Topic");
		
		//加载通过listView插入header的view
		View top_view = LayoutInflater.from(this).inflate(R.layout.top_usercard_list, null);
		
		reading_layout = top_view.findViewById(R.id.reading_layout);
		
		bt_back = (ImageView) findViewById(R.id.bt_back_about);
		send_private_msg = (ImageView) findViewById(R.id.send_private_msg);
		user_icon_iv = (ImageView) top_view.findViewById(R.id.user_icon_iv);
		attent_iv = (ImageView) top_view.findViewById(R.id.attent_iv);
		praise_iv = (ImageView) top_view.findViewById(R.id.praise_iv);
		reading_surface_iv = (ImageView) reading_layout.findViewById(R.id.reading_surface_iv);
		
		user_name_tv = (TextView) top_view.findViewById(R.id.user_name_tv);
		vip_tv = (TextView) top_view.findViewById(R.id.vip_tv);
		change_tips_attent = (TextView) top_view.findViewById(R.id.change_tips_attent);
		attent_num = (TextView) top_view.findViewById(R.id.attent_num);
		change_tips_praise = (TextView) top_view.findViewById(R.id.change_tips_praise);
		praise_num = (TextView) top_view.findViewById(R.id.praise_num);
		collect_num_tv = (TextView) top_view.findViewById(R.id.collect_num_tv);
		order_num_tv = (TextView) top_view.findViewById(R.id.order_num_tv);
		audio_num_tv = (TextView) top_view.findViewById(R.id.audio_num_tv);
		reading_book_name_tv = (TextView) reading_layout.findViewById(R.id.reading_book_name_tv);
		reading_author_tv = (TextView) reading_layout.findViewById(R.id.reading_author_tv);
		reading_reader_num_tv = (TextView) reading_layout.findViewById(R.id.reading_reader_num_tv);
		
		
		honour_tv = (CollapsibleTextView) top_view.findViewById(R.id.honour_tv);
		praise = (RelativeLayout) top_view.findViewById(R.id.praise);
		attent = (RelativeLayout) top_view.findViewById(R.id.attent);
		
		lv_voice_list = (ListView) findViewById(R.id.lv_voice_list);
		voice_rl_parent = (RelativeLayout) top_view.findViewById(R.id.voice_rl_parent);
		reading_rl_parent = (RelativeLayout) top_view.findViewById(R.id.reading_rl_parent);
		// The header is added before setAdapter, which older Android versions require, and passing
		// false keeps the header from being selectable.
		lv_voice_list.addHeaderView(top_view,null,false);
		
		bt_back.setOnClickListener(this);
		send_private_msg.setOnClickListener(this);
		reading_layout.setOnClickListener(this);
		
		// With no Topic extra the header keeps the layout's defaults for icon, name and level.
		if (topic != null) {
			// A null or empty image URL skips the network load and shows the default drawable
			// directly.
			if (topic.userImage != null && !"".equals(topic.userImage)) {
				fb.displayRound(user_icon_iv, topic.userImage, bitmapDisplayConfig, true);
			} else {
				user_icon_iv.setImageResource(R.drawable.comment_user_default);
			}
			user_name_tv.setText(topic.userName);
			// The level is appended to the VIP label, so level 3 renders as the label followed by
			// "3".
			vip_tv.setText(getResources().getString(R.string.VIP)+topic.userLevel);
		}
		
		
		honour_tv.setDesc("四大行防水等级划江苏旷达首付款就好撒非第三方的萨菲分四大行防水等级划江苏旷达首付款就好撒非第三方的萨菲分");
		
		// Three BookInfo entries are built in code, each with name, author, word count and current
		// chapter, before the adapter is attached.
		bookInfos = new ArrayList<BookInfo>();
		BookInfo bookInfo = new BookInfo();
		bookInfo.BookName = "书虫牛X0";
		bookInfo.Author = "作者";
		bookInfo.Wordsum = "1200000";
		bookInfo.currentMenu = "第一千章 撒打算";
		bookInfos.add(bookInfo);
		BookInfo bookInfo1 = new BookInfo();
		bookInfo1.BookName = "书虫牛X1";
		bookInfo1.Author = "作者";
		bookInfo1.Wordsum = "1200000";
		bookInfo1.currentMenu = "第一千章 撒打算的撒的撒";
		bookInfos.add(bookInfo1);
		BookInfo bookInfo11 = new BookInfo();
		bookInfo11.BookName = "书虫牛X2";
		bookInfo11.Author = "作者";
		bookInfo11.Wordsum = "1200000";
		bookInfo11.currentMenu = "第一千章 撒打算的撒的撒非第三方公司对";
		bookInfos.add(bookInfo11);
		adapter = new UserCardAdapter(this, bookInfos);
		lv_voice_list.setAdapter(adapter);
		
		top_view.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id, and the three branches match the three views given
		// this listener above.
		if(v.getId() == R.id.bt_back_about) {
			onBackPressed();
		}else if (v.getId() == R.id.send_private_msg) {
			//跳转到发送内容界面
			Intent i = new Intent(this, TopicPublishActivity.class);
			// Flag 3, a hint made of the reply_hint string plus the name currently shown on this
			// card, and the reply label are the only inputs passed to the publish screen.
			i.putExtra("flag", 3);
			i.putExtra("commentName", getString(R.string.reply_hint) + user_name_tv.getText());
			i.putExtra("reply", getString(R.string.reply));
			// Request code 34 must match the check in onActivityResult, or the success toast never
			// appears.
			startActivityForResult(i, 34);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
		}else if (v.getId() == R.id.reading_layout) {
			reading_layout.requestFocus();
		}
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null, non-empty "usercard" extra are checked; resultCode
		// is not, so any returned intent carrying the extra triggers the toast.
		if (requestCode == 34 && data != null && data.getStringExtra("usercard") != null&& !"".equals(data.getStringExtra("usercard"))) {
			Toast.makeText(this, getString(R.string.comment_send_success), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The transition is applied after super so the closing animation replaces the default one.
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// Returning false leaves every message unhandled here, so the Handler falls back to its
		// own handleMessage.
		return false;
	}
	
	
}
