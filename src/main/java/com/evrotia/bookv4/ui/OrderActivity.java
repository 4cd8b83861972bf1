/*
 * Shows a pop-up for buying chapters of one book: the user picks a quantity (1, 10, 50 or all),
 * sees the tip text for that choice, and either orders or goes to the top-up page. On start it
 * reads the book and chapter ids from the intent and sends a "vipinfo" request, or opens the login
 * screen when no ggid is cached. Both requests run as BooVipOrderUtil tasks that report back
 * through handler. Message 1003 fills model, which caculateOrder and setEnable then read, and 1004
 * carries the order result, which drives showDialog and dismissDialog. The auto-buy checkbox is
 * stored per book in shared preferences.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.CommonAsyncTask;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.List;

public class OrderActivity extends BaseActivity {
	/**
	 * booVipOrderUtilInfo runs the vipinfo query and booVipOrderUtil the order; both are kept in
	 * fields so onDestroy can cancel whichever is still running.
	 */
	private BooVipOrderUtil booVipOrderUtil,booVipOrderUtilInfo;
	/**
	 * Stays null until message 1003 delivers the list, so setEnable must not run before then.
	 */
	private List<BooOrderInfo> model;// 如果model不为空，它会根据传过来的type来选择"订阅"的提示语
	private String ggid = "";
	/**
	 * Set true by Order; showDialog shows nothing unless it is true, and dismissDialog clears it.
	 */
	private boolean loading = false;
	private RadioButton rb_load1, rb_load2, rb_load3, rb_load4;
	private CheckBox cb_order_tip;
	private Button btn_order;
	/**
	 * Preference key for the auto-buy choice, built per book in initData; for example, book_id 42
	 * gives "IS_AUTO_BUY42", and a missing bundle gives "IS_AUTO_BUY0".
	 */
	private String shareKey_buy = "";
	private TextView order_tip;// "订购"按钮上方的提示textview
	private ProgressBar pb_order;// 当前加载数据的圆圈
	private View order_above;//顶部视图，点击它，关闭窗口

	private ReaderDialog readerDialog;

	private int book_id;
	private int menu_id;
	private String orderCount = "1";// 订购数量：1、10、50 或 all，默认为1
	/**
	 * Taken from the selected option's no_money field; "1" turns the order button into a top-up
	 * button. Only a non-empty value replaces it, so it keeps its last non-empty value across
	 * quantity changes.
	 */
	private String nomoney = "";
	private BookInfo bookInfo;//该书的所有信息
	public String readStyle;
	private String isAutoOrderFrom;//是否从自动购买跳转过来的

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order);
		// Stretches the dialog-styled window to full width while its height follows the content.
		this.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		readStyle = AppConfig.getAppConfig(OrderActivity.this).getPref("rdreadspecialeffects", "0");
		rb_load1 = (RadioButton) findViewById(R.id.rb_load1);
		rb_load2 = (RadioButton) findViewById(R.id.rb_load2);
		rb_load3 = (RadioButton) findViewById(R.id.rb_load3);
		rb_load4 = (RadioButton) findViewById(R.id.rb_load4);
		// Marks the single-chapter option, matching the default orderCount of "1".
		changeCheck(1);
		cb_order_tip = (CheckBox) findViewById(R.id.cb_order_tip);		
		btn_order = (Button) findViewById(R.id.btn_order);
		order_tip=(TextView) findViewById(R.id.order_tip);
		pb_order=(ProgressBar) findViewById(R.id.pb_order);
		order_above=findViewById(R.id.order_above);
		// initData needs cb_order_tip already bound because it may uncheck it; the spinner shown
		// next stays visible until handler receives message 1003.
		initData();
		initListener();
		pb_order.setVisibility(View.VISIBLE);		
	};

	private void initData() {
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			book_id=bundle.getInt("bookid", 0);
			menu_id=bundle.getInt("menuid", 0);
			isAutoOrderFrom=bundle.getString("auto_order");
		}
		bookInfo=(BookInfo) getIntent().getSerializableExtra("bookInfo");
		// 是否勾选"自动订购"
		shareKey_buy = "IS_AUTO_BUY" + book_id;
		String is_auto_buy = SharePreferenceUtils.getString(OrderActivity.this,
				"USER_CONFIG", shareKey_buy);
		// A stored "2" means auto-buy was unchecked; "1" or no stored value leaves the layout's
		// default state.
		if (!StringUtils.isEmpty(is_auto_buy)) {
			if (is_auto_buy.equals("2")) {
				cb_order_tip.setChecked(false);
			}
		}
		ggid = CacheUtils.getInstance().getDiskCache("ggid");
		// No cached ggid means the user is not logged in. The login screen gets the same book and
		// chapter extras and request code 12201, and no vipinfo query is sent.
		if (StringUtils.isEmpty(ggid)) {
			Intent it = new Intent(OrderActivity.this, UserLoginActivity.class);
			it.putExtra("bookInfo", bookInfo);
			it.putExtra("frompage", "order");
			it.putExtra("bookid", book_id);
			it.putExtra("menuid", menu_id);
			startActivityForResult(it, 12201);
			overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
		} else {
			// The trailing "0" fills the same slot that Order uses for the count.
			String param[] = { "vipinfo", ggid, String.valueOf(book_id),
					String.valueOf(menu_id), "0" };
			booVipOrderUtilInfo = new BooVipOrderUtil(this,handler,bookInfo);
			booVipOrderUtilInfo.execute(param);
		}
	}

	private void initListener() {
		rb_load1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCount = "1";
				//这里要重新设置check的样式
				changeCheck(1);
				// Until 1003 arrives, model is null and caculateOrder does nothing.
				caculateOrder(orderCount);
			}
		});
		rb_load2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCount = "10";
				changeCheck(2);
				caculateOrder(orderCount);
			}
		});
		rb_load3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCount = "50";
				changeCheck(3);
				caculateOrder(orderCount);
			}
		});
		rb_load4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderCount = "all";
				changeCheck(4);
				caculateOrder(orderCount);
			}
		});
		cb_order_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTipAutoBuy();
			}
		});
		
		btn_order.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nomoney.equals("1")){//表示金额不足，跳到充值页面
					payMoney();
				}else{//表示余额充足，而调用订购接口
					// Disabled to block a double submit. The handler re-enables it when an
					// order returns no result or fails.
					btn_order.setEnabled(false);
					Order(orderCount);
				}
				
			}
		});
		order_above.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		order_tip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nomoney.equals("1"))
					payMoney();
			}
		});
		
	}
	/**
	 * Disables the 10- and 50-chapter options whose entry data is "no_data" and gives them the
	 * opt_enable icon. changeCheck skips disabled radios, so that icon stays; types "1" and "all"
	 * are never disabled here.
	 */
	private void setEnable(){
		for(BooOrderInfo modelInfo:model){
			if(modelInfo.data.equals("no_data")){
				
				if(modelInfo.type.equals("10")){
					rb_load2.setEnabled(false);
					rb_load2.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.opt_enable), null);
				}else if(modelInfo.type.equals("50")){
					rb_load3.setEnabled(false);
					rb_load3.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.opt_enable), null);
				}
			}
		}
	}
	/**
	 * Uses the first model entry whose type equals the chosen count: its data becomes the tip and
	 * its no_money updates nomoney. If no entry matches, the tip is cleared. For example, choosing
	 * "10" with an entry of type "10" and no_money "1" switches the button to the top-up label.
	 */
	private void caculateOrder(String index) {
		if (model == null) {
			return;
		}
		String tip = "";
		for (BooOrderInfo modelInfo : model) {
			if(!modelInfo.type.equals(index))
				continue;
			tip = modelInfo.data;
			if (!StringUtils.isEmpty(modelInfo.no_money)) {
				nomoney = modelInfo.no_money;
			}
			break;
		}
		order_tip.setText(tip);
		
		if(nomoney.equals("1")){
			btn_order.setText(getResources().getString(R.string.offline_pay_tip));
		}else{
			btn_order.setText(getResources().getString(R.string.order_btn));
		}
	}

	// 调用订购接口，结果由handler处理
	private void Order(String count) {
		// Sends the order with the current ggid, book, chapter and count; useDoudou is always "1"
		// here.
		String useDoudou = "1";// 是否用豆豆
		String param[] = { "order", ggid, String.valueOf(book_id),
				String.valueOf(menu_id), count, useDoudou };
		booVipOrderUtil = new BooVipOrderUtil(this, handler, bookInfo);
		booVipOrderUtil.execute(param);
		// loading lets showDialog act when message 1004 arrives; the auto-buy choice is saved when
		// an order is placed as well as when the checkbox is clicked.
		loading = true;
		saveTipAutoBuy();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only tasks that have not reached FINISHED are cancelled; a task that was never created
		// stays null and is skipped.
		if (booVipOrderUtil != null
				&& booVipOrderUtil.getStatus() != CommonAsyncTask.Status.FINISHED) {
			booVipOrderUtil.cancel(true);
		}
		if (booVipOrderUtilInfo != null
				&& booVipOrderUtilInfo.getStatus() != CommonAsyncTask.Status.FINISHED) {
			booVipOrderUtilInfo.cancel(true);
		}
	}

	/**
	 * The dialog is built on first use with that call's tips and reused afterward; it is shown
	 * only if not already showing.
	 */
	private void showDialog(String tips) {
		if (loading) {
			if (readerDialog == null) {
				readerDialog = new ReaderDialog(OrderActivity.this,
						R.style.readerDialog, 1,
						tips);
			}
			if (!readerDialog.isShowing()) {
				readerDialog.show();
			}
		}
	}

	public static final int FINISH_BOOKREAD = 10102;// 订购成功后，需要销毁掉bookreadactivity
	public static final int FINISH_CANCLE = 10103;// 取消订购操作

	/**
	 * Clears loading and does nothing more if the dialog is not showing. With show false it closes
	 * at once. With show true it closes after 1500 ms and then acts on pageId: 1 opens the top-up
	 * page, 2 handles a successful order, and any other value only closes it.
	 */
	private void dismissDialog(boolean show, final int pageId) {
		loading = false;
		if (readerDialog != null && readerDialog.isShowing()) {
			if (show) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						readerDialog.dismiss();
						if (pageId == 1) {// 余额不足，跳转到充值页面
							payMoney();
						} else if (pageId == 2) {// 订购成功
							// On the auto-order path, only "no_auto_order" finishes the screen,
							// returning menuid with FINISH_BOOKREAD; any other non-empty value
							// leaves the activity open. Without that extra, FINISH_BOOKREAD is
							// returned with no data.
							if (isAutoOrderFrom != null
									&& !isAutoOrderFrom.equals("")) {
								if(isAutoOrderFrom.equals("no_auto_order")){
									Intent it=new Intent();
									Bundle bundle=new Bundle();
									bundle.putInt("menuid", menu_id);
									it.putExtras(bundle);
									setResult(OrderActivity.FINISH_BOOKREAD, it);
									finish();
								}
							} else {
								setResult(FINISH_BOOKREAD);
								finish();
								overridePendingTransition(R.anim.alpha_out,R.anim.alpha_out);
							}

						}
					}
				}, 1500);
			} else {
				readerDialog.dismiss();
			}
		}
	}

	private void payMoney() {
		String platformid = getResources().getString(R.string.platformid);
		// Platform ids "100" and "116" top up through QifuWebActivity with only pageid 4. The rest
		// use WebActivity, which also gets the book and chapter ids. This screen closes in both
		// cases.
		if(platformid.equals("100") || platformid.equals("116")){
			Intent it = new Intent(OrderActivity.this, QifuWebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 4);
			it.putExtras(bundle);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
			finish();
		}else{
			Intent it = new Intent(OrderActivity.this, WebActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", 4);
			bundle.putInt("bookid", book_id);
			bundle.putInt("menuid", menu_id);
			it.putExtras(bundle);
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in,R.anim.alpha_out);
			finish();
		}
	}

	/**
	 * Selects option result (1 to 4): that radio is checked and gets option_select, and the others
	 * get opt_def. Radios 2 and 3 keep their current icon while disabled.
	 */
	private void changeCheck(int result) {
		rb_load1.setCompoundDrawablesWithIntrinsicBounds(null, null,
				result == 1 ? getResources().getDrawable(
						R.drawable.option_select) : getResources().getDrawable(
						R.drawable.opt_def), null);
		if (rb_load2.isEnabled()) {
			rb_load2.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					result == 2 ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		if (rb_load3.isEnabled()) {
			rb_load3.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					result == 3 ? getResources().getDrawable(
							R.drawable.option_select) : getResources()
							.getDrawable(R.drawable.opt_def), null);
		}
		rb_load4.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				result == 4 ? getResources().getDrawable(
						R.drawable.option_select) : getResources().getDrawable(
						R.drawable.opt_def), null);


		rb_load1.setChecked(result == 1 ? true : false);
		rb_load2.setChecked(result == 2 ? true : false);
		rb_load3.setChecked(result == 3 ? true : false);
		rb_load4.setChecked(result == 4 ? true : false);

	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// vipinfo result: a null list leaves model null, but the spinner is hidden either way.
			case 1003:
				if(msg.obj!=null){
					model = (List<BooOrderInfo>) msg.obj;
					caculateOrder(orderCount);
					setEnable();//查看各个选择是否可以使用
				}
				pb_order.setVisibility(View.GONE);
				break;
			case 1004:
				Result result_order = (Result) msg.obj;
				// With no result, tipC is shown, closed after 1500 ms with no follow-up, and
				// ordering is enabled again.
				if (result_order == null) {
					showDialog(getString(R.string.order_activity_tipC));
					dismissDialog(true, 0);
					btn_order.setEnabled(true);
					return false;
				}
				if (!result_order.Success) {
					btn_order.setEnabled(true);
					showDialog(result_order.ErrorMsg);
					// A Content of "no_money" maps to pageId 1, so the top-up page opens after the
					// delay; any other failure only closes the dialog.
					dismissDialog(true, result_order.Content
							.equals("no_money") ? 1 : 0);
				} else if (result_order.Success) {
					showDialog(getString(R.string.order_activity_tipD));
					dismissDialog(true, 2);
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * Stores "1" when auto-buy is checked and "2" when it is not, under the per-book key that
	 * initData reads.
	 */
	private void saveTipAutoBuy() {
		SharePreferenceUtils.putString(OrderActivity.this, "USER_CONFIG",
				shareKey_buy, cb_order_tip.isChecked() ? "1" : "2");
	}

	@Override
	public void onBackPressed() {
		// Also runs when the area above the panel is tapped, so that tap reports FINISH_CANCLE
		// too.
		setResult(FINISH_CANCLE);
		finish();
		overridePendingTransition(R.anim.alpha_in,R.anim.push_down_out);
	}
}
