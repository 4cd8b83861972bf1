/*
 * Main screen: a FlipperLayout holds the user-center view under the index view, and open/close
 * slide between them. Back presses are handled in layers. An open name edit is closed first, then
 * an open user center. Next comes a visible bookshelf delete bar. From tab 1 the user gets an
 * update prompt or an exit dialog, and from any other tab the pager returns to tab 1.
 * onActivityResult routes results by request code. These cover imports, phone binding, recharges
 * and a two-step avatar flow: the picked image is saved to the path stored under "avtarO", then
 * cropped in ImageViewZoomActivity. A static field exposes the current instance.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.common.UpdateManager;
import com.evrotia.bookv4.widget.FlipperLayout;
import com.evrotia.bookv4.widget.IndexView;
import com.evrotia.bookv4.widget.ReaderDialog;
import com.evrotia.bookv4.widget.UserCenterView;

public class IndexActivity extends BaseFragmentActivity
		implements FlipperLayout.OnOpenListener, FlipperLayout.OnCloseListener {
	private static final String TAG = IndexActivity.class.getSimpleName();
	/**
	 * Assigned in onCreate, so it refers to the most recently created IndexActivity.
	 */
	public static Activity mInstance;
	public static final int IMPORT_REQUEST = 3;
	public IndexView indexView;
	private FlipperLayout mRoot;
	private UserCenterView userCenterView;
	private ReaderApplication readerApplication;
	private int indexTab;
	private ReaderDialog dialog;
	/**
	 * Request code for the crop screen; its result is matched against
	 * ImageViewZoomActivity.RETURN_IMAGE.
	 */
	private static final int IMAGECROP = 10201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getIntent() != null) {
			// Tab to open first; 1 when the intent has no "index" extra.
			indexTab = this.getIntent().getIntExtra("index", 1);
		}
		readerApplication = (ReaderApplication) getApplication();
		mRoot = new FlipperLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mRoot.setLayoutParams(params);
		indexView = new IndexView(this, this, readerApplication, indexTab);
		userCenterView = new UserCenterView(this, this, readerApplication);
		// Added first, so the user center sits under the index view inside the flipper.
		mRoot.addView(userCenterView.getView(), params);
		mRoot.addView(indexView.getView(), params);
		this.setContentView(mRoot);
		setListener();
		mInstance = this;
		AppManager.getAppManager().addActivity(this);

	}

	public void setNewTip(boolean flag) {
		if (indexView != null) {
			indexView.setiv_new_tip(flag);
		} 
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 4 means no "index" extra was sent: the current tab is kept unless a real index arrives.
		int index = intent.getIntExtra("index", 4);
		if (index!=4) {
			indexView.setCurrentTab(index);
		}
	}

	private void setListener() {
		mRoot.setOnOpenListener(this);
		mRoot.setSlideListener(new ViewPagerSlideListen());
		indexView.setOnOpenListener(this);
	}

	/**
	 * Gives paging back to the index ViewPager when the flipper reports a slide; open disables it
	 * while the user center shows.
	 */
	public class ViewPagerSlideListen implements SlideListen {
		@Override
		public void slide() {
			indexView.viewPager.setSlide(true);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	public void open() {
		userCenterView.getUserInfo();
		userCenterView.cancelLoadingDialog();
		if (mRoot.getScreenState() == 0) {
			mRoot.open();
			indexView.viewPager.setSlide(false);
		} else {
			this.close();
		}
	}

	private void exit() {
		if (userCenterView.isModifyName) {
			userCenterView.setModifyGone();
		} else {
			if (mRoot.getScreenState() != 0) {
				mRoot.close(indexView.getView());
			} else {
				if (indexView != null
						&& indexView.getFragmentBookself() != null
						&& indexView.getFragmentBookself().getDeleteView() != null
						&& indexView.getFragmentBookself().getDeleteView()
								.getVisibility() == View.VISIBLE) {
					indexView.getFragmentBookself().setDeleteGone();
				} else if (indexView.viewPager.getCurrentItem() != 0
						&& indexView.viewPager.getCurrentItem() != 2) {
					if (ReaderApplication.APK_READ_INSTALL) {
						int bookid;
						if (AppContext.getInstance().GetPlatformId() == 600) {
							bookid = 10000000;
						} else {
							bookid = 10000000;
						}
						UpdateManager updateManager = UpdateManager
								.getUpdateManager();
						updateManager.checkApp(this,
								indexView.getBookselfBtView());
						updateManager.setApkUrl(
								ReaderApplication.APK_READ_INSTALL_URL,
								ReaderApplication.APK_READ_INSTALL_MSG,
								ReaderApplication.APK_READ_INSTALL_CODE,
								bookid, true);
					} else {
						// The dialog is created once and reused on later back presses.
						if (dialog == null) {
							dialog = new ReaderDialog(
									this,
									R.style.readerDialog,
									3,
									getString(R.string.dialog_title),
									R.drawable.dialog_exit_icon,
									getString(R.string.dialog_content),
									dialogClickListener);
						}
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				} else {
					indexView.viewPager.setCurrentItem(1);
				}
			}
		}
	}

	ReaderDialog.OnDialogClickListener dialogClickListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int state) {
			// State 10001 quits the whole app through AppManager; any other button only dismisses
			// the dialog.
			if (state == 10001) {
				AppManager.getAppManager().App_Exit();
			} else {
				dialog.dismiss();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Import result (IMPORT_REQUEST). A non-empty SDPATH replaces the plugin path. The
		// bookrack refresh flag is set even when no data came back.
		case 3:
			if (data != null) {
				String sdpath = data.getStringExtra("SDPATH");
				LogUtils.debug(TAG, "IMPORT_REQUEST sdpath:" + sdpath);
				if (!StringUtils.isEmpty(sdpath)) {
					AppConfig.PLUGIN_SDPATH = sdpath;
				}
			}
			SharePreferenceUtils.putBoolean(getApplicationContext(),
					"bookrack",
					"refresh_bookrack", true);
			break;
		case 33:
			if (data != null) {
				boolean hasSuccess = data.getBooleanExtra("hasSuccess", false);
				userCenterView.setBindPhone(hasSuccess);
			}

			break;
		case 1000:
			// Recharge result. Kind 1 adds to balance, kind 2 to doudou, and other kinds are
			// ignored. For example, balance 50 plus a count of 20 shows 70.
			if (resultCode == 1000) {
				int money_kind = data.getExtras().getInt("money_kind");
				int count = data.getExtras().getInt("money_count");
				if (money_kind == 1) {
					readerApplication.bookUser.balance += count;
					userCenterView.guliTv.setText(
							readerApplication.bookUser.balance + "");
				} else if (money_kind == 2) {
					readerApplication.bookUser.doudou += count;
					userCenterView.doudouTv.setText(
							readerApplication.bookUser.doudou + "");
				}

			}
			break;
		case 10001:
			// The image is expected to already be at the path stored under "avtarO"; it is
			// compressed in place using the display size, then opened for cropping.
			String imagePath = AppConfig.getAppConfig(this)
					.getPref("avtarO", "");
			if (resultCode == Activity.RESULT_OK && imagePath != null) {
				Display display = getWindowManager().getDefaultDisplay();
				PhotoUtil.compressImage(imagePath, 100, display);
				Intent intent = new Intent(this, ImageViewZoomActivity.class);
				intent.putExtra("imagePath", imagePath);
				startActivityForResult(intent, IMAGECROP);
			}
			break;
		case 10002:
			String imagePath1 = AppConfig.getAppConfig(this)
					.getPref("avtarO", "");
			// Picked image: the bitmap is loaded from the returned URI and rotated by the degree
			// read from the file's path. It is then written at quality 100 to the "avtarO" path,
			// so the crop screen always reads from the same file.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				Display display = getWindowManager().getDefaultDisplay();
				Bitmap bitmap = PhotoUtil.getBitpMap(this, uri, display);
				if (bitmap != null) {
					Matrix m = new Matrix();
					int degree = PhotoUtil.readPictureDegree(PhotoUtil
							.getPath(IndexActivity.this, uri));
					m.setRotate(degree); // 旋转angle度
					Bitmap saveBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), m, true);
					PhotoUtil.writeToFile(imagePath1, saveBitmap, 100);
					bitmap.recycle();
					Intent intent = new Intent(this,
							ImageViewZoomActivity.class);
					intent.putExtra("imagePath", imagePath1);
					startActivityForResult(intent, IMAGECROP);
				}
			}
			break;
		case IMAGECROP:
			if (resultCode == ImageViewZoomActivity.RETURN_IMAGE) {
				userCenterView.setAvatar();
			}
			break;
		case 32021:
			// Result 20232 starts IndexActivity with index 0, which selects the first tab.
			if (resultCode == 20232) {
				Intent intentIndex=new Intent();
				intentIndex.setClass(IndexActivity.this, IndexActivity.class);
				intentIndex.putExtra("index", 0);
				startActivity(intentIndex);
				
			}
			break;
		}
	}

	@Override
	public void close() {
		if (userCenterView != null) {
			userCenterView.setModifyGone();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the user center every time the screen returns, for example after a purchase or
		// login on another screen.
		userCenterView.refreshUI();
	}

	@Override
	protected void onPause() {
		Rect frame = new Rect();
		Window win = getWindow();
		win.getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible window frame equals the status-bar height. It is saved before
		// super.onPause so other screens can read "statusBarHeight".
		int statusBarHeight = frame.top;
		AppConfig.getAppConfig(this)
				.setIntPref("statusBarHeight", statusBarHeight);
		super.onPause();
	}

	public interface SlideListen {
		void slide();
	}

	public ImageView getHas_book_update() {
		return indexView.getHas_book_update();
	};

	public IndexView getIndexView() {
		return indexView;
	}

}
