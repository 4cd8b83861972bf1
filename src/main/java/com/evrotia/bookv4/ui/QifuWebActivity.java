/*
 * Shows a recharge web page in a WebView and runs an in-app payment from it. The page calls the
 * JavaScript "pay" bridge with an amount, QifuUtil fetches order parameters, and handler gets them
 * as message 10005. requestCreateOrder then posts the order, and the callback checks the MD5
 * signature of the returned record before it launches the installed pay app, or offers to install
 * that app from assets or a download. The outcome arrives as a broadcast whose action starts with
 * the order token. clickFlag is the shared gate: it is cleared when an order starts and set again
 * on every failure or result, so only one order runs at a time.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.QifuParams;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.QifuUtil;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.qihoo360pp.demo.download.DemoApkDownload;
import com.qihoo360pp.demo.download.DemoConfig;
import com.qihoo360pp.demo.download.DemoUtil;
import com.zentero.framework.HttpCreater;
import com.zentero.framework.HttpLoadThread;
import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.HttpRequestMode;
import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is filled in onCreate or later. pageid, bookid and menuid come from intent extras,
 * and only pageid 4 loads a page.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class QifuWebActivity extends BaseActivity implements View.OnClickListener {
	private Context contetxt;
	private int pid, pageid, bookid;
	private ImageView backIv;
	private WebView webView;
	// Starts as the "url" extra but is replaced by the built recharge URL for pageid 4. The
	// refresh button and a returning PayResultActivity both reload whatever it holds.
	private String strUrl;
	private TextView tv_head;
	private String mid;
	private String imei;
	private String m_ver;
	private ProgressBar progressBar;
	private ErrMsgView errmsgView;
	private Handler handler;
	// Read from the disk cache. An empty value means there is no user id, and initData sends the
	// user to login instead of loading the page.
	private String ggid = "";
	private AppContext appContext;
	private ReaderApplication readerApplication;

	private ProgressDialog mOnlineInstallDialog;
	private ResultReceiver mResultReceiver;
	// Set when handler gets message 10005. It is read later for the signing key in
	// vertifyOrderSign, for amount and trade code in ResultReceiver, and for mer_code when the pay
	// app is downloaded. Each of those readers falls back to "" when it is null.
	QifuParams qifuParams = null;
	private static final String TAG = "QifuWebActivity";
	public static final String BASE_URL = "https://api.360pay.cn";
	public static final String UPDATE_APK = BASE_URL+"/app/merapkCheck"; // 检查最新版本
	// The only server endpoint this class posts to, used by requestCreateOrder.
	public static final String CREATE_ORDER = BASE_URL+"/securePay/createOrder"; // 360支付创建订单
	public static final String QUERY_ORDER = BASE_URL+"/trans/get"; // 360支付查询订单
	// Only used inside the MD5 pass string; it is never sent as its own parameter.
	private int menuid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ReaderApplication application = (ReaderApplication) getApplication();
		readerApplication = application;
		contetxt = this;
		// initUI must run before initData, because initData writes tv_head, loads into webView and
		// reads the extras that initUI stored.
		initUI();
		initData();
		// 注册事件
		regist_webview_Listener();
	}

	private void initUI() {
		backIv = (ImageView) this.findViewById(R.id.bt_back);
		backIv.setOnClickListener(this);
		tv_head = (TextView) this.findViewById(R.id.tv_head);

		webView = (WebView) this.findViewById(R.id.webView);
		// Needed so the loaded page can call pay.clickToOrder, which is registered in
		// regist_webview_Listener.
		webView.getSettings().setJavaScriptEnabled(true);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If extras are missing, the ints stay 0 and strUrl stays null. pageid 0 falls to the
			// default case, so nothing is loaded.
			pageid = bundle.getInt("pageid", 0);
			strUrl = bundle.getString("url");
			bookid = bundle.getInt("bookid", 0);
			menuid = bundle.getInt("menuid", 0);

		}
		progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
		errmsgView = (ErrMsgView) findViewById(R.id.errmsg);
		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);
	}

	private void initData() {
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		appContext = AppContext.getInstance();

		mid = appContext.GetAndroidId(0);
		imei = appContext.getAndroidIMEI();
		m_ver = appContext.GetMobileVersion();
		pid = appContext.GetPlatformId();

		// The pass is the MD5 of the values joined with no separators. For example, bookid 12 and
		// menuid 0 give "120" followed by mid, pid and ApiUrl.md5key, and the server has to build
		// the same string to match.
		String md5pass = new EncryptUtils().getMD5Str("" + bookid + menuid + mid + pid + ApiUrl.md5key);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put(ApiUrl.bookid, bookid);
		params.put(ApiUrl.mid, mid);
		params.put(ApiUrl.pid, pid);
		params.put(ApiUrl.pass, md5pass);
		params.put(ApiUrl.imei, imei);
		params.put(ApiUrl.m_ver, m_ver);

		switch (pageid) {
		case 4: // 启付支付方式
			tv_head.setText(R.string.user_recharge);
			// With no ggid the activity opens login and finishes, so the params map is thrown
			// away.
			if (StringUtils.isEmpty(ggid)) {
				backActive(4);
			} else {
				params.put("ggid", ggid);
				// _MakeURL turns params into the query of the recharge page URL. ggid is added to
				// the map only on this path.
				strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_webview_360pay, params);
				loadurl(webView, strUrl);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			onBackPressed();
			break;
		case R.id.read_errmsg_refresh: // 网络错误点击刷新按钮
			// The error view replaced the WebView in onReceivedError, so the WebView is swapped
			// back before reloading.
			if (errmsgView.getVisibility() == View.VISIBLE) {
				errmsgView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			loadurl(webView, strUrl);
			break;
		case R.id.read_net_setting:
			Intent intent = new Intent();
			// API 11 and above use the public wireless settings action; older releases start the
			// settings component directly.
			if (Build.VERSION.SDK_INT > 10) {
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS); // 进入手机中的无线网络设置界面
			} else {
				ComponentName comp = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);// 加载需要显示的网页
	}

	@SuppressLint("HandlerLeak")
	private void regist_webview_Listener() {
		// msg.what holds either a page progress value (0–100) or 10005 from the order-parameter
		// step. Any value of 40 or more hides the progress bar, so 10005 also hides it. For
		// example, progress 35 shows the bar and 40 hides it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					if (msg.what >= 40) {
						if (progressBar.getVisibility() == View.VISIBLE) {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						if (progressBar.getVisibility() == View.GONE) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}
				// 消息类型，按消息类型处理
				if (msg.what == 10005) {
					qifuParams = (QifuParams) msg.obj;
					// A null result means no order will be created, so clickFlag is set again to
					// allow another tap.
					if (qifuParams != null) {
						requestCreateOrder(qifuParams.mer_code, qifuParams.mer_trade_code, qifuParams.rec_amount,
								qifuParams.product_name, qifuParams.notify_url, qifuParams.sign_type, qifuParams.sign,
								qifuParams.ret_params);
					} else {
						clickFlag = true;
					}
				}
				super.handleMessage(msg);
			}
		};
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on the same host as ApiUrl.url_domain stay in the WebView. Any other link
				// goes to an ACTION_VIEW activity, and if none exists the link is logged and
				// dropped. Both branches return true, so the WebView never handles the link
				// itself.
				String host = Uri.parse(url).getHost();
				if (host != null && host.equalsIgnoreCase(Uri.parse(ApiUrl.url_domain).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "no activity for " + url);
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// When offline it shows error_04 without the phone option, otherwise error_03 with
				// it. The WebView stays hidden until the refresh button is pressed.
				if (!AppContext.getInstance().isNetworkConnected()) {
					showMsg(getString(R.string.error_04_str), false);
				} else {
					showMsg(getString(R.string.error_03_str), true);
				}
				webView.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress is routed through handler so that the bar logic has one place.
				handler.sendEmptyMessage(progress);
				super.onProgressChanged(view, progress);
			}
		});
		// Exposed to page scripts as window.pay. clickToOrder runs on a WebView binder thread, so
		// the work is posted to the UI thread, where clickFlag is read and written.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickToOrder(final int money) {
				webView.post(new Runnable() {
					public void run() {
						// Only the first tap goes through. Later taps are ignored until a failure
						// path, a null parameter result or the pay broadcast sets clickFlag back
						// to true.
						if(clickFlag){
							progressBar.setVisibility(View.VISIBLE);
							clickFlag=false;
							getQifuParams(ggid, money);
						}
					}
				});
			}
		}, "pay");
	}

	private void getQifuParams(String ggid, int money) { // 获取qifu相关参数
		// handler is passed so the result can come back on the UI thread. The handler treats
		// message 10005, with a QifuParams object, as the order parameters.
		QifuUtil qifuUtil = new QifuUtil(this, handler);
		qifuUtil.execute(ggid, "" + money);
	}

	/*** 当前页面点击返回键的操作 **/
	@Override
	public void onBackPressed() {
		// With history, back goes back a page, except on a page whose URL contains
		// "paynew/pay_status", which closes the activity. Without history, back always closes it.
		if (webView.canGoBack()) {
			// 判断为支付完成的页面关闭当前页面，其它的跳转到返回
			if (webView.getUrl().toLowerCase().contains("paynew/pay_status")) {
				super.onBackPressed();
				finish();
				overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
			} else {
				webView.goBack();
			}
		} else {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 13333 is the request code used when ResultReceiver starts PayResultActivity. A 12222
		// result reloads strUrl so the page shows the new state.
		if (requestCode == 13333 && resultCode == 12222) {
			loadurl(webView, strUrl);
		}
	}

	/*** 发送短信 **/
	public void sendSMS(String phonenumber, String msg) {
		// The sent-status PendingIntent wraps an empty Intent, and no delivery intent is given.
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(phonenumber, null, msg, pi, null);
	}

	// 没有ggid时跳转到登录页
	private void backActive(int payflag) {
		// Only payflag 4 is handled. Login gets a BookInfo with just BookId set, and this activity
		// finishes so back does not return to an empty page.
		switch (payflag) {
		case 4: // 启付支付方式
			BookInfo bookInfo = new BookInfo();
			bookInfo.BookId = bookid;
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			intent.putExtra("bookInfo", bookInfo);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	// ======================================= 360支付start
	// ===============================================
	private HttpLoadThread mCreateOrderTask;

	private void requestCreateOrder(String mer_code, String mMerTradeCode, String payAmount, String mProductName,
			String params_notify_url, String params_sign_type, String sign, String ret_params) {
		// LinkedHashMap keeps the order the entries are put in for the POST body. rec_amount and
		// bus_amount both carry payAmount, and sign is forwarded as received in QifuParams.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("mer_code", mer_code);
		params.put("mer_trade_code", mMerTradeCode);
		params.put("notify_url", params_notify_url);
		params.put("product_name", mProductName);
		params.put("rec_amount", "" + payAmount);
		params.put("sign_type", params_sign_type);
		params.put("bus_amount", "" + payAmount);
		params.put("ret_params", ret_params);
		params.put("sign", sign);

		// The result comes back in mCreateOrderCallback, where stateCode 1 means the request
		// succeeded.
		mCreateOrderTask = new HttpCreater().create(this, HttpRequestMode.POST, CREATE_ORDER, params, null,
				mCreateOrderCallback);
		mCreateOrderTask.start();
	};

	private void processErrorCode(int errorCode) {
		// Codes 2, 4 and 5 share the network message, 3 means timeout and -1 means cancelled. Any
		// other code shows nothing.
		if (errorCode == 2) {
			Toast.makeText(this, "网络异常，下订单失败", Toast.LENGTH_LONG).show();
		} else if (errorCode == 3) {
			Toast.makeText(this, "超时连接，下订单失败", Toast.LENGTH_LONG).show();
		} else if (errorCode == 5) {
			Toast.makeText(this, "网络异常，下订单失败", Toast.LENGTH_LONG).show();
		} else if (errorCode == 4) {
			Toast.makeText(this, "网络异常，下订单失败", Toast.LENGTH_LONG).show();
		} else if (errorCode == -1) {
			Toast.makeText(this, "查询订单已经取消", Toast.LENGTH_LONG).show();
		}
	}

	private HttpLoaderCallback mCreateOrderCallback = new HttpLoaderCallback() {
		@Override
		public void callback(int stateCode, JSONObject json) {
			if (stateCode == 1) {
				if (json != null) {
					HashMap<String, String> params = new HashMap<String, String>();
					String result_code = null;
					String result_msg = null;
					String seckey = null;
					String token = null;
					try {
						// A missing key throws and leaves both values null, which later leads to
						// the failure toast because token stays empty.
						result_code = json.getString("result_code");
						result_msg = json.getString("result_msg");
						LogUtil.d(TAG, result_code + " ; " + result_msg);
					} catch (JSONException e) {
						LogUtil.e(TAG, "JSONException", e);
					}
					// The record is read only for result code "0000". Every field is copied into
					// params, because the signature check covers the whole record, not just token
					// and seckey.
					if (result_code != null && "0000".equals(result_code)) {
						try {
							JSONObject record = json.getJSONObject("record");
							Iterator<String> it = record.keys();
							while (it.hasNext()) {
								String key = it.next();
								String value = record.getString(key);
								params.put(key, value);

								if (key.equals("seckey")) {
									seckey = value;
								}

								if (key.equals("token")) {
									token = value;
								}
							}
						} catch (JSONException e) {
							LogUtil.e(TAG, "JSONException", e);
						}
					}
					// Any code other than "0000", or a record without token or seckey, ends here
					// with a failure and a re-enabled tap.
					if (TextUtils.isEmpty(token) || TextUtils.isEmpty(seckey)) {
						Toast.makeText(QifuWebActivity.this, "下订单失败", Toast.LENGTH_LONG).show();
						clickFlag = true;
					} else {
						if (!vertifyOrderSign(params)) {
							Toast.makeText(QifuWebActivity.this, "验签失败", Toast.LENGTH_LONG).show();
							clickFlag = true;
						} else {
							// 调起360支付
							registResultReceiver(token);
							startApp(token, seckey);
							// clickFlag stays false here; it is only set again by ResultReceiver
							// or the install branch of startApp.
							progressBar.setVisibility(View.GONE);
						}
					}
				} else {
					// A null body with stateCode 1 is treated as a failed order.
					clickFlag = true;
					Toast.makeText(QifuWebActivity.this, "下订单失败", Toast.LENGTH_LONG).show();
				}
			} else {
				processErrorCode(stateCode);
				clickFlag = true;
			}
		}
	};

	// true means a new order may start. It starts true so the first tap works.
	private boolean clickFlag = true;

	/** 注册支付结果广播接收器 */
	private void registResultReceiver(String token) {
		// The action is token + "com.qihoopay.result", so this receiver only matches broadcasts
		// for the current order's token.
		IntentFilter filter = new IntentFilter(token + "com.qihoopay.result");
		mResultReceiver = new ResultReceiver();
		registerReceiver(mResultReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregistResultReceiver();
	}

	private void unregistResultReceiver() {
		// The null check covers destroys where no order ever registered a receiver.
		if (mResultReceiver != null) {
			unregisterReceiver(mResultReceiver);
		}
	}

	private class ResultReceiver extends BroadcastReceiver {

		private static final String PAY_STATE = "pay_state";
		private static final int CODE_SUCCESS = 100;
		private static final int CODE_FAILED = 200;

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing pay_state reads as 0 and falls into the unknown branch.
			int paystate = intent.getExtras().getInt(PAY_STATE);
			// 支付状态：100（成功） 200（失败）
			if (paystate == CODE_SUCCESS) {
				// On success PayResultActivity gets the user's ggid, the amount and the trade
				// code. It is started for result 13333 so onActivityResult can reload the page.
				Intent intent2 = new Intent(QifuWebActivity.this, PayResultActivity.class);
				intent2.putExtra("ggid", readerApplication.bookUser.ggid);
				intent2.putExtra("money", qifuParams != null ? qifuParams.rec_amount : "");
				intent2.putExtra("mer_trade_code", qifuParams != null ? qifuParams.mer_trade_code : "");
				startActivityForResult(intent2, 13333);
				clickFlag = true;
				Toast.makeText(QifuWebActivity.this, getResources().getString(R.string.pay_order_success),
						Toast.LENGTH_SHORT).show();

			} else if (paystate == CODE_FAILED) {
				Toast.makeText(QifuWebActivity.this, getResources().getString(R.string.pay_order_failed),
						Toast.LENGTH_LONG).show();
				clickFlag = true;
			} else {
				clickFlag = true;
				Toast.makeText(QifuWebActivity.this, getResources().getString(R.string.pay_order_unknown),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 验签 */
	private boolean vertifyOrderSign(HashMap<String, String> maplist) {
		// Entries are sorted by key with case-sensitive String order. Every key except "sign" is
		// joined as key=value&, the last "&" is dropped, and qifuParams.sec_key is appended with
		// no separator. The MD5 of that string must equal the record's sign. For example,
		// {token:t, seckey:s, sign:x} gives "seckey=s&token=t" plus sec_key.
		List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(maplist.entrySet());
		// 排序
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return (o1.getKey().toString()).compareTo(o2.getKey());
			}
		});

		StringBuilder buf = new StringBuilder();
		String sign = "";
		for (Map.Entry<String, String> entry : infoIds) {
			// 验签时排除sign字段
			if ("sign".equals(entry.getKey())) {
				sign = entry.getValue();
			} else {
				buf.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}
		}
		// Needs at least one entry that is not "sign". The caller ensures this, because token and
		// seckey were already found non-empty.
		buf.deleteCharAt(buf.length() - 1);
		buf.append(qifuParams != null ? qifuParams.sec_key : "");

		String str = MD5.getMD5(buf.toString());
		LogUtil.d(TAG, "sign=" + str + "order.sign=" + sign);

		// The comparison is exact, so MD5.getMD5 must produce hex in the same letter case the
		// server uses.
		return str.equals(sign);
	}

	// ## 启付360渠道支付
	private void startApp(final String token, final String seckey) {
		// action is non-null only when the pay package is installed.
		String action = getPayAction();

		if (TextUtils.isEmpty(action)) {
			// No payment will start on this path, so taps are allowed again.
			clickFlag = true;
			// DemoConfig.APKPATH is static and shared with the install dialog and DemoApkDownload,
			// so it is set before either of them runs.
			DemoConfig.APKPATH = getCacheDir().getAbsolutePath() + "/tempqihoopay.apk";

			File file = new File(DemoConfig.APKPATH);
			// A file already in the cache is offered as it is, without copying it again.
			if (file.exists()) {
				showInstallConfirmDialog(this);
			} else {
				try {
					// An IOException, for example when the asset is missing, switches to the
					// online download, whose progress dialog DownloadApkHandler closes.
					copyApkFromAssets("QihooPay.apk");
					Log.d(TAG, "assets中有捆绑支付Apk可以使用");
					showInstallConfirmDialog(this);
				} catch (IOException e) {
					Log.d(TAG, "assets中无捆绑支付Apk可以使用，需要联网下载安装支付Apk");
					showOnlineInstallDialog();
					DemoApkDownload apkDownload = new DemoApkDownload(this, new DownloadApkHandler(this));
					apkDownload.checkUpdate(qifuParams != null ? qifuParams.mer_code : "");
				}
			}
		} else {
			// The intent is tied to the pay package and carries the token, the seckey and this
			// app's package name.
			Intent intent = new Intent(action);
			intent.setPackage("com.qihoo360pp.qihoopay");
			intent.putExtra("token", token);
			intent.putExtra("seckey", seckey);
			intent.putExtra("pkg", getPackageName());
			startActivity(intent);
		}
	}

	private String getPayAction() {
		String action = null;
		// Scans all installed packages and compares the name without regard to case.
		List<PackageInfo> pkgList = getPackageManager().getInstalledPackages(0);
		for (PackageInfo pI : pkgList) {
			if (pI.packageName.equalsIgnoreCase("com.qihoo360pp.qihoopay")) {
				action = "com.qihoopay.pay";
				break;
			}
		}

		return action;
	}

	// 启付
	private void copyApkFromAssets(String fileName) throws IOException {
		InputStream is = getAssets().open(fileName);
		File file = new File(DemoConfig.APKPATH);
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		byte[] temp = new byte[1024];
		int i = 0;
		// Copies in 1 KB chunks until read returns 0 or -1, which marks end of stream.
		while ((i = is.read(temp)) > 0) {
			fos.write(temp, 0, i);
		}
		fos.close();
		is.close();
	}

	// 启付
	private void showInstallConfirmDialog(final Context context) {
		AlertDialog.Builder installDialog = new AlertDialog.Builder(context);
		installDialog.setTitle(getResources().getString(R.string.info_str));
		installDialog.setMessage(getResources().getString(R.string.pay_order_install_360));
		installDialog.setPositiveButton(getResources().getString(R.string.sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DemoUtil.chmod("644", DemoConfig.APKPATH);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.parse("file://" + DemoConfig.APKPATH),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
					}
				});
		// Cancel only closes the dialog; the cached APK is kept for the next attempt.
		installDialog.setNegativeButton(getResources().getString(R.string.cancel_str), null);
		installDialog.show();
	}

	// 启付
	private void showOnlineInstallDialog() {
		// Created once and reused. It cannot be cancelled, so it stays until DownloadApkHandler
		// closes it.
		if (null == mOnlineInstallDialog) {
			mOnlineInstallDialog = new ProgressDialog(this);
			mOnlineInstallDialog.setTitle(getResources().getString(R.string.pay_order_check));
			mOnlineInstallDialog.setMessage(getResources().getString(R.string.pay_order_check_tip));
			mOnlineInstallDialog.setIndeterminate(true);
			mOnlineInstallDialog.setCancelable(false);
		}
		mOnlineInstallDialog.show();
	}

	// 启付
	private void closeOnlineInstallDialog() {
		// The null check covers a handler message arriving when the dialog was never created.
		if (null != mOnlineInstallDialog) {
			mOnlineInstallDialog.dismiss();
		}
	}

	/** 下载apk的handler */
	private class DownloadApkHandler extends Handler {
		/**
		 * Holds the activity weakly so a pending download message does not keep a closed screen
		 * alive through this reference.
		 */
		private WeakReference<QifuWebActivity> mActReference;

		public DownloadApkHandler(QifuWebActivity mainact) {
			mActReference = new WeakReference<QifuWebActivity>(mainact);
		}

		@Override
		public void handleMessage(Message msg) {
			QifuWebActivity theClass = mActReference.get();
			int what = msg.what;
			// The progress dialog is closed on every message. what 1 offers the install, 3 and 2
			// show the two download notices, and 4 shows msg.obj's text when it is present.
			theClass.closeOnlineInstallDialog();
			if (what == 1) {
				theClass.showInstallConfirmDialog(theClass);
			} else if (what == 3) {
				Toast.makeText(theClass, contetxt.getResources().getString(R.string.pay_download_apk_low),
						Toast.LENGTH_SHORT).show();
			} else if (what == 2) {
				Toast.makeText(theClass, contetxt.getResources().getString(R.string.pay_download_apk_new),
						Toast.LENGTH_SHORT).show();
			} else if (what == 4 && msg.obj != null) {
				Toast.makeText(theClass, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ======================================= 360支付end
	// ==============================================

	public void showMsg(String msg, boolean is_show_tel) {
		// Only the first error text is shown; later errors are ignored while the view is visible,
		// until refresh hides it.
		if (errmsgView.getVisibility() == View.GONE) {
			errmsgView.SetMsgText(msg, is_show_tel);
			errmsgView.setVisibility(View.VISIBLE);
		}
	}
}
