/*
 * Screen that follows the end of a book: it shows up to three suggested books, lets the user cast
 * recommendation votes and send a tip of a chosen coin amount. onCreate sizes and finds the views,
 * asks BookUserUtil for the user's balance and vote count, then requests suggestions. GuessUtil,
 * RewardUtil and RecommendUtil all report to the shared handler, which branches on msg.what,
 * updates the views and hides the progress bar. Click handling and the handler share guli, num and
 * userRecommendNum, so a click's values must still be set when its reply arrives.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookUser;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookUserUtil;
import com.evrotia.bookv4.logic.GuessUtil;
import com.evrotia.bookv4.logic.RecommendUtil;
import com.evrotia.bookv4.logic.RewardUtil;
import com.evrotia.bookv4.widget.ReaderDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadLastActivity extends BaseActivity implements
		View.OnClickListener{

	private ImageView backIv;
	private TextView guessTv1;
	private TextView guessTv2;
	private TextView guessTv3;
	private ImageView guessIv1;
	private ImageView guessIv2;
	private ImageView guessIv3;
	private RadioButton reward1Bt;
	private RadioButton reward2Bt;
	private RadioButton reward3Bt;
	private RadioButton reward4Bt;
	private RadioButton reward5Bt;
	private RadioButton reward6Bt;
	private RadioButton rb_commend_1;
	private RadioButton rb_commend_2;
	private RadioButton rb_commend_3;
	private RadioButton rb_commend_4;
	private Button submitBt;
	private ProgressBar progressBar;
	private Button findBt;
	
	/**
	 * Tip amount that submit sends; starts at 100 to match the first option, which changeCheck(0)
	 * marks at startup, and is set to 0 after a successful tip, so a later submit passes 0 until
	 * another option is clicked.
	 */
	private int guli = 100;
	/**
	 * Balance taken from the user info reply and used by the tip-everything option; stays 0 until
	 * that reply arrives or when no ggid is cached.
	 */
	private int userGuli = 0;
	
	/**
	 * Votes the user holds; read from user info, then lowered by num after each successful
	 * recommendation.
	 */
	private int userRecommendNum = 0;
	/**
	 * Votes in the request last sent, kept so the 10001 branch knows how many to subtract.
	 */
	private int num = 0;
	/**
	 * Taken from the "bookid" extra, 0 when absent; reward() only starts a request when it is
	 * nonzero.
	 */
	private int bookId;
	private ReaderApplication readerApplication;	
	private String ggid;
	private BookInfo bookInfo;
	
	/**
	 * Image loader configured in onCreate with a placeholder and a failure image for the
	 * suggestion covers.
	 */
	private FinalBitmap fb;
	
	
	private RewardUtil rewardUtil;   //打赏的工具类
	private ReaderDialog readerDialog;
	private GuessUtil guessUtil;

	private int width;      // 屏幕宽度
	private TextView commend_num;

	
	/**
	 * Latest suggestion data; stays null until a 1001 message carries a result.
	 */
	private GuessInfo guessInfo;
	
	/**
	 * Handler built from a Callback in a field initializer, so it uses the looper of the thread
	 * that constructs the activity, and the branches touch views directly.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 10001:   //推荐返回
				if (msg.obj != null) {
					Result result= (Result) msg.obj;
					String tips ="";
					String commend_num ="";
					// ErrorMsg is used as a status key; a key matching no branch leaves tips empty
					// and an empty Toast is still shown.
					if(result.ErrorMsg.equals("no_commend")){
	  					 tips =  getResources().getString(R.string.no_commend);
					}
				else 	if(result.ErrorMsg.equals("recommend_true")){
					   
						 // When Content lacks "commend_num" or is not valid JSON, the exception is
						 // printed and commend_num stays empty, so the message is formatted with
						 // an empty count.
						 try {
							JSONObject jsonObject = new JSONObject(result.Content);
							 commend_num = jsonObject.getString("commend_num");
							     } catch (JSONException e) {
								e.printStackTrace();
							                               }
						 tips = String.format(getResources().getString(R.string.recommend_true), commend_num);
						 // Example: holding 5 votes and pressing the two-vote option sets num to
						 // 2, leaving 3; setEnable(3) then keeps all four options enabled.
						 userRecommendNum = userRecommendNum - num;
						 ReadLastActivity.this.commend_num.setText(""+userRecommendNum+
								 getResources().getString(R.string.rank_commend_tip));

							
						setEnable(userRecommendNum);
						
					}else if(result.ErrorMsg.equals("recommend_error")){
						
							tips = getResources().getString(R.string.recommend_faied);	
						}
					
					Toast.makeText(ReadLastActivity.this, tips, Toast.LENGTH_SHORT).show();		
					
				}
				
				break;
			// A null payload keeps the previous guessInfo, and refreshGuessUI runs either way.
			case 1001:    //  返回的猜你喜欢数据
				if(msg.obj !=null){
					guessInfo = (GuessInfo) msg.obj;
				}
				refreshGuessUI();
				break;
				
			// Closes any open dialog, re-enables submit and shows a type 4 dialog whose confirm
			// action is handled by no_moneyListener.
			case 1004:     ///  显示 余额不足的反馈
				if(readerDialog !=null){
				readerDialog.cancel();
				}
				submitBt.setEnabled(true);
				String tips1 = getResources().getString(R.string.reward_dialog_tips);
				String tips2 = getResources().getString(R.string.reward_nomoney_failed);
				String okInfo = getResources().getString(R.string.reward_nomoney_btn);
				String cancleInfo = getResources().getString(R.string.cancle);

				readerDialog = new ReaderDialog( ReadLastActivity.this, R.style.readerDialog, 4,
						tips1,tips2,okInfo,cancleInfo,no_moneyListener);
				readerDialog.show();
				break;
			case 1003:    //  打赏结果返回
				// Closes the progress dialog that reward() opened; on success the balance cached
				// in the application is lowered by guli so the user center view shows it at once.
				readerDialog.cancel();
				if (msg.obj != null && (Boolean)msg.obj) {
					String tips = getResources().getString(R.string.reward_success);
					readerDialog = new ReaderDialog(ReadLastActivity.this//
							, R.style.readerDialog, 2//
							, "提示", tips);
					readerDialog.show();
					if(readerApplication.bookUser!=null){   //更新本地用户的数据  
					readerApplication.bookUser.balance = readerApplication.bookUser.balance-guli;
					if(readerApplication.userCenterView!=null){
					readerApplication.userCenterView.refreshUI();}	
					}
					guli = 0;
					
				} else {
					String tips = getResources().getString(R.string.reward_failed);
					readerDialog = new ReaderDialog(ReadLastActivity.this//
							, R.style.readerDialog, 2//
							, "提示", tips);
					readerDialog.show();
				}
				break;

			}
			// Runs after every message, including codes no case matches.
			progressBar.setVisibility(View.GONE);
		return false;
	}
	});	
	// 六六币不足对话框监听
	ReaderDialog.OnDialogClickListener no_moneyListener = new ReaderDialog.OnDialogClickListener() {

		@Override
		public void onDialogClick(int index) {
			// Only index 10001 acts: it opens WebActivity with pageid 4 and the current bookId.
			switch (index) {
			case 10001:
			// 进入充值界面
				Intent intent = new Intent(ReadLastActivity.this, WebActivity.class);
				intent.putExtra("pageid", 4);
				intent.putExtra("bookid", bookId);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			
				break;

			default:
				break;
			}
		}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the init methods look up views, and width must be read
		// before initGuessUI sizes the covers.
		setContentView(R.layout.activity_last_command);
		
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.img_default);
		fb.configLoadfailImage(R.drawable.img_default_failed);
		readerApplication = (ReaderApplication) getApplication();
		bookId = getIntent().getIntExtra("bookid", 0); // 获取传递来的bookid
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");// 获取传递来的BookInfo
		width = getResources().getDisplayMetrics().widthPixels;
		initGuessUI();  //初始化猜你喜欢 UI
		initRewardUI();// 初始化打赏UI
		
		// Runs after initRewardUI because requestGuessDate shows progressBar, which initRewardUI
		// looks up.
		requestGuessDate();
	}
	
	private void initGuessUI(){
		// Cover height is four thirds of the width with integer division: a 1000 px screen gives
		// 250 wide, 250/3 = 83, times 4 = 332 tall.
		int iv_width=width/4;
		int iv_height = iv_width/3*4;
		guessIv1 = (ImageView) findViewById(R.id.iv_guess_book_2);
		guessIv2 = (ImageView) findViewById(R.id.iv_guess_book_3);
		guessIv3 = (ImageView) findViewById(R.id.iv_guess_book_4);
		// One LayoutParams object is shared by all three covers; titles get the same width with
		// wrapped height.
		RelativeLayout.LayoutParams rrr=new RelativeLayout.LayoutParams(iv_width,iv_height);
		guessIv1.setLayoutParams(rrr);
		guessIv2.setLayoutParams(rrr);
		guessIv3.setLayoutParams(rrr);
		
		guessTv1 = (TextView) findViewById(R.id.tv_guess_book_2);
		guessTv2 = (TextView) findViewById(R.id.tv_guess_book_3);
		guessTv3 = (TextView) findViewById(R.id.tv_guess_book_4);
		LinearLayout.LayoutParams lll=new LinearLayout.LayoutParams(iv_width,LinearLayout.LayoutParams.WRAP_CONTENT);
		guessTv1.setLayoutParams(lll);
		guessTv2.setLayoutParams(lll);
		guessTv3.setLayoutParams(lll);	
	}
	
	/**
	 * 初始化打赏UI
	 */
	private void initRewardUI() {
		commend_num = (TextView) findViewById(R.id.commend_num);//推荐个数  需要在获取用户信息后设置其值
		rb_commend_1 = (RadioButton) findViewById(R.id.rb_commend_1);//推荐多少票
		rb_commend_2 = (RadioButton) findViewById(R.id.rb_commend_2);
		rb_commend_3 = (RadioButton) findViewById(R.id.rb_commend_3);
		rb_commend_4 = (RadioButton) findViewById(R.id.rb_commend_4);
		reward1Bt = (RadioButton) findViewById(R.id.bt_reward_1);
		reward2Bt = (RadioButton) findViewById(R.id.bt_reward_2);
		reward3Bt = (RadioButton) findViewById(R.id.bt_reward_3);
		reward4Bt = (RadioButton) findViewById(R.id.bt_reward_4);
		reward5Bt = (RadioButton) findViewById(R.id.bt_reward_5);
		reward6Bt = (RadioButton) findViewById(R.id.bt_reward_6);
		submitBt = (Button) findViewById(R.id.bt_reward_submit);
		
		reward6Bt.setOnClickListener(this);
		reward5Bt.setOnClickListener(this);
		reward4Bt.setOnClickListener(this);
		reward3Bt.setOnClickListener(this);
		reward2Bt.setOnClickListener(this);
		reward1Bt.setOnClickListener(this);
		rb_commend_1.setOnClickListener(this);
		rb_commend_2.setOnClickListener(this);
		rb_commend_3.setOnClickListener(this);
		rb_commend_4.setOnClickListener(this);
		findBt = (Button) findViewById(R.id.bt_read_last_find);
		backIv = (ImageView) findViewById(R.id.iv_back_last_read);
		progressBar = (ProgressBar) findViewById(R.id.pb_last_read);
		findBt.setOnClickListener(this);
		reward4Bt.setOnClickListener(this);
		reward3Bt.setOnClickListener(this);
		reward2Bt.setOnClickListener(this);
		reward1Bt.setOnClickListener(this);
		submitBt.setOnClickListener(this);
		backIv.setOnClickListener(this);

		// Started only after commend_num and the vote buttons are found, because its callback
		// writes to them; changeCheck(0) marks the option that matches guli's starting 100.
		getUserInfo();
		changeCheck(0);
	}
	
	private void requestGuessDate(){      			
		progressBar.setVisibility(View.VISIBLE);
		guessUtil=new GuessUtil(this,handler);
		//根据阅读历史来获取本地保存的 最新一笔书籍
		List<BookHistory> historyList = new BookHistoryUtil().GetList();	
		guessUtil= new GuessUtil(this, handler);
		// Uses the book_id of the first history entry, or "0" when there is no history; the cached
		// ggid, possibly null, is the first argument.
		String bookid = "0";
		if(historyList!=null&&!historyList.isEmpty())
			bookid = String.valueOf(historyList.get(0).book_id);
		guessUtil.execute(CacheUtils.getInstance().getDiskCache("ggid"),bookid);

	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() { 
		String ggid = CacheUtils.getInstance().getDiskCache("ggid");			
		// Without a cached ggid no request is made, so balance and vote count stay 0.
		if(ggid !=null && !ggid.equals("")){
			// Private callback whose 1001 means user data, separate from the shared handler's
			// 1001; the user is also stored in the application, where the 1003 branch later lowers
			// its balance.
			BookUserUtil bookUserUtil = new BookUserUtil(this, new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1001:
						if(msg.obj !=null){
							readerApplication.bookUser = (BookUser) msg.obj;
							BookUser bookUser= (BookUser) msg.obj;
							
							userGuli = bookUser.balance;
							userRecommendNum = bookUser.userRecommendNum;
							commend_num.setText(""+userRecommendNum+getResources().getString(R.string.rank_commend_tip));
							setEnable(userRecommendNum);
						}
						break;

					default:
						break;
					}
					return false;
				}
			}), false);
			bookUserUtil.execute(ggid);						
		}	
	}
	
	
	private void refreshGuessUI(){
		// Only acts when isNew is 0 and the list is non-empty; otherwise the views keep their
		// current state.
		if(guessInfo!=null && guessInfo.isNew==0){
			if(guessInfo.like!=null && !guessInfo.like.isEmpty()){	
				if(guessInfo.like!=null && !guessInfo.like.isEmpty()){
					if(guessInfo.like.size()>0){
						// Slot i is shown when the list has more than i entries; a hidden slot
						// hides only its cover, and only shown covers get a click listener.
						guessIv1.setVisibility(View.VISIBLE);
						fb.display(guessIv1,
								guessInfo.like.get(0).Webface);
						guessTv1.setText(guessInfo.like.get(0).BookName);
						guessIv1.setOnClickListener(this);				
					}else{
						guessIv1.setVisibility(View.GONE);
					}
					
				
					if(guessInfo.like.size()>1){
						guessIv2.setVisibility(View.VISIBLE);
						fb.display(guessIv2,
								guessInfo.like.get(1).Webface);
						guessIv2.setOnClickListener(this);
					    guessTv2.setText(guessInfo.like.get(1).BookName);				
					}else{
						guessIv2.setVisibility(View.GONE);
					}
					
					if(guessInfo.like.size()>2){
						guessIv3.setVisibility(View.VISIBLE);
						fb.display(guessIv3,
								guessInfo.like.get(2).Webface);
						guessIv3.setOnClickListener(this);
						guessTv3.setText(guessInfo.like.get(2).BookName);						
					}else{
						guessIv3.setVisibility(View.GONE);
					}
										
				}
			}		
		}
			
		}
	
	private void changeCheck(int position) {
		// Position 0 to 5 picks one tip button: it gets the option_select drawable on its right
		// and is checked, the rest get opt_def and are unchecked; any other position clears all
		// six.
		reward1Bt.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						(position==0?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def)),
						null);
		reward2Bt.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				position==1?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def),
				null);
		reward3Bt.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				position==2?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def),
				null);
		reward4Bt.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				position==3?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def),
				null);
		reward5Bt.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				position==4?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def),
				null);
		
		reward6Bt.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,	
				position==5?getResources().getDrawable(R.drawable.option_select):getResources().getDrawable(R.drawable.opt_def),
				null
				);
		
		reward1Bt.setChecked(position==0);
		reward2Bt.setChecked(position==1);
		reward3Bt.setChecked(position==2);
		reward4Bt.setChecked(position==3);
		reward5Bt.setChecked(position==4);
	    reward6Bt.setChecked(position==5);
	}
	
/**
 * 设置是否可以推荐，按钮是否可以用
 * @param num   用户拥有的推荐票数
 */
	private void setEnable(int num){
		// The first three options need at least 1, 2 and 3 votes, the fourth, which sends every
		// vote, needs any; with 2 votes, options 1, 2 and 4 are enabled.
		rb_commend_1.setEnabled(num>=1?true:false);
		rb_commend_2.setEnabled(num>=2?true:false);
		rb_commend_3.setEnabled(num>=3?true:false);
		rb_commend_4.setEnabled(num>0?true:false);
	}
	
	/**
	 * 打赏
	 */
	private void reward(){
		// The progress dialog is closed by the 1003 or 1004 branch; without a cached ggid the user
		// goes to login with the book and fromPage "reward".
		String tip = getResources().getString(R.string.reward_ing);
		 readerDialog = new ReaderDialog(ReadLastActivity.this
				, R.style.readerDialog, 1
				, tip);
		readerDialog.show();
		if(bookId!=0){
			ggid = CacheUtils.getInstance().getDiskCache("ggid");			

			if(ggid !=null && !ggid.equals("")){
				// Sends the book, the selected amount and ggid; replies arrive on the shared
				// handler.
				rewardUtil = new RewardUtil(this, handler, bookId, guli,ggid);
				rewardUtil.execute();						
			}
			else{
				Intent intent = new Intent(this, UserLoginActivity.class);
				intent.putExtra("bookInfo", bookInfo);//   传递书籍对象
				intent.putExtra("fromPage", "reward");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		}	
	}

	@Override
	public void onClick(View v) {
		// One Intent is created per click and filled only by the case that needs it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back_last_read: // 返回
				onBackPressed();
			break;
		case R.id.bt_read_last_find: // 找书按钮
				intent.setClass(ReadLastActivity.this, IndexActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
			break;
		case R.id.iv_guess_book_2: // 猜你喜欢1
			// Reachable only after refreshGuessUI has attached this listener, which requires
			// guessInfo to be set; the matching entry, or null, is passed and this screen
			// finishes.
			intent.putExtra("bookInfo", guessInfo.like.size()>0&&guessInfo.like.get(0)!=null?guessInfo.like.get(0):null);
			intent.putExtra("readLast", "readLast");
			intent.setClass(ReadLastActivity.this, BookDetailActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_3: // 猜你喜欢2
			intent.putExtra("bookInfo", guessInfo.like.size()>1&&guessInfo.like.get(1)!=null?guessInfo.like.get(1):null);
			intent.setClass(ReadLastActivity.this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.iv_guess_book_4: // 猜你喜欢3
			intent.putExtra("bookInfo", guessInfo.like.size()>2&&guessInfo.like.get(2)!=null?guessInfo.like.get(2):null);
			intent.setClass(ReadLastActivity.this, BookDetailActivity.class);
			intent.putExtra("readLast", "readLast");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		
		
		
		case R.id.rb_commend_1:
			// num is set before the request so the 10001 branch subtracts the right count; the
			// fourth option sends all held votes.
			num =1;
			reCommend(1);
						break;	
		case R.id.rb_commend_2:
			num =2;
			reCommend(2);
						break;
		case R.id.rb_commend_3:
			num =3;
			reCommend(3);
						break;					
		case R.id.rb_commend_4:
			num =userRecommendNum;
			reCommend(userRecommendNum);
						break;

		case R.id.bt_reward_1:
			// Amounts are 100, 500, 1000, 10000 and 50000, or the whole balance: with a balance of
			// 320 the sixth option sets guli to 320.
			guli = 100;
			changeCheck(0);							
							break;
		case R.id.bt_reward_2:
			guli = 500; 
			changeCheck(1);

			break;
		case R.id.bt_reward_3:
			guli = 1000;
			changeCheck(2);
			break;
		case R.id.bt_reward_4:
			guli = 10000;
			changeCheck(3);
			break;
		case R.id.bt_reward_5:
			guli = 50000;
			changeCheck(4);
			break;
		case R.id.bt_reward_6:
			guli = userGuli;//打赏全部六六币
			changeCheck(5);
			break;
		case R.id.bt_reward_submit:
			reward();
			break;
		}
		
	}
	
	@SuppressLint("NewApi")
	private void reCommend(int num){
		// Uses BookId from the bookInfo extra rather than bookId, so bookInfo must be non-null;
		// the task receives the book id and the vote count.
		Integer[] params = new Integer[]{bookInfo.BookId,num};
		RecommendUtil commentUtil = new RecommendUtil(this, handler);
		commentUtil.execute(params);
		
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling the dialog is closed, IndexActivity is started and this
		// activity finishes.
		if(readerDialog !=null && readerDialog.isShowing()){
			readerDialog.cancel();
		}
		Intent intent = new Intent(ReadLastActivity.this, IndexActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);

	}		
	}
