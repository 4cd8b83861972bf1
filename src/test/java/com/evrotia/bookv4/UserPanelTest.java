package com.evrotia.bookv4;

import static com.evrotia.bookv4.StartApp.next;
import static com.evrotia.bookv4.AccountSteps.text;
import static com.evrotia.bookv4.AccountSteps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.ui.ImageViewZoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInServer;
import standin.State;

/** The user panel: name and balance, a nickname change, an avatar picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPanelTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// No cached ggid or stored avatar path from an earlier test reaches this one.
		StartApp.freshDevice();
		server = new StandInServer().start();
		ApiUrl.url_domain = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void showsTheUserKeepsANewNicknameAndUploadsACroppedAvatar() throws Exception {
		Activity home = StartApp.launch();
		State.User user = AccountSteps.logIn(server, home, "13800000011");
		assertEquals("书友" + user.ggid, text(home, R.id.tv_username));
		// A new user's balance shows as 0.
		assertEquals("0", text(home, R.id.tv_guli));

		// nickname
		home.findViewById(R.id.modify_name).performClick();
		// the user taps into the name field (Robolectric's activity keeps its focus as a test sets it)
		shadowOf(home).setCurrentFocus(home.findViewById(R.id.et_username));
		type(home, R.id.et_username, "夜读人");
		home.findViewById(R.id.modify_name_iv).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals("夜读人", user.nickname);
		assertEquals("夜读人", text(home, R.id.tv_username));

		// avatar: a green photo picked from the gallery, cropped, uploaded and shown
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home.findViewById(R.id.user_icon_iv).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		choose.findViewById(R.id.garrely).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 400×400 green JPEG in the cache folder stands for the photo the gallery returns.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			green.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The gallery's answer reaches home as Android returns it: RESULT_OK with the photo's file
		// Uri.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Peeked, not taken: next() below takes this intent, and this copy is needed to return the
		// crop result to home.
		Intent cropIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		ImageViewZoomActivity crop = next(ImageViewZoomActivity.class);
		crop.findViewById(R.id.save_btn).performClick();
		StartApp.settle(Duration.ofSeconds(2));
		assertEquals(ImageViewZoomActivity.RETURN_IMAGE, shadowOf(crop).getResultCode());
		// The crop returns the code RETURN_IMAGE with no data; the cropped file's path is read
		// from the preference ggid + "avtar".
		shadowOf(home).receiveResult(cropIntent, ImageViewZoomActivity.RETURN_IMAGE, null);
		StartApp.settle(Duration.ofSeconds(3));
		File avatar = new File(AppConfig.getAppConfig(home).getPref(user.ggid + "avtar", ""));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(user.faceImage);
		// The server got exactly the bytes of the file saved on the device.
		assertArrayEquals(Files.readAllBytes(avatar.toPath()), user.faceImage);
		Bitmap shown = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.user_icon_iv)).getDrawable()).getBitmap();
		int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		// JPEG shifts colours a little, so the check uses ranges: green above 200, red below 60.
		// The message gives the pixel in hex.
		assertTrue(Integer.toHexString(centre), Color.green(centre) > 200 && Color.red(centre) < 60);
	}
}
