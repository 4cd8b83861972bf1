package com.evrotia.bookv4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.service.AppService;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.DownLoadCPActivity;
import com.evrotia.bookv4.ui.PlugListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.StandInServer;
import standin.State;

/**
 * Plug-ins, partner apps and the app's update, from the start: their lists or offer, and their downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
		// a phone with its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void plugInsShowWhichAreInstalledAndDownloadAnother() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.evrotia.transcodingplugin";
		installed.sharedUserId = "com.evrotia";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Activity home = StartApp.launch();
		home.findViewById(R.id.menu_click).performClick();
		home.findViewById(R.id.bt_plugin).performClick();
		PlugListActivity plugins = (PlugListActivity) DiscussionTest.follow();
		// the hidden one is left out; the installed one is marked
		List<String> shown = StartApp.texts(plugins.getWindow().getDecorView());
		assertEquals("[本地阅读插件, 安装, 转码阅读插件, 已安装, 更多插件, 敬请期待]", shown.toString());

		action(DiscussionTest.text(plugins, "本地阅读插件"), R.id.plug_action).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_dialog2_submit).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		// the file came from the server's address, and goes to be installed
		Intent install = DiscussionTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("nativereaderplugin.apk", apk.getName());
		assertArrayEquals(made("nativereaderplugin.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void partnerAppsShowAndADownloadIsHandedToTheDownloadManager() throws Exception {
		Activity home = StartApp.launch();
		// the advice strip turns by itself only in a window that tells it is shown, which Robolectric's never
		// does: turn it as it would, to the partner apps' advice
		ViewFlipper strip = (ViewFlipper) home.findViewById(R.id.vf_user_advice);
		while (DiscussionTest.find(strip, "精选应用免费下载") == null)
			strip.showNext();
		DiscussionTest.tap(DiscussionTest.text(home, "精选应用免费下载"));
		DownLoadCPActivity partners = (DownLoadCPActivity) DiscussionTest.follow();
		assertEquals("[示例记账, 下载, 示例天气, 下载]", StartApp.texts(partners.getWindow().getDecorView()).toString());

		TextView download = (TextView) action(DiscussionTest.text(partners, "示例天气"), R.id.bt_cooperation_download);
		download.performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
		assertEquals("取消", download.getText().toString());
		DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
						.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		long id = AppService.downloadIdList.keySet().iterator().next();
		assertEquals("2", AppService.downloadIdList.get(id));
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
		assertEquals(server.url() + "download/tianqi.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/3GBOOK/download/示例天气.apk"));

		// the screen, once left, no longer hears of finished downloads
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size();
		ActivityController<DownLoadCPActivity> again = Robolectric.buildActivity(DownLoadCPActivity.class).setup();
		StartApp.settle(Duration.ofSeconds(2));
		again.pause().stop().destroy();
		assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(done).size());
	}

	/**
	 * The app targets SDK 19, for which Android keeps the old storage rules: a download may go to any folder of
	 * the storage card. Robolectric's request applies the newer rule (standard folders only) whatever the target.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request request;

		@Implementation
		@Override
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			File dir = Environment.getExternalStoragePublicDirectory(dirType);
			dir.mkdirs();
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	@Test
	public void anUpdateIsOfferedOnlyWhenNewerAndItsFileDownloads() throws Exception {
		Activity home = StartApp.launch();
		home.findViewById(R.id.menu_click).performClick();
		home.findViewById(R.id.bt_about).performClick();
		AboutActivity about = (AboutActivity) DiscussionTest.follow();
		// the app's own version: no offer
		about.findViewById(R.id.bt_about_check_new).performClick();
		StartApp.settle(Duration.ofSeconds(3));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("[检查更新, 已经是最新版本, 确定]", StartApp.texts(dialog.getWindow().getDecorView()).toString());
		dialog.findViewById(R.id.bt_dialog2_submit).performClick();

		// a newer one is offered, and its file downloads to be installed
		server.state.release = new State.Release(2, "1.1", "修正了一些问题");
		about.findViewById(R.id.bt_about_check_new).performClick();
		StartApp.settle(Duration.ofSeconds(3));
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("[发现新版本, 修正了一些问题, 立即更新, 以后再说]", StartApp.texts(dialog.getWindow().getDecorView()).toString());
		dialog.findViewById(R.id.bt_dialog3_confirm).performClick();
		StartApp.settle(Duration.ofSeconds(3));
		assertFalse(dialog.isShowing());
		Intent install = DiscussionTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName(), apk.getName().endsWith("v2.apk"));
		assertArrayEquals(made("update-1.1.apk"), Files.readAllBytes(apk.toPath()));
	}

	/** The bytes the stand-in serves for a download of this name. */
	private static byte[] made(String file) {
		return ("made-up package " + file + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** The button of the row or cell showing this name. */
	private static View action(View name, int id) {
		View row = name;
		while (row.findViewById(id) == null)
			row = (View) row.getParent();
		return row.findViewById(id);
	}
}
