/*
 * Runs the login screen: the user types a name and password, which are checked for emptiness and
 * then sent through LoginUtil, whose outcome comes back as a Message handled by the handler field.
 * The QQ and Sina buttons instead open WebActivity for a result and read back a boolean "success"
 * extra. Both paths call setUserInfo and then pick the next screen from the fromPage, bookid,
 * menuid and bookInfo values that initUI reads from the launching intent. The ReaderApplication
 * instance is shared state: its bookshelf fragment and user-center view are refreshed after login.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.LoginUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

/**
 * 用户登录
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener
{
    /** -------------------------------------- 常量 ------------------------------------------- */
    public static final int SINA_QQ_LOGIN_REQUEST = 10001; // 其它登陆

    /** -------------------------------------- 变量 ------------------------------------------- */
    private ReaderApplication readerApplication; // 阅读程序类
    private Button loginBt; // 登录按钮
    private RelativeLayout qqLoginBt; // QQ登陆按钮
    private RelativeLayout sinaLoginBt; // 新浪登陆按钮
    private Button registBt; // 注册按钮
    private EditText usernameEd; // 用户名输入框
    private EditText passEd; // 密码输入框
    private ImageView iv_u_clear; // 清空用户名按钮
    private ImageView iv_p_clear; // 清空密码按钮
    private ImageView iv_u; // 用户名图标
    private ImageView iv_p; // 密码图标
    /**
     * Back arrow; onClick sends it to onBackPressed, so a tap behaves like the system back key.
     */
    private ImageView bt_back;
    /**
     * Underline colour shows field state: orange while focused, grey when not, and red after a
     * failed empty check or a server error code that points at this field.
     */
    private View line_u; // 用户名底部显示线
    private View line_p; // 密码底部显示线
    /**
     * Filled from the input boxes only when the login button is tapped, and read by login() right
     * after.
     */
    private String username; //用户名
    private String password; //密码
    /**
     * Created lazily by showLoadingDialog and reused for every later attempt.
     */
    private ReaderDialog readerDialog; // 加载动画对话框
    /**
     * A new instance is made by each login() call.
     */
    private LoginUtil loginUtil; // 登陆的工具类

    /** -------------------------------------- 功能代码 ------------------------------------------- */
    /* ------------------------------------ 来自其它页面的参数 -------------------------------------- */
    private String fromPage = ""; // 跳转源 order订购 read 阅读 usercenter个人中心 reward 打赏 comment 动态评论
                                  // discuss 书评 menu 目录 offlinedown 离线下载
    private int bookid = 0; // 书籍的id
    /**
     * Both ids default to 0 when the intent has no extras; they are only forwarded to
     * OrderActivity or OfflineDnldChapterActvity.
     */
    private int menuid = 0; // 目录id
    /**
     * Read from the "bookInfo" serializable extra and forwarded unchanged to OrderActivity, so it
     * is null there if the caller passed none.
     */
    private BookInfo bookInfo = null; // 书籍信息

    /**
     * onCreate:(activity创建方法说明). <br/>
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The application object holds fragmentBookself and userCenterView, which the login paths
        // refresh.
        readerApplication = (ReaderApplication) getApplication();
        // Must run after setContentView, because initUI looks up views from activity_login.
        initUI();
    }

    private void login()
    {
        // The dialog opens before the request starts; handleMessage closes it when any message
        // arrives.
        showLoadingDialog();
        // The handler is passed in so LoginUtil can report back; results arrive as what 1000 with
        // a Result in obj.
        loginUtil = new LoginUtil(this, handler);
        System.out.println("用户名-->" + username);
        loginUtil.execute(username, password);
    }

    /**
     * 定义一个handler对象
     */
    private Handler handler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            // Closed first for every message, so the dialog does not stay up even for codes other
            // than 1000.
            cancelLoadingDialog();

            switch (msg.what)
            {
                // Only 1000 is handled; any other code just closes the dialog.
                case 1000:
                    if (msg.obj != null)
                    {
                        Result result = (Result) msg.obj;

                        if (result != null && result.Success == true)
                        {
                            // Tells the bookshelf fragment held by the application to reload the
                            // collection for the newly signed-in account.
                            readerApplication.fragmentBookself.getCollection(true);
                            // Even on success the server may send ErrorMsg "404" with a Content
                            // text; for example Success true, ErrorMsg "404", Content "x" shows
                            // "x", otherwise the login_success string is shown.
                            if (!StringUtils.isEmpty(result.ErrorMsg)
                                    && "404".equals(result.ErrorMsg)
                                    && !StringUtils.isEmpty(result.Content))
                                Toast.makeText(UserLoginActivity.this, result.Content,
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(UserLoginActivity.this, R.string.login_success,
                                        Toast.LENGTH_SHORT).show();
                            // Moves guest data to the account and refreshes the user center before
                            // the screen changes.
                            setUserInfo();
                            cancelLoadingDialog();
                            // Chooses the next screen from fromPage; each branch ends with finish
                            // so this screen leaves the back stack.
                            if (!StringUtils.isEmpty(fromPage) && fromPage.equals("order")) // 订购
                            {
                                // Reopens ordering with the same book data that came in, so the
                                // purchase can continue.
                                Intent it = new Intent(UserLoginActivity.this, OrderActivity.class);
                                it.putExtra("bookInfo", bookInfo);
                                it.putExtra("bookid", bookid);
                                it.putExtra("menuid", menuid);
                                startActivity(it);
                                finish();
                                // Applied after finish so the closing uses the fade-in and
                                // push-right animation pair.
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("read")) // 阅读
                            {
                                // Result code 1004 tells the calling reading screen that login
                                // succeeded.
                                setResult(1004);
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else if (!StringUtils.isEmpty(fromPage)
                                    && fromPage.equals("usercenter")) // 个人中心
                            {
                                // Reloads profile and activity list so the user center shows the
                                // new account on return.
                                readerApplication.userCenterView.getUserInfo();
                                readerApplication.userCenterView.getActivityList();
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("reward")) // 打赏
                            {
                                // Reward, comment and discuss just close and return to the caller
                                // unchanged.
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("comment")) // 动态评论
                            {
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("discuss")) // 书评
                            {
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else if (!StringUtils.isEmpty(fromPage)
                                    && fromPage.equals("offlinedown")) // 离线下载
                            {
                                // Builds a new BookInfo holding only BookId, not the bookInfo
                                // extra, for the offline download screen.
                                BookInfo bookInfo = new BookInfo();
                                bookInfo.BookId = bookid;

                                Intent it = new Intent(UserLoginActivity.this,
                                        OfflineDnldChapterActvity.class);
                                it.putExtra("bookInfo", bookInfo);
                                it.putExtra("menuid", menuid);
                                startActivity(it);

                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            }else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("menu")) // 目录
                            {
                                readerApplication.userCenterView.getUserInfo();
                                readerApplication.userCenterView.getActivityList();
                                
                                // Refreshes the user center and returns result code 12202 to the
                                // caller.
                                setResult(12202);
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            } else // 进入首页
                            {
                                // Reached when fromPage is empty or holds any value not listed
                                // above; opens the home screen.
                                readerApplication.userCenterView.getUserInfo();
                                readerApplication.userCenterView.getActivityList();

                                startActivity(new Intent(UserLoginActivity.this, IndexActivity.class));
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                            }
                        } else
                        {
                            // Failure path: a server message is shown when Content is present, and
                            // ErrorMsg picks which underline turns red.
                            if (result != null && !StringUtils.isEmpty(result.Content))
                            {
                                if (!StringUtils.isEmpty(result.ErrorMsg))
                                {
                                    // For example ErrorMsg "402" reddens the password line, while
                                    // "403", "405" or "404" redden the username line; other codes
                                    // only show the toast.
                                    if (result.ErrorMsg.equals("402")) // 密码错误
                                        line_p.setBackgroundResource(R.color._ff5959);
                                    else if (result.ErrorMsg.equals("403")
                                            || "405".equals(result.ErrorMsg)
                                            || "404".equals(result.ErrorMsg)) // 用户名错误
                                        line_u.setBackgroundResource(R.color._ff5959);
                                }

                                Toast.makeText(UserLoginActivity.this, result.Content,
                                        Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(UserLoginActivity.this, R.string.login_failed,
                                        Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    /**
     * The ReaderDialog arguments are the dialog style, the value 1 and the login_loding text.
     */
    public void showLoadingDialog()
    {
        if (readerDialog == null)
            readerDialog = new ReaderDialog(this, R.style.readerDialog, 1,
                    getString(R.string.login_loding));
        readerDialog.show();
    }

    public void cancelLoadingDialog()
    {
        // Does nothing when no attempt has been made yet, since the dialog is only created on
        // demand.
        if (readerDialog != null)
            readerDialog.dismiss();
    }

    /**
     * qqLogin:(qq登陆). <br/>
     */
    private void qqLogin()
    {
        // Pageid 5 is passed to WebActivity; QQ and Sina share the request code, so the result
        // handler cannot tell which one was used.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("pageid", 5);
        startActivityForResult(intent, SINA_QQ_LOGIN_REQUEST);
    }

    /**
     * sinaLogin:(新浪微博登陆) <br/>
     */
    private void sinaLogin()
    {

        Intent intent = new Intent(this, WebActivity.class);
        // Same flow as qqLogin with pageid 6.
        intent.putExtra("pageid", 6);
        startActivityForResult(intent, SINA_QQ_LOGIN_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles results from both third-party logins.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case SINA_QQ_LOGIN_REQUEST:
                // Success depends only on a "success" boolean extra; resultCode is ignored, and
                // missing data counts as failure.
                if (data != null && data.getBooleanExtra("success", false))
                {
                    // Unlike the password path, this path does not reload the bookshelf
                    // collection.
                    setUserInfo();
                    // Only order, read, usercenter and reward get their own branch here; comment,
                    // discuss, offlinedown and menu fall through to the home screen.
                    if (!StringUtils.isEmpty(fromPage) && fromPage.equals("order"))// 订购
                    {
                        Intent it = new Intent(UserLoginActivity.this, OrderActivity.class);
                        it.putExtra("bookInfo", bookInfo);
                        it.putExtra("bookid", bookid);
                        it.putExtra("menuid", menuid);
                        startActivity(it);
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("read")) // 阅读
                    {

                        setResult(1004);
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("usercenter")) // 个人中心
                    {
                        readerApplication.userCenterView.getUserInfo();
                        readerApplication.userCenterView.getActivityList();
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    } else if (!StringUtils.isEmpty(fromPage) && fromPage.equals("reward")) // 打赏
                    {
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    } else
                    // 进入首页
                    {
                        readerApplication.userCenterView.getUserInfo();
                        readerApplication.userCenterView.getActivityList();
                        startActivity(new Intent(UserLoginActivity.this, IndexActivity.class));
                        finish();
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    }
                } else
                {
                    // The screen stays open so the user can try again.
                    Toast.makeText(UserLoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * initUI:(界面初始化). <br/>
     */
    private void initUI()
    {
        // Each id must exist in activity_login, or the casts and listener calls below fail.
        loginBt = (Button) findViewById(R.id.bt_bogin);
        qqLoginBt = (RelativeLayout) findViewById(R.id.bt_qq);
        sinaLoginBt = (RelativeLayout) findViewById(R.id.bt_sina);
        usernameEd = (EditText) findViewById(R.id.ed_username);
        passEd = (EditText) findViewById(R.id.ed_password);
        registBt = (Button) findViewById(R.id.bt_to_regist);
        iv_u_clear = (ImageView) findViewById(R.id.iv_u_clear);
        iv_p_clear = (ImageView) findViewById(R.id.iv_p_clear);
        iv_u = (ImageView) findViewById(R.id.iv_u);
        iv_p = (ImageView) findViewById(R.id.iv_p);
        line_u = findViewById(R.id.line_u);
        line_p = findViewById(R.id.line_p);
        bt_back = (ImageView) findViewById(R.id.bt_back);
        // 设置点击事件
        loginBt.setOnClickListener(this);
        qqLoginBt.setOnClickListener(this);
        sinaLoginBt.setOnClickListener(this);
        registBt.setOnClickListener(this);
        iv_u_clear.setOnClickListener(this);
        iv_p_clear.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        // 给“用户名”输入框添加内容变更监听
        usernameEd.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit, so the clear icon appears only while the field has text,
                // including after setText("") from the clear button.
                if (usernameEd.length() > 0)
                    iv_u_clear.setVisibility(View.VISIBLE);
                else
                    iv_u_clear.setVisibility(View.GONE);
            }
        });
        // 给"用户名"输入框添加聚焦事件
        usernameEd.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focus swaps the icon and underline colour; leaving the field resets it to grey,
                // which also clears a red error colour.
                if (hasFocus)
                {
                    iv_u.setBackgroundResource(R.drawable.login_u_pressed);
                    line_u.setBackgroundResource(R.color._ff8126);
                } else
                {
                    iv_u.setBackgroundResource(R.drawable.login_u_normal);
                    line_u.setBackgroundResource(R.color._e5e5e5);
                }
            }
        });

        // 给“密码”输入框添加内容变更监听
        passEd.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {

                // Same visibility rule as the username clear icon.
                if (passEd.length() > 0)
                    iv_p_clear.setVisibility(View.VISIBLE);
                else
                    iv_p_clear.setVisibility(View.GONE);
            }
        });

        // 给"密码"输入框添加聚焦事件
        passEd.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

                // Mirrors the username focus handling for the password row.
                if (hasFocus)
                {
                    iv_p.setBackgroundResource(R.drawable.login_p_pressed);
                    line_p.setBackgroundResource(R.color._ff8126);
                } else
                {
                    iv_p.setBackgroundResource(R.drawable.login_p_normal);
                    line_p.setBackgroundResource(R.color._e5e5e5);
                }
            }
        });

        // Extras are optional; without them fromPage stays "" and both ids stay 0, which leads to
        // the home screen after login.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Bundle.getString returns null when the key is absent, replacing the "" default.
            fromPage = bundle.getString("frompage");
            bookid = bundle.getInt("bookid", 0);
            menuid = bundle.getInt("menuid", 0);
        }

        // Read from the intent directly, so it is set whether or not the other extras exist.
        bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bt_back:
                onBackPressed();
                break;
            case R.id.iv_u_clear:
                usernameEd.setText("");
                break;
            case R.id.iv_p_clear:
                passEd.setText("");
                break;
            case R.id.bt_bogin:
                // Text is copied into the fields at tap time, and login() sends exactly these
                // values.
                username = usernameEd.getText().toString();
                password = passEd.getText().toString();
                Animation animation;
                // 输入验证
                if (TextUtils.isEmpty(username))
                {
                    Toast.makeText(this, R.string.username_null, Toast.LENGTH_SHORT).show();
                    // Loads the shake animation and plays it on the empty field.
                    animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    usernameEd.setAnimation(animation);
                    usernameEd.startAnimation(animation);
                    line_u.setBackgroundResource(R.color._ff5959);
                    return;
                }
                // Reached only with a non-empty username; an empty password gets the same toast,
                // shake and red underline.
                if (TextUtils.isEmpty(password))
                {
                    Toast.makeText(this, R.string.password_null, Toast.LENGTH_SHORT).show();
                    animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                    passEd.setAnimation(animation);
                    passEd.startAnimation(animation);
                    line_p.setBackgroundResource(R.color._ff5959);
                    return;
                }
                // 提交登陆
                login();
                break;
            case R.id.bt_to_regist:
                // This screen is not finished, so back from registration returns here.
                startActivity(new Intent(this, UserRegistActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_qq:
                qqLogin();
                break;
            case R.id.bt_sina:
                sinaLogin();
                break;
        }

    }

    @Override
    public void onBackPressed()
    {
        // While a login is in progress, the first back press only closes the dialog; the request
        // is not stopped, and its result can still move to another screen.
        if (readerDialog != null && readerDialog.isShowing())
        {
            cancelLoadingDialog();
        } else
        {
            // Refreshes the user center before closing when that view exists.
            if (readerApplication.userCenterView != null)
                readerApplication.userCenterView.getUserInfo();
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
        }
    }

    /**
     * 登录成功后更新用户信息
     */
    private void setUserInfo()
    {
        // 游客转换为正式用户 阅读软将书籍转换到此账户
        String ggid = CacheUtils.getInstance().getDiskCache("ggid");
        // A cached ggid is handed to touristToUser; a null or empty value skips the conversion.
        if (ggid != null && !ggid.equals(""))
        {
            Log.i("login", "ggid-->" + ggid);
            readerApplication.touristToUser(ggid);
        }

        // Closes the dialog if it is still showing, as on the third-party path, which never opened
        // it.
        if (readerDialog != null && readerDialog.isShowing())
            cancelLoadingDialog();

        // This path checks userCenterView for null, while the routing branches call it directly.
        if (readerApplication.userCenterView != null)
            readerApplication.userCenterView.getUserInfo();

        // Sets the transition pair before the caller's finish or startActivity runs.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
