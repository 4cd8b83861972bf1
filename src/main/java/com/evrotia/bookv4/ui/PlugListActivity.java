/*
 * Shows the plugin list. On creation it shows a spinner and starts a PluginListUtil task with a
 * Handler bound to this activity. A message with what 32 carries plugin info, which is filtered to
 * visible entries, given a trailing "more plugins" entry and handed to the adapter. Installed
 * plugins are found by scanning packages for a shared user id, and are rescanned on each resume
 * once the adapter exists. On back, a result is set only when a backPackageName extra was given.
 */
package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.PlugAdapter;
import com.evrotia.bookv4.been.PluginBean;
import com.evrotia.bookv4.been.PluginInfo;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.PluginListUtil;

import java.util.ArrayList;
import java.util.List;

public class PlugListActivity extends BaseActivity implements View.OnClickListener,
	Handler.Callback {
    private String backPackageName = "";
    /**
     * Result code set on back when the requested plugin is still not installed.
     */
    public static final int INSTALL_FAILD = -2;

    private ListView plug_list;
    private ProgressBar pb_plug;
    private Handler handler;
    private ArrayList<PluginInfo> pluginInfos;
    private PlugAdapter plugAdapter;

    private PluginListUtil pluginListUtil;

    private static final String TAG = PlugListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_plug);

	initUI();
	LogUtils.debug(TAG, "savedInstanceState:" + savedInstanceState);
	getPluginList();
    }

    private void initUI() {
	// Built with this activity as callback, so handleMessage runs on the thread that created the
	// handler, here the UI thread.
	handler = new Handler(this);
	pluginInfos = new ArrayList<PluginInfo>();

	plug_list = (ListView) this.findViewById(R.id.plug_list);
	ImageView backpage = (ImageView) this.findViewById(R.id.backpage);
	pb_plug = (ProgressBar) this.findViewById(R.id.pb_plug);
	backpage.setOnClickListener(this);

	// 给listview添加一个空的footer
	View view = new View(this);
	plug_list.addFooterView(view);

	// Null when the extra is absent, and onBackPressed then sets no result.
	backPackageName = getIntent().getStringExtra("backPackageName");
    }

    private void getPluginList() {
	pb_plug.setVisibility(View.VISIBLE);
	pluginListUtil = new PluginListUtil(handler);
	pluginListUtil.execute();
    }

    @Override
    protected void onResume() {
	super.onResume();
	// The adapter is null until the first list arrives, so early resumes skip the rescan, and
	// updateListView supplies the installed list then.
	if (plugAdapter != null) {
	    plugAdapter.setDatas(getPluginBeans());
	}
    }

    /** 查找手机上已经装了的插件 */
    private List<PluginBean> getPluginBeans() {
	List<PackageInfo> packageInfos = getPackageManager()
		.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

	List<PluginBean> pluginBeans = new ArrayList<PluginBean>();

	for (PackageInfo packageInfo : packageInfos) {
	    final String packageName = packageInfo.packageName;
	    final String sharedUserId = packageInfo.sharedUserId;
	    // A package counts as an installed plugin only if it shares the "com.evrotia" user id and
	    // is not the host package itself.
	    if ("com.evrotia".equals(sharedUserId)
		    && !"com.evrotia.bookv4".equals(packageName)) {
		PluginBean pluginBean = new PluginBean();
		pluginBean.setPakageName(packageName);
		pluginBeans.add(pluginBean);
	    }
	}

	return pluginBeans;
    }

    private void updateListView() {
	// The adapter is created once, and later calls only notify it that pluginInfos changed.
	if (plugAdapter == null) {
	    plugAdapter = new PlugAdapter(this, pluginInfos, getPluginBeans());
	    plug_list.setAdapter(plugAdapter);
	} else {
	    plugAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void onBackPressed() {
	if (!StringUtils.isEmpty(backPackageName)) {
	    if (ReaderApplication.getInstance().isInstallPlugin(backPackageName)) {
		setResult(Activity.RESULT_OK);
	    } else {
		setResult(INSTALL_FAILD);
	    }
	}

	finish();
	overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.backpage:
	    onBackPressed();
	    break;
	}
    }

    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.what) {
	case 32:
	    if (msg.obj != null) {
		@SuppressWarnings("unchecked")
		ArrayList<PluginInfo> temp = (ArrayList<PluginInfo>) msg.obj;

		for (PluginInfo pluginInfo : temp) {
		    // Only entries whose isHide is "0" are kept; for isHide values 0, 1, 0, two are added,
		    // plus the trailing entry, giving three rows.
		    if (pluginInfo.isHide.equals("0")) {
			pluginInfos.add(pluginInfo);
		    }
		}
		// The appended entry has only a Title, and is added after each batch.
		PluginInfo pluginInfo = new PluginInfo();
		pluginInfo.Title = getString(R.string.more_plugin);
		pluginInfos.add(pluginInfo);

		updateListView();
	    }

	    // The spinner is hidden even when obj is null.
	    pb_plug.setVisibility(View.GONE);
	    break;

	default:
	    break;
	}
	// Returning false lets the Handler's own handleMessage run as well.
	return false;
    }
}
