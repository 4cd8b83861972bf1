/*
 * Draws a fixed two-line reading sample over a background fill, then a border outline sized by the
 * constructor's width and height. The constructor loads the two strings and the dp-based stroke
 * width and margins. Setters change the font size, line gap and colors, and onDraw reads them on
 * every draw, so a change shows only once the view is redrawn.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.evrotia.bcggca.R;

import java.util.Vector;

/**
 * 阅读预览
 */
public class BookReadPreview extends View {
	/**
	 * Serves both as the Paint text size and as each line's vertical step; it starts at 0 until
	 * setM_fontSize is called.
	 */
	public float m_fontSize = 0;
	private float m_fontpadding = 0;
	public int m_backColor = Color.rgb(242, 242, 218);
	public int m_textColor = Color.rgb(22, 22, 22);
	public int m_rectColor = Color.rgb(191, 191, 191); // 边框的颜色
	/**
	 * These defaults are replaced in the constructor by the dp_16 dimension.
	 */
	private float marginWidth = 10;
	private float marginHeight = 10;

	private int paintw; // 线条粗细
	Paint paint;

	/**
	 * Border size passed to the constructor, not the measured view size.
	 */
	private int w;
	private int h;
	private Vector<String> m_lines = new Vector<String>();

	public BookReadPreview(Context context, int m_width, int m_height) {
		super(context);
		w = m_width;
		h = m_height;
		m_lines.add(0, context.getString(R.string.book_read_pre1));
		m_lines.add(1, context.getString(R.string.book_read_pre3));
		paintw = (int) context.getResources().getDimension(R.dimen.dp_2);
		marginWidth = (int) context.getResources().getDimension(R.dimen.dp_16);
		marginHeight = (int) context.getResources().getDimension(
				R.dimen.dp_16);

		paint = new Paint();
		paint.setColor(m_rectColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(paintw);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);

		mPaint.setTextSize(getM_fontSize());
		mPaint.setColor(getM_textColor());

		if (m_lines.size() > 0) {
			canvas.drawColor(getM_backColor());
			float y = marginHeight;
			for (int i = 0; i < m_lines.size(); i++) {
				// The baseline moves down by the font size for each line, plus the padding between
				// lines; for example margin 16, size 20 and padding 8 give baselines 36 and 64.
				y += getM_fontSize();
				if (i > 0)
					y += getM_fontpadding();
				canvas.drawText(m_lines.get(i), marginWidth, y, mPaint);
				System.out.println("view y:" + y);
			}
		}

		canvas.save();
		// The border is drawn after the text, so it sits on top of the background and lines.
		canvas.drawRect(0, 0, w, h, paint);
		canvas.restore();

	}

	/**
	 * @return the m_fontSize
	 */
	public float getM_fontSize() {
		return m_fontSize;
	}

	/**
	 * @param fs
	 *            the m_fontSize to set
	 */
	public void setM_fontSize(int fs) {
		m_fontSize = fs;
	}

	public float getM_fontpadding() {
		return m_fontpadding;
	}

	public void setM_fontpadding(int pd) {
		m_fontpadding = pd;
	}

	/**
	 * @return the m_backColor
	 */
	public int getM_backColor() {
		return m_backColor;
	}

	/**
	 * @param m_backColor
	 *            the m_backColor to set
	 */
	public void setM_backColor(int m_backColor) {
		this.m_backColor = m_backColor;
	}

	/**
	 * @return the m_textColor
	 */
	public int getM_textColor() {
		return m_textColor;
	}

	/**
	 * @param m_textColor
	 *            the m_textColor to set
	 */
	public void setM_textColor(int m_textColor) {
		this.m_textColor = m_textColor;
	}

}
