/*
 * Shows a bookshelf with three shelves, chosen by the static bookStyle (1 collected, 2 offline, 3
 * local), and each shelf is loaded by its own background util. Every loader posts its list back
 * through the shared handler to updateUI, which drops books flagged isDelete into collListAll and
 * copies a page into collListTemp. Both the list adapter and the grid adapter read collListTemp,
 * and flag decides which of the two views is visible. A long press enters a multi-select delete
 * mode: selections live in the visible adapter's checkMap, keyed by position, and a delete removes
 * books locally before starting a shelf-specific delete task. A current-reading panel is filled
 * from reading history and opens either the reader or a plugin, while shelf and view choices
 * persist in shared preferences and are restored in initData.
 */
package com.evrotia.bookv4.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookSelfGvAdapter;
import com.evrotia.bookv4.adapter.BookrackPopLVAdapter;
import com.evrotia.bookv4.adapter.BookselfAdapter;
import com.evrotia.bookv4.been.BookHistory;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookSelfPopData;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.LogUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.SharePreferenceUtils;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookCollectionUtil;
import com.evrotia.bookv4.logic.BookHistoryUtil;
import com.evrotia.bookv4.logic.BookNativeDeleteUtil;
import com.evrotia.bookv4.logic.BookNativeUtil;
import com.evrotia.bookv4.logic.BookOfflineDeleteUtil;
import com.evrotia.bookv4.logic.BookOfflineUtil;
import com.evrotia.bookv4.logic.BookSubscribeUtil;
import com.evrotia.bookv4.logic.UpdateBookUpdateState;
import com.evrotia.bookv4.ui.BookReadActivity;
import com.evrotia.bookv4.ui.BookReadVerticalActivity;
import com.evrotia.bookv4.ui.IndexActivity;
import com.evrotia.bookv4.ui.PlugListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架：收藏、离线、本地
 */
@SuppressLint("NewApi")
public class FragmentBookself extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    /**
     * Log tag passed to LogUtils.debug throughout the class.
     */
    private static final String TAG = FragmentBookself.class.getSimpleName();
    // 从插件返回的标志
    private boolean isReturnFromPlugin;

    /**
     * Set in onCreate and cleared by the first onResume, so the resume that directly follows
     * creation skips the refresh checks, since onCreateView has just loaded everything.
     */
    private boolean isOnCreate;

    public static final String FILENAME_COLLECT = "book_collect.dat";// 收藏列表数据缓存文件名
    public static final String FILENAME_NATIVE = "book_native.dat";// 本地列表
    public static final String FILENAME_SUBSCRIBE = "book_subscribe.dat";// 预订列表
    private Activity activity;
    /**
     * Every non-deleted book from the most recent load; updateUI clears and refills it, and delete
     * removes entries from it.
     */
    private List<BookInfo> collListAll = new ArrayList<>();//拿回来的所有书籍数据
    /**
     * The grid adapter is constructed with this very list and later only notified, so the list
     * must be changed in place (clear, add, remove) and never reassigned.
     */
    private List<BookInfo> collListTemp = new ArrayList<>();//书架现在显示的书籍数据

    /**
     * Loader tasks are kept in fields so cancelPreAction can cancel the one belonging to the
     * current shelf.
     */
    private BookCollectionUtil collectionUtil;
    private BookOfflineUtil offlineUtil;
    private BookNativeUtil nativeUtil;
    /**
     * Both message codes are handled identically by the handler, which passes msg.obj to updateUI.
     */
    public static final int BOOKSELF_LIST = 1001;//返回数据的what值
    public static final int BOOKSELF_LIST_SUCESS = 20;//返回数据的what值

    /**
     * Both views are filled on every load, and only their visibility changes with flag.
     */
    private ListView lv_bookself;
    private GridView gr_bookself;

    // 图片显示
    ImageView tv_image_show;
    // 列表显示
    ImageView tv_list_show;

    /**
     * Container for the filled shelf; updateUI and updateNoDataView swap it with noCollectView.
     */
    private View collectionView;

    /**
     * Toggles the current-reading panel with a rotation animation; see the current_read_iv case in
     * onClick.
     */
    private ImageView current_read_iv;

    private BookselfAdapter bookselfAdapter;

    /**
     * Visible only while select mode is active; long press shows it, and setDeleteGone hides it.
     */
    public View deleteMenu;

    private Button cancelBt;

    private Button deleteBt;

    /**
     * Its tag holds a Boolean meaning that every item is currently selected; it is initialised to
     * false in onCreateView and reset to false whenever select mode ends.
     */
    private Button selectAllBt;

    // 无数据显示
    private View noCollectView;

    private TextView bookrack_style;// 书架头部显示的当前为那页

    private ImageView bookrack_style_btn;// 书架头部

    private LinearLayout bookrack_style_layout;// 书架头部

    private View bookselfV;

    /**
     * Number of books copied into collListTemp per page by getCollTempList.
     */
    private final int PAGESIZE = 50;// 每页显示50条记录

    /**
     * Read by getCollTempList to decide whether a first load restores pageNow whole pages.
     */
    private int currentSize = 0;// 当前条目

    /**
     * One-based count of pages already copied into collListTemp.
     */
    private int pageNow = 1;// 初始为第一页

    public int total = 0;

    /**
     * Persisted under bookrack_list_or_grid; delete, select-all and long press use it to pick
     * which adapter's checkMap and showCheckBox to act on.
     */
    private int flag = 2;// 1为列表 2为图表

    /**
     * 1 means the current-reading panel is expanded, and 0 means only the icon shows; initHistory
     * and the current_read_iv click both read it.
     */
    private int anim_flag = 1;//当前阅读的动画标志

    private BookSubscribeUtil subscribeUtil;

    /**
     * Created lazily by initPop on the first tap of the shelf header.
     */
    private PopupWindow popupWindow;

    /**
     * Labels from R.array.bookrackitem, where element i-1 is the label for shelf i.
     */
    private String[] pop_datas = null;

    /**
     * One entry per label, with isSelect true only on the entry whose one-based position equals
     * the active shelf; rebuilt in place by updatePopDatas.
     */
    private List<BookSelfPopData> popDatas;

    private BookrackPopLVAdapter popLVAdapter;

    /**
     * Static, so it is shared by every instance; it is saved as bookrack_style, and initData maps
     * a stored 0 to 1.
     */
    public static int bookStyle = 1;//当前选中的书架 默认为收藏

    public final static int BOOK_IMPORT = 2;

    /**
     * Inflated once in onCreateView and reused as the PopupWindow content.
     */
    private View popView;

    private LinearLayout current_read_layout;
    /**
     * Hidden when select mode starts and shown again on cancel, delete and setDeleteGone.
     */
    private LinearLayout read_last_lo;

    private TextView current_read_book_name_tv;

    private TextView current_read_tips;

    /**
     * Guide panel shown for five seconds by brevityShowOfflineTips and hidden as soon as the shelf
     * chooser is opened.
     */
    private FrameLayout lead_tips;

    /**
     * Exposes the delete menu view; it is null until onCreateView has run.
     */
    public View getDeleteView() {
        return deleteMenu;
    }

    /**
     * Shelf labels used to map the text of a tapped popup row back to a shelf number in
     * onItemClick.
     */
    private String bookself_collect, bookself_offline, bookself_record;
    private TextView noDataTips, noDataTips2, noDataTips3, no_add;

    /**
     * Obtained in onCreate; onCreateView registers this fragment on it.
     */
    private ReaderApplication readerApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Relies on activity, which onAttach sets before onCreate runs; mWidth, the screen width
        // in pixels, later sizes the grid cells.
        super.onCreate(savedInstanceState);
        mWidth = this.getResources().getDisplayMetrics().widthPixels;
        readerApplication = (ReaderApplication) activity.getApplication();
        isOnCreate = true;
        LogUtils.debug(TAG, "savedInstanceState:" + savedInstanceState);
    }

    /**
     * Creates the popup adapter on first use and afterwards only notifies it, because popDatas is
     * mutated in place; pop_lv must already exist from onCreateView.
     */
    private void updatePop() {
        if (popLVAdapter == null) {
            popLVAdapter = new BookrackPopLVAdapter(activity, popDatas);
            pop_lv.setAdapter(popLVAdapter);
        } else {
            popLVAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds views, wires listeners, restores saved choices, starts the history lookup and the
        // first shelf load, then registers the fragment on the application.
        bookselfV = inflater.inflate(R.layout.fragment_bookself, container, false);
        read_last_lo = (LinearLayout) bookselfV.findViewById(R.id.read_last_lo);
        tv_image_show = (ImageView) bookselfV.findViewById(R.id.tv_image_show);
        tv_list_show = (ImageView) bookselfV.findViewById(R.id.tv_list_show);
        noCollectView = bookselfV.findViewById(R.id.lo_bookself_no_collect);
        lv_bookself = (ListView) bookselfV.findViewById(R.id.lv_collection);
        gr_bookself = (GridView) bookselfV.findViewById(R.id.gr_bookself);
        deleteMenu = bookselfV.findViewById(R.id.lo_bookself_delete_menu);
        deleteBt = (Button) bookselfV.findViewById(R.id.bt_collection_delete);
        cancelBt = (Button) bookselfV.findViewById(R.id.bt_collection_back);
        selectAllBt = (Button) bookselfV.findViewById(R.id.bt_collection_select);
        collectionView = bookselfV.findViewById(R.id.lo_bookself_collect);
        // 书架头部控件
        bookrack_style = (TextView) bookselfV.findViewById(R.id.bookrack_style);
        bookrack_style_btn = (ImageView) bookselfV.findViewById(R.id.bookrack_style_btn);
        bookrack_style_layout = (LinearLayout) bookselfV.findViewById(R.id.bookrack_style_layout);

        current_read_iv = (ImageView) bookselfV.findViewById(R.id.current_read_iv);
        current_read_layout = (LinearLayout) bookselfV.findViewById(R.id.current_read_layout);
        current_read_book_name_tv = (TextView) bookselfV.findViewById(R.id.current_read_book_name_tv);
        noDataTips = (TextView) bookselfV.findViewById(R.id.textView1);
        noDataTips2 = (TextView) bookselfV.findViewById(R.id.textView2);
        noDataTips3 = (TextView) bookselfV.findViewById(R.id.textView3);
        no_add = (TextView) bookselfV.findViewById(R.id.no_add);
        lead_tips = (FrameLayout) bookselfV.findViewById(R.id.lead_tips);
        current_read_tips = (TextView) bookselfV.findViewById(R.id.current_read_tips);
        // 列表展示相关
        lv_bookself.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);// 多项
        lv_bookself.setOnScrollListener(this);
        // Inflated without a parent because it becomes the content of a PopupWindow, not part of
        // this layout.
        popView = inflater.inflate(R.layout.bookrack_pop, null);
        pop_lv = (ListView) popView.findViewById(R.id.pop_lv);
        tv_image_show.setOnClickListener(this);
        tv_list_show.setOnClickListener(this);
        // 删除界面点击事件
        selectAllBt.setOnClickListener(this);
        // False means not everything is selected, so the first select-all press selects all items.
        selectAllBt.setTag(false);
        cancelBt.setOnClickListener(this);
        deleteBt.setOnClickListener(this);
        // 书架头部
        bookrack_style_layout.setOnClickListener(this);
        current_read_iv.setOnClickListener(this);
        current_read_layout.setOnClickListener(this);
        no_add.setOnClickListener(this);
        pop_lv.setOnItemClickListener(this);
        gr_bookself.setOnItemClickListener(this);
        lv_bookself.setOnItemClickListener(this);
        lv_bookself.setOnItemLongClickListener(this);
        gr_bookself.setOnItemLongClickListener(this);
        // An invisible header shifts every popup row position by one; the popup branch of
        // onItemClick reads the tapped row's text rather than its position, so the offset does not
        // affect shelf selection.
        View view = new View(activity);
        pop_lv.addHeaderView(view);
        view.setVisibility(View.GONE);
        // initData must run before getList because it restores bookStyle, which getList dispatches
        // on.
        initData();
        initHistory();
        // Only the collected shelf asks for a forced update on creation; getCollection can still
        // turn this into false when its preference flag is set.
        boolean hasUpdate = false;
        if (bookStyle == 1) {
            hasUpdate = true;
        }
        getList(hasUpdate);
        readerApplication.fragmentBookself = this;

        return bookselfV;
    }

    /**
     * Restores the saved shelf and view mode. Example: a stored bookrack_style of 2 puts the
     * offline label in the header and marks the second popup entry selected; a stored 0 or a
     * missing value falls back to the collected shelf.
     */
    private void initData() {
        bookself_collect = getResources().getString(R.string.bookself_collect);
        bookself_offline = getResources().getString(R.string.bookself_offline);
        bookself_record = getResources().getString(R.string.bookself_record);
        bookStyle = SharePreferenceUtils.getInt(activity, "bookrack", "bookrack_style", 1);
        if (bookStyle == 0) {
            bookStyle = 1;
        }
        switch (bookStyle) {
            case 1:
                bookrack_style.setText(bookself_collect);
                break;
            case 2:
                bookrack_style.setText(bookself_offline);
                break;
            case 3:
                bookrack_style.setText(bookself_record);
                break;
        }
        pop_datas = getResources().getStringArray(R.array.bookrackitem);
        popDatas = new ArrayList<>();
        // The counter starts at 1 so that i equals the shelf number, and pop_datas[i - 1] is that
        // shelf's label.
        for (int i = 1; i < pop_datas.length + 1; i++) {
            BookSelfPopData data = new BookSelfPopData();
            data.text = pop_datas[i - 1];
            if (i == bookStyle) {
                data.isSelect = true;
            } else {
                data.isSelect = false;
            }
            popDatas.add(data);
        }
        // 列表或图片显示
        flag = SharePreferenceUtils.getInt(activity, "bookrack", "bookrack_list_or_grid", 2);
        if (flag == 1) {
            gr_bookself.setVisibility(View.GONE);
            lv_bookself.setVisibility(View.VISIBLE);
            setSelect(1);
        } else {
            gr_bookself.setVisibility(View.VISIBLE);
            lv_bookself.setVisibility(View.GONE);
            setSelect(2);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtils.debug(TAG, "onAttach");
        super.onAttach(activity);

        this.activity = activity;
    }

    @Override
    public void onDetach() {
        // Once this is null, the shared handler drops late loader results instead of touching
        // views.
        activity = null;
        super.onDetach();
    }

    /**
     * Re-enables the shelf controls; the null check on current_read_iv stands in for whether
     * onCreateView has already found the views.
     */
    private void enable() {
        if (current_read_iv != null) {
            current_read_iv.setEnabled(true);
            lv_bookself.setEnabled(true);
            gr_bookself.setEnabled(true);
            tv_list_show.setEnabled(true);
            tv_image_show.setEnabled(true);
            bookrack_style_layout.setEnabled(true);
            current_read_iv.setEnabled(true);
            current_read_layout.setEnabled(true);
            no_add.setEnabled(true);
        }
    }

    /**
     * Disables the same controls as enable, but without a null check, so it must only run after
     * onCreateView.
     */
    private void unenable() {
        current_read_iv.setEnabled(false);
        lv_bookself.setEnabled(false);
        gr_bookself.setEnabled(false);
        tv_list_show.setEnabled(false);
        tv_image_show.setEnabled(false);
        bookrack_style_layout.setEnabled(false);
        current_read_iv.setEnabled(false);
        current_read_layout.setEnabled(false);
        no_add.setEnabled(false);
    }

    private ListView pop_lv;

    /**
     * Asks BookHistoryUtil (execute(5)) for the latest reading history; the Handler is created on
     * the calling thread, so this must be called from a thread with a Looper, such as the main
     * thread. Only then does it fill in the panel.
     */
    public void initHistory() {
        if (current_read_book_name_tv != null) {
            new BookHistoryUtil(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Stored in a field because the current_read_layout click later builds its
                    // BookInfo from it.
                    bookHistory = (BookHistory) message.obj;
                    if (bookHistory != null) {
                        if (activity != null) {
                            current_read_book_name_tv.setText(activity.getResources().getString(R.string.current_read_tips) + "《" + bookHistory.book_name + "》");
                            // Expanded state shows both the icon and the panel, while collapsed
                            // state shows only the icon, so a refresh keeps whatever the user last
                            // toggled.
                            if (anim_flag == 1) {
                                current_read_iv.setVisibility(View.VISIBLE);
                                current_read_layout.setVisibility(View.VISIBLE);
                            } else if (anim_flag == 0) {
                                current_read_iv.setVisibility(View.VISIBLE);
                            }
                        }
                        // One-shot flag: it is cleared before the tip shows, so the tip appears
                        // once per time the flag is set.
                        if (SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips")) {
                            SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips", false);
                            brevityShowCurrentTips();

                        }
                    } else {
                        // INVISIBLE rather than GONE keeps the panel's space; an invisible view
                        // also receives no clicks, so current_read_layout can only be tapped while
                        // bookHistory is non-null.
                        current_read_iv.setVisibility(View.INVISIBLE);
                        current_read_layout.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            })).execute(5);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 书架类型选择
            case R.id.bookrack_style_layout: {
                lead_tips.setVisibility(View.GONE);//隐藏提醒面板
                // Ensures the popup window exists and its list is up to date before it is shown or
                // dismissed.
                initPop();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    bookrack_style_btn.setBackgroundResource(R.drawable.intro_up_btn);
                    // A fully transparent background drawable, together with focusable and
                    // outside-touchable, lets touches outside the popup and the back key dismiss
                    // it.
                    ColorDrawable cd = new ColorDrawable(0x0000000);
                    popupWindow.setBackgroundDrawable(cd);
                    popupWindow.setFocusable(true);
                    popupWindow.update();
                    popupWindow.setAnimationStyle(R.anim.alpha_out);
                    // Anchored below the shelf header; the dismiss listener set in initPop turns
                    // the arrow back down.
                    popupWindow.showAsDropDown(bookrack_style_layout);
                }
                break;
            }

            case R.id.tv_image_show://图片
                //先停止之前的任务再切换
                getListAfterSYN(false);
                flag = 2;
                setSelect(flag);
                lv_bookself.setVisibility(View.GONE);
                gr_bookself.setVisibility(View.VISIBLE);
                // Leaves select mode, because checkMap belongs to the adapter that is now hidden.
                setDeleteGone();
                // Saved so that initData restores the same view on the next creation.
                SharePreferenceUtils.putInt(activity, "bookrack", "bookrack_list_or_grid", 2);
                break;

            case R.id.tv_list_show://列表
                getListAfterSYN(false);
                flag = 1;
                setSelect(flag);
                lv_bookself.setVisibility(View.VISIBLE);
                gr_bookself.setVisibility(View.GONE);
                setDeleteGone();
                SharePreferenceUtils.putInt(activity, "bookrack", "bookrack_list_or_grid", 1);
                break;
            case R.id.no_add: //无数据时的添加按钮，打开本地阅读插件
                // The add button is only visible on the offline shelf. If the reading plugin is
                // installed, its import activity is started by explicit component with the cached
                // ggid as an extra; otherwise the plugin list page is opened.
                try {
                    if (ReaderApplication.getInstance().isInstallPlugin(pageName)) {
                        Intent it = new Intent(pageName + ".BookREActivity");
                        it.addCategory("android.intent.category.DEFAULT");
                        String ggid = CacheUtils.getInstance().getDiskCache("ggid");
                        it.putExtra("ggid", ggid);
                        ComponentName cn = new ComponentName(pageName, pageName + ".BookREActivity");
                        it.setComponent(cn);
                        // Started through the activity, so request code 3 is delivered to the host
                        // activity's onActivityResult, not this fragment's.
                        activity.startActivityForResult(it, 3);
                    } else {
                        Intent i = new Intent();
                        i.setClass(activity, PlugListActivity.class);
                        i.putExtra("backPackageName", pageName);
                        startActivity(i);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    }
                } catch (Exception e) {
                    // Any failure while resolving or launching the plugin is only printed; the
                    // click then does nothing.
                    e.printStackTrace();
                }
                break;
            case R.id.bt_collection_select: //全选
                // Both adapters exist by now: they are created on the first non-empty load, which
                // is the only way to reach select mode. Each item is set to the inverse of the
                // tag; on the offline shelf the last index is skipped because it is the blank item
                // updateUI appends. Example: tag false and four items on the offline shelf gives
                // indices 0 to 2 true, index 3 untouched, and the tag becomes true.
                bookselfAdapter.checkMap.clear();
                bookSelfGvAdapter.checkMap.clear();
                if (flag == 1) {
                    for (int i = 0; i < collListTemp.size(); i++) {
                        if (bookStyle == 2) {
                            if (i == collListTemp.size() - 1) {
                                continue;
                            }
                        }
                        bookselfAdapter.checkMap.put(i, !(Boolean) selectAllBt.getTag());
                    }
                    bookselfAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < collListTemp.size(); i++) {
                        if (bookStyle == 2) {
                            if (i == collListTemp.size() - 1) {
                                continue;
                            }
                        }
                        bookSelfGvAdapter.checkMap.put(i, !(Boolean) selectAllBt.getTag());
                    }
                    bookSelfGvAdapter.notifyDataSetChanged();
                }
                selectAllBt.setTag(!(Boolean) selectAllBt.getTag());
                // The label follows the new tag: after selecting everything, the button offers to
                // select none.
                selectAllBt.setText((Boolean) selectAllBt.getTag() ? R.string.collection_none : R.string.collection_all);
                break;

            case R.id.bt_collection_delete: {
                // 在本地更新
                //需要删除的临时列表
                List<BookInfo> deleteList = new ArrayList<>();

                //收集选中的书籍
                if (flag == 1) {
                    for (int i = 0; i < collListTemp.size(); i++) {
                        if (bookselfAdapter.checkMap.get(i) != null && bookselfAdapter.checkMap.get(i)) {
                            deleteList.add(collListTemp.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < collListTemp.size(); i++) {
                        if (bookSelfGvAdapter.checkMap.get(i) != null && bookSelfGvAdapter.checkMap.get(i)) {
                            deleteList.add(collListTemp.get(i));
                        }
                    }
                }
                Log.i("collection", "需要删除的长度--" + deleteList.size());
                // The cached ggid identifies the user for the collection delete task; a null or
                // empty value becomes tourist.
                String userFlag = CacheUtils.getInstance().getDiskCache("ggid");
                if (userFlag == null || "".equals(userFlag)) {
                    userFlag = "tourist";
                }
                Log.i("collection", "删除时选择的用户类型-->" + userFlag);
                // Counts deleted books that carried the new-update flag, so checkUpdateCount can
                // lower the stored badge count by that amount.
                int isnewNum = 0;
                if (flag == 1) {
                    for (int i = 0; i < deleteList.size(); i++) {
                        for (int j = 0; j < collListTemp.size(); j++) {
                            // BookId is compared as an int; the first match is removed from both
                            // lists at the same index j, and the inner loop then stops.
                            if (deleteList.get(i).BookId == collListTemp.get(j).BookId) {
                                Log.i("collection", "删除le --" + j);
                                collListTemp.remove(j);
                                collListAll.remove(j);
                                if (deleteList.get(i).IsNewUpdate == 1) {
                                    isnewNum++;
                                }
                                break;
                            }
                        }
                    }

                    // The list counts as empty when nothing is left, or, on the offline shelf,
                    // when only the appended blank item remains; select mode is then reset and the
                    // no-data view is shown.
                    if (collListTemp.isEmpty() || (bookStyle == 2 && collListTemp.size() == 1)) {
                        Log.i("collection", "删除为空了");
                        selectAllBt.setText(R.string.collection_all);
                        selectAllBt.setTag(false);
                        deleteMenu.setVisibility(View.GONE);
                        bookselfAdapter.showCheckBox = false;
                        bookSelfGvAdapter.showCheckBox = false;
                        bookselfAdapter.checkMap.clear();
                        updateNoDataView();
                    } else {
                        checkUpdateCount(isnewNum);
                        bookselfAdapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < deleteList.size(); i++) {
                        for (int j = 0; j < collListTemp.size(); j++) {
                            if (deleteList.get(i).BookId == collListTemp.get(j).BookId) {
                                Log.i("collection", "删除le --" + j);
                                collListTemp.remove(j);
                                collListAll.remove(j);
                                if (deleteList.get(i).IsNewUpdate == 1) {
                                    isnewNum++;
                                }
                                break;
                            }
                        }
                    }
                    if (collListTemp.isEmpty() || (bookStyle == 2 && collListTemp.size() == 1)) {
                        Log.i("collection", "删除为空了");
                        selectAllBt.setText(R.string.collection_all);
                        selectAllBt.setTag(false);
                        deleteMenu.setVisibility(View.GONE);
                        bookselfAdapter.showCheckBox = false;
                        bookSelfGvAdapter.showCheckBox = false;
                        bookSelfGvAdapter.checkMap.clear();
                        updateNoDataView();
                    } else {
                        checkUpdateCount(isnewNum);
                        bookSelfGvAdapter.notifyDataSetChanged();
                    }
                }

                // 启动处理数据的线程
                if (bookStyle == 1) {
                    // Persists the deletion per shelf in the background: the collection task gets
                    // the user flag and mode 2, while offline and local deletes get their own
                    // tasks. The handlers are created here and do nothing with the results.
                    BookCollectionAsynUtil util = new BookCollectionAsynUtil(activity, deleteList, userFlag, new Handler());
                    util.execute(2);
                } else if (bookStyle == 2) {
                    BookOfflineDeleteUtil util = new BookOfflineDeleteUtil(deleteList, new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            return false;
                        }
                    }));
                    util.execute();//更新一下数据库
                } else if (bookStyle == 3) {
                    BookNativeDeleteUtil util = new BookNativeDeleteUtil(deleteList, new Handler());
                    util.execute();
                }

                // The list has already been updated in memory, so the history row is restored and
                // select mode closed right away.
                read_last_lo.setVisibility(View.VISIBLE);
                setDeleteGone();
                break;
            }

            case R.id.bt_collection_back: //取消
                // Cancel only leaves select mode; checkMap is cleared and no book is removed.
                read_last_lo.setVisibility(View.VISIBLE);
                setDeleteGone();
                break;
            case R.id.current_read_iv://正在阅读的书籍按钮
                // Acts only once initHistory has filled the book name text. A collapsed panel (0)
                // rotates back and scales in over 300 ms with an overshoot, setting anim_flag to
                // 1; an expanded panel rotates and scales out, setting it to 0.
                if (current_read_book_name_tv != null) {
                    if (current_read_book_name_tv.getText() != null && !"".equals(current_read_book_name_tv.getText())) {
                        current_read_tips.setVisibility(View.GONE);
                        if (anim_flag == 0) {
                            Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.rotate_45_back_anim);
                            // setFillAfter keeps the icon in its rotated pose after the animation
                            // ends instead of snapping back.
                            animation2.setFillAfter(true);
                            animation2.setInterpolator(new OvershootInterpolator());
                            current_read_iv.setAnimation(animation2);
                            anim_flag = 1;
                            Animation extend_scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_extend);
                            extend_scaleAnimation.setDuration(300);
                            extend_scaleAnimation.setInterpolator(new OvershootInterpolator(2.0f));
                            current_read_layout.setAnimation(extend_scaleAnimation);
                            current_read_layout.setVisibility(View.VISIBLE);

                        } else if (anim_flag == 1) {
                            Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.rotate_45_anim);
                            animation2.setFillAfter(true);
                            animation2.setInterpolator(new OvershootInterpolator(2.0f));
                            current_read_iv.setAnimation(animation2);
                            anim_flag = 0;
                            Animation shrink_scaleAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_shrink);
                            shrink_scaleAnimation.setDuration(300);
                            current_read_layout.setAnimation(shrink_scaleAnimation);
                            current_read_layout.setVisibility(View.INVISIBLE);
                            shrink_scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }
                            });

                        }
                    }
                }
                break;
            case R.id.current_read_layout:

                // Looks up the history again for the book stored in bookHistory. Title, author,
                // path and dependType come from the stored bookHistory, and only the chapter comes
                // from the fresh result. A non-zero dependType hands off to startPlugin; otherwise
                // the reader is opened at the last chapter, or chapter 1 when none is recorded.
                new BookHistoryUtil(new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        BookHistory bookhis;
                        bookhis = (BookHistory) message.obj;
                        BookInfo info = new BookInfo();
                        info.BookId = bookHistory.book_id;
                        info.BookName = bookHistory.book_name;
                        info.Author = bookHistory.author_name;
                        info.nativeFilePath = bookHistory.nativeFilePath;
                        info.dependType = bookHistory.dependType;
                        // Starts at 1 and is only replaced by a positive menu_id, so the
                        // continueread expression below always yields 1 on this path.
                        int lastReadMenu = 1;

                        if (bookhis != null && bookhis.menu_id > 0) {
                            lastReadMenu = bookhis.menu_id;
                        }

                        Intent intent = new Intent();
                        if (info.dependType != 0) {
                            startPlugin(info.BookId, info.nativeFilePath, info.dependType);
                            return false;
                        }
                        intent.putExtra("bookInfo", info);
                        intent.putExtra("from", "bookself");
                        intent.putExtra("menuid", lastReadMenu);
                        intent.putExtra("continueread", lastReadMenu < 1 ? 0 : 1);
                        // Reading style preference, default "0": values "0" and "2" open the
                        // horizontal reader, and any other value opens the vertical one.
                        String readStyle = AppConfig.getAppConfig(activity).getPref("rdreadspecialeffects", "0");
                        if (readStyle.equals("0") || readStyle.equals("2")) {
                            intent.setClass(activity, BookReadActivity.class);
                        } else {
                            intent.setClass(activity, BookReadVerticalActivity.class);
                        }
                        // Uses the host activity with request code 30002, so the result goes to
                        // the activity.
                        activity.startActivityForResult(intent, 30002);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        return false;
                    }
                }), bookHistory.book_id).getBookId();
                break;
            default:
                break;
        }

    }

    /**
     * 更新书籍更新计数
     * @param isnewNum
     */
    private void checkUpdateCount(int isnewNum) {
        // Lowers the stored new-update count by the number of deleted flagged books and refreshes
        // the badge. Example: a stored 5 minus 2 leaves 3 and keeps the badge visible; a stored 1
        // minus 1 leaves 0 and hides it. The host activity must be an IndexActivity.
        if(isnewNum == 0){
            return;
        }
        int additionCount = isnewNum;
        int count = SharePreferenceUtils.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);
        count -= additionCount;
        SharePreferenceUtils.putInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", count);
        if (count > 0) {
            ((IndexActivity) activity).getHas_book_update().setVisibility(View.VISIBLE);
        } else {
            ((IndexActivity) activity).getHas_book_update().setVisibility(View.GONE);
        }
    }

    private void initPop() {
        if (popupWindow == null) {
            // Created once with wrap-content size; later calls reuse it and only refresh the
            // dismiss listener and the list data.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the header arrow, which the click handler switched to the up arrow before
                // showing the popup.
                bookrack_style_btn.setBackgroundResource(R.drawable.intro_down_btn);
            }
        });
        updatePop();
    }

    /**
     * Leaves select mode for the visible adapter only, chosen by flag, and redraws it. The null
     * checks allow early calls, but read_last_lo is used unchecked, so this still needs
     * onCreateView to have run.
     */
    public void setDeleteGone() {

        read_last_lo.setVisibility(View.VISIBLE);
        if (selectAllBt != null) {
            selectAllBt.setText(R.string.collection_all);
            selectAllBt.setTag(false);
        }
        if (deleteMenu != null) {
            deleteMenu.setVisibility(View.GONE);
        }
        if (bookselfAdapter != null && flag == 1) {
            bookselfAdapter.checkMap.clear();
            bookselfAdapter.showCheckBox = false;
            // The list adapter is handed collListTemp again rather than just notified.
            bookselfAdapter.setData(collListTemp);
        }
        if (bookSelfGvAdapter != null && flag == 2) {
            bookSelfGvAdapter.checkMap.clear();
            bookSelfGvAdapter.showCheckBox = false;
            bookSelfGvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same reset as setDeleteGone but without redrawing the adapters or restoring the history row;
     * used when switching shelves, since the following reload redraws anyway.
     */
    public void setDeleteGoneWithoutRefresh() {
        if (selectAllBt != null) {
            selectAllBt.setText(R.string.collection_all);
            selectAllBt.setTag(false);
        }
        if (deleteMenu != null) {
            deleteMenu.setVisibility(View.GONE);
        }
        if (bookselfAdapter != null && flag == 1) {
            bookselfAdapter.checkMap.clear();
            bookselfAdapter.showCheckBox = false;
        }
        if (bookSelfGvAdapter != null && flag == 2) {
            bookSelfGvAdapter.checkMap.clear();
            bookSelfGvAdapter.showCheckBox = false;
        }
    }

    /**
     * 切换界面 list 1 photo 2
     * 
     */
    private void setSelect(int i) {
        // Highlights exactly one of the two toggle icons: 1 selects the list icon, and any other
        // value selects the grid icon.
        if (i == 1) {
            tv_list_show.setImageResource(R.drawable.book_collection_list_select);
        } else {
            tv_list_show.setImageResource(R.drawable.book_collection_list_def);
        }

        if (i == 2) {
            tv_image_show.setImageResource(R.drawable.book_collection_photo_select);
        } else {
            tv_image_show.setImageResource(R.drawable.book_collection_photo_def);
        }
    }

    /**
     * 得到临时集合 当isfrist=true,从collListAll取50条数据，放在collListTemp上 当isfrist=false，如果collListAll长度大于pagenow*50,再从collListAll添加50条数据，放在collListTemp上，如果不是，那么将collListAll剩余的数据放在上面
     * 
     * @param isFrist
     */
    private void getCollTempList(boolean isFrist) {

        // Appends to collListTemp, so a first load expects the caller to have cleared it; updateUI
        // does this and is the only caller here, always passing true.
        if (isFrist) {

            // Example: 120 books with currentSize 0 copy indices 0 to 49; 30 books copy all 30.
            if (collListAll.size() >= PAGESIZE) {
                // A positive currentSize within range restores pageNow whole pages at once, e.g.
                // pageNow 2 copies indices 0 to 99.
                if (currentSize > 0 && currentSize <= collListAll.size()) {
                    for (int i = 0; i < pageNow * PAGESIZE; i++) {
                        collListTemp.add(collListAll.get(i));
                    }
                } else {
                    for (int i = 0; i < PAGESIZE; i++) {
                        collListTemp.add(collListAll.get(i));
                    }
                }
            } else {
                for (int i = 0; i < collListAll.size(); i++) {
                    collListTemp.add(collListAll.get(i));
                }
            }
        } else {

            // Example: 120 books with pageNow 1 gives 100 ≤ 120, so pageNow becomes 2 and indices
            // 0 to 99 are appended.
            if (collListAll.size() >= (pageNow + 1) * PAGESIZE) {
                pageNow = pageNow + 1;
                for (int i = 0; i < (pageNow * PAGESIZE); i++) {
                    collListTemp.add(collListAll.get(i));
                }
            } else {
                // Example: 120 books with pageNow 2 gives 150 > 120, so indices 100 to 119 are
                // appended and pageNow becomes 3.
                for (int i = pageNow * PAGESIZE; i < collListAll.size(); i++) {
                    collListTemp.add(collListAll.get(i));
                }
                pageNow = pageNow + 1;
            }
        }

    }

    /**
     * Cancels the current shelf's loader before starting another, so two loads for the same shelf
     * are not running at once.
     */
    public void getListAfterSYN(boolean forceUpdate) {
        cancelPreAction();
        getList(forceUpdate);
    }

    public void getList(boolean forceUpdate) {
        // Dispatches on bookStyle; a value outside 1 to 3 starts no load.
        LogUtils.debug(TAG, "mustRefresh:" + forceUpdate);
        switch (bookStyle) {
            case 1:
                getCollection(forceUpdate);
                break;
            case 2:
                getOffline(forceUpdate);
                break;
            case 3:
                getNative(forceUpdate);
                break;
        }
    }

    public void getCollection(boolean forceUpdate) {
        boolean b = forceUpdate;
        // When the refresh_collect_with_net flag is set, this one load runs with false whatever
        // the caller asked, and the flag is cleared.
        if (SharePreferenceUtils.getBoolean(activity, "bookrack", "refresh_collect_with_net")) {
            b = false;
            SharePreferenceUtils.putBoolean(activity, "bookrack", "refresh_collect_with_net", false);
        }
        // Results arrive through the shared handler and end up in updateUI.
        collectionUtil = new BookCollectionUtil(activity, handler, b);
        collectionUtil.execute();
    }

    private void getSubscribe(boolean forceUpdate) {
        boolean b = forceUpdate;
        // Unlike the other loaders, the refresh_order_with_net flag forces true for this call
        // before being cleared.
        if (SharePreferenceUtils.getBoolean(activity, "bookrack", "refresh_order_with_net")) {
            b = true;
            SharePreferenceUtils.putBoolean(activity, "bookrack", "refresh_order_with_net", false);
        }
        subscribeUtil = new BookSubscribeUtil(handler, b);
        subscribeUtil.execute(8);
    }

    public void getOffline(boolean forceUpdate) {
        boolean b = forceUpdate;
        // A set refresh_offline_with_net flag forces false for this load and is cleared.
        if (SharePreferenceUtils.getBoolean(activity, "bookrack", "refresh_offline_with_net")) {
            b = false;
            SharePreferenceUtils.putBoolean(activity, "bookrack", "refresh_offline_with_net", false);
        }
        offlineUtil = new BookOfflineUtil(handler, b);
        offlineUtil.execute();
    }

    private void getNative(boolean forceUpdate) {
        boolean b = forceUpdate;
        // A set refresh_record_with_net flag forces false for this load and is cleared.
        if (SharePreferenceUtils.getBoolean(activity, "bookrack", "refresh_record_with_net")) {
            b = false;
            SharePreferenceUtils.putBoolean(activity, "bookrack", "refresh_record_with_net", false);
        }
        nativeUtil = new BookNativeUtil(handler, b);
        nativeUtil.execute();
    }

    /**
     * 加载收藏列表
     */
    private void refreshCollection() {
        // The update badge is only meaningful for the collected shelf, so it is refreshed only
        // there.
        if (bookStyle == 1) {
            updateRed();
        }
        // The first load creates the list adapter; later loads pass collListTemp again through
        // setData.
        if (bookselfAdapter == null) {
            bookselfAdapter = new BookselfAdapter(activity, collListTemp);
            lv_bookself.setAdapter(bookselfAdapter);
        } else {
            bookselfAdapter.setData(collListTemp);
        }
    }

    /**
     * Created on the first non-empty load with collListTemp as its backing list.
     */
    BookSelfGvAdapter bookSelfGvAdapter;
    /**
     * Screen width in pixels, set in onCreate.
     */
    int mWidth;

    /**
     * 加载图片列表
     */
    private void refreshGridViewCollection() {
        if (bookStyle == 1) {
            updateRed();
        }
        if (bookSelfGvAdapter == null) {
            // Cell width is the screen width minus two margin_7, three margin_12 and one
            // margin_20, divided by 3 for three columns. Example: with 1080 px and margins of 14,
            // 24 and 40 px, 1080 − 28 − 72 − 40 = 940, and 940 / 3 gives 313 px by integer
            // division.
            bookSelfGvAdapter = new BookSelfGvAdapter(activity, collListTemp, (mWidth - (int) getResources().getDimension(R.dimen.bookself_iv_margin_7) * 2 - (int) getResources().getDimension(R.dimen.bookself_iv_margin_12) * 3 - (int) getResources().getDimension(R.dimen.bookself_iv_margin_20)) / 3);
            gr_bookself.setAdapter(bookSelfGvAdapter);
        } else {
            bookSelfGvAdapter.notifyDataSetChanged();
        }
    }

    private BookHistory bookHistory;

    // 书架数据加载完成后刷新界面
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A result that arrives after onDetach is dropped, because updateUI needs the
            // activity.
            if (activity == null) {
                return false;
            }
            switch (msg.what) {
                case BOOKSELF_LIST_SUCESS:
                    updateUI(msg.obj);
                    break;
                case BOOKSELF_LIST:
                    updateUI(msg.obj);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Accepts a List of BookInfo through an unchecked cast. Books with isDelete set are dropped,
     * both lists are rebuilt, the first page is copied, and both adapters are refreshed regardless
     * of which view is visible. A null or empty list shows the no-data view.
     */
    private void updateUI(Object obj) {
        LogUtils.debug(TAG, "刷新  updateUI msg.obj: " + obj);
        // 分页加载数据，刚进入页面加载50条数据
        List<BookInfo> listTemp = null;
        if (obj != null) {
            listTemp = (List<BookInfo>) obj;
            if (!listTemp.isEmpty()) {
                List<BookInfo> list = new ArrayList<>();

                for (BookInfo bookInfo : listTemp) {
                    if (bookInfo.isDelete == false) {
                        list.add(bookInfo);
                    }
                }

                collListAll.clear();
                collListTemp.clear();
                collListAll.addAll(list);
                getCollTempList(true);

                //离线列表末尾追加一个空项
                if (bookStyle == 2) {
                    // The blank item goes only into collListTemp, giving the offline shelf an
                    // extra last cell; select-all, long press and the empty check after delete all
                    // treat the last position as this item.
                    BookInfo bookInfo = new BookInfo();
                    collListTemp.add(bookInfo);
                }

                refreshCollection();
                refreshGridViewCollection();
                noCollectView.setVisibility(View.GONE);
                collectionView.setVisibility(View.VISIBLE);
                // collListAll can still be empty here when every received book was flagged
                // deleted, and then the empty placeholder replaces the list.
                if (collListAll == null || collListAll.isEmpty()) {
                    collectionView.setVisibility(View.GONE);
                    noCollectView.setVisibility(View.VISIBLE);
                }
            } else {
                updateNoDataView();
            }
        } else {
            updateNoDataView();
        }

    }

    /**
     * Switches to the empty placeholder with tips for the current shelf; the add button appears
     * only on the offline shelf. The collected shelf also hides the update badge, so the host must
     * be an IndexActivity.
     */
    private void updateNoDataView() {
        LogUtils.debug(TAG, "no data");
        if (bookStyle == 1) {
            ((IndexActivity) activity).getHas_book_update().setVisibility(View.GONE);
        }
        collectionView.setVisibility(View.GONE);
        noCollectView.setVisibility(View.VISIBLE);
        if (bookStyle == 2) {
            no_add.setVisibility(View.VISIBLE);
        } else {
            no_add.setVisibility(View.GONE);
        }
        switch (bookStyle) {
            case 1:
                noDataTips.setText(getResources().getString(R.string.booself_no_tips_1));
                noDataTips2.setText(getResources().getString(R.string.booself_no_tips_2));
                noDataTips3.setText(getResources().getString(R.string.booself_no_tips_33));
                noDataTips3.setVisibility(View.VISIBLE);
                ((IndexActivity) activity).getHas_book_update().setVisibility(View.GONE);
                break;
            case 2:
                noDataTips.setText(getResources().getString(R.string.booself_no_tips_13));
                noDataTips2.setText(getResources().getString(R.string.booself_no_tips_3));
                noDataTips3.setVisibility(View.GONE);
                break;
            case 3:
                noDataTips2.setText(getResources().getString(R.string.booself_no_tips_2));
                noDataTips.setText(getResources().getString(R.string.booself_no_tips_14));
                noDataTips3.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Listener stored through setOnCollectNoListener.
     */
    private IndexView.FindBoutiqueListen onCollectNoListener;

    public void setOnCollectNoListener(IndexView.FindBoutiqueListen onCollectNoListener) {
        this.onCollectNoListener = onCollectNoListener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
        //离线书架的最后一项不显示删除
        if (bookStyle == 1
                || (bookStyle == 2 && postion != collListTemp.size() - 1)
                || bookStyle == 3) {
            if (flag == 1) {
                if (!bookselfAdapter.showCheckBox) {
                    bookselfAdapter.showCheckBox = true;
                    deleteMenu.setVisibility(View.VISIBLE);
                    bookselfAdapter.notifyDataSetChanged();
                }
            } else {
                if (!bookSelfGvAdapter.showCheckBox) {
                    bookSelfGvAdapter.showCheckBox = true;
                    deleteMenu.setVisibility(View.VISIBLE);
                    bookSelfGvAdapter.notifyDataSetChanged();
                }
            }
            read_last_lo.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Package used to build explicit component names for the reading plugin, for both importing
     * and reading.
     */
    private String pageName = "com.evrotia.nativereaderplugin";

    /**
     * dependType 1 and 2 each map to a plugin package that must be installed. Type 1 opens a
     * detail screen by implicit action and sets isReturnFromPlugin so onResume reloads; type 2
     * starts the plugin's reader by explicit component with the book id, path and continueread 1.
     * When the package is missing, the plugin list opens with pageName as the package to return
     * to.
     */
    private void startPlugin(int bookid, String nativeFilePath, int dependType) {
        String apkpkgName = "";
        if (dependType == 1) {
            apkpkgName = "com.evrotia.transcodingplugin";
        } else if (dependType == 2) {
            apkpkgName = "com.evrotia.nativereaderplugin";
        }
        if (ReaderApplication.getInstance().isInstallPlugin(apkpkgName)) {
            Intent it = null;
            String activityName = "";
            switch (dependType) {
                case 1:
                    isReturnFromPlugin = true;
                    Intent it1 = new Intent("com.evrotia.transcode.bookdetail");
                    it1.putExtra("bookId", bookid);
                    activity.startActivity(it1);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                    return;
                case 2:
                    it = new Intent("android.intent.action.MAIN");
                    it.addCategory("android.intent.category.DEFAULT");
                    it.putExtra("native_book_id", bookid);
                    it.putExtra("native_book_path", nativeFilePath);
                    it.putExtra("continueread", 1);
                    activityName = pageName + ".BookNativeReadActivity";
                    break;

            }

            // Reached only for dependType 2, because type 1 returns early; it is the case that
            // assigns both it and activityName.
            ComponentName cn = new ComponentName(pageName, activityName);
            it.setComponent(cn);
            activity.startActivity(it);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        } else {
            Intent i = new Intent();
            i.setClass(activity, PlugListActivity.class);
            i.putExtra("backPackageName", pageName);
            activity.startActivity(i);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
        // The reading style is read once here, and both reader-opening callbacks capture it as a
        // final value.
        final String readStyle = AppConfig.getAppConfig(activity).getPref("rdreadspecialeffects", "0");
        if (arg0.getId() == R.id.lv_collection || arg0.getId() == R.id.gr_bookself) {
            // Neither the list nor the grid has header views, so position indexes collListTemp
            // directly.
            final BookInfo bookInfo = collListTemp.get(position);
            // Books flagged as newly updated have their flag cleared in storage, with bookStyle
            // passed to say which shelf they belong to.
            if (bookInfo.IsNewUpdate == 1) {
                new UpdateBookUpdateState(bookInfo.BookId).execute(bookStyle);

            }

            Handler.Callback callback = null;
            // Captured for the callbacks, which read collListTemp at this index only when the
            // history result arrives.
            final int index = position;
            // 判断离线选中的书是否需要打开阅读界面
            if (arg0.getId() == R.id.lv_collection) {
                // In select mode a tap toggles the row's checkbox and records its new state in
                // checkMap under the same position.
                if (bookselfAdapter.showCheckBox) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_collection_delete);
                    checkBox.setChecked(!checkBox.isChecked());
                    bookselfAdapter.checkMap.put(position, checkBox.isChecked());
                    bookselfAdapter.notifyDataSetChanged();
                } else {
                    // Offline and local books with a non-zero dependType open in a plugin; for
                    // type 2 the history is fetched and then written back through execute(4). The
                    // method returns without opening the built-in reader.
                    if (bookStyle == 2 || bookStyle == 3) {
                        if (bookInfo.dependType != 0) {
                            startPlugin(bookInfo.BookId, bookInfo.nativeFilePath, bookInfo.dependType);
                            if (bookInfo.dependType == 2) {
                                callback = new Handler.Callback() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        final BookInfo bookInfo = collListTemp.get(index);
                                        BookHistory bookhis = (BookHistory) message.obj;
                                        BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(bookInfo, bookhis);
                                        bookHistoryUtil.execute(4);
                                        return false;
                                    }
                                };
                                new BookHistoryUtil(new Handler(callback), bookInfo.BookId).getBookId();
                            }
                            return;
                        }
                    }
                    callback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            BookInfo bookInfo = collListTemp.get(index);
                            BookHistory bookhis = (BookHistory) message.obj;
                            Intent intent = new Intent();
                            intent.putExtra("bookInfo", bookInfo);
                            intent.putExtra("from", "bookself");
                            // Example: a history at chapter 12 gives menuid 12 and continueread 1;
                            // no history, or chapter 0, gives menuid 1 and continueread 0.
                            intent.putExtra("menuid", bookhis != null && bookhis.menu_id != 0 ? bookhis.menu_id : 1);
                            intent.putExtra("continueread", (bookhis == null || bookhis.menu_id < 1 ? 0 : 1));
                            if (readStyle.equals("0") || readStyle.equals("2")) {
                                intent.setClass(activity, BookReadActivity.class);
                            } else {
                                intent.setClass(activity, BookReadVerticalActivity.class);
                            }
                            // Started without a request code, unlike the current-reading panel, so
                            // no result comes back.
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                            return false;
                        }
                    };

                    new BookHistoryUtil(new Handler(callback), bookInfo.BookId).getBookId();

                }
            } else {
                // Same flow as the list branch, except that the grid's checkbox has its own view
                // id.
                if (bookSelfGvAdapter.showCheckBox) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_collection_delete1);
                    checkBox.setChecked(!checkBox.isChecked());
                    bookSelfGvAdapter.checkMap.put(position, checkBox.isChecked());
                    bookSelfGvAdapter.notifyDataSetChanged();
                } else {
                    if (bookStyle == 2 || bookStyle == 3) {
                        if (bookInfo.dependType != 0) {
                            startPlugin(bookInfo.BookId, bookInfo.nativeFilePath, bookInfo.dependType);
                            //invoke thridparty plugin
                            if (bookInfo.dependType == 2) {
                                callback = new Handler.Callback() {
                                    @SuppressLint("NewApi")
                                    @Override
                                    public boolean handleMessage(Message message) {
                                        BookInfo bookInfo = collListTemp.get(index);
                                        BookHistory bookhis = (BookHistory) message.obj;
                                        BookHistoryUtil bookHistoryUtil = new BookHistoryUtil(bookInfo, bookhis);
                                        bookHistoryUtil.execute(4);
                                        return false;
                                    }
                                };
                                new BookHistoryUtil(new Handler(callback), bookInfo.BookId).getBookId();
                            }
                            return;
                        }
                        // native&offline book invoke jiubangreader
                    }
                    callback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message message) {
                            BookInfo bookInfo = collListTemp.get(index);
                            BookHistory bookhis = (BookHistory) message.obj;
                            Intent intent = new Intent();
                            intent.putExtra("bookInfo", bookInfo);
                            intent.putExtra("from", "bookself");
                            intent.putExtra("menuid", bookhis != null && bookhis.menu_id != 0 ? bookhis.menu_id : 1);
                            intent.putExtra("continueread", (bookhis == null || bookhis.menu_id < 1 ? 0 : 1));
                            if (readStyle.equals("0") || readStyle.equals("2")) {
                                intent.setClass(activity, BookReadActivity.class);
                            } else {
                                intent.setClass(activity, BookReadVerticalActivity.class);
                            }
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                            return false;
                        }
                    };

                    new BookHistoryUtil(new Handler(callback), bookInfo.BookId).getBookId();
                }
            }
        } else if (arg0.getId() == R.id.pop_lv) {
            // Must run before bookStyle changes, because cancelPreAction picks the task to cancel
            // by the current shelf.
            cancelPreAction();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Select mode is dropped without a redraw, because the load started below refreshes
            // the adapters.
            setDeleteGoneWithoutRefresh();
            TextView bookrack_style_tv = (TextView) view.findViewById(R.id.bookrack_style_tv);
            String currentStyle = bookrack_style_tv.getText().toString().trim();
            bookrack_style.setText(currentStyle);
            // A label matching none of the three shelf strings falls back to the collected shelf.
            int index = 1;
            if (bookself_collect.equals(currentStyle)) {
                index = 1;
            } else if (bookself_offline.equals(currentStyle)) {
                index = 2;
            } else if (bookself_record.equals(currentStyle)) {
                index = 3;
            }
            switch (index) {
                case 1:
                    bookStyle = 1;
                    // Switching shelves never forces a network refresh; each getter may still
                    // adjust the flag from its preference.
                    getCollection(false);//不用请求网络
                    updatePopDatas(1);
                    break;
                case 2:
                    bookStyle = 2;
                    getOffline(false);
                    updatePopDatas(2);
                    break;
                case 3:
                    bookStyle = 3;
                    getNative(false);
                    updatePopDatas(3);
                    break;
            }
            // Saved so that initData restores this shelf the next time the view is created.
            SharePreferenceUtils.putInt(activity, "bookrack", "bookrack_style", bookStyle);
        }

    }

    /**
     * 取消之前的异步任务
     */
    private void cancelPreAction() {
        // Only the loader of the current shelf is cancelled; loaders belonging to other shelves
        // keep running.
        switch (bookStyle) {
            case 1:
                if (collectionUtil != null) {
                    collectionUtil.cancel(true);
                }
                break;
            case 2:
                if (offlineUtil != null) {
                    offlineUtil.cancel(true);
                }
                break;
            case 3:
                if (nativeUtil != null) {
                    nativeUtil.cancel(true);
                }
                break;
        }
    }

    /**
     * Rebuilds the selection marks in place, with the same one-based matching as initData.
     * popLVAdapter exists here because the popup had to be opened, and its adapter created, before
     * a row could be tapped.
     */
    private void updatePopDatas(int position) {
        popDatas.clear();
        for (int i = 1; i < pop_datas.length + 1; i++) {
            BookSelfPopData data = new BookSelfPopData();
            data.text = pop_datas[i - 1];
            if (i == position) {
                data.isSelect = true;
            } else {
                data.isSelect = false;
            }
            popDatas.add(data);
        }
        popLVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        //首次进入onResume不做动作
        if (isOnCreate) {
            isOnCreate = false;
        } else {
            if (SharePreferenceUtils.getBoolean(activity, "CURRENT_READ", "CURRENT_READ") && isVisibleToUser) {
                SharePreferenceUtils.putBoolean(activity, "CURRENT_READ", "CURRENT_READ", false);
                LogUtils.debug(TAG, "onResume initHistory");
                initHistory();
            }
            if (SharePreferenceUtils.getBoolean(activity, "bookrack", "refresh_bookrack")) {
                SharePreferenceUtils.putBoolean(activity, "bookrack", "refresh_bookrack", false);
                LogUtils.debug(TAG, "onResume getList");

                getList(false);
            }
            // Casts the host to IndexActivity to read its current tab, so this fragment only works
            // inside that activity.
            int currentTab = ((IndexActivity) activity).getIndexView().getCurrentTab();
            LogUtils.debug(TAG, "currentTab:" + currentTab);
            if (currentTab == 0 && SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips")) {
                SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", false);
                LogUtils.debug(TAG, "onResume brevityShowOfflineTips");
                brevityShowOfflineTips();
            }
        }

        //从插件返回时刷新
        if (isReturnFromPlugin) {
            initHistory();
            getList(false);
            isReturnFromPlugin = false;
        }

    }

    private void brevityShowOfflineTips() {
        if (lead_tips != null) {
            lead_tips.setVisibility(View.VISIBLE);
            // Hides the guide after 5000 ms; the runnable is posted on the view itself, so it runs
            // on the main thread.
            lead_tips.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lead_tips.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    private void brevityShowCurrentTips() {
        // Same five-second tip, for the current-reading hint; current_read_tips is used without a
        // null check, so views must exist.
        current_read_tips.setVisibility(View.VISIBLE);
        current_read_tips.postDelayed(new Runnable() {
            @Override
            public void run() {
                current_read_tips.setVisibility(View.GONE);
            }
        }, 5000);
    }

    private void updateRed() {
        // Shows the badge on the host activity when the stored new-update count is positive and
        // hides it otherwise.
        int count = SharePreferenceUtils.getInt(ReaderApplication.getInstance(), "bookrack", "update_books_count", 0);

        if (count > 0) {
            ((IndexActivity) activity).getHas_book_update().setVisibility(View.VISIBLE);
        } else {
            ((IndexActivity) activity).getHas_book_update().setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Updated by setUserVisibleHint; onResume only reloads the history while this is true.
     */
    private boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Consumes the same CURRENT_READ and refresh_lead_tips flags as onResume, so whichever of
        // the two runs first performs the refresh and clears the flag.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (SharePreferenceUtils.getBoolean(activity, "CURRENT_READ", "CURRENT_READ") && isVisibleToUser) {
            SharePreferenceUtils.putBoolean(activity, "CURRENT_READ", "CURRENT_READ", false);
            LogUtils.debug(TAG, "setUserVisibleHint initHistory");
            initHistory();
        }

        if (isVisibleToUser && SharePreferenceUtils.getBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips")) {
            SharePreferenceUtils.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_lead_tips", false);
            LogUtils.debug(TAG, "setUserVisibleHint brevityShowOfflineTips");
            brevityShowOfflineTips();
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only logs the first visible index while the list scrolls.
        LogUtils.debug(TAG, "onScroll firstVisibleItem:" + firstVisibleItem);
    }

    /* (non-Javadoc)
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtils.debug(TAG, "onScrollStateChanged ");
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; requests made through activity.startActivityForResult
        // report to the host activity instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
