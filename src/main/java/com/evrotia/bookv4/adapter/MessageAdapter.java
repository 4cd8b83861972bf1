/*
 * Fills a list with a fixed notice: every row shows the same sender name, text, date and default
 * avatar, with no backing data. The constructor compiles two patterns for anchor and image tags
 * and prepares a bitmap display config. getView clears the text view and passes the notice text
 * through recombineContent and searchKeyWord, which append it with each matched tag underlined.
 * Tapping a row opens TopicPublishActivity for a reply.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.ui.TopicPublishActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends BaseAdapter{
	
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Both patterns need the spaces around the equals sign exactly as written; the greedy .* runs
	 * to the last closing tag in the string, so two anchors in one text match as a single span.
	 */
	private Pattern pattern1,pattern2;
	private FinalBitmap fb;
	private BitmapDisplayConfig bitmapDisplayConfig;
	
	public MessageAdapter(Context context){
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		//【正则匹配链接与图片标签】
		pattern1 = Pattern.compile("<a href = '.*'>.*</a>");
		pattern2 = Pattern.compile("<img src = '.*' />");
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		// The same default avatar serves as both the loading and the load-failure image.
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_user_default));
	}

	@Override
	public int getCount() {
		// Fixed at two, so the list shows two identical notice rows; getItem returns null because
		// there is nothing behind a position.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_message_list, null);
			viewHolder.delete_iv = (ImageView) convertView.findViewById(R.id.delete_iv);
			viewHolder.iv_msg_topic_user = (ImageView) convertView.findViewById(R.id.iv_msg_topic_user);
			viewHolder.lo_item_comment = (RelativeLayout) convertView.findViewById(R.id.lo_item_comment);
			viewHolder.tv_current_comment = (TextView) convertView.findViewById(R.id.tv_current_comment);
			viewHolder.tv_msg_date = (TextView) convertView.findViewById(R.id.tv_msg_date);
			viewHolder.tv_msg_topic_uname = (TextView) convertView.findViewById(R.id.tv_msg_topic_uname);
			
			convertView.setTag(viewHolder);
			
			// Listeners are attached only when a row view is first inflated and use no position,
			// so recycled rows keep them and every row behaves alike.
			viewHolder.lo_item_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The casts below need context to be an Activity, or a ClassCastException is
					// thrown on click; the result returns to that Activity with request code 34.
					Intent intent = new Intent(context,TopicPublishActivity.class);
					intent.putExtra("flag", 3);
					intent.putExtra("reply", context.getResources().getString(R.string.reply));
					((Activity)context).startActivityForResult(intent, 34);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
				}
			});
			viewHolder.delete_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {}
			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tv_msg_topic_uname.setTextColor(context.getResources().getColor(R.color._ff8126));
		viewHolder.tv_msg_topic_uname.setText("书虫小说官方公告");
		
		// the content is built by appending, so a recycled view must start empty
		viewHolder.tv_current_comment.setText("");
		recombineContent(viewHolder.tv_current_comment, "因为新增了插件功能，小书虫发生了一些变化。直接进入<a href = 'http://download.example/'>download.example</a>下载新版进行更新");
		viewHolder.tv_current_comment.setMovementMethod(LinkMovementMethod.getInstance());
		
		viewHolder.tv_msg_date.setText("2014-8-25 23:53");
		viewHolder.iv_msg_topic_user.setImageResource(R.drawable.comment_user_default);
		return convertView;
	}
	class ViewHolder {
		ImageView iv_msg_topic_user;
		ImageView delete_iv;
		TextView tv_msg_topic_uname;
		RelativeLayout lo_item_comment;
		TextView tv_current_comment;
		TextView tv_msg_date;
	}
	
	/**
	 * 【重新组合文本信息，图文混合】
	 */
	private void recombineContent(TextView tb,String mood){
		// For the notice text, pattern1 finds one anchor and pattern2 none, so searchKeyWord runs
		// once and appends prefix, underlined anchor and suffix; if neither pattern matches
		// nothing is appended and the view stays empty, and each further match appends the whole
		// text again.
		Matcher matcher1 = pattern1.matcher(mood);
		Matcher matcher2 = pattern2.matcher(mood);
		while (matcher1.find()) {
			tb = searchKeyWord(tb, mood, matcher1.start(), matcher1.end(), matcher1.group());
		}
		while (matcher2.find()) {
			tb = searchKeyWord(tb, mood, matcher2.start(), matcher2.end(), matcher2.group());
		}
	}
	
	/**
	 * 提取关键字进行处理
	 */
	private TextView searchKeyWord(TextView tb,String mood, int start, int end, String keyWord){
		// Appends rather than sets, which is why getView clears the text first; Html.fromHtml
		// turns the matched tag into spans, so an anchor becomes an underlined link that
		// LinkMovementMethod makes tappable.
		tb.append(mood.substring(0, start));
		tb.append(Html.fromHtml("<u>"+keyWord+"</u>"));
		tb.append(mood.substring(end, mood.length()));
		
		return tb;
	}
}
