package com.evrotia.bookv4.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 带 Fragment 的界面的基类;入栈出栈(AppManager)和统计由各界面自己处理
 */
public class BaseFragmentActivity extends FragmentActivity {
}
