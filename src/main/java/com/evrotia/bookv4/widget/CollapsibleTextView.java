package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;

/**
 * 可折叠的文字：超过 COLLAPSED_LINES 行时先只显示这几行，点"展开"显示全部，点"收起"再折叠
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	/** 折叠时显示的行数 */
	private static final int COLLAPSED_LINES = 2;
	private TextView descTv;
	private TextView descOpTv;
	/** 当前是否折叠 */
	private boolean collapsed = true;
	/** 设置文字后，等布局出行数再决定是否折叠 */
	private boolean needCheck = false;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		View view = inflate(context, R.layout.collapsibletextview, this);
		descTv = (TextView) view.findViewById(R.id.desc_tv);
		descOpTv = (TextView) view.findViewById(R.id.desc_op_tv);
		descOpTv.setOnClickListener(this);
	}

	/**
	 * 设置文字，先完整显示，布局后超过行数再折叠
	 */
	public final void setDesc(CharSequence desc) {
		descTv.setText(desc);
		// Shown in full first, so getLineCount reports the real number of lines at the next
		// layout.
		descTv.setMaxLines(Integer.MAX_VALUE);
		descOpTv.setVisibility(View.GONE);
		collapsed = true;
		needCheck = true;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!needCheck) {
			return;
		}
		// Cleared before the check, so later layouts, such as after expanding, do not collapse the
		// text again.
		needCheck = false;
		// 行数只有布局后才知道；在布局中改行数要放到下一轮
		if (descTv.getLineCount() > COLLAPSED_LINES) {
			post(new Runnable() {
				@Override
				public void run() {
					// collapsed is already true from setDesc, so it matches what is now shown.
					descTv.setMaxLines(COLLAPSED_LINES);
					descOpTv.setText(R.string.desc_spread);
					descOpTv.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// descOpTv only becomes visible once the text exceeds COLLAPSED_LINES, so this runs only
		// for long text.
		if (collapsed) {
			descTv.setMaxLines(Integer.MAX_VALUE);
			descOpTv.setText(R.string.desc_shrinkup);
		} else {
			descTv.setMaxLines(COLLAPSED_LINES);
			descOpTv.setText(R.string.desc_spread);
		}
		collapsed = !collapsed;
	}
}
