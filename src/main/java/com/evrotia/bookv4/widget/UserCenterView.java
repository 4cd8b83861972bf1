/*
 * Builds and drives the user-centre page of the reader: it inflates one layout, wires every button
 * on it to a single click handler and shows the signed-in user's name, balances, VIP level and
 * avatar from readerApplication.bookUser. The constructor queues three delayed background jobs,
 * which fetch the user profile, the gift list and a new-version check; each reports back through a
 * Handler so results are applied on the main thread. The ggid read from the disk cache marks a
 * signed-in user, and an empty or null ggid sends actions to the login screen instead. Gift,
 * version and name or avatar results all end in refreshUI, setIndexNewTip or a dialog.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.ActivityGift;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.UpdateApp;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.ActivityGiftListUtil;
import com.evrotia.bookv4.logic.ActivityGiftObtainUtil;
import com.evrotia.bookv4.logic.ActivityGiftUtil;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.BookUserUtil;
import com.evrotia.bookv4.logic.NoticeUtil;
import com.evrotia.bookv4.logic.UpdateAvtarUtil;
import com.evrotia.bookv4.logic.UserModifyNameUtil;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.QifuWebActivity;
import com.evrotia.bookv4.ui.ReadSettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;

import java.io.File;
import java.util.List;

/**
 * Not a View itself: it owns the inflated layout returned by getView and acts as the shared
 * OnClickListener for every clickable child registered in initView.
 */
public class UserCenterView implements View.OnClickListener {

	private static final String TAG = UserCenterView.class.getSimpleName();
	public static final String TYPE_USER_VIEW = "userCenterView";

	private ReaderApplication readerApplication;
	private Context context;
	private Activity activity;
	private View userCenterView;
	private LinearLayout attendBt;
	private LinearLayout consumerBt;
	private LinearLayout settingBt;
	private TextView userNameTv;
	private EditText usernameET;
	private TextView modify_name;
	private TextView vipIcon;
	private RelativeLayout modifyNamerl;
	private ImageView modifyNameIv;
	private RelativeLayout modifyNameDef;
	private LinearLayout lo_exit;
	private RelativeLayout gift_layout;
	private ProgressBar loadingPb;
	/**
	 * Public so other classes can update the balance text directly; refreshUI also rewrites it
	 * from bookUser.balance.
	 */
	public TextView guliTv;
	public TextView doudouTv;
	/**
	 * Set true when getUserInfo starts a request and false in refreshUI; showLoadingDialog shows
	 * the progress bar only while this is true.
	 */
	public boolean loading = false;
	// 用户头像替换
	private ImageView userIcon;

	private FinalBitmap fb;
	private ImageView iv_guli_tip;
	private LinearLayout bt_plugin;
	private LinearLayout rechargeBt;

	/**
	 * Shared by every round avatar load; the constructor sets the user_head drawable as both the
	 * loading and the failure image.
	 */
	BitmapDisplayConfig bitmapDisplayConfig;

	// 活动礼包
	private ImageView giftBt;

	/**
	 * Latest list from ActivityGiftListUtil; the gift dialog callback indexes it by the clicked
	 * position, so it must not change between showing the dialog and the click.
	 */
	private List<ActivityGift> activityGiftList;

	/**
	 * Gift picked in the list dialog, stored before the claim request so refreshGiftUI can build
	 * its message and update balances from it.
	 */
	private ActivityGift obtainGift;

	/**
	 * Refreshed from the disk cache by getUserInfo, obtainActvityGift and btnUploadPicture, and
	 * used as the prefix of the avatar preference key ggid + "avtar".
	 */
	private String ggid;

	private ReaderDialog imageDialog;
	private ReaderDialog readerDialog;
	private ReaderDialog giftListDialog;
	private LinearLayout aboutBt;

	/**
	 * Request code for the attendance screen; RESULT_ATTEND_MONEY uses the same value 1000.
	 */
	public static final int GET_ATTEND_MONEY = 1000;// 用户签到后获得金额

	/**
	 * Used twice: as the state the avatar dialog reports for the camera choice and as the request
	 * code passed to startActivityForResult.
	 */
	public static final int GET_USER_CAMERA = 10001;
	public static final int GET_USER_GALLERY = 10002;

	public static final int RESULT_ATTEND_MONEY = 1000;

	/**
	 * Same value as the literal 33 passed as the request code when the bind-phone screen is
	 * opened.
	 */
	public static final int BING_PHONE = 33;

	private NoticeUtil noticeUtil;

	/**
	 * Filled by newVersion from the package info and compared with the server's version code when
	 * the check result arrives.
	 */
	private int curVersionCode;
	private String curVersionName;
	/**
	 * Set true only when the server offers a higher version code; together with isGiftFlag it
	 * decides the tip shown by setIndexNewTip.
	 */
	public boolean isNew = false;
	private ImageView iv_new_msg;
	private String m_ver;
	/**
	 * Platform id passed to the update check, read from AppContext in newVersion.
	 */
	int pid = 0;

	// ICON上的礼包提示
	public boolean isGiftFlag = false;

	/**
	 * Book id sent with the update check; newVersion picks it from the version_type string
	 * resource.
	 */
	int bookId;
	private ImageView iv_notice;
	/**
	 * Mirrors bookUser.isBindMobile (1 means bound) and decides whether refreshUI hides the
	 * bind-phone link.
	 */
	private boolean hasSuccess;
	private TextView bind_phone;

	/**
	 * The handler field is initialised before this body runs, so the postDelayed calls below are
	 * safe. The jobs run in delay order, not posting order: user info at 500 ms, gift list at 3000
	 * ms, version check at 5000 ms.
	 */
	public UserCenterView(Context context, Activity activity, ReaderApplication readerApplication) {
		this.readerApplication = (ReaderApplication) activity.getApplication();
		fb = FinalBitmap.create(context);
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setAnimation(null);
		bitmapDisplayConfig.setAnimationType(1);
		bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_head));
		bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_head));
		this.context = context;
		this.activity = activity;
		// The passed readerApplication overrides the value taken from activity.getApplication()
		// above, so the parameter is the one kept.
		this.readerApplication = readerApplication;
		// Inflated with a null parent; the caller must add getView() to its own hierarchy.
		userCenterView = LayoutInflater.from(context).inflate(R.layout.view_user_center, null);
		initView();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getUserInfo();
			}
		}, 500);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				newVersion();
			}
		}, 5000);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getActivityList();

			}
		}, 3000);
	}

	/**
	 * Meant to run after a new avatar path has been stored under ggid + "avtar": a file at that
	 * path is uploaded, and its result arrives on handler as message 10004.
	 */
	public void setAvatar() {
		String avtar = AppConfig.getAppConfig(activity).getPref(ggid + "avtar", "");
		File file = new File(avtar);
		if (file.exists()) {
			UpdateAvtarUtil updateAvtar = new UpdateAvtarUtil(activity, handler, ggid, file);
			updateAvtar.execute();
		}
		// Runs even when no file exists, so the page is redrawn from the current bookUser either
		// way.
		refreshUI();
	}

	/**
	 * 设置是否更新
	 */
	private void newVersion() {
		// If the package lookup fails, curVersionCode stays 0, so any offered version code above 0
		// counts as newer.
		try {
			PackageInfo manager;
			manager = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			curVersionName = manager.versionName;
			curVersionCode = manager.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		AppContext appContext = AppContext.getInstance();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();

		// bookId
		bookId = 0;
		// version_type chooses the book id: "all_book" gives 10000000, "collection_book" parses
		// collection_book_id, and any other value reads the bundled asset book, keeping 0 when
		// none is found.
		if ("all_book".equals(activity.getString(R.string.version_type))) {
			bookId = 10000000;

		} else if ("collection_book".equals(activity.getString(R.string.version_type))) {
			BookInfoUtil bookInfUtil = new BookInfoUtil();
			bookId = Integer.parseInt(bookInfUtil.getCollectionBookInfo(activity).collection_book_id);
		} else {
			BookInfoUtil bookInfUtil = new BookInfoUtil();
			BookInfo assetsSorce = bookInfUtil.getAssets(activity);
			if (assetsSorce != null) {
				bookId = assetsSorce.BookId;
			}

		}

		// APK_READ_INSTALL is set true once an update is found, so later calls in the same process
		// skip the network check.
		if (!ReaderApplication.APK_READ_INSTALL) {
			new Thread() {
				@Override
				public void run() {

					// A new Message has what = 0; if the request throws, that 0 reaches the
					// handler's default branch and nothing changes on screen.
					Message msg = new Message();
					try {
						// Waits one more second on the worker thread, so the check starts about
						// six seconds after construction.
						Thread.sleep(1000);
						String effectType = AppConfig.getAppConfig(activity).getPref("rdreadspecialeffects", "0");
						UpdateApp updateApk = UpdateApp.get(bookId, m_ver, pid, curVersionName, curVersionCode, effectType);
						msg.what = 1;
						msg.obj = updateApk;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Posting to handler moves the result back to the main thread, where the views
					// may be touched.
					handler.sendMessage(msg);
				}
			}.start();
		}

	}

	/**
	 * The activity must be an IndexActivity; its tip is on when either a newer version or an open
	 * gift has been seen.
	 */
	private void setIndexNewTip() {
		if (isNew || isGiftFlag) {
			((IndexActivity) activity).setNewTip(true);
		} else {
			((IndexActivity) activity).setNewTip(false);
		}
	}

	/**
	 * Every clickable view registers this object, so onClick tells them apart only by view id.
	 */
	private void initView() {
		// 最新版本提示
		iv_new_msg = (ImageView) userCenterView.findViewById(R.id.iv_new_msg);
		iv_guli_tip = (ImageView) userCenterView.findViewById(R.id.iv_guli_tip);
		giftBt = (ImageView) userCenterView.findViewById(R.id.bt_gift);
		gift_layout = (RelativeLayout) userCenterView.findViewById(R.id.gift_layout);
		attendBt = (LinearLayout) userCenterView.findViewById(R.id.bt_user_attendence);
		consumerBt = (LinearLayout) userCenterView.findViewById(R.id.bt_consumer);
		rechargeBt = (LinearLayout) userCenterView.findViewById(R.id.bt_recharge);
		settingBt = (LinearLayout) userCenterView.findViewById(R.id.bt_setting);
		aboutBt = (LinearLayout) userCenterView.findViewById(R.id.bt_about);
		lo_exit = (LinearLayout) userCenterView.findViewById(R.id.lo_exit);
		userNameTv = (TextView) userCenterView.findViewById(R.id.tv_username);
		usernameET = (EditText) userCenterView.findViewById(R.id.et_username);
		modify_name = (TextView) userCenterView.findViewById(R.id.modify_name);
		modifyNamerl = (RelativeLayout) userCenterView.findViewById(R.id.modify_name_rl);
		modifyNameDef = (RelativeLayout) userCenterView.findViewById(R.id.modify_name_def);
		modifyNameIv = (ImageView) userCenterView.findViewById(R.id.modify_name_iv);
		guliTv = (TextView) userCenterView.findViewById(R.id.tv_guli);
		doudouTv = (TextView) userCenterView.findViewById(R.id.tv_doudou);
		userIcon = (ImageView) userCenterView.findViewById(R.id.user_icon_iv);
		vipIcon = (TextView) userCenterView.findViewById(R.id.iv_vip);
		loadingPb = (ProgressBar) userCenterView.findViewById(R.id.pb_usercenter_loading);
		bt_plugin = (LinearLayout) userCenterView.findViewById(R.id.bt_plugin);
		bind_phone = (TextView) userCenterView.findViewById(R.id.bind_phone);

		iv_notice = (ImageView) userCenterView.findViewById(R.id.iv_notice);
		// Registration order has no effect; each view gets its own branch in onClick.
		userNameTv.setOnClickListener(this);
		gift_layout.setOnClickListener(this);
		attendBt.setOnClickListener(this);
		consumerBt.setOnClickListener(this);
		rechargeBt.setOnClickListener(this);
		settingBt.setOnClickListener(this);
		aboutBt.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		vipIcon.setOnClickListener(this);
		iv_guli_tip.setOnClickListener(this);
		bt_plugin.setOnClickListener(this);
		bind_phone.setOnClickListener(this);
		modify_name.setOnClickListener(this);
		modifyNameIv.setOnClickListener(this);
		lo_exit.setOnClickListener(this);
		iv_notice.setOnClickListener(this);
	}

	/**
	 * The v argument is not read; the dialog result arrives in the listener below with
	 * GET_USER_CAMERA or GET_USER_GALLERY as its state.
	 */
	public void btnUploadPicture(View v) {
		if (PhotoUtil.isSDCardReady()) {

			try {
				// Refreshes ggid before the pick so the avatar key matches the current user.
				ggid = CacheUtils.getInstance().getDiskCache("ggid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Folders are created one level at a time with mkdir, which makes only the last
			// segment, so 3GBOOK must exist before user and user before images; the mkdir results
			// are not acted on.
			String imageRoot = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK";
			File inurl = new File(imageRoot);
			if (!inurl.exists()) {
				if (inurl.mkdir()) {

				} else {

				}
			}

			imageRoot += "/user";
			File user = new File(imageRoot);
			if (!user.exists()) {
				if (user.mkdir()) {

				} else {

				}
			}
			imageRoot += "/images";
			File image = new File(imageRoot);
			if (!image.exists()) {
				if (image.mkdir()) {

				} else {

				}
			}

			ReaderDialog.OnDialogClickListener listener = new ReaderDialog.OnDialogClickListener() {

				@Override
				public void onDialogClick(int state) {
					// A new timestamped file name is built for every choice and stored under
					// "avtarO" before the picker opens, so the path outlives this listener; for
					// example time 1700000000000 gives .../3GBOOK/user/images/1700000000000.jpg.
					String avtatO = Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images/" + System.currentTimeMillis() + ".jpg";
					AppConfig.getAppConfig(activity).setPref("avtarO", avtatO);
					if (state == GET_USER_CAMERA) { // 获取相机

						imageDialog.dismiss();

						// 需要先判断手机是否有摄像头
						boolean flag = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
						// Without a camera feature no capture intent is sent and only a toast
						// appears.
						if (flag) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes straight to the avtarO file; the gallery branch
							// gives no output path and gets a content result instead.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(avtatO)));
							activity.startActivityForResult(intent, UserCenterView.GET_USER_CAMERA);
						} else {

							Toast.makeText(context, context.getResources().getString(R.string.selectcameraapp_none), Toast.LENGTH_LONG).show();
						}

					} else if (state == GET_USER_GALLERY) {// 获取相册

						imageDialog.dismiss();
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						activity.startActivityForResult(intent, GET_USER_GALLERY);

					}
				}
			};
			// Dialog type 6 reports the camera or gallery state to the listener above; a tap
			// outside closes it with no choice made.
			imageDialog = new ReaderDialog(context, R.style.select_dialog, 6, context.getResources().getString(R.string.dialog_change_avtar_title), R.drawable.dialog_tip_icon, "", listener);
			imageDialog.setCanceledOnTouchOutside(true);
			imageDialog.show();
		} else {
			Toast.makeText(context, context.getResources().getString(R.string.selectsdkapp_none), Toast.LENGTH_SHORT).show();
		}
	}

	public View getView() {
		return userCenterView;
	}

	/**
	 * Main-thread handler shared by the update-check thread (what 1), UserModifyNameUtil (10001)
	 * and UpdateAvtarUtil (10004); returning false leaves the message unconsumed.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.what == 1) {
					UpdateApp mUpdateApp = (UpdateApp) msg.obj;
					if (mUpdateApp != null) {
						// Only a strictly higher version code counts; equal codes show nothing.
						// For example 12 installed and 13 offered sets isNew and shows the red
						// dot.
						if (curVersionCode < mUpdateApp.getVersionCode()) {
							isNew = true;
							// Stores the download URL, update log and code in static
							// ReaderApplication fields so other screens can offer the install
							// without repeating the check.
							ReaderApplication.APK_READ_INSTALL = true;
							iv_new_msg.setVisibility(View.VISIBLE);
							setIndexNewTip();
							ReaderApplication.APK_READ_INSTALL_URL = mUpdateApp.getDownloadUrl();
							ReaderApplication.APK_READ_INSTALL_MSG = mUpdateApp.getUpdateLog();
							ReaderApplication.APK_READ_INSTALL_CODE = mUpdateApp.getVersionCode();
						}
					}
				}
				break;
			// 修改昵称结果
			case 10001:
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					if (result.Success) {
						Toast show = Toast.makeText(UserCenterView.this.context, result.Content, Toast.LENGTH_LONG);
						show.show();
						// Marks the next profile request as a refresh after a change; getUserInfo
						// resets it when the new profile arrives.
						cacheRefresh = "cacheRefresh";
						getUserInfo();
					} else {
						Toast show = Toast.makeText(UserCenterView.this.context, result.ErrorMsg, Toast.LENGTH_LONG);
						show.show();
					}

				} else {
					Toast.makeText(UserCenterView.this.context, activity.getResources().getString(R.string.modify_name_tip3), Toast.LENGTH_SHORT).show();
				}
				// Re-enables the save button that onClick disabled while the name request was
				// running, whatever the result.
				modifyNameIv.setEnabled(true);
				break;
			// 头像上传结果
			case 10004:
				// A null result here gives no toast, unlike the name branch above.
				if (msg.obj != null) {

					Result result = (Result) msg.obj;
					if (result.Success) {
						Toast show = Toast.makeText(UserCenterView.this.context, result.ErrorMsg, Toast.LENGTH_LONG);
						show.show();
						cacheRefresh = "cacheRefresh";
						getUserInfo();
					} else {
						Toast show = Toast.makeText(UserCenterView.this.context, result.ErrorMsg, Toast.LENGTH_LONG);
						show.show();
					}

				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Passed to BookUserUtil as its second argument: "cacheRefresh" after a successful name or
	 * avatar change, otherwise empty.
	 */
	private String cacheRefresh = "";

	/**
	 * id is the server id of the chosen gift; without a signed-in ggid the login screen opens and
	 * no request is made.
	 */
	private void obtainActvityGift(int id) {

		try {
			ggid = CacheUtils.getInstance().getDiskCache("ggid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ggid != null && !TextUtils.isEmpty(ggid)) {
			loadingPb.setVisibility(View.VISIBLE);

			try {
				// The gift callback uses what 1004 for a successful claim and 1005 for a failed
				// one, with arg1 carrying the error code passed to refreshGiftUI.
				new ActivityGiftObtainUtil(activity, new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						// After a successful claim the list is fetched again so the claimed gift's
						// state updates.
						case 1004:
							if (msg.obj != null) {
								boolean getSuccess = (Boolean) msg.obj;
								if (getSuccess) {
									refreshGiftUI(true, 0);
									// 刷新礼包列表
									getActivityList();
								}
							}
							break;
						case 1005:
							if (msg.obj != null) {
								boolean getSuccess = (Boolean) msg.obj;
								if (!getSuccess) {
									Log.i("activity", "\u6ca1\u6709\u9886\u53d6\u6210\u529f");
									refreshGiftUI(false, msg.arg1);
								}
							}
							break;
						default:
							break;
						}
						return false;

					}
				}), ggid, String.valueOf(id)).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			activity.startActivity(new Intent(activity, UserLoginActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			return;
		}

	}

	// 礼包领取结果提示
	private void refreshGiftUI(boolean obtainFlag, int errorcode) {
		// The progress bar shown in obtainActvityGift is hidden here for every outcome, including
		// error codes other than 0 and 1, which show no dialog.
		loadingPb.setVisibility(View.GONE);
		if (obtainFlag) {
			String content;
			// Success text and balance bumps read the gift chosen in the dialog, kept in
			// obtainGift before the request is sent.
			content = obtainGift.title + "\n" + activity.getResources().getString(R.string.activity_gift_get_success) + "\n";
			// Empty and "0" reward strings are skipped; for example doudou "5" adds a line to the
			// message and raises bookUser.doudou by 5, while guli is added to bookUser.balance.
			if (obtainGift.doudou != null && !obtainGift.doudou.equals("") && !obtainGift.doudou.equals("0")) {
				content += activity.getResources().getString(R.string.activity_gift_doudou) + obtainGift.doudou + " ";
				BookUser bookUser = readerApplication.bookUser;
				// Balances change locally without a new profile request; refreshUI below shows the
				// new numbers.
				bookUser.doudou += Integer.parseInt(obtainGift.doudou);
			}
			if (obtainGift.guli != null && !obtainGift.guli.equals("") && !obtainGift.guli.equals("0")) {
				content += activity.getResources().getString(R.string.activity_gift_guli) + obtainGift.guli + " ";
				BookUser bookUser = readerApplication.bookUser;
				bookUser.balance += Integer.parseInt(obtainGift.guli);
			}
			if (obtainGift.empiric != null && !obtainGift.empiric.equals("") && !obtainGift.empiric.equals("0")) {
				content += activity.getResources().getString(R.string.activity_gift_empiric) + obtainGift.empiric;
			}
			// Experience and books are only shown in the message and do not change bookUser.
			if (obtainGift.books != null && !obtainGift.books.equals("")) {
				content += activity.getResources().getString(R.string.activity_gift_book) + obtainGift.books;
			}
			showDilog(content);
			refreshUI();
		} else if (errorcode == 0) {
			// Error codes 0 and 1 both record the gift as obtained for this ggid through
			// saveOntainActivityList.
			ActivityGiftUtil.saveOntainActivityList(obtainGift, ggid);
			String content;
			content = activity.getResources().getString(R.string.activity_none);
			showDilog(content);
		} else if (errorcode == 1) {
			String content;
			content = activity.getResources().getString(R.string.activity_gift_had_obtained);
			showDilog(content);
			ActivityGiftUtil.saveOntainActivityList(obtainGift, ggid);
		}

	}

	/**
	 * isGiftFlag is only set to true inside the loop, so once a started gift with conditions "1"
	 * is seen it stays true until the list comes back empty or null.
	 */
	private void refreshGiftList() {
		if (activityGiftList == null || activityGiftList.isEmpty()) {
			giftBt.setVisibility(View.GONE);
			isGiftFlag = false;
		} else {
			giftBt.setVisibility(View.VISIBLE);
			for (ActivityGift item : activityGiftList) {
				if (item.is_start.equals("1")) {
					if (item.conditions.equals("1")) {
						isGiftFlag = true;
					}
				}
			}

		}
		setIndexNewTip();
	}

	/**
	 * A local ggid shadows the field here, so this call does not change the ggid other methods
	 * use.
	 */
	public void getActivityList() {
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");
		if (ggid != null && !ggid.equals("")) {
			new ActivityGiftListUtil(activity, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1003:
						activityGiftList = (List<ActivityGift>) msg.obj;
						refreshGiftList();
						break;
					default:
						break;
					}
					return false;
				}
			})).execute(ggid);
		} else {
			// Without a signed-in user the gift button and the index tip are still shown, which
			// leads the user to log in when tapped.
			giftBt.setVisibility(View.VISIBLE);
			IndexActivity indexActivity = (IndexActivity) activity;
			indexActivity.setNewTip(true);
		}
	}

	/**
	 * The request runs only for a signed-in ggid; the profile arrives as message 1001 and replaces
	 * readerApplication.bookUser before refreshUI.
	 */
	public void getUserInfo() {
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// 判断ggid是否为null
		if (ggid != null && !ggid.equals("")) {

			loadingPb.setVisibility(View.VISIBLE);
			loading = true;
			// false is passed as BookUserUtil's third argument and cacheRefresh as the second
			// execute argument after ggid.
			new BookUserUtil(context, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1001:
						if (msg.obj != null) {
							cacheRefresh = "";
							readerApplication.bookUser = (BookUser) msg.obj;
							// Values other than 0 and 1 leave hasSuccess as it was.
							int isBindMobile = readerApplication.bookUser.isBindMobile;
							if (isBindMobile == 1) {
								hasSuccess = true;
							} else if (isBindMobile == 0) {
								hasSuccess = false;
							}
							refreshUI();
						}
						break;
					default:
						break;
					}

					return false;
				}
			}), false).execute(ggid, cacheRefresh);
			// The logout row is shown as soon as a ggid exists, before the profile arrives.
			lo_exit.setVisibility(View.VISIBLE);
		} else {
			lo_exit.setVisibility(View.GONE);
		}

	}

	/**
	 * Setter for the bind-phone state; the link is made invisible, not gone, so it keeps its space
	 * in the layout.
	 */
	public void setBindPhone(boolean hasSuccess) {
		LogUtils.debug(TAG, "hasSuccess:" + hasSuccess);
		this.hasSuccess = hasSuccess;
		if (hasSuccess) {
			bind_phone.setVisibility(View.INVISIBLE);
		} else {
			bind_phone.setVisibility(View.VISIBLE);
		}

	}

	// 领取成功后提示
	private void showDilog(String content) {
		// Only one result dialog is kept open: the previous one is cancelled before a new one
		// replaces it.
		if (readerDialog != null) {
			readerDialog.cancel();
		}

		readerDialog = new ReaderDialog(activity, R.style.readerDialog, 2, context.getResources().getString(R.string.book_gif_pop_title), content);
		readerDialog.show();
	}

	/**
	 * Redraws from bookUser, showing the guest state when it is null, then hides the progress bar
	 * and registers this view as readerApplication.userCenterView.
	 */
	public void refreshUI() {
		loading = false;
		if (readerApplication.bookUser != null) {
			String str = context.getResources().getString(R.string.user_book_friend);
			// A nickname equal to the ggid counts as unset; for example nick "123" with ggid "123"
			// shows the user_book_friend text followed by "123".
			if (!TextUtils.isEmpty(readerApplication.bookUser.site_nick_name) && !readerApplication.bookUser.site_nick_name.equals(readerApplication.bookUser.ggid)) {
				userNameTv.setText(readerApplication.bookUser.site_nick_name);
			} else {
				userNameTv.setText(str + readerApplication.bookUser.ggid);
			}

			guliTv.setText(readerApplication.bookUser.balance + "");
			doudouTv.setText(readerApplication.bookUser.doudou + "");

			// 本地图片更换逻辑判断
			String avtar = AppConfig.getAppConfig(activity).getPref(ggid + "avtar", "");
			// 获取的本地图片路径是否过期
			if (CacheUtils.getInstance().isCacheDataFailurePath(avtar, 1440)) {
				// A local avatar path flagged as stale with the 1440 argument is deleted from disk
				// and its preference removed.
				File olderfile = new File(avtar);
				if (olderfile.exists()) {
					olderfile.delete();
				}
				AppConfig.getAppConfig(activity).removePref(ggid + "avtar");
			}
			// A local avatar that is still valid wins over face_pic; if its file is missing the
			// current image is left unchanged.
			if (!CacheUtils.getInstance().isCacheDataFailurePath(avtar, 1440)) {
				File file = new File(avtar);
				if (file.exists()) {
					fb.displayRound(userIcon, avtar, bitmapDisplayConfig, true);
				}

			} else if (readerApplication.bookUser.face_pic.equals("")) {
				userIcon.setImageResource(R.drawable.user_head);
			} else {
				// face_pic must not be null here, as equals is called on it above; a non-empty
				// value is loaded as a round image.
				fb.displayRound(userIcon, readerApplication.bookUser.face_pic, bitmapDisplayConfig, true);
			}
			// Any level above 0 shows the VIP label with the level appended, for example "VIP"
			// followed by 3.
			int vip_level = readerApplication.bookUser.level;
			if (vip_level > 0) {
				vipIcon.setText(context.getResources().getString(R.string.VIP) + readerApplication.bookUser.level);
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipIcon.setVisibility(View.GONE);
			}
			modify_name.setVisibility(View.VISIBLE);
			if (hasSuccess) {
				bind_phone.setVisibility(View.INVISIBLE);
			} else {
				bind_phone.setVisibility(View.VISIBLE);
			}
		} else {
			userNameTv.setText(activity.getString(R.string.user_tourist));
			modify_name.setVisibility(View.GONE);
			vipIcon.setVisibility(View.GONE);
			guliTv.setText("");
			doudouTv.setText("");
			bind_phone.setVisibility(View.GONE);
			userIcon.setImageResource(R.drawable.user_head);
		}
		// Clears the progress bar shown by getUserInfo or obtainActvityGift.
		cancelLoadingDialog();
		// Registered on every refresh so readerApplication always refers to the latest instance.
		readerApplication.userCenterView = this;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 充值
		case R.id.bt_recharge:
			// Platform ids "100" and "116" open QifuWebActivity; every other id opens WebActivity
			// with a "from" extra; both use pageid 4.
			String platformid = this.context.getResources().getString(R.string.platformid);
			if(platformid.equals("100") || platformid.equals("116"))
			{
				Intent it = new Intent(this.context, QifuWebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", 4);
				it.putExtras(bundle);
				activity.startActivity(it);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			else
			{
				Intent it = new Intent(this.context, WebActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("pageid", 4);
				bundle.putString("from", "user_center");
				it.putExtras(bundle);
				activity.startActivity(it);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		// 消费记录
		case R.id.bt_consumer:
			// A missing bookUser or an empty ggid counts as signed out and leads to the login
			// screen.
			if (readerApplication.bookUser == null || readerApplication.bookUser.ggid == null || "".equals(readerApplication.bookUser.ggid)) {

				intent = new Intent(activity, UserLoginActivity.class);
				intent.putExtra("fromPage", "usercenter");
				activity.startActivity(new Intent(context, UserLoginActivity.class));
			} else {
				activity.startActivity(new Intent(context, ConsumerRechargeActivity.class));
			}
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		// 用户头像
		case R.id.user_icon_iv:
			// Signed-in users get the camera or gallery dialog from btnUploadPicture.
			if (readerApplication.bookUser == null || readerApplication.bookUser.ggid == null || "".equals(readerApplication.bookUser.ggid)) {
				intent = new Intent(activity, UserLoginActivity.class);
				intent.putExtra("frompage", "usercenter");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else {
				btnUploadPicture(userIcon);
			}

			break;

		// 领取活动礼包
		case R.id.gift_layout:

			if (readerApplication.bookUser == null || readerApplication.bookUser.ggid == null || "".equals(readerApplication.bookUser.ggid)) {
				intent = new Intent(activity, UserLoginActivity.class);
				intent.putExtra("fromPage", "usercenter");
				activity.startActivity(new Intent(context, UserLoginActivity.class));
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			} else if (activityGiftList != null) {
				giftListDialog = new ReaderDialog(context, R.style.select_dialog, 9, context.getResources().getString(R.string.gift_list_tip), activityGiftList, giftObtain);
				giftListDialog.setCanceledOnTouchOutside(true);
				giftListDialog.show();
			}

			break;
		case R.id.iv_notice:
			System.out.println("iv_notice");
			Intent in = new Intent(activity, MessageActivity.class);
			activity.startActivity(in);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bind_phone:
			Intent i = new Intent(activity, BindPhoneActivity.class);
			// Opened for a result so the host activity can report the bind state back, for example
			// through setBindPhone.
			activity.startActivityForResult(i, 33);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.tv_username:
			// The name acts as a login link only in guest state.
			if (readerApplication.bookUser == null) {
				intent = new Intent(activity, UserLoginActivity.class);
				intent.putExtra("frompage", "usercenter");
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
			break;
		// VIP图标信息
		case R.id.iv_vip:
			ReaderDialog vipDialog = new ReaderDialog(context, R.style.select_dialog, 8, context.getResources().getString(R.string.dialog_title_tip), "");
			vipDialog.setCanceledOnTouchOutside(true);
			vipDialog.show();
			break;
		case R.id.modify_name:
			// isModifyName tells the host that the edit row is open; setModifyGone and the save
			// branch reset it.
			isModifyName = true;
			// Fills the editor with the same text refreshUI shows and puts the cursor at its end;
			// bookUser must be non-null here, which holds because modify_name is only visible for
			// a signed-in user.
			if (!TextUtils.isEmpty(readerApplication.bookUser.site_nick_name) && !readerApplication.bookUser.site_nick_name.equals(readerApplication.bookUser.ggid)) {
				usernameET.setText(readerApplication.bookUser.site_nick_name);
				usernameET.setSelection(readerApplication.bookUser.site_nick_name.length());
			} else {

				String text = context.getResources().getString(R.string.user_book_friend) + readerApplication.bookUser.ggid;
				usernameET.setText(text);
				usernameET.setSelection(text.length());
			}
			modifyNamerl.setVisibility(View.VISIBLE);
			modifyNameDef.setVisibility(View.GONE);
			break;
		case R.id.modify_name_iv:
			// Names must be non-empty and at most 8 characters; for example a 9-character name
			// shows modify_name_tip1 and sends nothing.
			if (StringUtils.isEmpty(usernameET.getText().toString())) {

				Toast.makeText(context, activity.getResources().getString(R.string.modify_name_tip0), Toast.LENGTH_SHORT).show();
				break;
			}
			if (usernameET.getText().toString().length() > 8) {

				Toast.makeText(context, activity.getResources().getString(R.string.modify_name_tip1), Toast.LENGTH_SHORT).show();
				break;
			}
			// Disabled until handler message 10001 re-enables it, which blocks a second request
			// while one is running.
			modifyNameIv.setEnabled(false);
			isModifyName = false;
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() must return a view here, since its window token is read to hide
			// the keyboard.
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Receives the shared handler, so the result arrives as message 10001 and refreshes
			// the profile on success.
			UserModifyNameUtil bookUserDetail = new UserModifyNameUtil(context, handler);
			bookUserDetail.execute(ggid, usernameET.getText().toString());
			// The edit row closes at once, before the server answers.
			modifyNamerl.setVisibility(View.GONE);
			modifyNameDef.setVisibility(View.VISIBLE);
			break;
		// 余额说明
		case R.id.iv_guli_tip:
			ReaderDialog doudouDialog = new ReaderDialog(context, R.style.select_dialog, 7, context.getResources().getString(R.string.dialog_title_tip), 1);
			doudouDialog.setCanceledOnTouchOutside(true);
			doudouDialog.show();
			break;
		// 签到
		case R.id.bt_user_attendence:
			if (readerApplication.bookUser == null || readerApplication.bookUser.ggid == null || "".equals(readerApplication.bookUser.ggid)) {
				intent = new Intent(activity, UserLoginActivity.class);
				intent.putExtra("fromPage", "usercenter");
				activity.startActivity(new Intent(context, UserLoginActivity.class));

			} else {
				// Started for a result with GET_ATTEND_MONEY so the host can read the money won by
				// signing in.
				activity.startActivityForResult(new Intent(context, UserAttendanceActivity.class), GET_ATTEND_MONEY);
			}
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		// 插件
		case R.id.bt_plugin:
			intent = new Intent(activity, PlugListActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		// 设置
		case R.id.bt_setting:

			activity.startActivity(new Intent(context, ReadSettingActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_about:
			activity.startActivity(new Intent(context, AboutActivity.class));
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.lo_exit:
			// Logout clears the in-memory user, switches the application to guest mode and removes
			// the cached ggid, so later getUserInfo and getActivityList calls treat the user as
			// signed out.
			readerApplication.bookUser = null;
			readerApplication.userToTourist();
			// The views are reset by hand here to the same guest state refreshUI shows when
			// bookUser is null.
			CacheUtils.getInstance().removeDiskCache("ggid");
			lo_exit.setVisibility(View.GONE);
			userNameTv.setText(activity.getString(R.string.user_tourist));
			modify_name.setVisibility(View.GONE);
			vipIcon.setVisibility(View.GONE);
			bind_phone.setVisibility(View.GONE);
			guliTv.setText("");
			doudouTv.setText("");
			userIcon.setImageResource(R.drawable.user_head);
			break;
		}
	}

	/**
	 * True while the name editor is open; the host can read it to decide whether to call
	 * setModifyGone.
	 */
	public boolean isModifyName = false;

	/**
	 * Closes the name editor without saving and shows the default row again.
	 */
	public void setModifyGone() {
		modifyNamerl.setVisibility(View.GONE);
		modifyNameDef.setVisibility(View.VISIBLE);
		isModifyName = false;
	}

	/**
	 * Shows the progress bar again only while a profile request is still running.
	 */
	public void showLoadingDialog() {
		if (loading) {
			loadingPb.setVisibility(View.VISIBLE);
		}
	}

	public void cancelLoadingDialog() {
		loadingPb.setVisibility(View.GONE);
	}

	// 礼包领取弹框回调
	ReaderDialog.OnDialogClickListener giftObtain = new ReaderDialog.OnDialogClickListener() {
		// state is the position clicked in the gift list dialog and indexes activityGiftList; the
		// gift is stored before the claim so refreshGiftUI reads the same item.
		@Override
		public void onDialogClick(int state) {
			obtainGift = activityGiftList.get(state);
			obtainActvityGift(Integer.parseInt(activityGiftList.get(state).id));
			giftListDialog.dismiss();
		}
	};

}
