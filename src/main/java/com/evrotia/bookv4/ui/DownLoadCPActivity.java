/*
 * Shows a grid of cooperation apps to download. DownloadCPListUtil fetches the list and posts it
 * to handler with what 1001. Once a non-empty list has been shown, a receiver for
 * download-complete broadcasts is registered. That receiver takes the finished download id out of
 * AppService.downloadIdList and redraws the grid. onDestroy unregisters the receiver when the
 * adapter exists.
 */
package com.evrotia.bookv4.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.CooperationDownloadAdapter;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.logic.DownloadCPListUtil;
import com.evrotia.bookv4.service.AppService;

import java.util.List;

/**
 * 应用下载界面
 */
public class DownLoadCPActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIv;
    private GridView gridView;
    private List<DownLoadCooperation> cooperationList;
    private ProgressBar progressBar;
    private CooperationDownloadAdapter downloadAdapter;
    private DownloadCPListUtil downloadCPListUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_cooperation);
        initUI();
        // The request starts right after the views are found. The spinner stays up until handler
        // receives any message.
        requestData();
    }

    private void initUI() {
        backIv = (ImageView) findViewById(R.id.iv_back_download_cp);
        gridView = (GridView) findViewById(R.id.gv_download_cp);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_cp);
        backIv.setOnClickListener(this);
    }

    private void requestData() {
        progressBar.setVisibility(View.VISIBLE);
        downloadCPListUtil = new DownloadCPListUtil(this, handler);
        downloadCPListUtil.execute();
    }

    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // A null or empty list leaves the grid as it was, with no adapter and no
                    // receiver.
                    if (msg.obj != null && !((List<DownLoadCooperation>) msg.obj).isEmpty()) {
                        cooperationList = (List<DownLoadCooperation>) msg.obj;
                        refreshUI();
                    }
                    break;
            }
            // Runs for every message code, so the spinner also goes away when the load fails.
            progressBar.setVisibility(View.GONE);
            return false;
        }
    });

    private void refreshUI() {
        if (downloadAdapter == null) {
            downloadAdapter = new CooperationDownloadAdapter(this, cooperationList);
            gridView.setAdapter(downloadAdapter);
        } else {
            downloadAdapter.notifyDataSetChanged();
        }
        // Registered here rather than in onCreate, so the receiver runs only after downloadAdapter
        // exists, which onReceive relies on.
        this.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_download_cp:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // refreshUI registered the receiver once a list arrived, and set downloadAdapter then.
        if (downloadAdapter != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id defaults to -1 when the extra is missing. The id is removed from
            // AppService.downloadIdList only if it is there, but the grid is redrawn for every
            // completion broadcast, whatever its id.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (AppService.downloadIdList.containsKey(downId)) {
                AppService.downloadIdList.remove(downId);
            }
            downloadAdapter.notifyDataSetChanged();
        }
    };
}
