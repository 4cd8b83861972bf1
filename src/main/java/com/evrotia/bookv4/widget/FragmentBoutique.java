/*
 * Builds the boutique (featured books) page as a support Fragment with eight sections: a head
 * carousel, limited-time, hot/new, male, female, best-seller, new-rank and advice recommendations.
 * onCreateView inflates the layout, looks up each section view, creates its adapter and calls
 * requestData, which starts one thread per section util and passes each the shared handler. That
 * handler routes messages by their what code (1001 to 1007) into the matching adapter, and shows
 * an error panel when the offline code arrives with no network. A separate handler created in
 * getAdvice fills a ViewFlipper of text ads. Clicks on the "more" buttons and section titles open
 * RankActivity with a numeric rank type.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mobstat.StatService;
import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BoutiqueAdviceAdapter;
import com.evrotia.bookv4.adapter.BoutiqueFemaleAdapter;
import com.evrotia.bookv4.adapter.BoutiqueHeadAdapter;
import com.evrotia.bookv4.adapter.BoutiqueHotNewAdapter;
import com.evrotia.bookv4.adapter.BoutiqueLimitedAdapter;
import com.evrotia.bookv4.adapter.BoutiqueMaleAdapter;
import com.evrotia.bookv4.adapter.BoutiqueNewRankAdapter;
import com.evrotia.bookv4.adapter.BoutiqueSellwellAdapter;
import com.evrotia.bookv4.been.Advice;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.common.AppContext;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.logic.AdviceUtil;
import com.evrotia.bookv4.logic.BoutiqueAdRecomUtil;
import com.evrotia.bookv4.logic.BoutiqueFemaleUtil;
import com.evrotia.bookv4.logic.BoutiqueHeadUtil;
import com.evrotia.bookv4.logic.BoutiqueLimitedUtil;
import com.evrotia.bookv4.logic.BoutiqueMaleUtil;
import com.evrotia.bookv4.logic.BoutiqueNewRankUtil;
import com.evrotia.bookv4.logic.BoutiqueSellwellUtil;
import com.evrotia.bookv4.ui.DownLoadCPActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.RankActivity;
import com.evrotia.bookv4.ui.WebActivity;

import java.util.List;

public class FragmentBoutique extends Fragment implements View.OnClickListener {
	/**
	 * Message code the main handler treats as a network check: only when it arrives while offline
	 * does it switch the page to the error panel.
	 */
	public static final int BOUTIQUE_NETWORD = 10023;
	private static final String TAG = FragmentBoutique.class.getSimpleName();
	/** 错误容器 */
	private ErrMsgView errmsgView;
	/** 精品页根View */
	private View boutiqueV;
	/** 加载数据对话框 */
	private ReaderDialog readerDialog;
	/**
	 * True only between a refresh click and the next dismissDialog, and showDialog displays the
	 * dialog only while it is true, so the first automatic load shows no progress dialog.
	 */
	private boolean loading = false;

	/**
	 * Container of every content section; it is hidden on a network error and made visible again
	 * by any non-empty section result.
	 */
	private View boutiqueMainView;

	/**
	 * Host activity stored in onAttach and cleared in onDetach, so code that runs later must check
	 * it for null, as the advice handler does.
	 */
	private Activity activity;

	/** 布局书籍轮播 */
	private View headV;
	/** 布局限时免费 */
	private View limitedTimeV;
	/** 布局最热最新 */
	private View hotNewV;
	/** 布局男生最爱 */
	private View maleV;
	/** 布局女生最爱 */
	private View femaleV;
	/** 布局畅销 */
	private View sellWellV;
	/** 布局新书排行 */
	private View rankingV;
	/** 广告轮播 */
	private ViewFlipper adviseVF;
	/** 布局广告推荐 */
	private View adviceV;

	private RelativeLayout vf_user_layout;
	/** 男生最爱-更多 */
	private LinearLayout moreMaleBt;
	/** 女生最爱-更多 */
	private LinearLayout moreFemaleBt;
	/** 畅销-更多 */
	private LinearLayout moreSellBt;
	/** 新书排行-更多 */
	private LinearLayout moreRankBt;
	private TextView tv_index_boy1;
	private TextView tv_index_girl1;
	private TextView tv_index_sell1;
	private TextView tv_index_rank1;

	/**
	 * Latest non-empty section results; each is replaced only when a non-empty list arrives, so an
	 * empty reply keeps the previous data on screen.
	 */
	private List<BookInfo> headList;
	private List<BookInfo> limitedList;
	private List<BookInfo> maleList;
	private List<BookInfo> femaleList;
	private List<BookInfo> sellwellList;
	private List<BookInfo> newRankList;
	/**
	 * advices feeds the advice-recommendation section via main-handler code 1007, while adviceList
	 * feeds the flipper and is filled by getAdvice's own handler.
	 */
	private List<Advice> advices;
	private List<Advice> adviceList;

	private BoutiqueHeadAdapter headAdapter;
	private BoutiqueLimitedAdapter limitedAdapter;
	private BoutiqueHotNewAdapter hotNewAdapter;
	private BoutiqueMaleAdapter maleAdapter;
	private BoutiqueFemaleAdapter femaleAdapter;
	private BoutiqueSellwellAdapter sellwellAdapter;
	private BoutiqueNewRankAdapter newRankAdapter;
	private BoutiqueAdviceAdapter adviceAdapter;
	/**
	 * Stored from setUserVisibleHint and logged there.
	 */
	boolean isVisibleToUser;

	/**
	 * Bound to the looper of the thread that constructs the fragment; every section util gets this
	 * same instance, so all section updates run through handleMessage one at a time.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The offline branch needs both the offline code and a failed connectivity check on
			// the activity, so a 10023 message while connected falls to the switch default and
			// just closes the dialog.
			if (msg.what == BOUTIQUE_NETWORD && !AppContext.isNetworkConnected(getActivity())) {
				boutiqueMainView.setVisibility(View.GONE);
				// A second check through the AppContext singleton picks the text: still offline
				// gives error_04 without the phone option, otherwise error_03 with it.
				if (!AppContext.getInstance().isNetworkConnected()) {
					FragmentBoutique.this.showMsg(getString(R.string.error_04_str), false);
				} else {
					FragmentBoutique.this.showMsg(getString(R.string.error_03_str), true);
				}
				Log.i("boutique", "返回空");
				// Delayed dismissal keeps any refresh dialog up for 3000 ms over the error panel.
				dismissDialog(true);
			} else {
				switch (msg.what) {
					// Each case takes the section list only when it is non-null and non-empty,
					// hands it to the section adapter, hides the error panel and shows the
					// content, so any single success brings the page back.
					case 1001:
						if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
							headList = (List<BookInfo>) msg.obj;
							headAdapter.loadData(headList);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					case 1002:
						if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
							limitedList = (List<BookInfo>) msg.obj;
							// Code 1002 fills two sections: the same list drives both the
							// limited-time and the hot/new adapters.
							limitedAdapter.initData(limitedList);
							hotNewAdapter.initData(limitedList);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					case 1003:
						if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
							maleList = (List<BookInfo>) msg.obj;
							maleAdapter.initData(maleList);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					case 1004:
						if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
							femaleList = (List<BookInfo>) msg.obj;
							femaleAdapter.initData(femaleList);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					case 1005:
						if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
							sellwellList = (List<BookInfo>) msg.obj;
							sellwellAdapter.initData(sellwellList);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					case 1006:
						if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
							newRankList = (List<BookInfo>) msg.obj;
							// Unlike the other sections, the new-rank adapter is rebuilt with the
							// list on every message rather than loaded through an existing
							// adapter, so it stays null until the first 1006 arrives.
							newRankAdapter = new BoutiqueNewRankAdapter(getActivity(), rankingV, newRankList);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					case 1007:
						if (msg.obj != null && !((List<Advice>) msg.obj).isEmpty()) {
							advices = (List<Advice>) msg.obj;
							adviceAdapter.initData(advices);
							errmsgView.setVisibility(View.GONE);
							boutiqueMainView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
				// Runs after every handled code, including unknown ones, so the first section
				// message of any kind closes a refresh dialog straight away.
				dismissDialog(false);
			}

			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.debug(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Views are looked up first because the adapters created below are given their section
		// views and requestData may post results at any time after that.
		boutiqueV = inflater.inflate(R.layout.fragment_boutique, container, false);

		adviseVF = (ViewFlipper) boutiqueV.findViewById(R.id.vf_user_advice);
		vf_user_layout = (RelativeLayout) boutiqueV.findViewById(R.id.vf_user_layout);
		headV = boutiqueV.findViewById(R.id.lo_index_r_head);
		limitedTimeV = boutiqueV.findViewById(R.id.lo_index_r_limited);
		hotNewV = boutiqueV.findViewById(R.id.lo_index_r_hot_new);
		maleV = boutiqueV.findViewById(R.id.lo_index_male_rank);
		femaleV = boutiqueV.findViewById(R.id.lo_index_female);
		sellWellV = boutiqueV.findViewById(R.id.lo_index_sellwell);
		rankingV = boutiqueV.findViewById(R.id.lo_index_new_rank);

		adviceV = boutiqueV.findViewById(R.id.lo_index_r_adv_recomment);
		boutiqueMainView = boutiqueV.findViewById(R.id.lo_boutique_main);

		errmsgView = (ErrMsgView) boutiqueV.findViewById(R.id.errmsg);
		// The refresh and network-setting buttons of the error panel share this fragment's onClick
		// with the section buttons.
		errmsgView.setBackgroundColor(getResources().getColor(R.color._fffff2));
		errmsgView.refreshBt.setOnClickListener(this);
		errmsgView.netSetBt.setOnClickListener(this);

		moreMaleBt = (LinearLayout) maleV.findViewById(R.id.bt_index_male_more);
		moreFemaleBt = (LinearLayout) femaleV.findViewById(R.id.bt_index_female_more);
		moreSellBt = (LinearLayout) sellWellV.findViewById(R.id.bt_index_sellwell_more);
		moreRankBt = (LinearLayout) rankingV.findViewById(R.id.bt_new_rank_more);
		moreMaleBt.setOnClickListener(this);
		moreFemaleBt.setOnClickListener(this);
		moreSellBt.setOnClickListener(this);
		moreRankBt.setOnClickListener(this);

		tv_index_boy1 = (TextView) boutiqueV.findViewById(R.id.tv_index_boy1);
		tv_index_girl1 = (TextView) boutiqueV.findViewById(R.id.tv_index_girl1);
		tv_index_sell1 = (TextView) boutiqueV.findViewById(R.id.tv_index_sell1);
		tv_index_rank1 = (TextView) boutiqueV.findViewById(R.id.tv_index_rank1);
		tv_index_boy1.setOnClickListener(this);
		tv_index_girl1.setOnClickListener(this);
		tv_index_sell1.setOnClickListener(this);
		tv_index_rank1.setOnClickListener(this);

		// All adapters except new-rank must exist before requestData, because handleMessage calls
		// them directly when results come in.
		headAdapter = new BoutiqueHeadAdapter(getActivity(), headV);
		limitedAdapter = new BoutiqueLimitedAdapter(getActivity(), limitedTimeV);
		adviceAdapter = new BoutiqueAdviceAdapter(getActivity(), adviceV);
		hotNewAdapter = new BoutiqueHotNewAdapter(getActivity(), hotNewV);
		maleAdapter = new BoutiqueMaleAdapter(getActivity(), maleV);
		femaleAdapter = new BoutiqueFemaleAdapter(getActivity(), femaleV);
		sellwellAdapter = new BoutiqueSellwellAdapter(getActivity(), sellWellV);
		requestData();

		return boutiqueV;
	}

	/**
	 * Does nothing when the fragment has no activity. Otherwise it starts seven threads, one per
	 * section util, each built with the shared handler, whose what codes decide which section is
	 * updated. It then calls getAdvice on the calling thread.
	 */
	private void requestData() {
		if (getActivity() != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueHeadUtil headUtil = new BoutiqueHeadUtil(getActivity(), handler);
				}
			}).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueLimitedUtil limitedUtil = new BoutiqueLimitedUtil(getActivity(), handler);
				}
			}).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueMaleUtil maleUtil = new BoutiqueMaleUtil(getActivity(), handler);
				}
			}).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueFemaleUtil femaleUtil = new BoutiqueFemaleUtil(getActivity(), handler);
				}
			}).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueSellwellUtil sellwellUtil = new BoutiqueSellwellUtil(getActivity(), handler);
				}
			}).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueNewRankUtil newRankUtil = new BoutiqueNewRankUtil(getActivity(), handler);
				}
			}).start();
			new Thread(new Runnable() {

				@Override
				public void run() {
					BoutiqueAdRecomUtil adRecomUtil = new BoutiqueAdRecomUtil(getActivity(), handler);
				}
			}).start();
			getAdvice();
		}
	}

	/**
	 * 刷新广告列表
	 */
	private void refreshAdvise() {
		// For each advice one flipper item is inflated, showing its content or an empty string
		// when the content is null.
		if (!adviceList.isEmpty()) {
			for (int i = 0; i < adviceList.size(); i++) {
				final int position = i;
				final Advice advice = adviceList.get(position);
				View view = LayoutInflater.from(activity).inflate(R.layout.item_viewflipper_advice, null);
				final TextView adviceTv = (TextView) view.findViewById(R.id.tv_user_advise);
				adviceTv.setText(adviceList.get(position).content != null ? adviceList.get(position).content : "");
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only two ad types act on a click: "url" opens WebActivity with pageid 3
						// and the ad's url, and "down" opens DownLoadCPActivity; any other type
						// does nothing.
						if (advice.type.equals("url")) {
							Intent it = new Intent(activity, WebActivity.class);
							it.putExtra("pageid", 3);
							it.putExtra("url", advice.url);
							Log.i("activity", advice.url);
							activity.startActivity(it);
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

						} else if (advice.type.equals("down")) {

							activity.startActivity(new Intent(activity, DownLoadCPActivity.class));
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);

						}
					}
				});
				adviseVF.addView(view);
			}

			adviseVF.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_left_in));
			adviseVF.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_left_out));
			vf_user_layout.setVisibility(View.VISIBLE);
			// Flipping starts only with two or more children; a single ad stays still. For
			// example, a list of 3 advices adds 3 views, so the flipper cycles through them.
			if (adviseVF != null && adviseVF.getChildCount() > 1) {
				adviseVF.startFlipping();
			} else {
				adviseVF.stopFlipping();
			}

		} else {
			// An empty advice list hides the whole flipper container.
			vf_user_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取广告列表
	 */

	private void getAdvice() {
		// The advice request uses its own handler, so its code 1002 means the advice list here,
		// not the limited-time list handled by the main handler.
		try {
			AdviceUtil adviceUtil = new AdviceUtil(activity, new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {

						case 1002:
							// Updates only while attached and the list is non-empty; refreshAdvise
							// needs activity to inflate views and start activities.
							if (activity != null && msg.obj != null && !((List<Advice>) msg.obj).isEmpty()) {
								adviceList = (List<Advice>) msg.obj;
								refreshAdvise();
							}
							break;

						default:
							break;
					}
					return false;
				}
			}));
			// Any exception while building or running the advice request is printed and swallowed,
			// leaving the flipper as it was.
			adviceUtil.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		// Each "more" button and its matching title text give the same rank type: male 1, female
		// 2, best-seller 3, new-rank 0.
		switch (v.getId()) {
			case R.id.bt_index_male_more:
				clickIntent(1, activity.getString(R.string.tv_boy));
				break;
			case R.id.bt_index_female_more:
				clickIntent(2, activity.getString(R.string.tv_girl));
				break;
			case R.id.bt_index_sellwell_more:
				clickIntent(3, activity.getString(R.string.tv_sellwell));
				break;
			case R.id.bt_new_rank_more:
				clickIntent(0, activity.getString(R.string.tv_newrank));
				break;
			case R.id.read_errmsg_refresh:
				// Refresh hides the error panel first so that a later showMsg can make it visible
				// again, then marks loading so showDialog actually shows the dialog.
				if (errmsgView.getVisibility() == View.VISIBLE) {
					errmsgView.setVisibility(View.GONE);
				}
				loading = true;
				requestData();
				showDialog();
				break;
			case R.id.read_net_setting:
				Intent intent = new Intent();
				// Above SDK 10 the generic wireless-settings action is used; on older devices the
				// settings app's WirelessSettings screen is named directly with a VIEW action.
				if (Build.VERSION.SDK_INT > 10) {
					intent = new Intent("android.settings.WIRELESS_SETTINGS");
				} else {
					ComponentName comp = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
				break;
			case R.id.tv_index_boy1:
				clickIntent(1, activity.getString(R.string.tv_boy));
				break;
			case R.id.tv_index_girl1:
				clickIntent(2, activity.getString(R.string.tv_girl));
				break;
			case R.id.tv_index_sell1:
				clickIntent(3, activity.getString(R.string.tv_sellwell));
				break;
			case R.id.tv_index_rank1:
				clickIntent(0, activity.getString(R.string.tv_newrank));
				break;
			default:
				break;
		}
	}

	/**
	 * Records a "click_book_type" StatService event labelled with the section name, then opens
	 * RankActivity with the type in the "rank_type" extra and a slide-in transition.
	 */
	private void clickIntent(int type, String booktype) {
		Intent intent = new Intent();
		intent.putExtra("rank_type", type);
		StatService.onEvent(activity, "click_book_type", booktype);
		intent.setClass(activity, RankActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}

	/**
	 * Creates the dialog lazily on first use and reuses it, and never calls show twice on a dialog
	 * that is already showing.
	 */
	private void showDialog() {
		if (loading) {
			if (readerDialog == null) {
				String tips = getActivity().getString(R.string.boutique_refresh);
				readerDialog = new ReaderDialog(getActivity(), R.style.readerDialog, 1, tips);
			}
			if (!readerDialog.isShowing()) {
				readerDialog.show();
			}
		}
	}

	/**
	 * Always clears loading, even when no dialog exists. With delay set, the dismissal is posted
	 * for 3000 ms later on a Handler made on the current thread.
	 */
	private void dismissDialog(boolean delay) {
		loading = false;
		if (readerDialog != null && readerDialog.isShowing()) {
			if (delay) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						readerDialog.dismiss();
					}
				}, 3000);
			} else {
				readerDialog.dismiss();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this one request/result code pair reopens IndexActivity with index 0; any other
		// result is ignored.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intentIndex = new Intent();
			intentIndex.setClass(getActivity(), IndexActivity.class);
			intentIndex.putExtra("index", 0);
			startActivity(intentIndex);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		LogUtils.debug(TAG, "isVisibleToUser:" + isVisibleToUser);
	}

	/**
	 * 显示错误提示信息
	 */
	public void showMsg(String msg, boolean is_show_tel) {
		// Text is set only while the panel is hidden, so the first error shown stays until a
		// refresh hides the panel.
		if (errmsgView.getVisibility() == View.GONE) {
			errmsgView.SetMsgText(msg, is_show_tel);
			errmsgView.setVisibility(View.VISIBLE);
		}
	}
}
