/*
 * Shows a count and a paged record list for either consumption or recharge, chosen by the "type"
 * argument. onCreateView starts two tasks: a count task whose what 1000/2000 reply text goes into
 * the count TextView, and a record task whose 1001/2001 lists are appended and shown. 1002/2002
 * replies set total. After the first page, scrolling to the end loads further pages while fewer
 * rows are held than total. The host activity's progress bar is shared and hidden after each
 * reply.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.ConsumerRecordsAdapter;
import com.evrotia.bookv4.adapter.ReChargeRecordsAdapter;
import com.evrotia.bookv4.been.ConsumerRecords;
import com.evrotia.bookv4.been.RechargeRecords;
import com.evrotia.bookv4.logic.ConsumerCountUitl;
import com.evrotia.bookv4.logic.ConsumerRecordsUtil;
import com.evrotia.bookv4.logic.RechargeCountUtil;
import com.evrotia.bookv4.logic.RechargeRecordUtil;
import com.evrotia.bookv4.ui.ConsumerRechargeActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentRechangeOrConsumer extends Fragment implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	private String type; // consumer 表示消费 ，recharge 表示充值
	private Activity activity;
	private View mainView;
	private LayoutInflater inflater;
	private ListView useGuliLv;
	private ConsumerRecordsAdapter consumerAdapter;
	private ReChargeRecordsAdapter reChargeRecordsAdapter;
	private View footView;
	private ConsumerCountUitl consumerCountUitl;
	private RechargeCountUtil rechargeCountUtil;
	private ConsumerRecordsUtil consumerRecordsUtil;
	private RechargeRecordUtil rechargeRecordUtil;
	private ProgressBar progressBar;
	private TextView useGuliCountTv;
	private List<ConsumerRecords> consumerList = new ArrayList<ConsumerRecords>();
	private List<RechargeRecords> rechargeRecords = new ArrayList<RechargeRecords>();
	private int pageNow = 1;
	private int pageSize = 10;
	/**
	 * Set when a scroll starts a page request and cleared when the list is refreshed, so one page
	 * is fetched at a time.
	 */
	private boolean loading;
	/**
	 * currentTotal is the number of rows held; total comes from 1002/2002 and stays 0 until one
	 * arrives.
	 */
	private int currentTotal = 0;
	private boolean stateChanged = false;
	public int total = 0;
	
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// 消费的记录
			case 1000:
				// A null or empty count only hides the progress bar; otherwise the text is shown
				// as it came.
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					progressBar.setVisibility(View.GONE);
				} else {
					refreshCount(msg.obj.toString());
				}
				break;
			case 1001:
				List<ConsumerRecords> consumerListNew = (List<ConsumerRecords>) msg.obj;
				// An empty or null page leaves the list and adapter untouched, but the bar is
				// hidden either way.
				if (consumerListNew != null && !consumerListNew.isEmpty()) {
					consumerList.addAll(consumerListNew);
					System.out.println("列表的长度-->" + consumerList.size());
					refreshList();
				} else {
					System.out.println("有没有消费记录列表");
				}
				progressBar.setVisibility(View.GONE);
				break;
			case 1002:
				// obj must be a decimal integer string, because parseInt throws otherwise.
				total = Integer.parseInt(msg.obj.toString());
				Log.i("consumer", "消费记录共-->" + total);
				break;
			// 充值的记录
			case 2000:
				if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
					progressBar.setVisibility(View.GONE);
				} else {
					refreshCount(msg.obj.toString());
				}
				break;
			case 2001:
				List<RechargeRecords> reChargeListNew = (List<RechargeRecords>) msg.obj;
				if (reChargeListNew != null && !reChargeListNew.isEmpty()) {
					rechargeRecords.addAll(reChargeListNew);
					System.out.println("列表的长度-->" + rechargeRecords.size());
					refreshReChargeList();
				} else {
					System.out.println("有没有充值记录列表");
				}
				progressBar.setVisibility(View.GONE);
				break;
			case 2002:
				total = Integer.parseInt(msg.obj.toString());
				Log.i("consumer", "充值记录共-->" + total);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		type = bundle.getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		mainView = inflater.inflate(R.layout.item_consumer_recharge, container, false);
		initUI();
		// type must not be null here; a value other than the two names requests nothing.
		if (type.equals("consumer")) {
			getThreeMonthGuli();
			getConsumerList(pageNow, pageSize);
		} else if (type.equals("recharge")) {
			getThreeMonthRechargeGuli();
			getReChargeList(pageNow, pageSize);
		}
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

	private void initUI() {
		TextView tips = (TextView) mainView.findViewById(R.id.textView2);
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("recharge")) {
				tips.setText(getResources().getString(R.string.recharge_tips));
			} else if (type.equals("consumer")) {
				tips.setText(getResources().getString(R.string.consumer_tips));
			}
		}
		useGuliCountTv = (TextView) mainView.findViewById(R.id.tv_consumer_count);
		useGuliLv = (ListView) mainView.findViewById(R.id.lv_consumer);
		// onAttach has already set activity, and the host must be a ConsumerRechargeActivity.
		progressBar = ((ConsumerRechargeActivity) activity).loadingPb;
		footView = inflater.inflate(R.layout.item_foot_consumer, null);
		// The footer is added before any adapter is set on the list.
		useGuliLv.addFooterView(footView);
	}

	private void getThreeMonthGuli() {
		consumerCountUitl = new ConsumerCountUitl(activity, handler);
		consumerCountUitl.execute();
	}

	private void getThreeMonthRechargeGuli() {
		rechargeCountUtil = new RechargeCountUtil(activity, handler);
		rechargeCountUtil.execute();
	}

	private void getConsumerList(int pageNow, int pageSize) {
		// Requests only while total is unknown (0) or rows are still missing. For example, total
		// 25 with 20 held asks for the next page, and 25 held asks for nothing.
		if (total == 0 || currentTotal < total) {
			consumerRecordsUtil = new ConsumerRecordsUtil(activity, handler, pageNow, pageSize);
			consumerRecordsUtil.execute();
		}
	}

	private void getReChargeList(int pageNow, int pageSize) {
		if (total == 0 || currentTotal < total) {
			rechargeRecordUtil = new RechargeRecordUtil(activity, handler, pageNow, pageSize);
			rechargeRecordUtil.execute();
		}
	}

	private void refreshCount(String count) {
		useGuliCountTv.setText(count);
	}

	private void refreshList() {
		loading = false;
		if (consumerList != null) {
			currentTotal = consumerList.size();
			System.out.println(currentTotal + "," + total + "");
			// Once every row is held, for example 25 of 25, the footer and its divider are hidden.
			if (total > 0 && total == currentTotal) {
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		// After onDetach activity is null, so no adapter is made; a later reply builds it if the
		// fragment is attached again.
		if (consumerAdapter == null && activity != null) {
			consumerAdapter = new ConsumerRecordsAdapter(activity, consumerList);
			useGuliLv.setAdapter(consumerAdapter);
			useGuliLv.setOnScrollListener(this);
		} else if (consumerAdapter != null) {
			consumerAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}

	private void refreshReChargeList() {
		loading = false;
		if (rechargeRecords != null) {
			currentTotal = rechargeRecords.size();
			System.out.println(currentTotal + "," + total);
			if (total > 0 && total == currentTotal) {
				footView.setVisibility(View.GONE);
				useGuliLv.setFooterDividersEnabled(false);
			}
		}
		if (reChargeRecordsAdapter == null) {
			reChargeRecordsAdapter = new ReChargeRecordsAdapter(activity, rechargeRecords);
			useGuliLv.setAdapter(reChargeRecordsAdapter);
			useGuliLv.setOnScrollListener(this);
		} else {
			reChargeRecordsAdapter.notifyDataSetChanged();
		}
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// currentTotal < total also holds scrolling back until a 1002/2002 total larger than the
		// rows held has arrived.
		if (firstVisibleItem + visibleItemCount == totalItemCount && !loading && stateChanged && currentTotal < total) {
			loading = true;
			// The tip TextView is found through the list because the footer was added to it.
			final TextView footTv = (TextView) view.findViewById(R.id.tv_foot_tips);
			footTv.setText(R.string.consumer_loading);
			progressBar.setVisibility(View.VISIBLE);
			if (type.equals("consumer")) {
				// Pre-increment makes pageNow the page being requested.
				getConsumerList(++pageNow, pageSize);
			} else if (type.equals("recharge")) {
				getReChargeList(++pageNow, pageSize);
			}
			stateChanged = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		stateChanged = true;
	}

}
