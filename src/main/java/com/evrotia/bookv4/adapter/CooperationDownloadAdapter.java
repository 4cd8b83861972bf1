/*
 * Lists partner apps with an icon, a name and a button that starts or cancels their download.
 * Download state lives in AppService's static downloadIdList, which maps download queue IDs to
 * item ids. getView labels the button cancel when the item's id is among the map's values.
 * Starting hands the item to AppService through an Intent, or on older systems opens its URL in a
 * viewer; cancelling removes the queue entry from AppService's downloadManager and from the map.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.DownLoadCooperation;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.service.AppService;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CooperationDownloadAdapter extends BaseAdapter {
	private List<DownLoadCooperation> list;
	private Context context;
	private FinalBitmap finalBitmap;
	/**
	 * Shared by all rows and overwritten by each scan of downloadIdList, so it only holds the
	 * queue ID found most recently.
	 */
	private long dlQueueId;

	public CooperationDownloadAdapter(Context context, List<DownLoadCooperation> list) {
		this.context = context;
		this.list = list;
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.ic_launcher);
		finalBitmap.configLoadingImage(R.drawable.ic_launcher);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(R.layout.item_cooperation_download,
					null);
			viewHolder.downloadBt = (Button) conversView.findViewById(R.id.bt_cooperation_download);
			viewHolder.softIv = (ImageView) conversView.findViewById(R.id.iv_cooperation_download);
			viewHolder.nameTv = (TextView) conversView.findViewById(R.id.tv_download_name);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		viewHolder.nameTv.setText(list.get(position).name);
		finalBitmap.display(viewHolder.softIv, list.get(position).img);
		// Set to start first so a recycled button doesn't keep a cancel label when this item isn't
		// downloading.
		viewHolder.downloadBt.setText(R.string.download_start);
		for (Map.Entry<Long, String> entry : AppService.downloadIdList.entrySet()) {
			if (entry.getValue().equals(list.get(position).id)) {
				viewHolder.downloadBt.setText(R.string.download_cancel);
				// 拿到下载队列ID
				dlQueueId = entry.getKey();
				Log.i("download", "下载队列--->" + dlQueueId);
			}
		}
		viewHolder.downloadBt.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (AppService.downloadIdList.containsValue(list.get(position).id)) {// 现在正在下载
					// The map is scanned again on click rather than reading dlQueueId, since
					// binding other rows may have overwritten it.
					for (Map.Entry<Long, String> entry : AppService.downloadIdList.entrySet()) {
						if (entry.getValue().equals(list.get(position).id)) {
							// 拿到下载队列ID
							dlQueueId = entry.getKey();
							Log.i("download", "下载队列--->" + dlQueueId);
						}
					}
					AppService.downloadManager.remove(dlQueueId);
					AppService.downloadIdList.remove(Long.valueOf(dlQueueId));
					((Button) v).setText(R.string.download_start);
				} else {// 现在不是下载状态
					// Without external storage the tap does nothing.
					if (AppContext.isExistSD(context)) {
						// 说明当前系统是2.3以上，可以使用系统自带的下载器
						if (Integer.parseInt(Build.VERSION.SDK) > 10) {
							Intent intent = new Intent(context, AppService.class);
							intent.putExtra("type", 1001);
							// The cast requires DownLoadCooperation to be Serializable, or it
							// throws ClassCastException.
							intent.putExtra("soft", (Serializable) list.get(position));
							context.startService(intent);
							((Button) v).setText(R.string.download_cancel);
						} else {
							Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).url));
							context.startActivity(it);
						}
					}
				}
			}
		});
		Log.i("download", list.get(position).url);
		return conversView;
	}

	private class ViewHolder {
		Button downloadBt;
		ImageView softIv;
		TextView nameTv;
	}
}
