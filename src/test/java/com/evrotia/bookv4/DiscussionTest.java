package com.evrotia.bookv4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.BookDiscussListUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.BookReadTopicActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.widget.FragmentTopicsRing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;
import standin.State;

/**
 * Comments and topics: a book's discussion (the detail's tab, the reader's topics page), publishing a topic and a
 * comment, likes, the topic ring; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
	private static final String HOT = "《青石镇旧事》：结尾的伏笔很妙，有人猜到了吗？";
	private static final String LATEST = "《青石镇旧事》：节奏稍慢，但值得耐心看下去。";
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() throws Exception {
		// logged out, as the user panel does
		CacheUtils.getInstance().removeDiskCache("ggid");
		server.stop();
	}

	@Test
	public void aBooksDiscussionTakesATopicACommentAndCountsALikeOnce() throws Exception {
		Activity home = StartApp.launch();
		logIn("30001", "青石读者");
		tap(text(home, "青石镇旧事"));
		BookDetailActivity detail = (BookDetailActivity) follow();
		detail.findViewById(R.id.bt_book_discuss).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		// the most liked topic heads the list, then the latest
		assertShows(detail, HOT, LATEST);

		// too short a text is refused; a longer one is published and shows first
		detail.findViewById(R.id.lo_publish_bottom).performClick();
		TopicPublishActivity publish = (TopicPublishActivity) follow();
		int topics = server.state.topics.size();
		submit(publish, "好");
		assertEquals("内容不能少于5个字", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertEquals(topics, server.state.topics.size());
		submit(publish, "小镇的故事很动人");
		shadowOf(detail).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(),
						shadowOf(publish).getResultIntent());
		StartApp.settle(Duration.ofSeconds(1));
		State.Topic mine = server.state.topics.get(topics);
		assertEquals("小镇的故事很动人", mine.content);
		assertEquals(1001, mine.bookId);
		assertEquals("30001", mine.ggid);
		assertShows(detail, "小镇的故事很动人", "青石读者");

		// its like counts once: the second tap stays on the phone
		row(text(detail, "小镇的故事很动人"), R.id.lo_item_zan).findViewById(R.id.lo_item_zan).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("1", ((TextView) row(text(detail, "小镇的故事很动人"), R.id.tv_item_zan).findViewById(R.id.tv_item_zan))
						.getText().toString());
		row(text(detail, "小镇的故事很动人"), R.id.lo_item_zan).findViewById(R.id.lo_item_zan).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, mine.likes());

		// the hot topic: its comments, the latest first; a new comment comes first
		tap(text(detail, HOT));
		CommentActivity comments = (CommentActivity) follow();
		assertShows(comments, HOT, "最喜欢主角的那段独白。", "节奏稍慢，但值得耐心看下去。");
		comments.findViewById(R.id.lo_comment_bottom).performClick();
		publish = (TopicPublishActivity) follow();
		submit(publish, "伏笔在第三章就有了");
		shadowOf(comments).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(),
						shadowOf(publish).getResultIntent());
		StartApp.settle(Duration.ofSeconds(1));
		assertShows(comments, "伏笔在第三章就有了");
		State.Topic hot = server.state.topics.get(2);
		assertEquals(HOT, hot.content);
		assertEquals(3, hot.comments.size());
		assertEquals("伏笔在第三章就有了", hot.comments.get(2).content);
		assertEquals("30001", hot.comments.get(2).ggid);

		// its like: the server counts it once
		TextView likes = (TextView) comments.findViewById(R.id.tv_hot_topic_zan);
		assertEquals("6", likes.getText().toString());
		comments.findViewById(R.id.iv_hot_zan).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("7", likes.getText().toString());
		comments.findViewById(R.id.iv_hot_zan).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("7", likes.getText().toString());
		assertEquals(7, hot.likes());
	}

	@Test
	public void theReaderOpensTheBooksTopicsAndTheRingPagesAUsersTopics() throws Exception {
		Activity home = StartApp.launch();
		tap(text(home, "青石镇旧事"));
		BookDetailActivity detail = (BookDetailActivity) follow();
		tap(text(detail, "开始阅读"));
		Activity reader = follow();
		// a tap in the middle of the page opens the reading menu
		View page = pageWidget(reader.getWindow().getDecorView());
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, page.getWidth() / 2f,
						page.getHeight() / 2f, 0));
		StartApp.settle(Duration.ofSeconds(1));
		tap(text(reader, "话题"));
		Activity topics = follow();
		assertEquals(BookReadTopicActivity.class, topics.getClass());
		assertShows(topics, HOT, LATEST);

		// the ring: the hottest topic of all, then the user's topics, ten a page
		server.state.addUser("30002");
		for (int i = 1; i <= 12; i++)
			server.state.addTopic(1001 + i % 3, "30002", "三号读者", "我的第" + i + "个话题", "2026-12-01 08:" + (10 + i));
		CacheUtils.getInstance().setDiskCache("ggid", "30002");
		FragmentTopicsRing ring = new FragmentTopicsRing();
		((IndexActivity) home).getSupportFragmentManager().beginTransaction().add(android.R.id.content, ring).commit();
		StartApp.settle(Duration.ofSeconds(2));
		assertShows(ring.getView(), HOT, "我的第12个话题");
		// a row's comment icon, which nothing on the ring listens to, does nothing
		row(text(home, "我的第12个话题"), R.id.iv_item_comment).findViewById(R.id.iv_item_comment).performClick();
		ListView list = (ListView) ring.getView().findViewById(R.id.lv_my_join_topics);
		list.setSelection(list.getAdapter().getCount() - 1);
		StartApp.settle(Duration.ofSeconds(2));
		assertShows(ring.getView(), "我的第1个话题");
		Set<String> shown = new HashSet<String>();
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			shown.add(((Topic) list.getAdapter().getItem(i)).topicContent);
		assertEquals(12, shown.size());
		assertEquals(14, list.getAdapter().getCount());

		// a book with no topic yet has no hot topic above its list: each published topic's row opens that topic
		BookInfo quiet = new BookInfo();
		quiet.BookId = 1005;
		Activity quietTopics = Robolectric.buildActivity(BookReadTopicActivity.class,
						new Intent().putExtra("bookInfo", quiet)).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		String[] mine = { "第一个新话题来了", "第二个新话题来了" };
		for (String content : mine) {
			quietTopics.findViewById(R.id.lo_publish_bottom).performClick();
			TopicPublishActivity publish = (TopicPublishActivity) follow();
			submit(publish, content);
			shadowOf(quietTopics).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(),
							shadowOf(publish).getResultIntent());
			StartApp.settle(Duration.ofSeconds(1));
		}
		for (String content : mine) {
			tap(text(quietTopics, content));
			assertEquals(content, ((Topic) nextStarted().getSerializableExtra("topic")).topicContent);
		}
		// so does the discussion tab of another such book's detail
		quiet.BookId = 1006;
		BookDetailActivity quietDetail = Robolectric.buildActivity(BookDetailActivity.class,
						new Intent().putExtra("bookInfo", quiet)).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		quietDetail.findViewById(R.id.bt_book_discuss).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		for (String content : mine) {
			quietDetail.findViewById(R.id.lo_publish_bottom).performClick();
			TopicPublishActivity publish = (TopicPublishActivity) follow();
			submit(publish, content);
			shadowOf(quietDetail).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(),
							shadowOf(publish).getResultIntent());
			StartApp.settle(Duration.ofSeconds(1));
		}
		for (String content : mine) {
			tap(text(quietDetail, content));
			assertEquals(content, ((Topic) nextStarted().getSerializableExtra("topic")).topicContent);
		}
	}

	@Test
	public void withoutALoginPublishingAndLikingOpenTheLoginPage() throws Exception {
		BookInfo book = new BookInfo();
		book.BookId = 1001;
		TopicPublishActivity publish = Robolectric.buildActivity(TopicPublishActivity.class,
						new Intent().putExtra("bookInfo", book)).setup().get();
		submit(publish, "小镇的故事很动人");
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		Topic topic = new Topic();
		topic.topicId = server.state.topics.get(2).id;
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
						new Intent().putExtra("topic", topic)).setup().get();
		comments.findViewById(R.id.iv_hot_zan).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(8, server.state.topics.size());
		assertEquals(6, server.state.topics.get(2).likes());
	}

	@Test
	public void aRefusedCommentKeepsItsPageOpenToSendAgain() throws Exception {
		// a login the server does not know (any more)
		CacheUtils.getInstance().setDiskCache("ggid", "39999");
		String topicId = server.state.topics.get(2).id;
		TopicPublishActivity publish = Robolectric.buildActivity(TopicPublishActivity.class,
						new Intent().putExtra("flag", 1).putExtra("commentId", topicId).putExtra("commentName", "写下你的评论"))
						.setup().get();
		submit(publish, "伏笔在第三章就有了");
		assertEquals("发送失败，请重试", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());
		assertTrue(publish.findViewById(R.id.bt_topic_submit).isEnabled());
		assertEquals("伏笔在第三章就有了", ((EditText) publish.findViewById(R.id.ed_discuss_topic)).getText().toString());
		assertEquals(2, server.state.topics.get(2).comments.size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aDiscussionPageComesFromTheLastCopyWhenTheServerFails() throws Exception {
		final Object[] page = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			page[0] = msg.obj;
			return true;
		});
		new BookDiscussListUtil(RuntimeEnvironment.getApplication(), handler, "1001", 1, 4).execute();
		StartApp.settle(Duration.ofSeconds(1));
		List<Topic> fresh = (List<Topic>) page[0];
		assertEquals(4, fresh.size());
		assertEquals(LATEST, fresh.get(0).topicContent);

		server.stop();
		page[0] = null;
		new BookDiscussListUtil(RuntimeEnvironment.getApplication(), handler, "1001", 1, 4).execute();
		StartApp.settle(Duration.ofSeconds(1));
		List<Topic> kept = (List<Topic>) page[0];
		assertEquals(4, kept.size());
		assertEquals(LATEST, kept.get(0).topicContent);
	}

	/** A login as UserLoginActivity keeps it: the ggid in the disk cache; the server knows the user. */
	private void logIn(String ggid, String nickname) throws Exception {
		server.state.addUser(ggid).nickname = nickname;
		CacheUtils.getInstance().setDiskCache("ggid", ggid);
	}

	/** Types the text in the publish page and sends it. */
	private static void submit(TopicPublishActivity publish, String text) throws Exception {
		EditText edit = (EditText) publish.findViewById(R.id.ed_discuss_topic);
		edit.requestFocus();
		// Robolectric's activity keeps its focused view apart from the views' own focus
		shadowOf(publish).setCurrentFocus(edit);
		edit.setText(text);
		publish.findViewById(R.id.bt_topic_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
	}

	private static void assertShows(Activity activity, String... texts) {
		assertShows(activity.getWindow().getDecorView(), texts);
	}

	private static void assertShows(View root, String... texts) {
		List<String> shown = StartApp.texts(root);
		for (String text : texts)
			assertTrue(text + " not in " + shown, shown.contains(text));
	}

	/** The row around a view, the one holding the view of this id. */
	private static View row(View view, int id) {
		View row = view;
		while (row.findViewById(id) == null)
			row = (View) row.getParent();
		return row;
	}

	private static View pageWidget(View view) {
		if (view.getClass().getSimpleName().startsWith("PageWidget"))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = pageWidget(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The shown text view whose text is this, in the activity's window. */
	static TextView text(Activity activity, String text) {
		TextView view = find(activity.getWindow().getDecorView(), text);
		assertTrue(text + " not in " + StartApp.texts(activity.getWindow().getDecorView()), view != null);
		return view;
	}

	static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps a view as a finger would: the nearest one that takes the click, or its row in a list. */
	static void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("nothing takes the tap on " + view);
	}

	static Intent nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return intent;
	}

	/** The activity the app started last, created and shown. */
	static Activity follow() throws Exception {
		Intent intent = nextStarted();
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
		StartApp.settle(Duration.ofSeconds(2));
		return activity;
	}
}
