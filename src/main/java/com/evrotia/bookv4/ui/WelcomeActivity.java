package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.logic.CollectionBookExecutor;
import com.evrotia.bookv4.logic.SingleBookExecutor;
import com.evrotia.bookv4.service.AppService;

import java.util.List;

/**
 * 启动页面
 */
public class WelcomeActivity extends BaseActivity {
    private final static String TAG = WelcomeActivity.class.getSimpleName();
    private ImageView wLayout;
    private static final int COLLECTION_WRITTEN = 10001; //蓄水库写入成功
    private String ver_type;
    private Integer[] res;
    private SharedPreferences preferences;
    private boolean isFirst;
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        wLayout = (ImageView) findViewById(R.id.iv_welcome);
        getDomainList();

        preferences = getSharedPreferences("first", MODE_PRIVATE);
        isFirst = preferences.getBoolean("isfrist", true);
        ReaderApplication.getInstance().isFirst = isFirst;
        makeShortCut(isFirst); //创建快捷方式

        ver_type = getString(R.string.version_type);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                turnActivity();
            }
        }, 300);
    }

    /**
     * 跳转到主页面或书籍详情页面
     */
    private void turnActivity() {
        AppManager.getAppManager().addActivity(WelcomeActivity.this);
        Intent serviceIntent = new Intent(WelcomeActivity.this, AppService.class);
        startService(serviceIntent);
        //获得从豌豆荚得到的打开码
        Uri uri = getIntent().getData();
        if (uri != null) {
            System.out.println("从豌豆荚得到的信息-->" + uri.toString());
            List<String> params = uri.getPathSegments();
            Intent intent = new Intent(this, BookDetailActivity.class);
            BookInfo bookInfo = new BookInfo();
            for (int i = 0; i < params.size(); i++) {
                //打印
                Log.i("wandou", "APP_URL参数" + params.get(i));
            }
            //判断 params.size() 是否大于0
            if (params.size() > 0) {
                try {
                    bookInfo.BookId = Integer.parseInt(params.get(0));
                    intent.putExtra("bookInfo", bookInfo);
                    intent.putExtra("from", "wandou");
                } catch (NumberFormatException e) {
                    intent = new Intent(this, IndexActivity.class);
                }
            } else {
                intent = new Intent(this, IndexActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
            finish();
        } else if (isFirst) {
            if (!StringUtils.isEmpty(ver_type) && ver_type.equals("single_book")) {
                //单本
                LogUtils.debug(TAG, "第一次使用软件单本");
                SingleBookExecutor singleBookExecutor = new SingleBookExecutor(WelcomeActivity.this);
                singleBookExecutor.execute();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isEmpty(ver_type) && ver_type.equals("collection_book")) {
                        CollectionBookExecutor collectionBookExecutor = new CollectionBookExecutor(WelcomeActivity.this);
                        collectionBookExecutor.execute();
                    }
                    handler.sendEmptyMessage(COLLECTION_WRITTEN);
                }
            }).start();
        } else {
            new Handler().postDelayed(new Runnable() {

                public void run() {

                    //进入到首页
                    Intent intent = new Intent(WelcomeActivity.this,
                            IndexActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out); //淡入淡出

                }
            }, 0);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case COLLECTION_WRITTEN: //蓄水库写入成功
                    if (!StringUtils.isEmpty(ver_type) && ver_type.equals("single_book") || !StringUtils.isEmpty(ver_type) && ver_type.equals("collection_book")) {
                        Intent intent = new Intent(WelcomeActivity.this, BookDetailActivity.class);
                        intent.putExtra("from", "single_fisrt");
                        BookInfo bookInfo = new BookInfoUtil().getAssets(WelcomeActivity.this);
                        intent.putExtra("bookInfo", bookInfo);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out); //淡入淡出
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, IndexActivity.class));
                        overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out); //淡入淡出
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /*获取域名地址*/
    private void getDomainList() {
        Intent intent = new Intent(this, AppService.class);
        intent.putExtra("type", 1002);
        startService(intent);
    }

    /**
     * 创建快捷方式
     */
    private void makeShortCut(boolean isFirst) {
        if (isFirst) {
            Intent shortcutintent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            // 不允许重复创建
            shortcutintent.putExtra("duplicate", false);
            // 需要现实的名称
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // 快捷图片
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), R.drawable.ic_launcher);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 点击快捷图片，运行的程序主入口
            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // 发送广播
            sendBroadcast(shortcutintent);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isfrist", false);
            editor.commit();

        }
    }
}
