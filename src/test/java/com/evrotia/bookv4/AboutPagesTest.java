package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.AccountSteps.text;
import static com.evrotia.bookv4.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;
import com.evrotia.bookv4.ui.UserCardActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;

/** From the user panel: messages, about, the help pages, feedback; and the user card. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void messagesHelpPagesFeedbackAndTheUserCard() throws Exception {
		Activity home = StartApp.launch();

		// messages: the official notices built into the app
		home.findViewById(R.id.iv_notice).performClick();
		MessageActivity messages = next(MessageActivity.class);
		ListView list = messages.findViewById(R.id.lv_message);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(StartApp.texts(list.getAdapter().getView(0, null, list)).contains("书虫小说官方公告"));

		// about, and the introduction page: loaded from the server, kept for the next time
		home.findViewById(R.id.bt_about).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertTrue(text(about, R.id.tv_about_version).startsWith("Version "));
		about.findViewById(R.id.bt_about_introduce).performClick();
		WebActivity page = next(WebActivity.class);
		assertEquals("功能介绍", text(page, R.id.tv_head));
		String url = loaded(page);
		assertTrue(url, url.startsWith(server.url() + ApiUrl.url_webview_introduction));
		assertTrue(AccountTest.fetch(url).contains("书架收藏你的书"));
		about.findViewById(R.id.bt_about_introduce).performClick();
		url = loaded(next(WebActivity.class));
		assertTrue(url, url.startsWith("file://"));
		assertTrue(new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8).contains("书架收藏你的书"));
		about.findViewById(R.id.bt_about_question).performClick();
		page = next(WebActivity.class);
		assertEquals("常见问题", text(page, R.id.tv_head));
		assertTrue(AccountTest.fetch(loaded(page)).contains("怎样注册"));

		// feedback: too short a text is not sent; a text is kept by the server
		about.findViewById(R.id.bt_about_advice).performClick();
		UserFeedbackActivity feedback = next(UserFeedbackActivity.class);
		type(feedback, R.id.ed_feedback_phone, "13800000031");
		feedback.findViewById(R.id.bt_feedback_submit_bt).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertTrue(server.state.feedback.isEmpty());
		type(feedback, R.id.ed_feed_content, "希望增加夜间模式");
		feedback.findViewById(R.id.bt_feedback_submit_bt).performClick();
		StartApp.settle(Duration.ofSeconds(1));
		assertEquals("提交成功，谢谢你的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.state.feedback.size());
		assertEquals("希望增加夜间模式", server.state.feedback.get(0).text);
		assertEquals("13800000031", server.state.feedback.get(0).phone);

		// the user card of a topic's writer (nothing in the app opens it yet: started as a topic list would)
		Topic topic = new Topic();
		topic.userName = "林听雨";
		topic.userLevel = 3;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCardActivity.class).putExtra("Topic", topic);
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, intent).setup().get();
		assertTrue(StartApp.texts(card.getWindow().getDecorView()).contains("林听雨"));
		assertTrue(StartApp.texts(card.getWindow().getDecorView()).contains("VIP3"));

		// a private message to the writer is sent, and its outcome comes back: the app names no address for it,
		// which the stand-in refuses, so the failure shows and the button may be pressed again
		CacheUtils.getInstance().setDiskCache("ggid", "30002");
		card.findViewById(R.id.send_private_msg).performClick();
		TopicPublishActivity message = next(TopicPublishActivity.class);
		type(message, R.id.ed_discuss_topic, "想和你聊聊这本书");
		shadowOf(message).setCurrentFocus(message.findViewById(R.id.ed_discuss_topic));
		message.findViewById(R.id.bt_topic_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals("发送失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(message.findViewById(R.id.bt_topic_submit).isEnabled());
	}

	private static String loaded(WebActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
