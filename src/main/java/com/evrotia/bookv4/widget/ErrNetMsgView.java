/*
 * Inflates a network error layout and keeps its message and tel text views. SetMsgText sets the
 * message and shows the tel view only when the flag is true.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;

public class ErrNetMsgView extends LinearLayout {

    private TextView tv_msg, tv_tel;

    public ErrNetMsgView(Context context) {
        this(context, null);
    }

    public ErrNetMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_err_net_layout, this, true);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
    }

    public void SetMsgText(String s, boolean is_show_tel) {
        tv_msg.setText(s);
        // GONE is used rather than INVISIBLE, so the hidden tel line takes no layout space.
        if (!is_show_tel) {
            tv_tel.setVisibility(View.GONE);
        } else {
            tv_tel.setVisibility(View.VISIBLE);
        }
    }

}
