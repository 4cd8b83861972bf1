/*
 * Shows one section of selectable labels per label group, for the label category given by the
 * "type" argument. onCreateView starts a worker thread that shows the host activity's progress bar
 * and asks UserLabelUtil (mode 3) for the groups. A what 1002 reply on the handler replaces the
 * container's sections with one per UserLabelBig. Tapping a label flips its selected flag at once
 * and sends that label to UserLabelUtil (mode 5) on another thread.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.LabelAdapter;
import com.evrotia.bookv4.been.UserLabel;
import com.evrotia.bookv4.been.UserLabelBig;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookv4.ui.LabelSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentLabelBoyOrGirl extends Fragment {
	private String type = "1";
	private Activity activity;
	private LinearLayout labelContent;
	public ProgressBar progressBar;
	private List<UserLabelBig> labelList = new ArrayList<UserLabelBig>();
	private UserLabelUtil userLabelUtil;

	/**
	 * Created without a Looper, so it belongs to the thread that constructs the fragment; its
	 * callback and posted runnables run there, which lets worker threads reach views through it.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Only 1002 is acted on. The progress bar is hidden even when obj is null, but
			// sections are rebuilt only when a list arrives.
			case 1002:
				progressBar.setVisibility(View.GONE);
				if (msg.obj != null) {
					// Clearing first means a repeated reply replaces the sections instead of
					// appending duplicates.
					labelContent.removeAllViews();
					labelList = (List<UserLabelBig>) msg.obj;
					if (labelList != null && labelList.size() > 0) {
						for (UserLabelBig label : labelList) {
							addView(label.FtypeName, label.Count, label.FtypeId, label.Stype);
						}
					}
				}
				break;

			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}

	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments bundle must exist; its "type" value replaces the default "1", even when
		// that value is null.
		type = bundle.getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_label, container, false);
		// onAttach has already stored the activity, and the host must be a LabelSettingActivity
		// for this cast to work.
		progressBar = ((LabelSettingActivity) activity).progressBar;
		labelContent = (LinearLayout) mainView.findViewById(R.id.label_content);
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestLabel();
			}
		}).start();
		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		this.activity = null;
		super.onDetach();
	}

	private void addView(String title, String count, final String FtypeId, final List<UserLabel> labels) {
		// activity is null after onDetach, so a reply that arrives later adds nothing.
		if (activity == null) {
			return;
		}
		View layoutView = LayoutInflater.from(activity).inflate(R.layout.item_lable_boyorgirl, null);
		TextView text = (TextView) layoutView.findViewById(R.id.label_type);
		text.setText(title);
		TextView textCount = (TextView) layoutView.findViewById(R.id.label_type_count);
		textCount.setText(String.format(activity.getResources().getString(R.string.label_count), count));
		final LabelAdapter labelAdapter = new LabelAdapter(activity, labels);
		DollGridView gridView = (DollGridView) layoutView.findViewById(R.id.label_gv);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				((LabelSettingActivity) activity).setRefresh(true);// 打标签
				// Flips between 1 and 0, with any other value becoming 1. This changes the shared
				// list in place, so the adapter shows the new state before the server call.
				labels.get(position).selected = labels.get(position).selected == 1 ? 0 : 1;
				labelAdapter.notifyDataSetChanged();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Each tap builds a new UserLabelUtil in mode 5 and overwrites the field
						// with it.
						userLabelUtil = new UserLabelUtil(activity, handler, 5, type);
						userLabelUtil.doInBackground(FtypeId, labels.get(position));
					}
				}).start();

			}
		});
		gridView.setAdapter(labelAdapter);
		labelContent.addView(layoutView);
	}

	private void requestLabel() {
		// requestLabel runs on the worker thread, so showing the bar is posted to the handler's
		// thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		userLabelUtil = new UserLabelUtil(activity, handler, 3, type);
		userLabelUtil.doInBackground(type);
	}

}
