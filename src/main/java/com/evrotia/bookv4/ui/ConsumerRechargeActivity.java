/*
 * Shows the user's virtual coin recharge and spending records as two swipeable pages. Both pages
 * are FragmentRechangeOrConsumer instances that differ only in their "type" argument: recharge at
 * index 0 and consumer at index 1. The screen opens on index 1. A button tap or a swipe selects a
 * page, and onPageSelected calls translate, which slides an underline image under the matching tab
 * and marks its button selected. currIndex remembers where the underline sits, and all offsets are
 * measured from defaultIndex, where the image matrix first places it.
 */
package com.evrotia.bookv4.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReaderPagerAdpater;
import com.evrotia.bookv4.common.AppManager;
import com.evrotia.bookv4.common.ImageUtils;
import com.evrotia.bookv4.widget.FragmentRechangeOrConsumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供用户虚拟币充值和消费信息查询
 */
public class ConsumerRechargeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private ImageView naviBottomIv;
    // 当前页卡编号
    private int currIndex = 1;
    // 单个水平动画位移
    private int bmpW;
    private Button rechargeBt;
    private Button consumerBt; // 消费Button
    private ImageView backIv; // 返回图片
    private ReaderPagerAdpater pagerAdpater;
    /**
     * The page shown first and the tab the underline starts under. translate measures its offsets
     * from here.
     */
    private int defaultIndex = 1;
    public ProgressBar loadingPb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechange_consumer);
        AppManager.getAppManager().addActivity(this);
        initUI();
    }

    private void initUI() {
        // Must come first: translate, called at the end of initUI, needs naviBottomIv and bmpW.
        initImageView();
        viewPager = (ViewPager) findViewById(R.id.recharge_consumer_viewPager);
        backIv = (ImageView) findViewById(R.id.iv_back_recharge_consumer);
        loadingPb = (ProgressBar) findViewById(R.id.pb_recharge_consumer);
        consumerBt = (Button) findViewById(R.id.bt_consumer);
        rechargeBt = (Button) findViewById(R.id.bt_recharge);
        // set listeners
        backIv.setOnClickListener(this);
        consumerBt.setOnClickListener(this);
        rechargeBt.setOnClickListener(this);
        // 默认显示消费界面
        FragmentRechangeOrConsumer consumerFgm = new FragmentRechangeOrConsumer();
        FragmentRechangeOrConsumer rechargeFgm = new FragmentRechangeOrConsumer();
        Bundle bundle1 = new Bundle();
        bundle1.putString("type", "recharge");
        rechargeFgm.setArguments(bundle1);
        // Consumer type
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "consumer");
        consumerFgm.setArguments(bundle2);
        // add to fragment list
        fragmentList.add(rechargeFgm);
        fragmentList.add(consumerFgm);
        pagerAdpater = new ReaderPagerAdpater(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdpater);
        viewPager.setCurrentItem(defaultIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // With only two pages, a limit of 1 keeps both fragments alive while the user switches
        // between them.
        viewPager.setOffscreenPageLimit(1);
        // 默认显示消费界面
        translate(defaultIndex);
    }

    private void translate(int tab) {
        // Offsets are relative to the default tab. If bmpW is 540, going to tab 0 animates from 0
        // to -540, and coming back animates from -540 to 0. The first call, with tab 1 while
        // currIndex is 1, moves nothing and only sets which button is selected.
        float fromX = bmpW * (currIndex - defaultIndex);
        float toX = bmpW * (tab - defaultIndex);
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        // Updated only after fromX is computed, so the next animation starts where this one ends.
        currIndex = tab;
        // 移动动画结束后下划线的位置停留在最后的位置
        animation.setFillAfter(true);
        // 动画时间
        animation.setDuration(300);
        naviBottomIv.startAnimation(animation);
        // For tab 0 or 1, exactly one of the two buttons is marked selected.
        rechargeBt.setSelected(tab == 0);
        consumerBt.setSelected(tab == 1);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Button taps reach this too, through setCurrentItem, so the underline and button
            // state follow every page change.
            translate(position);
        }
    }

    // 初始化图片信息
    private void initImageView() {
        naviBottomIv = (ImageView) findViewById(R.id.recharge_consumer_cursor);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.index_navi_bottom);
        // Scaled to half the screen width at its original height. bmpW takes the width of the
        // bitmap that comes back and serves as the step for one tab.
        bm = ImageUtils.zoomBitmap(bm, screenW / 2, bm.getHeight());
        bmpW = bm.getWidth();
        Matrix matrix = new Matrix();
        // Shifts the image by defaultIndex half-widths, so it starts under the consumer tab. The
        // animation offsets in translate build on this shift.
        matrix.postTranslate(defaultIndex * (screenW / 2), 0);
        naviBottomIv.setImageMatrix(matrix);
        naviBottomIv.setImageBitmap(bm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_recharge_consumer:
                this.onBackPressed();
                break;
            case R.id.bt_recharge:
                viewPager.setCurrentItem(0);
                break;
            case R.id.bt_consumer:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }
}
