package com.evrotia.bookv4.ui;

import android.app.Activity;

/**
 * 普通界面的基类;入栈出栈(AppManager)和统计由各界面自己处理
 */
public class BaseActivity extends Activity {
}
