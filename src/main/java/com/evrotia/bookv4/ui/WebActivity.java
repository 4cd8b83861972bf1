package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.api.ApiClient;
import com.evrotia.bookv4.api.ApiUrl;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.cache.WebViewCache;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.EncryptUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_head;
    private WebView webView;
    private WebViewCache webViewCache = new WebViewCache();
    private ProgressBar progressBar;
    private AppContext appContext;
    private int pageid;
    private String strUrl;
    private String imei;
    private String mid;
    private String versionCode;
    private int bookid;
    private int menuid = 0;
    private String m_ver;
    private int pid;
    private Map<String, Object> params;
    private Handler handler;
    private ImageView backIv;
    private static final String MODE_OFFICIAL = "00";
    private String scOrderIdStr;
    private String title;
    private ErrMsgView errmsgView;
    private String from;
    private String ggid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        initUI();
        initData();
        regist_webview_Listener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initUI() {
        backIv = (ImageView) findViewById(R.id.bt_back);
        backIv.setOnClickListener(this);
        tv_head = (TextView) findViewById(R.id.tv_head);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        //得到上个页面传递过来的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            pageid = bundle.getInt("pageid", 0);
            strUrl = bundle.getString("url");
            bookid = bundle.getInt("bookid", 0);
            menuid = bundle.getInt("menuid", 0);
            from = bundle.getString("from");
            title = bundle.getString("title");
        }
        progressBar = (ProgressBar) findViewById(R.id.pb_attendance);
        errmsgView = (ErrMsgView) findViewById(R.id.errmsg);
        errmsgView.setBackgroundColor(getResources().getColor(R.color._fffff2));
        errmsgView.refreshBt.setOnClickListener(this);
        errmsgView.netSetBt.setOnClickListener(this);
    }

    private String StrTmpUrl;
    private boolean cacheExist = false;

    private void initData() {
        ggid = CacheUtils.getInstance().getDiskCache("ggid");
        appContext = AppContext.getInstance();
        mid = appContext.GetAndroidId(0);
        imei = appContext.getAndroidIMEI();
        m_ver = appContext.GetMobileVersion();
        pid = appContext.GetPlatformId();
        versionCode = String.valueOf(appContext.getPackageInfo().versionCode);
        EncryptUtils ec = new EncryptUtils();
        String temp = bookid + "" + menuid + "" + mid + "" + pid + ApiUrl.md5key;
        String md5pass = ec.getMD5Str(temp);
        params = new HashMap<String, Object>();
        params.put(ApiUrl.bookid, bookid);
        params.put(ApiUrl.menuid, menuid);
        params.put(ApiUrl.mid, mid);
        params.put(ApiUrl.pid, pid);
        params.put(ApiUrl.pass, md5pass);
        params.put(ApiUrl.VersionCode, versionCode);
        params.put(ApiUrl.imei, imei);
        try {
            params.put(ApiUrl.m_ver, URLEncoder.encode(m_ver, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        switch (pageid) {//支持h5的操作
            case 1://专利介绍
                tv_head.setText(R.string.about_introduce);
                StrTmpUrl = ApiUrl.url_domain + ApiUrl.url_webview_introduction;
                cacheExist = webViewCache.isCacheDataExist(StrTmpUrl, 1440, appContext.isNetworkConnected());
                if (cacheExist) {
                    strUrl = webViewCache.getCachePath(StrTmpUrl);
                    loadurl(webView, strUrl);
                } else {
                    strUrl = ApiClient._MakeURL(StrTmpUrl, params);
                    loadurl(webView, strUrl);
                    webViewCache.setDiskCache(StrTmpUrl, params);
                }
                break;
            case 2:  //常见问题
                tv_head.setText(R.string.about_question);
                StrTmpUrl = ApiUrl.url_domain + ApiUrl.url_webview_question;
                cacheExist = webViewCache.isCacheDataExist(StrTmpUrl, 1440, appContext.isNetworkConnected());
                if (cacheExist) {
                    strUrl = webViewCache.getCachePath(StrTmpUrl);
                    loadurl(webView, strUrl);
                } else {
                    strUrl = ApiClient._MakeURL(StrTmpUrl, params);
                    loadurl(webView, strUrl);
                    webViewCache.setDiskCache(StrTmpUrl, params);
                }
                break;
            case 3: //活动建议
                tv_head.setText(R.string.activity_advice);
                if (strUrl != null && !TextUtils.isEmpty(strUrl)) {
                    loadurl(webView, strUrl);
                }
                break;
            case 4: //用户充值
                tv_head.setText(R.string.user_recharge);
                if (StringUtils.isEmpty(ggid)) {
                    backActive(4);
                    return;
                }
                strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_webview_pay + ggid, params);
                loadurl(webView, strUrl);
                break;
            case 5: //QQ登陆
                tv_head.setText(getString(R.string.qq_login));
                strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_qq_login_web, params);
                Log.i("qq", strUrl);
                loadurl(webView, strUrl);
                break;
            case 6: //新浪登陆
                tv_head.setText(getString(R.string.sina_login));
                strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_sina_login_web, params);
                Log.i("qq", strUrl);
                loadurl(webView, strUrl);
                break;
            case 7: //网页标题头
                tv_head.setText(title + "");
                StrTmpUrl = strUrl;
                strUrl = ApiClient._MakeURL(StrTmpUrl, params);
                loadurl(webView, strUrl);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.read_net_setting://网络设置
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                    intent.setComponent(comp);
                    intent.setAction("android.intent.action.VIEW");
                }
                startActivity(intent);
                break;
            case R.id.read_errmsg_refresh://重新加载
                if (errmsgView.getVisibility() == View.VISIBLE) {
                    errmsgView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                loadurl(webView, strUrl);
                break;
        }
    }

    /*webview加载url*/
    public void loadurl(WebView view, String url) {
        try {
            view.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*调用tcl交易成功之后的接口 */
    private void tclPaySuccessLoad() {
        params.put("out_order_id", scOrderIdStr);
        params.put("state_code", MODE_OFFICIAL);
        strUrl = ApiClient._MakeURL(ApiUrl.url_domain + ApiUrl.url_TCL_pay_success_load, params);
        Log.i("pay", strUrl);
        loadurl(webView, strUrl);
    }

    private void regist_webview_Listener() {
        handler = new Handler() {

            @Override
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
                super.handleMessage(msg);
            }
        };
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                if (!AppContext.getInstance().isNetworkConnected()) {
                    showMsg(getString(R.string.error_04_str), false);
                } else {
                    showMsg(getString(R.string.error_03_str), true);
                }
                webView.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                handler.sendEmptyMessage(progress);
                super.onProgressChanged(view, progress);
            }

        });

        webView.addJavascriptInterface(new Object() {
            //接收js传过来的支付数据
            @JavascriptInterface
            public void payTCL(final String scOrderId, final String tclOrderId) {
                Log.i("pay", "书城订单号--->" + scOrderId + ",银联订单号--->" + tclOrderId);
                webView.post(new Runnable() {
                    public void run() {
                        scOrderIdStr = scOrderId;
                        pay(WebActivity.this, tclOrderId, MODE_OFFICIAL);
                    }
                });
            }

            @JavascriptInterface
            public void qqLogin(final String result) {
                webView.post(new Runnable() {
                    public void run() {
                        Log.i("qq_login_ggid--->", "failed".equals(result) ? "failed" : "received");
                        try {
                            Intent intent = new Intent();
                            if (!result.equals("failed")) {
                                intent.putExtra("success", true);
                                CacheUtils.getInstance().setDiskCache("ggid", result);
                                setResult(10001, intent);
                            } else {
                                intent.putExtra("success", false);
                                setResult(10001, intent);
                            }
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void sinaWeiboLogin(final String result) {
                webView.post(new Runnable() {
                    public void run() {
                        Log.i("sina_login_ggid--->", "failed".equals(result) ? "failed" : "received");
                        try {
                            Intent intent = new Intent();
                            if (!result.equals("failed")) {
                                intent.putExtra("success", true);
                                CacheUtils.getInstance().setDiskCache("ggid", result);
                                setResult(10001, intent);
                            } else {
                                intent.putExtra("success", false);
                                setResult(10001, intent);
                            }
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            //用户点击发送短信按钮，客户端处理发送
            @JavascriptInterface
            public void clickSendSms(final String mobile, final String smscontent, final String resulturl) {
                webView.post(new Runnable() {
                    public void run() {
                        // Only a page of the app's own server may send a message.
                        String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
                        if (!Uri.parse(ApiUrl.url_domain).getHost().equalsIgnoreCase(host)) {
                            return;
                        }
                        sendSMS(mobile, smscontent);
                        loadurl(webView, resulturl);
                    }
                });
            }

            @JavascriptInterface
            public void clickBackRead(final int flag) {
                webView.post(new Runnable() {
                    public void run() {
                        backActive(flag);
                    }
                });
            }

            //点击书籍，跳转到书籍详情页面
            @JavascriptInterface
            public void clickBook(int bid) {
                final int bookid = bid;
                webView.post(new Runnable() {
                    public void run() {
                        WebActivity.this.bookid = bookid;
                        backActive(2);
                    }
                });
            }

            //点击小说按钮，跳转到目录页面
            @JavascriptInterface
            public void clickBackBookMenu() {
                webView.post(new Runnable() {
                    public void run() {
                        backActive(3);
                    }
                });
            }

            //点击登录按钮，跳转到登录页面
            @JavascriptInterface
            public void clickBackLogin() {
                webView.post(new Runnable() {
                    public void run() {
                        backActive(4);
                    }
                });
            }

            //点击支付提示页面的确定按钮，finish本页面
            @JavascriptInterface
            public void clickBackPayFinish() {
                webView.post(new Runnable() {
                    public void run() {
                        //重新获取服务端用户信息
                        backActive(5);
                    }
                });
            }
        }, "pay");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            if (webView.getUrl().toLowerCase().contains("paynew/pay_status")) {
                super.onBackPressed();
                finish();
                if (from == null || !from.equals("user_center")) {
                    backActive(2);
                }
                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
            } else if (strUrl.contains("UserInf/qqlogin")) {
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

    /**
     * 实现app发短信
     */
    public void sendSMS(String phonenumber, String msg) {
        PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(), 0);
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(phonenumber, null, msg, pi, null); //发送短信
    }

    /**
     * 返回到哪个页面
     *
     * @param payflag
     */
    private void backActive(int payflag) {
        switch (payflag) {
            case 1: // 从支付后返回阅读
                BookInfo bookInfo = new BookInfo();
                bookInfo.BookId = bookid;
                Intent intent = new Intent(this, BookReadActivity.class);
                intent.putExtra("bookInfo", bookInfo);
                intent.putExtra("menuid", menuid);
                startActivity(intent);
                break;
            case 2: // 返回到书籍详情页面
                BookInfo bookInfo2 = new BookInfo();
                bookInfo2.BookId = bookid;
                Intent intent2 = new Intent(this, BookDetailActivity.class);
                intent2.putExtra("bookInfo", bookInfo2);
                startActivity(intent2);
                break;
            case 3: // 返回到书籍目录页面
                BookInfo bookInfo3 = new BookInfo();
                bookInfo3.BookId = bookid;
                Intent intent3 = new Intent(this, BookMenuActivity.class);
                intent3.putExtra("bookInfo", bookInfo3);
                startActivity(intent3);
                break;
            case 4://返回到登录页面
                BookInfo bookInfo4 = new BookInfo();
                bookInfo4.BookId = bookid;
                Intent intent4 = new Intent(this, UserLoginActivity.class);
                intent4.putExtra("bookInfo", bookInfo4);
                intent4.putExtra("bookInfo", bookInfo4);
                startActivity(intent4);
                finish();
                break;
            case 5: //延时一段时间，重新获取服务器端用户信息
                ReaderApplication ra = (ReaderApplication) getApplication();
                ra.userCenterView.getUserInfo();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    }
                }, 3000);
                break;

        }
    }

    /***************************银联支付*****************************/
    /**
     * @param activity     activity
     * @param tn           tn
     * @param serverMode   server mode, 00 for official
     */
    public void pay(Activity activity, String tn, String serverMode) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class,
                null, null, tn, serverMode);
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        通过data获取支付结果。 注意：data.getExtras() 有可能为null，您需要根据这些数据判断结果。
     */
    @Override
    @SuppressWarnings("all")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
        String str = data.getStringExtra("pay_result");
        if (str == null) {
            return;
        }
        if (str.equalsIgnoreCase("success")) {
            tclPaySuccessLoad();
            msg = getString(R.string.pay_success);
        } else if (str.equalsIgnoreCase("fail")) {
            msg = getString(R.string.pay_fail);
        } else if (str.equalsIgnoreCase("cancel")) {
            webView.goBack();
            msg = getString(R.string.pay_cancel);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pay_result_title));
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton(getString(R.string.pay_result_close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void showMsg(String msg, boolean is_show_tel) {
        if (errmsgView.getVisibility() == View.GONE) {
            errmsgView.SetMsgText(msg, is_show_tel);
            errmsgView.setVisibility(View.VISIBLE);
        }
    }
}
