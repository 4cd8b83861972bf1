/*
 * Tracks which plugins are installed, offers a download dialog for missing ones, and opens the
 * package installer when a download finishes. The constructor and setDatas run checkPlugin, which
 * turns the installed-plugin list into five flags and mirrors them into the "bookrack"
 * preferences. getView reads those flags to choose each row's button. A click opens a ReaderDialog
 * whose callback, onDialogClick, starts a DownLoadApkUtil with this adapter's Handler, and
 * handleMessage reacts to what the download posts back.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.PluginBean;
import com.evrotia.bookv4.been.PluginInfo;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.DownLoadApkUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlugAdapter extends BaseAdapter implements ReaderDialog.OnDialogClickListenerTwo, Handler.Callback {

	/**
	 * Rows shown by the list; setDatas never replaces it, so a refresh only changes the installed
	 * flags.
	 */
	private ArrayList<PluginInfo> datas;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Row icons in a fixed order that getView indexes by plugin Id minus one, with index 2 kept
	 * for the last row.
	 */
	private List<Drawable> drawables;
	/**
	 * The dialog currently shown; showDilog cancels it before opening another, so at most one
	 * stays open.
	 */
	private ReaderDialog readerDialog;
	/**
	 * Created with this adapter as callback, so download results arrive in handleMessage on the
	 * constructing thread's looper.
	 */
	private Handler handler;
	/**
	 * Installed state per plugin kind, recomputed on every checkPlugin call.
	 */
	private boolean hasTxt,hasFont,hasTheme,hasVoiceBook,hasTransCoding;
	
	public PlugAdapter(Context context, ArrayList<PluginInfo> datas,List<PluginBean> pluginBeans) {
		this.datas = datas;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must exist before any download starts, since onDialogClick hands it to DownLoadApkUtil.
		handler = new Handler(this);
		checkPlugin(pluginBeans);
		initIcon();
	}
	
	/**
	 * Resets all flags, then sets the one whose package name matches; a duplicate entry just sets
	 * the same flag again. Preferences are written only for a non-empty list, so null or empty
	 * clears the flags but leaves the stored values unchanged.
	 */
	private void checkPlugin(List<PluginBean> pluginBeans){
		hasTxt = hasFont = hasTheme = hasVoiceBook = hasTransCoding = false;
		if (pluginBeans != null && pluginBeans.size() > 0) {
			for (PluginBean pluginBean : pluginBeans) {
				if ("com.evrotia.nativereaderplugin".equals(pluginBean.getPakageName())) {
					hasTxt = true;
				}else if ("com.evrotia.fontplugin".equals(pluginBean.getPakageName())) {
					hasFont = true;
				}else if ("com.evrotia.themeplugin".equals(pluginBean.getPakageName())) {
					hasTheme = true;
				}else if ("com.evrotia.voicebookplugin".equals(pluginBean.getPakageName())) {
					hasVoiceBook = true;
				}else if ("com.evrotia.transcodingplugin".equals(pluginBean.getPakageName())) {
					hasTransCoding = true;
				}
			}
			// Each key is written as both true and false, so a plugin that disappeared from the
			// list is stored as absent.
			if (hasTxt) {
				SharePreferenceUtils.putBoolean(context, "bookrack", "native_plug", true);
			}else {
				SharePreferenceUtils.putBoolean(context, "bookrack", "native_plug", false);
			}
			
			if (hasFont) {
				SharePreferenceUtils.putBoolean(context, "bookrack", "font_plug", true);
			}else {
				SharePreferenceUtils.putBoolean(context, "bookrack", "font_plug", false);
			}
			
			if (hasTheme) {
				SharePreferenceUtils.putBoolean(context, "bookrack", "theme_plug", true);
			}else {
				SharePreferenceUtils.putBoolean(context, "bookrack", "theme_plug", false);
			}
			
			if (hasVoiceBook) {
				SharePreferenceUtils.putBoolean(context, "bookrack", "voicebook_plug", true);
			}else {
				SharePreferenceUtils.putBoolean(context, "bookrack", "voicebook_plug", false);
			}
			
			if (hasTransCoding) {
				SharePreferenceUtils.putBoolean(context, "bookrack", "transcoding_plug", true);
			}else {
				SharePreferenceUtils.putBoolean(context, "bookrack", "transcoding_plug", false);
			}
		}
	}

	/**
	 * The rows stay the same; only the installed state is recomputed before the list redraws.
	 */
	public void setDatas(List<PluginBean> pluginBeans) {
		checkPlugin(pluginBeans);
		notifyDataSetChanged();
	}

	/**
	 * Bounds come from each drawable's minimum size because setCompoundDrawables, unlike its
	 * WithIntrinsicBounds variant, draws nothing without bounds.
	 */
	private void initIcon() {
		drawables = new ArrayList<Drawable>();
		Drawable readDrawable = context.getResources().getDrawable(
				R.drawable.read_plug);
		readDrawable.setBounds(0, 0, readDrawable.getMinimumWidth(),
				readDrawable.getMinimumHeight());
		// Add order fixes the indexes: read 0, transcoding 1, else 2, theme 3, font 4, listen 5.
		drawables.add(readDrawable);

		Drawable transcodingDrawable = context.getResources().getDrawable(
				R.drawable.transcoding_plug);
		transcodingDrawable.setBounds(0, 0,
				transcodingDrawable.getMinimumWidth(),
				transcodingDrawable.getMinimumHeight());
		drawables.add(transcodingDrawable);

		Drawable elseDrawable = context.getResources().getDrawable(
				R.drawable.else_plug);
		elseDrawable.setBounds(0, 0, elseDrawable.getMinimumWidth(),
				elseDrawable.getMinimumHeight());
		drawables.add(elseDrawable);

		Drawable themeDrawable = context.getResources().getDrawable(
				R.drawable.theme_plug);
		themeDrawable.setBounds(0, 0, themeDrawable.getMinimumWidth(),
				themeDrawable.getMinimumHeight());
		drawables.add(themeDrawable);

		Drawable fontDrawable = context.getResources().getDrawable(
				R.drawable.font_plug);
		fontDrawable.setBounds(0, 0, fontDrawable.getMinimumWidth(),
				fontDrawable.getMinimumHeight());
		drawables.add(fontDrawable);
		
		Drawable listenDrawable = context.getResources().getDrawable(
				R.drawable.listen_plug);
		listenDrawable.setBounds(0, 0, listenDrawable.getMinimumWidth(),
				listenDrawable.getMinimumHeight());
		drawables.add(listenDrawable);
		
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and kept in its tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.plug_item, null);
			viewHolder.action_tv = (TextView) convertView
					.findViewById(R.id.plug_action);
			viewHolder.plug_name = (TextView) convertView
					.findViewById(R.id.plug_name);
			viewHolder.download_progress = (ProgressBar) convertView.findViewById(R.id.download_progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners below can pass this row's progress bar to the dialog.
		final ProgressBar download_pb = viewHolder.download_progress;
		final PluginInfo pluginInfo = datas.get(position);
		viewHolder.plug_name.setText(pluginInfo.Title);

		int id = 0;
		// The last row always gets the icon at index 2 and keeps id 0, so it takes the default
		// branch whatever its Id. Other rows parse Id: "2" gives icon index 1 and case 2 below.
		if (position == datas.size() - 1) {
			viewHolder.plug_name.setCompoundDrawables(drawables.get(2), null,
					null, null);
		} else {
			// Id must be numeric and between 1 and 6, or parsing or the icon lookup throws.
			id = Integer.valueOf(pluginInfo.Id);
			viewHolder.plug_name.setCompoundDrawables(drawables.get(id - 1),
					null, null, null);
		}

		// Only ids 1 and 2 can be installed from here; every other id shows the "expect" text on
		// grey with no click handler.
		switch (id) {
		case 1:
			// Reset first because a recycled row may still carry a grey colour from an installed
			// or default row.
			viewHolder.action_tv.setBackgroundResource(R.drawable.plugin_item_tv_bg);
			if (hasTxt) {
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_installed));
				viewHolder.action_tv.setClickable(false);
				viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color._fffff2));
				viewHolder.action_tv.setBackgroundResource(R.color._bfbfbf);
			}else {
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
				viewHolder.action_tv.setClickable(true);
				viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color._ff8126));
				viewHolder.action_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDilog(1,download_pb);
					}
				});
			}
			break;
		case 2:
			viewHolder.action_tv.setBackgroundResource(R.drawable.plugin_item_tv_bg);
			// Same handling as case 1, keyed on the transcoding flag and plugin kind 2.
			if (hasTransCoding) {
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_installed));
				viewHolder.action_tv.setClickable(false);
				viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color._fffff2));
				viewHolder.action_tv.setBackgroundResource(R.color._bfbfbf);
			}else {
				viewHolder.action_tv.setText(context.getResources().getString(R.string.plug_install));
				viewHolder.action_tv.setClickable(true);
				viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color._ff8126));
				viewHolder.action_tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDilog(2,download_pb);
					}
				});
			}
			
			break;
		default:
			viewHolder.action_tv.setText(context.getResources().getString(R.string.expect));
			// Clickability is switched off after the listener is cleared, because
			// setOnClickListener makes the view clickable again.
			viewHolder.action_tv.setOnClickListener(null);
			viewHolder.action_tv.setClickable(false);
			viewHolder.action_tv.setTextColor(context.getResources().getColor(R.color._fffff2));
			viewHolder.action_tv.setBackgroundResource(R.color._808080);
			break;
		}
		return convertView;
	}

	/**
	 * Title and text depend on pluginStyle; any kind other than 1 or 2 gets empty strings. The
	 * dialog receives this adapter, the kind and the progress bar, and hands them back through
	 * onDialogClick.
	 */
	private void showDilog(int pluginStyle,ProgressBar download_pb) {
		if (readerDialog != null) {
			readerDialog.cancel();
		}
		String plugin_content = "";
		String plugin_title = "";
		switch (pluginStyle) {
		case 1:
			plugin_content = context.getResources().getString(R.string.native_read_content);
			plugin_title = context.getResources().getString(R.string.native_read);
			break;
		case 2:
			plugin_content = context.getResources().getString(R.string.transform_content);
			plugin_title = context.getResources().getString(R.string.transform_read);
			break;
		default:
			break;
		}
		readerDialog = new ReaderDialog(context, R.style.readerDialog, 10,
				R.drawable.read_plug_title, plugin_title, plugin_content,
				context.getResources().getString(R.string.down_install), this,pluginStyle,download_pb);
		readerDialog.show();
	}

	class ViewHolder {
		TextView action_tv;
		TextView plug_name;
		ProgressBar download_progress;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDialogClick(int state, int which,ProgressBar download_pb) {
		// Only state 10001 starts a download; every other state is ignored.
		if (state == 10001) {
			String url = "";
			String downLoadPath = "";
			String fileLength = "-1";
			// Finds the row whose Id string equals which, e.g. which 2 matches "2". With no match,
			// the url and path stay empty and the length stays "-1".
			for (PluginInfo pluginInfo : datas) {
				if (pluginInfo.Id.equals(which+"")) {
					url = pluginInfo.DownUrl;
					if (!StringUtils.isEmpty(url)) {
						// The temporary name is the part between the last slash and ".apk", plus
						// ".t": ".../reader.apk" gives "reader.t". The url needs ".apk" after its
						// last slash, or substring throws.
						downLoadPath = url.substring(
								url.lastIndexOf("/") + 1, url.indexOf(".apk"));
						downLoadPath = downLoadPath + ".t";
					}
					fileLength = pluginInfo.Size;
					break;
				}
			}
			// Shown before the task starts so the download can report progress on it.
			download_pb.setVisibility(View.VISIBLE);
			DownLoadApkUtil downLoadApkUtil = new DownLoadApkUtil(handler,which,download_pb);
			// Arguments are passed in this order: url, temporary file name, expected size.
			downLoadApkUtil.execute(new String[] { url, downLoadPath,
					fileLength });

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 22 and 24 come from the download task; other codes fall through with no action.
		switch (msg.what) {
		case 22:
			Toast.makeText(context, R.string.apk_download_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 24:
			if (msg.obj != null) {
				// For 24, obj is read as an array holding the plugin id and the temporary file
				// name.
				Object[] objects = (Object[]) (Object[]) msg.obj;
				if (objects.length > 1) {
					Integer id = (Integer) objects[0];
					String downloadPath = (String) objects[1];
					String filePath = AppConfig.SDPATH + "download"
							+ File.separator + downloadPath;
					// Cuts at the first ".t" and appends ".apk", so "reader.t" becomes
					// "reader.apk", both under the download folder of AppConfig.SDPATH.
					String newFilePath = downloadPath.substring(0,
							downloadPath.indexOf(".t"));
					newFilePath = AppConfig.SDPATH + "download" + File.separator
							+ newFilePath + ".apk";
					File newFile = new File(newFilePath);
					File apkfile = new File(filePath);
					// Renaming and the install prompt happen only when the temporary file exists.
					if (apkfile.exists()) {
						apkfile.renameTo(newFile);
						Intent i = new Intent(Intent.ACTION_VIEW);
						// Needed because the context may not be an activity, and starting an
						// activity from one requires a new task.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setDataAndType(Uri.parse("file://" + newFile.toString()),
								"application/vnd.android.package-archive");
						context.startActivity(i);
					}
				}
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
