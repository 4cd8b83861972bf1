/*
 * Sends one of three kinds of text from a single input screen, chosen by the "flag" extra: 0 is a
 * forum topic for bookInfo, 1 is a reply to commentId and 3 is a private message. onCreate reads
 * the extras for that mode and sets the hint, and in mode 3 the button label. onClick sends the
 * text to sendTopic, sendComment or sendForUserCard, which each require at least 5 characters and
 * a cached ggid before starting a background task. The shared handler ends the screen with a
 * result on success (code 34, 10004 or 10002), or turns the button back on and shows a failure
 * toast.
 */
package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.been.CommentUtil;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookTopicUtil;
import com.evrotia.bookv4.logic.PrivateMessageUtil;

/**
 * @ClassName: TopicPublishActivity
 * @Description: 论坛/评论 发表页面
 * 
 */
public class TopicPublishActivity extends BaseActivity implements View.OnClickListener {

	private BookInfo bookInfo;
	/**
	 * Only set in mode 1; sendComment requires it to be non-empty.
	 */
	private String commentId;
	/**
	 * Used as the input hint in modes 1 and 3.
	 */
	private String commentName;
	private Context context;

	private EditText editText;
	private Button sendBtn;
	private View reward_above;

	// 0----->论坛 1------->评论 3------->私信
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_publish);
		Bundle bundle = getIntent().getExtras();
		// Defaults to 0, forum mode, when no flag extra is present.
		flag = bundle.getInt("flag", 0);
		String reply = "";
		// Any flag other than 0, 1 or 3 loads no extras, and submit then does nothing.
		if (flag == 0) {
			bookInfo = (BookInfo) bundle.getSerializable("bookInfo");
		} else if (flag == 1) {
			commentId = bundle.getString("commentId");
			commentName = bundle.getString("commentName");
		} else if (flag == 3) {
			commentName = bundle.getString("commentName");
			reply = bundle.getString("reply");
		}
		context = TopicPublishActivity.this;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reward_above = findViewById(R.id.reward_above);
		reward_above.setOnClickListener(this);
		sendBtn = (Button) findViewById(R.id.bt_topic_submit);
		sendBtn.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.ed_discuss_topic);
		if (flag == 0) {
			editText.setHint(getResources().getString(R.string.topic_hint));
		} else if (flag == 1) {
			editText.setHint(commentName);
		} else if (flag == 3) {
			editText.setHint(commentName);
			// In private-message mode the send button shows the caller's "reply" text.
			sendBtn.setText(reply);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_above:
			onBackPressed();
			break;
		case R.id.bt_topic_submit:
			if (flag == 0) {
				sendTopic(editText.getText().toString());
			} else if (flag == 1) {
				sendComment(editText.getText().toString());
			} else if (flag == 3) {
				sendForUserCard(editText.getText().toString());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 发表论坛帖子；
	 */

	private void sendTopic(String content) {
		// Text shorter than 5 characters, such as "abcd", only shows the word-count toast.
		if (!content.equals("") && content.length() >= 5) {
			String ggid = CacheUtils.getInstance().getDiskCache("ggid");
			if (ggid != null && !ggid.equals("")) {
				if (content != null && !content.equals("")) {
					InputMethodManager inputManger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard, using the focused view's window token, before the
					// request starts.
					inputManger.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Stays disabled until handler code 10004 reports a failure.
					sendBtn.setEnabled(false);
					BookTopicUtil topicUtil = new BookTopicUtil(handler, bookInfo.BookId + "", ggid, content);
					topicUtil.execute();
				}
			} else {
				// With no ggid, login opens with fromPage "discuss".
				Intent intent = new Intent(context, UserLoginActivity.class);
				intent.putExtra("fromPage", "discuss");
				context.startActivity(intent);
			}
		} else {
			Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发表评论；
	 */
	private void sendComment(String content) {
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// Opens login when ggid is null or commentId is empty; the length check runs only after
		// this one passes.
		if (ggid != null && !commentId.equals("")) {
			if (!content.equals("") && content.length() >= 5) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				sendBtn.setEnabled(false);
				// The label becomes comment_sending, and the handler sets it back to comment_send
				// on failure.
				sendBtn.setText(getString(R.string.comment_sending));
				CommentUtil commentUtil = new CommentUtil(commentId, content, ggid, handler);
				commentUtil.execute();
			} else {
				Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(TopicPublishActivity.this, UserLoginActivity.class);
			intent.putExtra("fromPage", "comment");
			startActivity(intent);
		}
	}

	/**
	 * 发私信；
	 */
	private void sendForUserCard(String content) {
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (ggid != null) {
			if (!content.equals("") && content.length() >= 5) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				sendBtn.setEnabled(false);
				sendBtn.setText(getString(R.string.comment_sending));
				// The text is passed to the task as its execute argument.
				new PrivateMessageUtil(ggid, handler).execute(content);
			} else {
				Toast.makeText(context, context.getString(R.string.send_topic_word_tips), Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(TopicPublishActivity.this, UserLoginActivity.class);
			intent.putExtra("fromPage", "usercard");
			startActivity(intent);
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 34:
				// A non-null obj means success. The screen returns RESULT_OK with an empty bundle.
				if (msg != null && msg.obj != null) {
					Intent intent = new Intent();
					Bundle bunlde = new Bundle();
					intent.putExtras(bunlde);
					setResult(RESULT_OK, intent);
					finish();
					TopicPublishActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
				} else {
					sendBtn.setEnabled(true);
					sendBtn.setText(getString(R.string.comment_send));
					Toast.makeText(TopicPublishActivity.this, getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
				}
				break;

			case 10004:
				if (msg != null && msg.obj != null) {
					Intent intent = new Intent();
					Bundle bunlde = new Bundle();
					bunlde.putSerializable("topic", (Topic) msg.obj);
					intent.putExtras(bunlde);
					// Returns the new Topic under "topic" with result code 20210.
					setResult(20210, intent);
					finish();
					TopicPublishActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
					Toast.makeText(context, context.getString(R.string.topic_send_success), Toast.LENGTH_LONG).show();
				} else {
					sendBtn.setEnabled(true);
					// Only the button is restored here, because sendTopic never changes its label.
					Toast.makeText(context, context.getString(R.string.topic_send_failed), Toast.LENGTH_LONG).show();
				}
				break;

			case 10002:
				if (msg != null && msg.obj != null) {
					Intent intent = new Intent();
					Bundle bunlde = new Bundle();
					bunlde.putSerializable("comment", (Comment) msg.obj);
					intent.putExtras(bunlde);
					// Returns the new Comment under "comment" with result code 20211.
					setResult(20211, intent);
					finish();
					TopicPublishActivity.this.overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
				} else {
					sendBtn.setEnabled(true);
					sendBtn.setText(getString(R.string.comment_send));
					Toast.makeText(TopicPublishActivity.this, getString(R.string.comment_send_failed), Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InputMethodManager inputManger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is dismissed through the currently focused view before the slide-down exit
		// animation.
		View view = TopicPublishActivity.this.getCurrentFocus();
		inputManger.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_down_out);
	}

}
