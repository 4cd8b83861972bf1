/*
 * One Dialog class serves many kinds of dialog. The int type chosen at construction picks the
 * layout in onCreate and decides which views initUI fills and wires. Each constructor sets only
 * the fields its kinds read and leaves the rest null or 0. Buttons report DIALOG_CONFIRM or
 * DIALOG_CANCEL through OnDialogClickListener, or through OnDialogClickListenerTwo along with the
 * caller's which and ProgressBar. The loading kind runs a Handler loop that animates dots after
 * its text; initUI starts it, onStart restarts it and onStop cancels it.
 */
package com.evrotia.bookv4.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.GiftListlAdapter;
import com.evrotia.bookv4.been.ActivityGift;

import java.util.List;

public class ReaderDialog extends Dialog {

    /**
     * Type codes read by onCreate and initUI. TEXT_TWO_BUTTON and TEXT_TWO_TEXT_BUTTON share one
     * layout, as do TEXT_ONE_BUTTON and TEXT_ONE_BUTTON_ONCLICK; each pair differs only in what
     * initUI sets.
     */
    public static final int DIALOG_LOADING = 1; // 加载等待Dialog
    public static final int DIALOG_TEXT_ONE_BUTTON = 2; // 提示信息（一个按钮）
    public static final int DIALOG_TEXT_TWO_BUTTON = 3; // 提示信息(两个按钮)
    public static final int DIALOG_TEXT_TWO_TEXT_BUTTON = 4; // 提示信息(两个按钮文本可改)
    /**
     * initUI has no branch for this code, so the layout is shown as inflated and nothing in it is
     * wired.
     */
    public static final int DIALOG_LOADING_APK = 5; // 下载Apk dialog
    public static final int DIALOG_CAMERA_GALLERY = 6; // 图片来源弹出框
    public static final int DIALOG_TITLE_CONTENT_TIP = 7; // 带标题提示信息
    public static final int DIALOG_VIP_TIP = 8; // 提示vip信息
    public static final int DIALOG_GIFT_LIST = 9; // app礼包列表

    public static final int DIALOG_TEXT_ONE_BUTTON_ONCLICK = 10;// 提示信息（一个按钮，点击回调点击信息）

    public static final int DIALOG_ATTEND_TIP = 11;

    /**
     * Codes passed to the listeners. The camera/gallery dialog reuses CONFIRM for the camera
     * button and CANCEL for the gallery button.
     */
    public static final int DIALOG_CONFIRM = 10001; // 点击确定
    public static final int DIALOG_CANCEL = 10002; // 点击取消

    /**
     * Used to read string resources in the title-content tip and to build the gift adapter.
     */
    private Context context;
    private int type;
    private String content;
    private String title;
    private String title1;
    private String bt1;
    private String bt2;
    private OnDialogClickListener listener;
    private OnDialogClickListenerTwo listenerTwo;
    /**
     * Set only for DIALOG_LOADING. onStart and onStop check both for null so that every other kind
     * is skipped.
     */
    private Handler handler;
    private Runnable loadingRunnable;
    /**
     * 0 keeps the image the layout already has; only a non-zero resource id replaces it.
     */
    private int icon = 0;
    /**
     * A value of 1 makes the title-content tip fill both of its sections from fixed string
     * resources; any other value uses title1 and content.
     */
    private int tipType = 0;
    private ProgressBar download_pb;
    /**
     * Never read here; it is passed back unchanged, together with download_pb, to listenerTwo.
     */
    private int which;

    /**
     * app礼包列表
     */
    List<ActivityGift> giftList;

    /**
     * For DIALOG_GIFT_LIST. The list and the listener go to GiftListlAdapter, and this class never
     * calls the listener itself for this kind.
     */
    public ReaderDialog(Context context, int theme, int type, String title, List<ActivityGift> giftList, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.giftList = giftList;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Sets content only; for DIALOG_LOADING, content is the text the dots are appended to. Any
     * kind whose buttons call listener needs a constructor that sets it.
     */
    public ReaderDialog (Context context, int theme, int type, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
    }

    // 下载确定弹出框
    public ReaderDialog(Context context, int theme, int type, int icon, String title, String content, String bt1,
            OnDialogClickListenerTwo listener, int which, ProgressBar download_pb) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.listenerTwo = listener;
        this.bt1 = bt1;
        this.icon = icon;
        // The only constructor that sets listenerTwo, which and download_pb, so
        // DIALOG_TEXT_ONE_BUTTON_ONCLICK must be built with it.
        this.which = which;
        this.download_pb = download_pb;
    }

    /**
     * Sets listener and icon, the pair read by the two-button and camera/gallery kinds.
     */
    public ReaderDialog(Context context, int theme, int type, String title, int icon, String content, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.listener = listener;
        this.content = content;
        this.title = title;
        this.icon = icon;
    }

    /**
     * For DIALOG_TITLE_CONTENT_TIP with tipType 1, where content and title1 are not read.
     */
    public ReaderDialog (Context context, int theme, int type, String title, int tipType) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.tipType = tipType;
        this.title = title;
    }

    public ReaderDialog (Context context, int theme, int type, String title, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
    }
    
    /**
     * title1 is the heading shown above content in DIALOG_TITLE_CONTENT_TIP when tipType is not 1.
     */
    public ReaderDialog (Context context, int theme, int type, String title, String title1, String content) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.title1 = title1;
    }

    /**
     * bt1 and bt2 become the confirm and cancel labels in DIALOG_TEXT_TWO_TEXT_BUTTON.
     */
    public ReaderDialog (Context context, int theme, int type, String title, String content, String bt1, String bt2, OnDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.type = type;
        this.content = content;
        this.title = title;
        this.bt1 = bt1;
        this.bt2 = bt2;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A type that matches no case sets no content view, and initUI then matches no branch
        // either.
        switch (type) {
        case DIALOG_LOADING:
            this.setContentView(R.layout.dialog_content_waiting);
            break;
        case DIALOG_TEXT_ONE_BUTTON:
            this.setContentView(R.layout.dialog_content_one_button);
            break;
        case DIALOG_TEXT_TWO_BUTTON:
            this.setContentView(R.layout.dialog_content_two_button);
            break;
        case DIALOG_TEXT_TWO_TEXT_BUTTON:
            this.setContentView(R.layout.dialog_content_two_button);
            break;
        case DIALOG_LOADING_APK:
            this.setContentView(R.layout.view_down_app_progress);
            break;
        case DIALOG_CAMERA_GALLERY:
            this.setContentView(R.layout.dialog_capture_pop);
            break;
        case DIALOG_TITLE_CONTENT_TIP:
            this.setContentView(R.layout.dialog_guli_tip);
            break;
        case DIALOG_VIP_TIP:
            this.setContentView(R.layout.dialog_vip_tip);
            break;
        case DIALOG_GIFT_LIST:
            this.setContentView(R.layout.dialog_gift_list);
            break;
        case DIALOG_TEXT_ONE_BUTTON_ONCLICK:
            this.setContentView(R.layout.dialog_content_one_button);
            break;
        case DIALOG_ATTEND_TIP:
            this.setContentView(R.layout.dialog_attend_tip);
            break;
        }
        // Must come after setContentView, because every findViewById in initUI looks up views in
        // the layout just set.
        initUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing before posting keeps a single chain running. initUI has already posted once,
        // and posting again without removal would start a second self-reposting chain, advancing
        // the dots twice per second.
        if (handler != null && loadingRunnable != null) {
            handler.removeCallbacks(loadingRunnable);
            handler.post(loadingRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the self-reposting loop while the dialog is hidden. i keeps its value, so a later
        // onStart resumes from the same dot count.
        if (handler != null && loadingRunnable != null) {
            handler.removeCallbacks(loadingRunnable);
        }
    }

    /**
     * Suffixes for the loading text; i indexes them and cycles through 0 to 3.
     */
    private String dot[] = { "", ".", "..", "..." };
    private int i = 0;

    private void initUI() {
        if (type == DIALOG_LOADING) {
            final TextView tv = (TextView) findViewById(R.id.tv_loading);
            handler = new Handler();
            // new Handler() binds to the thread that runs onCreate, so each setText in this
            // runnable happens on that thread.
            loadingRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps before indexing so dot[i] stays in range. With content "Loading" the
                    // text shows "Loading", "Loading.", "Loading..", "Loading...", then starts
                    // over.
                    if (i == 4) {
                        i = 0;
                    }
                    tv.setText(content + dot[i]);
                    i++;
                    // Reposts itself every 1000 ms, so the loop keeps running until
                    // removeCallbacks is called in onStop.
                    handler.postDelayed(this, 1000);
                }
            };
            handler.post(loadingRunnable);
        } else if (type == DIALOG_TEXT_ONE_BUTTON) {
            TextView content_tv = ((TextView) findViewById(R.id.tv_dialog2_content));
            content_tv.setText(content);
            ((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
            // Only dismisses the dialog; this kind reports no click to any listener.
            Button submitBt = ((Button) findViewById(R.id.bt_dialog2_submit));
            submitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
            // Only this kind, TEXT_ONE_BUTTON_ONCLICK and ATTEND_TIP can be dismissed by touching
            // outside the dialog.
            setCanceledOnTouchOutside(true);

            // Every kind except the two loading ones wires dialog_exit. It dismisses without
            // calling a listener, so the caller receives neither CONFIRM nor CANCEL.
            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_TEXT_TWO_BUTTON) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ((TextView) findViewById(R.id.tv_dialog3_content)).setText(content);
            Button submitBt = ((Button) findViewById(R.id.bt_dialog3_confirm));
            submitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it still sees the dialog showing.
                    listener.onDialogClick(DIALOG_CONFIRM);
                    ReaderDialog.this.dismiss();
                }
            });
            Button cancelBt = ((Button) findViewById(R.id.bt_dialog3_canel));
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onDialogClick(DIALOG_CANCEL);
                    ReaderDialog.this.dismiss();
                }
            });
            if (icon != 0) {
                ImageView imageView = (ImageView) findViewById(R.id.dialog_icon);
                imageView.setImageResource(icon);
            }

            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_TEXT_TWO_TEXT_BUTTON) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ((TextView) findViewById(R.id.tv_dialog3_content)).setText(content);
            Button submitBt = ((Button) findViewById(R.id.bt_dialog3_confirm));
            // Labels come from bt1 and bt2. Otherwise this branch wires the same views and codes
            // as TEXT_TWO_BUTTON, except that it sets no icon.
            submitBt.setText(bt1);
            submitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CONFIRM);
                    ReaderDialog.this.dismiss();
                }
            });
            Button cancelBt = ((Button) findViewById(R.id.bt_dialog3_canel));
            cancelBt.setText(bt2);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onDialogClick(DIALOG_CANCEL);
                    ReaderDialog.this.dismiss();
                }
            });
            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_CAMERA_GALLERY) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            Button camera = (Button) findViewById(R.id.camera);
            Button garrely = (Button) findViewById(R.id.garrely);
            // These buttons report a choice but do not dismiss. The dialog stays open until the
            // caller dismisses it or the exit image is tapped.
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CONFIRM);
                }
            });
            garrely.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDialogClick(DIALOG_CANCEL);
                }
            });
            if (icon != 0) {
                ImageView imageView = (ImageView) findViewById(R.id.dialog_icon);
                imageView.setImageResource(icon);
            }

            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_TITLE_CONTENT_TIP) {
            // tipType 1 reveals the doudou_lo section and fills both heading/content pairs from
            // string resources, ignoring title1 and content. Any other value fills only the second
            // pair, from title1 and content. title goes to the header in both cases.
            if (tipType == 1) {
                ((LinearLayout) findViewById(R.id.doudou_lo)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.dialog_content_title1)).setText(this.context.getResources().getString(R.string.dialog_doudou_tv_tip));
                ((TextView) findViewById(R.id.dialog_content1)).setText(this.context.getResources().getString(R.string.dialog_doudou_tv_content));
                ((TextView) findViewById(R.id.dialog_content_title)).setText(this.context.getResources().getString(R.string.dialog_guli_tv_tip));
                ((TextView) findViewById(R.id.dialog_content)).setText(this.context.getResources().getString(R.string.dialog_guli_tv_content));
                ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            } else {
                ((TextView) findViewById(R.id.dialog_content_title)).setText(title1);
                ((TextView) findViewById(R.id.dialog_content)).setText(content);
                ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            }

            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_VIP_TIP) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);

            // Only the header text is set; the rest of the layout shows as inflated.
            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_GIFT_LIST) {
            ((TextView) findViewById(R.id.tv_dialog3_title)).setText(title);
            ListView lv_gift_List = (ListView) findViewById(R.id.lv_gift_List);
            // listener is handed on here and never called by this class for the gift list.
            GiftListlAdapter adapter = new GiftListlAdapter(context, giftList, listener);
            lv_gift_List.setAdapter(adapter);

            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_TEXT_ONE_BUTTON_ONCLICK) {
            TextView content_tv = ((TextView) findViewById(R.id.tv_dialog2_content));
            content_tv.setText(content);
            // Uses the same layout as TEXT_ONE_BUTTON, but left-aligns content, sets the icon and
            // button label, and sends the click to listenerTwo.
            content_tv.setGravity(Gravity.LEFT);
            ((TextView) findViewById(R.id.tv_dialog2_title)).setText(title);
            if (icon != 0) {
                ImageView imageView = (ImageView) findViewById(R.id.dialog_icon);
                imageView.setImageResource(icon);
            }
            Button submitBt = ((Button) findViewById(R.id.bt_dialog2_submit));
            submitBt.setText(bt1);
            submitBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports CONFIRM with the which and download_pb given to the constructor,
                    // unchanged, then dismisses.
                    listenerTwo.onDialogClick(DIALOG_CONFIRM, which ,download_pb);
                    ReaderDialog.this.dismiss();
                }
            });
            setCanceledOnTouchOutside(true);

            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        } else if (type == DIALOG_ATTEND_TIP) {
            // This layout uses the dialog_content and tv_dialog_title ids rather than the
            // tv_dialog2 and tv_dialog3 ids of the other kinds.
            TextView content_tv = ((TextView) findViewById(R.id.dialog_content));
            content_tv.setText(content);
            content_tv.setGravity(Gravity.LEFT);
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
            setCanceledOnTouchOutside(true);

            ImageView dialog_exit = (ImageView) findViewById(R.id.dialog_exit);
            dialog_exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ReaderDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Receives DIALOG_CONFIRM or DIALOG_CANCEL from the buttons wired in initUI.
     */
    public interface OnDialogClickListener {
        public void onDialogClick(int buttinId);
    }

    /**
     * Used only by TEXT_ONE_BUTTON_ONCLICK, which always sends DIALOG_CONFIRM along with the
     * constructor's which and ProgressBar.
     */
    public interface OnDialogClickListenerTwo {
        public void onDialogClick(int buttonId, int which, ProgressBar download_pb);
    }
}
