/*
 * Inflates an error layout holding a message and two image buttons, and exposes them as public
 * fields that callers use directly. SetMsgText sets the message and shows exactly one of the two
 * buttons.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;

public class ErrMsgView extends LinearLayout {

    public TextView tv_msg;
    public ImageView refreshBt, netSetBt;

    public ErrMsgView(Context context) {
        this(context, null);
    }

    public ErrMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context)
                .inflate(R.layout.view_err_layout, this, true);

        tv_msg = (TextView) findViewById(R.id.tv_msg);
        refreshBt = (ImageView) findViewById(R.id.read_errmsg_refresh);
        netSetBt = (ImageView) findViewById(R.id.read_net_setting);

    }

    /**
     * When the flag is true, the refresh button shows and the network-settings button is gone.
     * When it is false, the reverse holds.
     */
    public void SetMsgText(String s, boolean is_show_tel) {
        tv_msg.setText(s);
        if (is_show_tel) {
            netSetBt.setVisibility(View.GONE);
            refreshBt.setVisibility(View.VISIBLE);
        } else {
            netSetBt.setVisibility(View.VISIBLE);
            refreshBt.setVisibility(View.GONE);
        }
    }

}
