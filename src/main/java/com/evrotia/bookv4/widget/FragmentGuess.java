/*
 * Fragment that shows book recommendations in two rows of up to three covers, one row from
 * collected books and one from reading history, plus a list of books for the user's labels.
 * onCreateView first fills the list with ten placeholder entries built on a worker thread. It then
 * starts two request chains whose results come back through the shared handler: reading history
 * leads to a guess request (case 18), and a label lookup leads to a label-book request (cases 7,
 * 19 and 1002). The field index counts finished requests, and once both have reported, hasNoData
 * decides whether to show the empty-page tip. refreshFlag, driven by setUserVisibleHint, stops UI
 * updates while the fragment is hidden.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.LabelBookAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.GuessInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.GuessNewUtil;
import com.evrotia.bookv4.logic.UserLabelBookUtil;
import com.evrotia.bookv4.logic.UserLabelUtil;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.LabelSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentGuess extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = FragmentGuess.class.getSimpleName();
    
    private View guessView;
    
    /**
     * Set in onAttach and cleared in onDetach; onCreate and onCreateView read it, which works
     * because Android attaches a fragment before creating it.
     */
    private Activity activity;
    
    private FinalBitmap fb;

    private ReaderApplication readerApplication;
    
    private CacheUtils cacheUtils;
    
    private BookHistoryUtil bookHistoryUtil;
    
    private GuessNewUtil guessUtil;
    
    private GuessInfo guessInfo;
  
    private UserLabelBookUtil userLabelBookUtil;
    
    /**
     * Gates every UI refresh and the empty-page check; false only after the fragment has been
     * shown once and then hidden.
     */
    private boolean refreshFlag = true;
    
    /**
     * Stays true until the fragment first becomes visible, so visibility changes before that never
     * touch refreshFlag.
     */
    private boolean firstIn = true;
    
    /**
     * Sent as strings to UserLabelBookUtil from handler case 7, together with the style id.
     */
    private String pn = "1"; // 请求页码

    private String ps = "10"; // 请求每页数目
    
	private TextView nameCollect1;
	private TextView nameCollect2;
	private TextView nameCollect3;
	private TextView nameRecord1;
	private TextView nameRecord2;
	private TextView nameRecord3;
    
    private ImageView guessIv1_collect;
    private ImageView guessIv2_colloct;
    private ImageView guessIv3_collect;
    private ImageView guessIv1_record;
    private ImageView guessIv2_record;
    private ImageView guessIv3_record;

	private RelativeLayout rlRecord1;
	private RelativeLayout rlRecord2;
	private RelativeLayout rlRecord3;
    private RelativeLayout guessCollect1, guessCollect2, guessCollect3;
    private View loGuessCollect, loGuessRecord;
    private View labelBookView;
    
    /**
     * Written by requestLabelBook and passed to the UserLabelBookUtil that case 7 creates.
     */
    private boolean refresh = false;
    
    private CustomListView labelBookLv;
    
    private LabelBookAdapter labelBookAdapter; 
    private boolean hasFirst = true;
    private RelativeLayout lo_guess_content;
    private CustomScrollView trymySv;
    private ImageView collectLabelicon;
    private ImageView recordLabelicon;
    /**
     * Once this list exists and is non-empty, refreshLabelUICommon refills this same instance
     * instead of replacing it, so an adapter holding it sees the new rows.
     */
    private List<BookInfo> labelBookList;
    /**
     * Set by requestLabelBook; when true, the next case 19 jumps index straight to 2, so hasNoData
     * runs on that single result without waiting for a guess result.
     */
    private boolean back;
    /**
     * Must match case 36 in the handler, which installs the placeholder list.
     */
    private static final int DEFAULT_DATA = 36;
    /**
     * Placeholder rows filled on a worker thread in onCreateView, handed to an adapter in case 36,
     * then set to null.
     */
    private List<BookInfo> temp;
    private ImageView settinglabelBt;
    //用来标识是哪个接口请求完毕
    private int index = 0;
    private View tipsV;
    /**
     * Created during field initialisation, so it runs callbacks on the Looper of the thread that
     * builds the fragment (the main thread), which lets worker-thread results touch views.
     */
    @SuppressLint("NewApi")
	private Handler handler = new Handler(new Handler.Callback() {
		
		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
		    
			// 7 starts a label-book request, 18 delivers guesses, 19 and 1002 deliver label books,
			// and 36 shows the placeholders.
			switch (msg.what) {
			case 7:
			    String style_id = (String)msg.obj;
			    
			    // A new task is built for each message because the previous instance is not
			    // reused; the refresh and ps/pn values come from fields.
			    userLabelBookUtil = new UserLabelBookUtil(activity, handler, refresh);
			    userLabelBookUtil.execute(style_id, ps, pn);
				break;	
			case 18:
			    guessInfo = (GuessInfo)msg.obj;
			    // Counts this as one finished request; the label-book result (case 19) supplies
			    // the other, and hasNoData acts when the count reaches 2.
			    index++;
			    refreshGuessUI();
			    break;
			case 19:
				if(back){
					index = 2;
					back = false;
				}else {
					index++;
				}
				refreshLabelUICommon(msg,true);
				break;
			// Same list update as case 19, but it does not change index, so it never triggers the
			// empty-page check by itself.
			case 1002:
				refreshLabelUICommon(msg,false);
				break;
			case 36: // 先显示数据
				labelBookAdapter = new LabelBookAdapter(activity, temp);
				labelBookLv.setAdapter(labelBookAdapter);
				// Drops the placeholders after the adapter takes them; labelBookList replaces them
				// later through refreshLabelUI.
				temp = null;
			break;
			default:
				break;
			}
			// Returning false lets Handler also run its own handleMessage after this callback.
			return false;
		}
	});
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	// Cover loader configured with default and failure images for the six fb.display calls in
    	// refreshGuessUI.
    	fb = FinalBitmap.create(activity);
    	fb.configLoadingImage(R.drawable.img_default);
    	fb.configLoadfailImage(R.drawable.img_default_failed);
    	
    	readerApplication = (ReaderApplication)activity.getApplication();
        
        // Singleton cache; requestGuess reads the "ggid" entry from it.
        cacheUtils = CacheUtils.getInstance();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		guessView = inflater.inflate(R.layout.fragment_guess,
				container, false);
		loGuessCollect = guessView.findViewById(R.id.lo_guess_by_collect);
		loGuessRecord = guessView.findViewById(R.id.lo_guess_by_record);
		lo_guess_content = (RelativeLayout)guessView.findViewById(R.id.lo_guess_content);
		labelBookView = guessView.findViewById(R.id.lo_label_book);
		labelBookLv = (CustomListView)guessView.findViewById(R.id.lv_guess_label_book_list);
    	settinglabelBt = (ImageView)guessView.findViewById(R.id.bt_label_setting);
		//收藏数据
		View collectView = guessView.findViewById(R.id.lo_guess_by_collect_layout);
		TextView guess_title_collect = (TextView) collectView.findViewById(R.id.guess_title);
		guessCollect1 = (RelativeLayout) collectView
				.findViewById(R.id.rl_guess_book_2);
		guessCollect2 = (RelativeLayout) collectView
				.findViewById(R.id.rl_guess_book_3);
		guessCollect3 = (RelativeLayout) collectView
				.findViewById(R.id.rl_guess_book_4);
		guessIv1_collect = (ImageView) collectView
				.findViewById(R.id.iv_guess_book_2);
		guessIv2_colloct = (ImageView) collectView
				.findViewById(R.id.iv_guess_book_3);
		guessIv3_collect = (ImageView) collectView
				.findViewById(R.id.iv_guess_book_4);
		collectLabelicon = (ImageView)collectView.findViewById(R.id.guess_label_icon);
		nameCollect1 = (TextView) collectView.findViewById(R.id.bookName_2);
		nameCollect2 = (TextView) collectView.findViewById(R.id.bookName_3);
		nameCollect3 = (TextView) collectView.findViewById(R.id.bookName_4);
		collectLabelicon.setImageResource(R.drawable.guess_record_icon);
		
		//历史数据
		View recordView = guessView.findViewById(R.id.lo_guess_by_record_layout);
		TextView guess_title_record = (TextView) recordView.findViewById(R.id.guess_title);
		rlRecord1 = (RelativeLayout) recordView
				.findViewById(R.id.rl_guess_book_2);
		rlRecord2 = (RelativeLayout) recordView
				.findViewById(R.id.rl_guess_book_3);
		rlRecord3 = (RelativeLayout) recordView
				.findViewById(R.id.rl_guess_book_4);
		guessIv1_record = (ImageView) recordView
				.findViewById(R.id.iv_guess_book_2);
		guessIv2_record = (ImageView) recordView
				.findViewById(R.id.iv_guess_book_3);
		guessIv3_record = (ImageView) recordView
				.findViewById(R.id.iv_guess_book_4);
		recordLabelicon = (ImageView)recordView.findViewById(R.id.guess_label_icon);
		nameRecord1 = (TextView) recordView.findViewById(R.id.bookName_2);
		nameRecord2 = (TextView) recordView.findViewById(R.id.bookName_3);
		nameRecord3 = (TextView) recordView.findViewById(R.id.bookName_4);
		recordLabelicon.setImageResource(R.drawable.read_last_guess_tip_icon);
		trymySv = (CustomScrollView) guessView.findViewById(R.id.trymySv);
		// 设置封面图片的宽度和高度
		int iv_width = (int) (activity.getResources()
						.getDisplayMetrics().widthPixels / 4);
		int iv_height = (int) (iv_width / 3 * 4);
		// One LayoutParams object is shared by all six cover views, so every cover gets the same
		// size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				iv_width, iv_height);
		guessIv1_collect.setLayoutParams(params);
		guessIv2_colloct.setLayoutParams(params);
		guessIv3_collect.setLayoutParams(params);
		guessIv1_record.setLayoutParams(params);
		guessIv2_record.setLayoutParams(params);
		guessIv3_record.setLayoutParams(params);
		guess_title_collect.setText(getResources().getString(
				R.string.guess_by_collect));
		guess_title_record.setText(getResources().getString(
				R.string.guess_by_record));
		tipsV = guessView.findViewById(R.id.lo_guess_no_like);
		labelBookLv.setOnItemClickListener(this);
		// Created before the worker thread starts, so the thread always has a list to fill.
		temp = new ArrayList<BookInfo>();
		
		//先显示数据，再请求网络
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				String book_name = activity.getResources().getString(R.string.intro_book_name);
				String name = activity.getResources().getString(R.string.book_style);
				String author = activity.getResources().getString(R.string.intro_book_author);
				for(int i = 0; i < 10; i++){
					BookInfo bookInfo = new BookInfo();
					bookInfo.BookName = book_name;
					bookInfo.FtypeName = name;
					bookInfo.Author = author;
					temp.add(bookInfo);
				}
				handler.obtainMessage(DEFAULT_DATA).sendToTarget();
			}
		}).start();
        
		// Both chains start together; index reaches 2 only after the guess result (18) and a
		// label-book result (19) have both arrived.
		requestGuess(true);
		requestLabelBook(true,false);
		LogUtils.debug(TAG, "onCreateView activity:" + activity);
		// Publishes this instance through the application object so other code can call its public
		// request methods.
		readerApplication.fragmentGuess = this;
		
		// Opens the label settings screen with the same slide-in transition used for book details.
		settinglabelBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LabelSettingActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			}
		});
		return guessView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
    
    @Override
    public void onDetach() {
        // requestGuess checks this field before it starts the guess request, so a history result
        // that arrives after detach starts nothing.
        activity = null;
        super.onDetach();
    }
    
    /**
     * 停止之前的任务
     */
    private void cancelAction() {
        // Calls cancel(true) on each request task that has been created; a null field means that
        // request was never started.
        if (bookHistoryUtil != null) {
            bookHistoryUtil.cancel(true);
        }
        if (guessUtil != null) {
            guessUtil.cancel(true);
        }
        if(userLabelBookUtil != null){
        	userLabelBookUtil.cancel(true);
        }

    }
    
    /**
     * 请求结果信息
     */
    public void requestGuess(final boolean isMustRefresh) {
         
        // The history task reports to its own handler, not the shared one; that callback then
        // starts the guess request, so the two calls always run in sequence.
        bookHistoryUtil = new BookHistoryUtil(new Handler(new Handler.Callback() {
            
            @SuppressLint("NewApi")
            @Override
            public boolean handleMessage(Message msg) {
                
               @SuppressWarnings("unchecked")
               ArrayList<BookHistory> historyList = (ArrayList<BookHistory>) msg.obj;
               
               // Falls back to "0" when history is null or empty; otherwise the first entry's
               // book_id is used.
               String bookid = "0";
               
               if (historyList != null && !historyList.isEmpty()) {
                   bookid = String.valueOf(historyList.get(0).book_id);
               }
              
               // Skips the guess request when the fragment is detached; in that case case 18 never
               // fires and index stays short of 2.
               if (handler != null && activity != null) {
               	   guessUtil = new GuessNewUtil(activity, handler, isMustRefresh);
            	   guessUtil.execute(cacheUtils.getDiskCache("ggid"), bookid);
               }
               return false;
            }
        }));

        bookHistoryUtil.execute(7);
    }

    public void requestLabelBook(final boolean refresh, boolean back) {
    	// Both flags are stored in fields because the label-book result is handled later in the
    	// shared handler, not in this call.
    	this.refresh = refresh;
    	this.back = back;
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// doInBackground is called directly, so the work runs synchronously on this new
				// thread instead of being scheduled by the task.
				UserLabelUtil userLabelUtil = new UserLabelUtil(activity, handler, 6, "");
				userLabelUtil.doInBackground();
			}
		}).start();
    }
    
    private void refreshLabelUICommon(Message msg, boolean isFinish ) {
		
		// A null or empty result leaves the previous labelBookList in place, so a failed refresh
		// does not blank the list that is already shown.
		if(msg.obj != null && !((List<BookInfo>)msg.obj).isEmpty() ){
			
			if(labelBookList != null && !labelBookList.isEmpty()){
				labelBookList.clear();
				labelBookList.addAll((List<BookInfo>)msg.obj);
			}else {
				labelBookList = (List<BookInfo>)msg.obj;
			}
		}
		refreshLabelUI(isFinish);
	}
	private void refreshLabelUI(boolean isFinish) {
		
		if(refreshFlag){
	        	// The adapter is created once and then refreshed with setData; an empty list hides
	        	// only the label section and leaves the guess rows as they are.
	        	if(labelBookList != null && !labelBookList.isEmpty()){
	        		lo_guess_content.setVisibility(View.VISIBLE);
	        		tipsV.setVisibility(View.GONE);
	        		if(null == labelBookAdapter){
	        		 	labelBookAdapter = new LabelBookAdapter(activity, labelBookList);
	        		 	labelBookLv.setAdapter(labelBookAdapter);
					}else {
						labelBookAdapter.setData(labelBookList);
					}
	        		 labelBookView.setVisibility(View.VISIBLE);
	        	}else {
	        		labelBookView.setVisibility(View.GONE);
	        	}
	        	hasNoData();
        }
	}
	
    /**
     * 刷新猜你喜欢书籍数据
     */
	private void refreshGuessUI() {
	    // Each row has three slots, and slot i is shown only when the list has more than i items;
	    // for example, a collect_like list of size 2 shows slots 1 and 2 and hides slot 3.
	    LogUtils.debug(TAG, "refreshGuessUI");
	    if(refreshFlag){
		    if (guessInfo != null) {
		      
		    	lo_guess_content.setVisibility(View.VISIBLE);
		    	tipsV.setVisibility(View.GONE);
		    	if (guessInfo.collect_like != null
						&& !guessInfo.collect_like.isEmpty()) {
					loGuessCollect.setVisibility(View.VISIBLE);
					if (guessInfo.collect_like.size() > 0) {
						guessCollect1.setVisibility(View.VISIBLE);
						fb.display(guessIv1_collect,
								guessInfo.collect_like.get(0).Webface);
						// Click listeners are attached only to filled slots, so onClick is only
						// reached for a slot that had a book when it was shown.
						guessCollect1.setOnClickListener(this);
						nameCollect1
								.setText(guessInfo.collect_like.get(0).BookName);
					}else {
						guessCollect1.setVisibility(View.GONE);
					}
					if (guessInfo.collect_like.size() > 1) {
						guessCollect2.setVisibility(View.VISIBLE);
						fb.display(guessIv2_colloct,
								guessInfo.collect_like.get(1).Webface);
						guessCollect2.setOnClickListener(this);
						nameCollect2
								.setText(guessInfo.collect_like.get(1).BookName);
					}else {
						guessCollect2.setVisibility(View.GONE);
					}
					if (guessInfo.collect_like.size() > 2) {
						guessCollect3.setVisibility(View.VISIBLE);
						fb.display(guessIv3_collect,
								guessInfo.collect_like.get(2).Webface);
						guessCollect3.setOnClickListener(this);
						nameCollect3
								.setText(guessInfo.collect_like.get(2).BookName);
					}else {
						guessCollect3.setVisibility(View.GONE);
					}
				}else {
					loGuessCollect.setVisibility(View.GONE);
				}

				if (guessInfo.record_like != null
						&& !guessInfo.record_like.isEmpty()) {
					loGuessRecord.setVisibility(View.VISIBLE);
					if (guessInfo.record_like.size() > 0) {
						rlRecord1.setVisibility(View.VISIBLE);
						fb.display(guessIv1_record,
								guessInfo.record_like.get(0).Webface);
						rlRecord1.setOnClickListener(this);
						nameRecord1
								.setText(guessInfo.record_like.get(0).BookName);
					}else {
						rlRecord1.setVisibility(View.GONE);
					}
					if (guessInfo.record_like.size() > 1) {
						rlRecord2.setVisibility(View.VISIBLE);
						fb.display(guessIv2_record,
								guessInfo.record_like.get(1).Webface);
						rlRecord2.setOnClickListener(this);
						nameRecord2
								.setText(guessInfo.record_like.get(1).BookName);
					}else {
						rlRecord2.setVisibility(View.GONE);
					}
					if (guessInfo.record_like.size() > 2) {
						rlRecord3.setVisibility(View.VISIBLE);
						fb.display(guessIv3_record,
								guessInfo.record_like.get(2).Webface);
						rlRecord3.setOnClickListener(this);
						nameRecord3.setText(guessInfo.record_like.get(2).BookName);
					}else {
						rlRecord3.setVisibility(View.GONE);
					}
				}else {
					loGuessRecord.setVisibility(View.GONE);
				}
		    }else {
		    	// With no GuessInfo, both rows are hidden, and the page-level tip is left for
		    	// hasNoData to decide.
		    	loGuessCollect.setVisibility(View.GONE);
				loGuessRecord.setVisibility(View.GONE);
				
		    }
		    hasNoData();
	    }

	}

	private void hasNoData() {
		// Runs only once both requests have reported, then resets the counter so the next pair of
		// results is checked again; the tip appears only when both results are null, not merely
		// empty.
		if(refreshFlag&&index==2){
			index = 0;
			if (guessInfo == null && labelBookList == null) {
				lo_guess_content.setVisibility(View.GONE);
				tipsV.setVisibility(View.VISIBLE);
				Log.i("guess", "整个页面没有数据--->");
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Cover slots in the two rows share ids, so the case picks the slot position and identity
		// comparison picks the row; if the entry is missing, a null extra is sent.
		BookInfo info = null;
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_guess_book_2:
			if (v == guessCollect1) {
				intent.putExtra("bookInfo", (guessInfo.collect_like.size()>0&&guessInfo.collect_like.get(0)!=null) ? guessInfo.collect_like.get(0):info);
			} else if (v == rlRecord1) {
				intent.putExtra("bookInfo", (guessInfo.record_like.size()>0&&guessInfo.record_like.get(0)!=null) ?  guessInfo.record_like.get(0):info);
			}
			break;
		case R.id.rl_guess_book_3:
			if (v == guessCollect2) {
				intent.putExtra("bookInfo", (guessInfo.collect_like.size()>1&&guessInfo.collect_like.get(1)!=null) ?  guessInfo.collect_like.get(1):info);
			} else if (v == rlRecord2) {
				intent.putExtra("bookInfo", (guessInfo.record_like.size()>1&&guessInfo.record_like.get(1)!=null) ?  guessInfo.record_like.get(1):info);
			}
			break;
		case R.id.rl_guess_book_4:
			if (v == guessCollect3) {
				intent.putExtra("bookInfo", (guessInfo.collect_like.size()>2&&guessInfo.collect_like.get(2)!=null) ?  guessInfo.collect_like.get(2):info);
			} else if (v == rlRecord3) {
				intent.putExtra("bookInfo", (guessInfo.record_like.size()>2&&guessInfo.record_like.get(2)!=null) ?  guessInfo.record_like.get(2):info);
			}
			break;
		default:
			break;
		}
		intent.setClass(activity, BookDetailActivity.class);
		// The request code 32021 is matched in onActivityResult.
		startActivityForResult(intent, 32021);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
	private boolean isVisibleToUser;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    this.isVisibleToUser = isVisibleToUser;
	    if (!firstIn) {
			if (!isVisibleToUser) {
			    refreshFlag = false;
			    if (bookHistoryUtil != null) {
			        bookHistoryUtil.cancel(true);
			        bookHistoryUtil = null;
			    }
			    if (guessUtil != null) {
			        guessUtil.cancel(true);
			        guessUtil = null;
			    }
			} else {
			    refreshFlag = true;
			}
	    }
		if (isVisibleToUser) {
			firstIn = false;
		}
	    LogUtils.debug(TAG, "isVisibleToUser=" + isVisibleToUser);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes labelBookList directly, so placeholder rows, which live only in the
		// adapter, open nothing before real data arrives.
		if (labelBookList == null) {
			return;
		}
		Intent intent = new Intent(activity, BookDetailActivity.class);
		intent.putExtra("bookInfo", labelBookList.get(position));
		startActivityForResult(intent, 32021);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.debug(TAG, "onActivityResult");

		// When the detail screen returns 20232, IndexActivity is started with extra index 0.
		if (requestCode == 32021 && resultCode == 20232) {
			Intent intentIndex = new Intent();
			intentIndex.setClass(activity, IndexActivity.class);
			intentIndex.putExtra("index", 0);

			startActivity(intentIndex);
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
}
