package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrNetMsgView extends LinearLayout {

    private TextView tv_msg, tv_tel;

    public ErrNetMsgView(Context context) {
        this(context, null);
    }

    public ErrNetMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * is_show_tel only switches tv_tel between GONE and VISIBLE, and the message text is set
     * first.
     */
    public void SetMsgText(String s, boolean is_show_tel) {
        tv_msg.setText(s);
        if (!is_show_tel) {
            tv_tel.setVisibility(View.GONE);
        } else {
            tv_tel.setVisibility(View.VISIBLE);
        }
    }

}
