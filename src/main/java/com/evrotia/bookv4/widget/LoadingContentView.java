/*
 * A layout that inflates the progress layout into itself and exposes its text view so callers can
 * change the progress message.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;

public class LoadingContentView extends LinearLayout {
	public TextView tvprogress;

	public LoadingContentView(Context context) {
		this(context, null);
	}

	public LoadingContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the inflated views become children of this layout and
		// findViewById on this view finds the text view.
		LayoutInflater.from(context).inflate(R.layout.progressbar_layout, this, true);
		tvprogress = (TextView) findViewById(R.id.tv_progress);
	}

	public void SetProgressText(String content) {
		tvprogress.setText(content);
	}
}
