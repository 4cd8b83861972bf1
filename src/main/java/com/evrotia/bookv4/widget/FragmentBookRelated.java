/*
 * Runs the related tab of the book detail screen: three lists (related books, reward fan rank,
 * informal voice clips) are loaded. In onCreate, util tasks are started that report back to one
 * shared Handler with codes 1001, 1002 and 1012. Related books are cut into pages of three for a
 * gallery with page dots. Voice items start playback through MusicService, and a "sendPlay"
 * broadcast carrying 1003 marks the clip as playing. onAttach must run before onCreate, and the
 * receiver lives only between onResume and onPause.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookIntroRelateAdapter;
import com.evrotia.bookv4.adapter.RewardFansRankAdapter;
import com.evrotia.bookv4.adapter.VoicesInformalAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.logic.BookRelatedUtil;
import com.evrotia.bookv4.logic.RewardRankUtil;
import com.evrotia.bookv4.logic.VoiceInformalUtil;
import com.evrotia.bookv4.service.MusicService;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：书籍详情页-相关阅读
 */
public class FragmentBookRelated extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View mainView;
    /**
     * Set in onAttach and cleared in onDetach; the request methods and refreshUI check it for null
     * before use.
     */
    private BookDetailActivity activity;
    /** 相关荐读UI */
    private RelativeLayout relatedTipsTv;
    private LinearLayout relate_more_book;
    private ReaderGallery gl_relate_book;
    private LinearLayout ll_book_related_dot;
    /** 打赏大咖 */
    private List<RewardRank> rankList;
    /**
     * Host view handed to each new RewardFansRankAdapter.
     */
    private View listV;
    private RewardFansRankAdapter adapter;
    /** 相关荐读Data */
    private List<BookInfo> relatedBookList = null;
    private BookRelatedUtil bookRelatedUtil;
    /** 相关推荐列表数据 */
    private List<List<BookInfo>> lists = new ArrayList<>();
    private BookIntroRelateAdapter introRelateAdapter;
    /**
     * One dot per page; each dot's view id equals its page index, which setDotSelect matches
     * against the selected position.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    /** 非正式 */
    private LinearLayout voiceMoreLo;
    private ListView Informallv;
    private VoicesInformalAdapter voiceAdapter;
    private VoiceInformalUtil voiceInformalUtil;
    private List<VoiceData> voiceLists = new ArrayList<>();
    /** 记录选择的音频 **/
    private int myPosition = 0;
    /** 正在播放位置 **/
    private int serviceIndex;
    /**
     * While false, voice list clicks are ignored; startPlayer clears it, and it is set again after
     * 1000 ms or on message 1003.
     */
    private boolean isListClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already set activity by this point, so the requests can read the book id;
        // with no bookInfo, nothing is requested.
        requestData();
        requestList();
        requestVoiceList();
    }

    /**
     * A new RewardRankUtil is created on every call; its result arrives as message 1002.
     */
    private void requestList() {
        if (this.activity != null && activity.bookInfo != null) {
            RewardRankUtil rewardRankUtil = new RewardRankUtil(activity, handler,
                    activity.bookInfo.BookId);
            rewardRankUtil.execute();
        }
    }

    private void requestVoiceList() {
        // The null check on voiceInformalUtil means the voice list is fetched at most once per
        // fragment instance; the result arrives as message 1012.
        if (this.activity != null && activity.bookInfo != null && voiceInformalUtil == null) {
            voiceInformalUtil = new VoiceInformalUtil(activity, handler);
            voiceInformalUtil.execute(String.valueOf(activity.bookInfo.BookId), "1", "2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        mainView = inflater.inflate(R.layout.fragment_book_related, container, false);
        initUI();
        return mainView;
    }

    private void initUI() {
        this.relate_more_book = (LinearLayout) mainView.findViewById(R.id.relate_more_book);
        this.relatedTipsTv = (RelativeLayout) mainView.findViewById(R.id.tv_book_related_tips_lo);
        this.listV = mainView.findViewById(R.id.lo_reward_rank);
        this.ll_book_related_dot = (LinearLayout) mainView.findViewById(R.id.ll_book_related_dot);

        this.gl_relate_book = (ReaderGallery) mainView.findViewById(R.id.gl_relate_book);
        this.relate_more_book.setOnClickListener(this);
        // Reads the activity's pager, which relies on onAttach having set activity before the view
        // is built.
        this.gl_relate_book.setViewPager(activity.viewPager);
        //滑动的时候消除“更多”的按钮动画
        this.gl_relate_book.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the gallery, so swiping still works while
                // the hint is hidden.
                relate_more_book.setVisibility(View.GONE);
                return false;
            }
        });

        this.gl_relate_book.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Gallery position equals page index, which equals dot id.
                setDotSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /** 非正式 */
        voiceMoreLo = (LinearLayout) mainView.findViewById(R.id.lo_voice_more);
        Informallv = (ListView) mainView.findViewById(R.id.lv_informal);
        Informallv.setOnItemClickListener(this);
        // The adapter shares voiceLists, so case 1012 refills this same list and only needs a
        // notify.
        voiceAdapter = new VoicesInformalAdapter(activity, voiceLists);
        Informallv.setAdapter(voiceAdapter);
        Informallv.setFocusable(false);
        relate_more_book.requestFocus();
        relate_more_book.setFocusable(true);
        voiceMoreLo.setOnClickListener(this);
    }

    /**
     * 请求相关推荐数据
     */
    private void requestData() {
        if (activity != null && handler != null && activity.bookInfo != null) {
            // Success is reported to the handler as message 1001 with the book list.
            bookRelatedUtil = new BookRelatedUtil(activity, handler, activity.bookInfo.BookId);
            bookRelatedUtil.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be BookDetailActivity; any other activity throws
        // ClassCastException.
        this.activity = (BookDetailActivity) activity;
    }

    @Override
    public void onDetach() {
        // Tasks still running after detach find activity null, so refreshUI skips rebuilding the
        // pages.
        this.activity = null;
        super.onDetach();
    }

    /**
     * 更新界面
     */
    private void refreshUI() {
        if (this.activity != null) {
            lists.clear();//记得清空上次数据
            // Example: 7 books give pages [0,3), [3,6) and [6,7), so lists holds 3 pages; each
            // page is a subList view over the ArrayList built in case 1001.
            while (relatedBookList != null && relatedBookList.size() > 0) {
                if (relatedBookList.size() > 3) {
                    lists.add(relatedBookList.subList(0, 3));
                    relatedBookList = relatedBookList.subList(3, relatedBookList.size());
                } else {
                    lists.add(relatedBookList.subList(0, relatedBookList.size()));
                    relatedBookList = null;
                }
            }

            // Dots only make sense with two or more pages; a single page hides the row.
            if (lists.size() > 1) {
                ll_book_related_dot.setVisibility(View.VISIBLE);
                addDotView();
            } else {
                ll_book_related_dot.setVisibility(View.GONE);
            }

            if (introRelateAdapter == null) {
                introRelateAdapter = new BookIntroRelateAdapter(gl_relate_book, activity, lists);
                gl_relate_book.setAdapter(introRelateAdapter);
            } else {
                introRelateAdapter.notifyDataSetChanged();
            }
        }
        // Sits outside the activity check, so the first dot is reselected whenever an adapter
        // exists.
        if (introRelateAdapter != null) {
            setDotSelect(0);
        }
    }

    /**
     * 添加“点”
     */
    private void addDotView() {
        ll_book_related_dot.removeAllViews();
        final int width = (int) activity.getResources().getDimension(R.dimen.dp_5);
        int marwidth = (int) activity.getResources().getDimension(R.dimen.dp_5);
        for (int i = 0; i < lists.size(); i++) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(marwidth, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setBackgroundResource(R.drawable.shape_dot_bg);
            // This id is the page index that setDotSelect compares against.
            imageView.setId(i);
            imageViews.add(imageView);
            ll_book_related_dot.addView(imageView);
        }
    }

    private void setDotSelect(int position) {
        for (int i = 0; i < imageViews.size(); i++) {
            // The wrapped id is unboxed back to int for the comparison with position.
            if (position == Integer.valueOf(imageViews.get(i).getId())) {
                imageViews.get(i).setBackgroundResource(R.drawable.shape_dot_select);
            } else {
                imageViews.get(i).setBackgroundResource(R.drawable.shape_dot_bg);
            }
        }
    }

    /**
     * 刷新粉丝排行榜UI
     */
    private void refreshFanRankUI() {
        // the cached rank comes first, then the server's (null when its request failed)
        if (adapter == null || rankList != null) {
            // The first call always creates an adapter, even with a null rankList; later calls
            // replace it only when non-null data arrives.
            adapter = new RewardFansRankAdapter(activity, listV, rankList);
        }
    }

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment, so every
     * code below runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://相关推荐获取成功
                    // A null or empty result hides the related header; refreshUI still runs and
                    // then finds no pages.
                    if (msg.obj != null && !((List<BookInfo>) msg.obj).isEmpty()) {
                        relatedBookList = new ArrayList<>();
                        relatedBookList.addAll((List<BookInfo>) msg.obj);
                    } else {
                        relatedTipsTv.setVisibility(View.GONE);
                    }
                    refreshUI();
                    break;
                case 1002://获取打赏粉丝榜成功
                    // May be null when the request failed; refreshFanRankUI then keeps the
                    // existing adapter.
                    rankList = (List<RewardRank>) msg.obj;
                    refreshFanRankUI();
                    break;
                case 1003://停止加载player
                    isListClick = true;
                    // A broadcast for a clip other than the current choice is ignored, so a late
                    // report for an earlier item cannot mark the wrong row.
                    if (myPosition == serviceIndex) {
                        voiceLists.get(myPosition).isLoading = false;
                        for (int i = 0; i < voiceLists.size(); i++) {
                            voiceLists.get(i).isPlay = false;
                        }
                        // Leaves exactly one item marked as playing.
                        voiceLists.get(myPosition).isPlay = true;
                        voiceAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1012:
                    // A null result keeps the previously shown clips.
                    if (msg.obj != null) {
                        List<VoiceData> result = (List<VoiceData>) msg.obj;
                        voiceLists.clear();
                        voiceLists.addAll(result);
                        voiceAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;

            }

            return false;
        }
    });

    private BroadcastReceiver message = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras().getInt("message") == 1003) {
                // The message is only queued here; when receiver and handler share the main
                // thread, case 1003 runs after this method returns, so serviceIndex set on the
                // next line is already current.
                handler.sendEmptyMessage(1003);
                serviceIndex = intent.getExtras().getInt("position");
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so playback broadcasts are only handled while the
        // fragment is resumed.
        activity.registerReceiver(message, new IntentFilter("sendPlay"));
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(message);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Shows the "more" hint only while the relatemorefirst pref is still true and there are at
        // least two pages.
        if (isVisibleToUser && AppConfig.getAppConfig(activity).getBooleanPref("relatemorefirst", true) && lists != null && lists.size() > 1) {
            relate_more_book.setVisibility(View.VISIBLE);
            // The pref is cleared inside the delayed task, so the hint stays eligible until that
            // task has run.
            relate_more_book.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation extend_scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.relate_anim_left);
                    relate_more_book.setAnimation(extend_scaleAnimation);
                    AppConfig.getAppConfig(activity).setBooleanPref("relatemorefirst", false);
                }
            }, 10);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the list's id; lv_informal is the only list wired to this listener.
        switch (parent.getId()) {
            case R.id.lv_informal:
                if (isListClick) {//开始播放后短时间内忽略点击
                    // A different item is selected and played; tapping the current item stops it
                    // if playing, or restarts it otherwise.
                    if (myPosition != position) {
                        refreshSelect(position);
                        this.startPlayer();
                    } else if (myPosition == position) {
                        if (MusicService.mp != null && MusicService.mp.isPlaying()) {
                            MusicService.mp.stop();
                            clearAllSelect();
                        } else {
                            refreshSelect(position);
                            this.startPlayer();
                        }
                    }
                }
                break;
        }

    }

    /**
     * 更新选择
     *
     * @param position
     */
    private void refreshSelect(int position) {
        for (int i = 0; i < voiceLists.size(); i++) {
            voiceLists.get(i).isLoading = false;
            voiceLists.get(i).isPop = false;
            voiceLists.get(i).isPlay = false;
        }
        // isPlay stays false here; it becomes true only when message 1003 confirms this position.
        voiceLists.get(position).isLoading = true;
        voiceLists.get(position).isPop = true;
        voiceAdapter.notifyDataSetChanged();
        myPosition = position;
    }

    private void startPlayer() {
        // Blocks repeated taps for one second so one tap cannot start several service requests.
        isListClick = false;
        Intent intent = new Intent(activity, MusicService.class);
        // The service receives the chosen index and that clip's AudioUrl.
        intent.putExtra("position", myPosition);
        intent.putExtra("path", voiceLists.get(myPosition).AudioUrl);
        activity.startService(intent);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isListClick = true;
            }
        }, 1000);
    }

    /**
     * 清空所有已被选择过的项目
     */
    private void clearAllSelect() {
        for (int i = 0; i < voiceLists.size(); i++) {
            voiceLists.get(i).isLoading = false;
            voiceLists.get(i).isPop = false;
            voiceLists.get(i).isPlay = false;
        }
        voiceAdapter.notifyDataSetChanged();
        // After a reset, a tap on item 0 takes the same-item branch in onItemClick.
        myPosition = 0;
    }
}
