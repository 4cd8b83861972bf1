/*
 * Shows one topic, passed in the "topic" extra, as a header row above a paged list of its
 * comments, and lets the user like the topic or write a comment or reply. Pages come from
 * CommentListUtil, which reports back through handler with what 1001; commentList is the list the
 * adapter shows, so every load or send changes it and then calls notifyDataSetChanged. Scrolling
 * to the end of the list asks for the next page, guarded by isRefreshing and stateChanged, and the
 * bottom send bar hides while the list scrolls. Comments are written in TopicPublishActivity,
 * started with request code 10200, and a result of 20211 puts the new comment at the top. Liking
 * goes through ZanUtil and needs a cached "ggid"; without one the login screen opens.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.CommentAdapter;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.bitmap.BitmapDisplayConfig;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.logic.CommentListUtil;
import com.evrotia.bookv4.logic.ZanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有评论列表界面
 */
public class CommentActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener, CommentAdapter.CommentListener {

    private ImageView backIv;
    private ListView commentLv;
    private TextView topicBUNameTv;
    private TextView topicContentTv;
    private TextView topicDateTv;
    private TextView zanCountTv;
    private TextView commentCountTv;
    private ProgressBar moreLoadingPb;
    private TextView listFootMoreTv;
    private View listFootV;
    private View headView;
    private LinearLayout sendBt;
    private CommentAdapter commentAdapter;
    private List<Comment> commentList = new ArrayList<Comment>();
    /**
     * Page number, starting at 1. onScroll raises it before each next-page request, and the
     * handler lowers it again when a load brings back no list, so the same page is asked for next
     * time.
     */
    private int pageNow = 1;
    private int pageSize = 5;
    /**
     * True from requestData until the handler has handled the result. It stops a second page
     * request while one is running and keeps the send bar hidden when scrolling stops during a
     * load.
     */
    private boolean isRefreshing = false;
    /**
     * Set on every scroll state change and cleared when a page load starts, so a new load needs a
     * real scroll since the last one, not just another onScroll call.
     */
    private boolean stateChanged = false;
    private String topicId;
    private Topic louzhuTopic;
    private ImageView topicUserIv;
    private ImageView zanIv;
    private FinalBitmap fb;
    private BitmapDisplayConfig bitmapDisplayConfig;
    /**
     * The id sent to the publisher as "commentId": the topic id for a comment on the topic, or a
     * comment id for a reply. commentName holds the hint text sent with it.
     */
    private String tempCommentOrTopicId;
    private String commentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Without a "topic" extra, topicId stays null and no header, adapter or request is set up,
        // which leaves the list empty.
        louzhuTopic = (Topic) getIntent().getSerializableExtra("topic");
        if (louzhuTopic != null) {
            topicId = louzhuTopic.topicId;
            tempCommentOrTopicId = louzhuTopic.topicId;
        }
        fb = FinalBitmap.create(this);
        bitmapDisplayConfig = new BitmapDisplayConfig();
        bitmapDisplayConfig.setAnimation(null);
        bitmapDisplayConfig.setAnimationType(1);
        // The same default avatar shows while a user image loads and when it fails to load.
        bitmapDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.comment_user_default));
        bitmapDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.comment_user_default));
        // initUI must run before refresLouZhuUI, which writes into the header views it looks up.
        initUI();
        if (louzhuTopic != null) {
            refresLouZhuUI();
            requestData(pageNow, pageSize);
        }
    }

    private void initUI() {
        // Inflated without a parent; refresLouZhuUI later adds it to the list as the header at
        // list position 0.
        headView = LayoutInflater.from(this).inflate(R.layout.item_comment_head, null);
        topicUserIv = (ImageView) headView.findViewById(R.id.iv_hot_topic_user);
        topicBUNameTv = (TextView) headView.findViewById(R.id.tv_hot_topic_uname);
        topicContentTv = (TextView) headView.findViewById(R.id.tv_current_comment);
        topicDateTv = (TextView) headView.findViewById(R.id.tv_topic_date);
        zanCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_zan);
        commentCountTv = (TextView) headView.findViewById(R.id.tv_hot_topic_comment);
        zanIv = (ImageView) headView.findViewById(R.id.iv_hot_zan);
        commentLv = (ListView) findViewById(R.id.lv_comment);
        sendBt = (LinearLayout) findViewById(R.id.lo_comment_bottom);
        backIv = (ImageView) findViewById(R.id.iv_back_comment);
        // 上拉加载
        listFootV = LayoutInflater.from(this).inflate(R.layout.item_pull_footer, null);
        listFootMoreTv = (TextView) listFootV.findViewById(R.id.listview_foot_more);
        moreLoadingPb = (ProgressBar) listFootV.findViewById(R.id.listview_foot_progress);
        // 设置listener
        zanIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        sendBt.setOnClickListener(this);
        commentLv.setOnScrollListener(this);
        commentLv.setOnItemClickListener(this);
    }

    /**
     * 显示楼主评论数据
     */
    private void refresLouZhuUI() {
        if (louzhuTopic != null) {
            topicBUNameTv.setText(louzhuTopic.userName);
            topicContentTv.setText(louzhuTopic.topicContent);
            topicDateTv.setText(louzhuTopic.topicTime);
            zanCountTv.setText(String.valueOf(louzhuTopic.zanCount));
            commentCountTv.setText(String.valueOf(louzhuTopic.commentCount));
            // The adapter is created only once, so the header and footer are added to the list a
            // single time. They are added before setAdapter, which older platform versions require
            // for ListView.
            if (commentAdapter == null) {
                commentLv.addHeaderView(headView);
                commentLv.addFooterView(listFootV);
                // The adapter is built on commentList, so later changes to that list show after
                // notifyDataSetChanged.
                commentAdapter = new CommentAdapter(this, commentList, this);
                commentLv.setAdapter(commentAdapter);
            }
            fb.displayRound(topicUserIv, louzhuTopic.userImage, bitmapDisplayConfig, true);
        }
    }

    /**
     * 加载评论数据
     */
    private void requestData(int pageNow, int pageSize) {
        isRefreshing = true;
        // Results arrive in handler below. isRefreshing stays true until then.
        new CommentListUtil(this, handler, topicId, pageNow, pageSize).execute();
    }

    /**
     * handler消息接收机器
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // With pageSize 5, a page of 3 comments is appended and the footer switches to
                // "load full" with the spinner hidden. A page of 5 leaves the footer in its
                // loading state for the next scroll. An empty page appends nothing but also counts
                // as the end.
                case 1001: // 成功
                    if (msg != null && msg.obj != null) {
                        List<Comment> commentListTemp = (List<Comment>) msg.obj;
                        if (!commentListTemp.isEmpty()) {
                            commentList.addAll(commentListTemp);
                            Log.i("comment", "评论列表拿到了-->" + commentList.get(0).userName);
                            refreshUI();
                        }
                        // 如果返回数据小于pagesize,说明数据已经加载完
                        if (commentListTemp.size() < pageSize) {
                            moreLoadingPb.setVisibility(View.GONE);
                            listFootMoreTv.setText(R.string.load_full);
                        }
                    } else {
                        // No list came back: the footer says there are no comments if nothing was
                        // ever loaded, and otherwise that everything is loaded.
                        if (commentList.isEmpty()) {
                            listFootMoreTv.setText(R.string.comment_no_record);
                        } else {
                            listFootMoreTv.setText(R.string.load_full);
                        }
                        moreLoadingPb.setVisibility(View.GONE);
                        pageNow--;
                    }
                    // Each result brings the send bar back and ends the loading state, so a later
                    // scroll to the bottom can load again.
                    setVisable(0);
                    isRefreshing = false;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 刷新发送评论数据
     */
    private void refreshSend(Comment comment) {
        if (comment != null) {
            // The new comment goes first in the data. Position 0 of the ListView is the header, so
            // setSelection(0) scrolls to the very top, where the topic shows with the new comment
            // right under it.
            commentList.add(0, comment);
            commentAdapter.notifyDataSetChanged();
            commentLv.setSelection(0);
            sendBt.setEnabled(true);
            Toast.makeText(this, getString(R.string.comment_send_success), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 通知适配器更新UI
     */
    private void refreshUI() {
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_comment:
                onBackPressed();
                break;
            case R.id.lo_comment_bottom:
                // The bottom bar always targets the topic itself, replacing any reply target set
                // earlier.
                tempCommentOrTopicId = topicId;
                commentName = getString(R.string.comment_hint);
                Intent intent = new Intent(this, TopicPublishActivity.class);
                intent.putExtra("commentId", tempCommentOrTopicId);
                intent.putExtra("commentName", commentName);
                intent.putExtra("flag", 1);
                // The written comment comes back in onActivityResult under result code 20211.
                startActivityForResult(intent, 10200); // 这里flag值为1时代表发表评论
                overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
                break;
            case R.id.iv_hot_zan:
                zanTopic(louzhuTopic);
                break;
        }
    }

    /**
     * 给楼主话题点赞，未登录时跳转登录界面
     *
     * @param topic
     */
    private void zanTopic(final Topic topic) {
        String ggid = CacheUtils.getInstance().getDiskCache("ggid");
        // A non-empty cached ggid counts as logged in, and it is sent along with the topic id.
        if (ggid != null && !ggid.equals("")) {
            // The like is marked before the request finishes. 1005 (failed) clears it, 1003 keeps
            // it and adds one to the shown count, and 1004 only shows the "limited" toast and
            // leaves the mark set.
            topic.isZan = true;
            new ZanUtil(CommentActivity.this, new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1005:
                            topic.isZan = false;
                            Toast.makeText(CommentActivity.this, getString(R.string.zan_failed), Toast.LENGTH_LONG).show();
                            break;
                        case 1003:
                            topic.isZan = true;
                            // The only caller passes louzhuTopic, so this is the same topic whose
                            // flag was set above.
                            zanCountTv.setText(String.valueOf(++louzhuTopic.zanCount));
                            break;
                        case 1004:
                            Toast.makeText(CommentActivity.this, getString(R.string.zan_limited), Toast.LENGTH_LONG).show();

                            break;
                    }
                    return false;
                }
            }), topic.topicId, ggid).execute();
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("fromPage", "discuss"); //来自话题界面
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Runs after the activity finishes, so this sets the animation for leaving the screen.
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the header only sets the target to the topic; it opens nothing.
        if (position == 0) {// 若用户直接点击楼主部分
            tempCommentOrTopicId = topicId;
            commentName = getString(R.string.comment_hint);
        }
    }

    @Override
    public void replyComment(Comment comment) {
        // A reply targets the comment's own id, and the publisher gets "@" plus the commenter's
        // name as its hint.
        tempCommentOrTopicId = comment.commentId;
        commentName = "@" + comment.userName;
        Intent intent = new Intent(this, TopicPublishActivity.class);
        intent.putExtra("commentId", tempCommentOrTopicId);
        intent.putExtra("commentName", commentName);
        intent.putExtra("flag", 1);
        startActivityForResult(intent, 10200); // 这里flag值为1时代表发表评论
        overridePendingTransition(R.anim.push_up_in, R.anim.alpha_out);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        stateChanged = true;
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 手指轻抛屏幕开始自有滚动时，隐藏底部按钮
                setVisable(1);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 滚动停止且不在加载时才显示用户按钮
                if (!isRefreshing) {
                    setVisable(0);
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // Dragging hides the bar just like a fling does; only idle shows it again.
                setVisable(1);
                break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount also counts the header and footer, so this fires when the footer comes
        // into view. For example, header plus 5 comments plus footer is 7 items, and first visible
        // 3 with 4 visible reaches 7. The list must also already hold at least one comment, so an
        // empty first page never starts paging.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !isRefreshing && stateChanged && (commentList.size() > 0)) {
            // Set here before the request as well, so the onScroll calls that follow while this
            // runs cannot start a second load.
            isRefreshing = true;
            listFootMoreTv.setText(R.string.consumer_loading);
            moreLoadingPb.setVisibility(View.VISIBLE);
            // The page number is raised before the request, so the first scroll load asks for page
            // 2.
            requestData(++pageNow, pageSize);
            stateChanged = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the comment publisher started from this screen, returning 20211, carries a
        // "comment" extra to add.
        if (10200 == requestCode && resultCode == 20211) {
            Comment topic = (Comment) data.getSerializableExtra("comment");
            refreshSend(topic);
        }
    }

    /**
     * 用户按钮显示，隐藏动画
     * 
     * @param index
     */
    private void setVisable(int index) {
        // Index 1 hides the bar and any other value shows it. The visibility checks turn repeated
        // calls into no-ops, so the animation is not restarted on every scroll event.
        if (index == 1) {
            if (sendBt.getVisibility() == View.VISIBLE) {
                Animation gone = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
                gone.setDuration(400);
                sendBt.setAnimation(gone);
                sendBt.setVisibility(View.GONE);
            }
        } else {
            if (sendBt.getVisibility() == View.GONE) {
                sendBt.setVisibility(View.VISIBLE);
                Animation vis = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
                vis.setDuration(400);
                sendBt.setAnimation(vis);
            }
        }
    }

}
