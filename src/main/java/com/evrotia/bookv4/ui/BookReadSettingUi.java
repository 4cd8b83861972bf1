package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.ErrMsgView;

import java.util.ArrayList;
import java.util.List;

/**
 * 两个阅读界面共用的设置菜单：上栏（返回、刷新、书签）、下栏（目录、夜间、设置、话题），
 * “设置”弹出字号、亮度、背景、翻页效果。选择存在 AppConfig 里，改动通过 handler 告诉阅读界面：
 * 10016 背景，10017 字号，10018 日夜间（1 为日间），10019 刷新本节，10020 加书签。
 * 亮度存为 rdlight（0-255）与 rdlightsystem（跟随系统）。
 */
public class BookReadSettingUi implements View.OnClickListener {
	public int fontsize; // 字号（像素）
	public int menuid; // 打开菜单时所在的节
	public ImageView readLabelIv; // 书签按钮
	public View settingMenuLayout; // 上下两栏
	public PopupWindow popupWindow; // 设置弹窗

	private Activity activity;
	private View mainView;
	private String from;
	private int readStyle;
	private Handler handler;
	private BookInfo bookInfo;
	private AppConfig appConfig;
	private int minFontSize, maxFontSize;

	private TextView nightTv, wordSizeTv;
	private TextView[] specialTvs = new TextView[3];
	private SeekBar lightSb;
	private CheckBox lightSystemCb;
	private List<ReadSettingBg> bgList = new ArrayList<ReadSettingBg>();
	private ReadSetingBgAdapter bgAdapter;

	public BookReadSettingUi(Activity activity, View mainView, String from,
			int readStyle, int width, Handler handler, BookInfo bookInfo) {
		this.activity = activity;
		this.mainView = mainView;
		this.from = from;
		this.readStyle = readStyle;
		this.handler = handler;
		this.bookInfo = bookInfo;
		appConfig = AppConfig.getAppConfig(activity);
		// Sizes are in pixels: at a scale of 2, 12 to 36 sp becomes 24 to 72 px, with 36 as the
		// default.
		minFontSize = sp(12);
		maxFontSize = sp(36);
		// A stored value that is not a number throws here.
		fontsize = Integer.parseInt(appConfig.getPref("rdfontsize", String.valueOf(sp(18))));

		// 菜单铺在阅读界面的主视图上
		settingMenuLayout = LayoutInflater.from(activity).inflate(R.layout.view_read_setting, null);
		((ViewGroup) mainView).addView(settingMenuLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// mainView is cast to ViewGroup above, so it must be one. Taps on blank parts of the menu
		// reach the default branch and close it.
		settingMenuLayout.setOnClickListener(this);
		readLabelIv = (ImageView) settingMenuLayout.findViewById(R.id.iv_reading_label);
		readLabelIv.setOnClickListener(this);
		nightTv = (TextView) settingMenuLayout.findViewById(R.id.tv_reading_night);
		nightTv.setOnClickListener(this);
		settingMenuLayout.findViewById(R.id.iv_back_reading).setOnClickListener(this);
		settingMenuLayout.findViewById(R.id.iv_reading_refresh).setOnClickListener(this);
		settingMenuLayout.findViewById(R.id.tv_reading_menu).setOnClickListener(this);
		settingMenuLayout.findViewById(R.id.tv_reading_setting).setOnClickListener(this);
		settingMenuLayout.findViewById(R.id.tv_reading_comment).setOnClickListener(this);

		View popView = LayoutInflater.from(activity).inflate(R.layout.activity_read_pop_setting, null);
		popupWindow = new PopupWindow(popView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		wordSizeTv = (TextView) popView.findViewById(R.id.tv_word_size);
		popView.findViewById(R.id.iv_word_size_reduce).setOnClickListener(this);
		popView.findViewById(R.id.iv_word_size_add).setOnClickListener(this);
		popView.findViewById(R.id.bt_reading_setting_more).setOnClickListener(this);
		specialTvs[0] = (TextView) popView.findViewById(R.id.setting_special_tv0);
		specialTvs[1] = (TextView) popView.findViewById(R.id.setting_special_tv1);
		specialTvs[2] = (TextView) popView.findViewById(R.id.setting_special_tv2);
		for (TextView tv : specialTvs) {
			tv.setOnClickListener(this);
		}
		// One entry per background colour, so a grid position equals the style index.
		for (int i = 0; i < ReaderApplication.readColorBg.length; i++) {
			ReadSettingBg bg = new ReadSettingBg();
			bg.setBg(i);
			bgList.add(bg);
		}
		bgAdapter = new ReadSetingBgAdapter(activity, bgList);
		GridView bgGv = (GridView) popView.findViewById(R.id.gr_read_setting_bg);
		bgGv.setAdapter(bgAdapter);
		bgGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setReadStyle(position);
			}
		});
		lightSb = (SeekBar) popView.findViewById(R.id.sb_light);
		lightSystemCb = (CheckBox) popView.findViewById(R.id.cb_light_system);
		// Runs before the listeners below are attached, so setting the stored values here writes
		// no prefs.
		refreshViews();
		lightSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags are saved; a drag also turns off follow-system.
				if (fromUser) {
					appConfig.setIntPref("rdlight", progress);
					appConfig.setBooleanPref("rdlightsystem", false);
					lightSystemCb.setChecked(false);
					applyLight();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		lightSystemCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appConfig.setBooleanPref("rdlightsystem", isChecked);
				applyLight();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_reading:
			hiddenSetting();
			activity.onBackPressed();
			break;
		case R.id.iv_reading_refresh:
			hiddenSetting();
			handler.sendEmptyMessage(10019);
			break;
		case R.id.iv_reading_label:
			handler.sendEmptyMessage(10020);
			break;
		case R.id.tv_reading_menu:// 目录和书签，选中后以 1002 返回
			hiddenSetting();
			Intent intent = new Intent(activity, BookMenuActivity.class);
			intent.putExtra("bookId", bookInfo.BookId);
			intent.putExtra("from", from);
			activity.startActivityForResult(intent, 1001);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.tv_reading_comment:// 本书的话题
			hiddenSetting();
			Intent topicIntent = new Intent(activity, BookReadTopicActivity.class);
			topicIntent.putExtra("bookInfo", bookInfo);
			activity.startActivity(topicIntent);
			activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
			break;
		case R.id.tv_reading_night:
			boolean night = !appConfig.getBooleanPref("nightstyle", false);
			appConfig.setBooleanPref("nightstyle", night);
			refreshViews();
			// obtainMessage(int, Object) boxes the value into msg.obj, not arg1; the same holds
			// for 10016 and 10017.
			handler.obtainMessage(10018, night ? 0 : 1).sendToTarget();
			break;
		case R.id.tv_reading_setting:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.iv_word_size_reduce:
			// Steps of 2 px; a step past either limit is ignored.
			setFontSize(fontsize - 2);
			break;
		case R.id.iv_word_size_add:
			setFontSize(fontsize + 2);
			break;
		case R.id.setting_special_tv0:
			setSpecialEffects(0);
			break;
		case R.id.setting_special_tv1:
			setSpecialEffects(1);
			break;
		case R.id.setting_special_tv2:
			setSpecialEffects(2);
			break;
		case R.id.bt_reading_setting_more:// 更多设置，改完以 1001 返回
			hiddenSetting();
			activity.startActivityForResult(new Intent(activity, ReadSettingActivity.class), 1002);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		default: // 点菜单的空白处收起
			hiddenSetting();
			break;
		}
	}

	private void setFontSize(int size) {
		if (size < minFontSize || size > maxFontSize) {
			return;
		}
		fontsize = size;
		appConfig.setPref("rdfontsize", String.valueOf(size));
		wordSizeTv.setText(String.valueOf(size));
		handler.obtainMessage(10017, size).sendToTarget();
	}

	/**
	 * 选背景同时退出夜间
	 */
	private void setReadStyle(int style) {
		readStyle = style;
		appConfig.setPref("readstyle", String.valueOf(style));
		appConfig.setBooleanPref("nightstyle", false);
		refreshViews();
		handler.obtainMessage(10016, style).sendToTarget();
	}

	/**
	 * 换翻页效果：0 平移，1 上下，2 仿真；换界面后从阅读记录接着读
	 */
	private void setSpecialEffects(int effect) {
		// Picking the current effect does nothing, so the page is not restarted.
		if (String.valueOf(effect).equals(appConfig.getPref("rdreadspecialeffects", "0"))) {
			return;
		}
		appConfig.setPref("rdreadspecialeffects", String.valueOf(effect));
		hiddenSetting();
		// Only effect 1 uses the vertical screen; 0 and 2 both use BookReadActivity.
		Intent intent = new Intent(activity, effect == 1 ? BookReadVerticalActivity.class
				: BookReadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bookInfo", bookInfo);
		// menuid is the public field the reading screen keeps current; the new screen continues
		// from it.
		bundle.putInt("menuid", menuid);
		intent.putExtra("continueread", 1);
		intent.putExtra("from", from);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		// The old screen is finished so only one reading screen remains.
		activity.finish();
	}

	/**
	 * 按 AppConfig 里的选择刷新菜单、背景和亮度
	 */
	private void refreshViews() {
		boolean night = appConfig.getBooleanPref("nightstyle", false);
		// An out-of-range style falls back to background 0, but then no grid item is marked.
		int style = readStyle < ReaderApplication.readColorBg.length ? readStyle : 0;
		mainView.setBackgroundColor(night ? Color.rgb(12, 13, 17) : ReaderApplication.readColorBg[style]);
		nightTv.setText(night ? R.string.book_read_tv_day : R.string.book_read_tv_night);
		for (int i = 0; i < bgList.size(); i++) {
			// Night mode marks no background.
			bgList.get(i).setSelect(!night && i == readStyle);
		}
		bgAdapter.notifyDataSetChanged();
		wordSizeTv.setText(String.valueOf(fontsize));
		String effect = appConfig.getPref("rdreadspecialeffects", "0");
		for (int i = 0; i < specialTvs.length; i++) {
			specialTvs[i].setTextColor(effect.equals(String.valueOf(i)) ? Color.rgb(255, 129, 38)
					: Color.WHITE);
		}
		// Defaults are brightness 128 and following the system.
		lightSb.setProgress(appConfig.getIntPref("rdlight", 128));
		lightSystemCb.setChecked(appConfig.getBooleanPref("rdlightsystem", true));
		applyLight();
	}

	private void applyLight() {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Progress below 10 is raised to 10, so progress 0 gives 10/255, about 0.04; following the
		// system uses BRIGHTNESS_OVERRIDE_NONE.
		lp.screenBrightness = lightSystemCb.isChecked() ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: Math.max(lightSb.getProgress(), 10) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 从“更多设置”回来后重读选择
	 */
	public void Refresh() {
		readStyle = Integer.parseInt(appConfig.getPref("readstyle", "0"));
		// Falls back to the current size when nothing is stored.
		fontsize = Integer.parseInt(appConfig.getPref("rdfontsize", String.valueOf(fontsize)));
		refreshViews();
	}

	/**
	 * 收起菜单和弹窗，回到全屏；原来有显示的返回 true
	 */
	public boolean hiddenSetting() {
		// Read before hiding, so the caller learns whether this call closed anything.
		boolean shown = settingMenuLayout.getVisibility() == View.VISIBLE || popupWindow.isShowing();
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		settingMenuLayout.setVisibility(View.GONE);
		// Fullscreen is set even when nothing was shown.
		setFullScreen();
		return shown;
	}

	public void setFullScreen() {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void exitFullScreen() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 显示错误提示，refresh 为 true 时给刷新按钮，否则给网络设置按钮
	 */
	public void showMsg(ErrMsgView errmsgView, String msg, boolean refresh) {
		errmsgView.SetMsgText(msg, refresh);
		boolean night = appConfig.getBooleanPref("nightstyle", false);
		// Same fallback and night colour as the page, so the message matches the page.
		int style = readStyle < ReaderApplication.readColorBg.length ? readStyle : 0;
		errmsgView.setBackgroundColor(night ? Color.rgb(12, 13, 17) : ReaderApplication.readColorBg[style]);
		errmsgView.setVisibility(View.VISIBLE);
	}

	/**
	 * 本节要订购：留下可刷新的提示，打开订购页；订购成功以 10102 带回 menuid，取消以 10103 返回
	 */
	public void orderChapter(int menuid, ErrMsgView errmsgView) {
		showMsg(errmsgView, activity.getString(R.string.read_order_tip), true);
		Intent intent = new Intent(activity, OrderActivity.class);
		intent.putExtra("bookInfo", bookInfo);
		Bundle bundle = new Bundle();
		bundle.putInt("bookid", bookInfo.BookId);
		bundle.putInt("menuid", menuid);
		bundle.putString("auto_order", "no_auto_order");
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 20110);
		activity.overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
	}

	/**
	 * 余额不足：去充值页
	 */
	public void orderNoMoney(int menuid) {
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("pageid", 4);
		intent.putExtra("bookid", bookInfo.BookId);
		intent.putExtra("menuid", menuid);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	private int sp(int value) {
		// The cast truncates: 18 sp at a scale of 1.33 gives 23.94, stored as 23.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
				activity.getResources().getDisplayMetrics());
	}
}
