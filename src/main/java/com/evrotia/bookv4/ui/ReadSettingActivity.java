package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ReadSetingBgAdapter;
import com.evrotia.bookv4.adapter.ReadSetingHabitAdapter;
import com.evrotia.bookv4.adapter.ReadSetingSpecialEAdapter;
import com.evrotia.bookv4.been.ReadSettingBg;
import com.evrotia.bookv4.been.ReadSettingHabit;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读设置：阅读背景(readstyle)、翻页特效(rdreadspecialeffects)、预读章节数(USER_CONFIG/ADVACNED_READ)、
 * 音量键翻页(voiceflag)。选中即保存，阅读界面打开时读取。
 * 阅读界面以请求码1002打开本界面时，有改动则返回1001，阅读界面据此重新套用设置。
 */
public class ReadSettingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Sent only when something was changed; if nothing changed the caller gets the Activity
	 * default result.
	 */
	private static final int RESULT_SETTING_CHANGED = 1001;// 阅读界面按它重新套用设置

	/** 翻页特效，位置即保存的值："0"左右翻页，"1"上下滚动，"2"仿真翻页 */
	private static final int[] SPECIAL_EFFECTS = { R.string.book_special_effects_base,
			R.string.book_special_effects_downup, R.string.book_special_effects_3d };
	/** 预读章节数，"0"为不预读 */
	private static final String[] LOAD_COUNTS = { "0", "5", "10" };
	/**
	 * Must stay index-aligned with LOAD_COUNTS: grid position i shows LOAD_NAMES[i] and saves
	 * LOAD_COUNTS[i].
	 */
	private static final int[] LOAD_NAMES = { R.string.setting_loading_close, R.string.setting_loading_five,
			R.string.setting_loading_ten };
	/**
	 * Grid position is saved as readstyle, so valid stored values are 0 to BG_COUNT-1.
	 */
	private static final int BG_COUNT = 4;// 阅读背景数，与ReaderApplication.readColorBg对应

	private Button backBt;
	private GridView bgGv;
	private GridView specialGv;
	private GridView loadingGv;
	private CheckBox voiceCb;

	private List<ReadSettingBg> bgList = new ArrayList<ReadSettingBg>();
	private List<ReadSettingBg> specialList = new ArrayList<ReadSettingBg>();
	private List<ReadSettingHabit> loadingList = new ArrayList<ReadSettingHabit>();
	private ReadSetingBgAdapter bgAdapter;
	private ReadSetingSpecialEAdapter specialAdapter;
	private ReadSetingHabitAdapter loadingAdapter;

	private boolean changed = false;// 是否改过设置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_setting);
		initUI();
		initData();
	}

	private void initUI() {
		backBt = (Button) findViewById(R.id.bt_read_setting_back);
		bgGv = (GridView) findViewById(R.id.gr_setting_bg);
		specialGv = (GridView) findViewById(R.id.gr_setting_special);
		loadingGv = (GridView) findViewById(R.id.gr_setting_loading);
		voiceCb = (CheckBox) findViewById(R.id.switch_voice_btn);
		backBt.setOnClickListener(this);
		bgGv.setOnItemClickListener(this);
		specialGv.setOnItemClickListener(this);
		loadingGv.setOnItemClickListener(this);
	}

	private void initData() {
		AppConfig appConfig = AppConfig.getAppConfig(this);
		// 阅读背景
		int readStyle = Integer.parseInt(appConfig.getPref("readstyle", "0"));
		// readstyle must parse as an int or this throws NumberFormatException; a value outside 0
		// to BG_COUNT-1 leaves no background selected.
		for (int i = 0; i < BG_COUNT; i++) {
			ReadSettingBg bg = new ReadSettingBg();
			bg.setBg(i);
			bg.setSelect(i == readStyle);
			bgList.add(bg);
		}
		bgAdapter = new ReadSetingBgAdapter(this, bgList);
		bgGv.setAdapter(bgAdapter);

		// 翻页特效
		String effect = appConfig.getPref("rdreadspecialeffects", "0");
		for (int i = 0; i < SPECIAL_EFFECTS.length; i++) {
			ReadSettingBg bg = new ReadSettingBg();
			bg.setBg(SPECIAL_EFFECTS[i]);
			// Compared as strings, so a stored effect other than "0", "1" or "2" selects nothing.
			bg.setSelect(effect.equals(String.valueOf(i)));
			specialList.add(bg);
		}
		specialAdapter = new ReadSetingSpecialEAdapter(this, specialList);
		specialGv.setAdapter(specialAdapter);

		// 预读章节，未设置时阅读界面按5章预读
		String advanced = SharePreferenceUtils.getString(this, SharePreferenceUtils.USER_CONFING,
				SharePreferenceUtils.USER_CONFING_ADVANCE_READ);
		// Null or empty means never set; show "5" so the grid matches what the reader actually
		// uses.
		if (advanced == null || advanced.equals("")) {
			advanced = "5";
		}
		for (int i = 0; i < LOAD_COUNTS.length; i++) {
			ReadSettingHabit habit = new ReadSettingHabit();
			habit.setHabit(getString(LOAD_NAMES[i]));
			// A stored count not in LOAD_COUNTS leaves no item selected.
			habit.setSelect(LOAD_COUNTS[i].equals(advanced));
			loadingList.add(habit);
		}
		loadingAdapter = new ReadSetingHabitAdapter(this, loadingList);
		loadingGv.setAdapter(loadingAdapter);

		// 音量键翻页，默认打开
		voiceCb.setChecked(appConfig.getBooleanPref("voiceflag", true));
		// Attached after setChecked so the initial state neither rewrites voiceflag nor marks the
		// settings changed.
		voiceCb.setOnCheckedChangeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// All three grids share this handler and are told apart by view id; each choice is saved
		// at once, not on exit.
		switch (parent.getId()) {
		case R.id.gr_setting_bg:
			for (int i = 0; i < bgList.size(); i++) {
				bgList.get(i).setSelect(i == position);
			}
			bgAdapter.notifyDataSetChanged();
			// The grid position itself is the stored background index.
			AppConfig.getAppConfig(this).setPref("readstyle", String.valueOf(position));
			break;
		case R.id.gr_setting_special:
			for (int i = 0; i < specialList.size(); i++) {
				specialList.get(i).setSelect(i == position);
			}
			specialAdapter.notifyDataSetChanged();
			AppConfig.getAppConfig(this).setPref("rdreadspecialeffects", String.valueOf(position));
			break;
		case R.id.gr_setting_loading:
			for (int i = 0; i < loadingList.size(); i++) {
				loadingList.get(i).setSelect(i == position);
			}
			loadingAdapter.notifyDataSetChanged();
			SharePreferenceUtils.putString(this, SharePreferenceUtils.USER_CONFING,
					SharePreferenceUtils.USER_CONFING_ADVANCE_READ, LOAD_COUNTS[position]);
			break;
		}
		// Set even when the already-selected item is tapped again, so any tap makes the reader
		// reapply its settings.
		changed = true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AppConfig.getAppConfig(this).setBooleanPref("voiceflag", isChecked);
		changed = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_read_setting_back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (changed) {
			setResult(RESULT_SETTING_CHANGED);
		}
		finish();
		// Called after finish() so it replaces the default exit animation.
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
}
