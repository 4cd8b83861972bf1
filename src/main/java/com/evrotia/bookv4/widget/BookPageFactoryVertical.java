package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.been.ReadVerticalListData;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 竖向（列表）阅读的分页工厂：把节的文字分成一屏一项交给列表，并替 ReadVertical* 各视图作画。
 * 已交出的文字从 perMenuId 节的 m_mbBufBegin 到 nextMenuId 节的 m_mbBufEnd。
 */
public class BookPageFactoryVertical {
	public int m_mbBufBegin = 0;
	public int m_mbBufEnd = 0;
	public int perMenuId; // 已交出的最前一节
	public int nextMenuId; // 已交出的最后一节
	public int currnetMenuId; // 当前打开的节
	public BookMenu bookMenu;
	public String percent = "0.0%";

	private String m_book;
	private int mWidth, mHeight;
	private int m_fontSize;
	private int m_fontpadding = 0;
	private int m_backColor;
	private float marginWidth;
	private int marginHeight, bottomHeight;
	private int mLineCount;
	private int bookId;
	private List<BookMenu> menuList;
	private Paint mPaint, mInfoPaint;

	public BookPageFactoryVertical(int w, int h, int fontsize, int readStyle,
			int bookId, Context context, BookInfo bookInfo, int pid,
			List<BookMenu> menuList) {
		mWidth = w;
		mHeight = h;
		this.bookId = bookId;
		this.menuList = menuList;
		float dp = context.getResources().getDisplayMetrics().density;
		marginWidth = 16 * dp;
		marginHeight = (int) (32 * dp); // 上边节名栏的高
		bottomHeight = (int) (24 * dp); // 下边进度栏的高，同布局里 tv_read_bottom 的高
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, context.getResources()
						.getDisplayMetrics()));
		setReadstyle(readStyle);
		setM_fontSize(fontsize);
	}

	public void openbook(int menuid) throws IOException {
		m_book = BookPageFactory.readChapter(bookId, menuid);
		currnetMenuId = menuid;
		bookMenu = BookPageFactory.getMenu(menuList, menuid);
	}

	/**
	 * 往后的各屏：nextMenuId 节已交完时换到下一节
	 */
	public List<ReadVerticalListData> nextPage() throws IOException {
		if (currnetMenuId != nextMenuId) {
			openbook(nextMenuId);
		}
		if (m_mbBufEnd >= length()) {
			if (nextMenuId >= menuList.size()) {
				return new ArrayList<ReadVerticalListData>();
			}
			nextMenuId++;
			openbook(nextMenuId);
			m_mbBufEnd = 0;
		}
		return pageDown();
	}

	/**
	 * 往前的各屏：perMenuId 节已交到节首时换到上一节
	 */
	public List<ReadVerticalListData> prePage() throws IOException {
		if (m_mbBufBegin <= 0) {
			if (perMenuId <= 1) {
				return new ArrayList<ReadVerticalListData>();
			}
			perMenuId--;
			openbook(perMenuId);
			m_mbBufBegin = length();
		} else if (currnetMenuId != perMenuId) {
			openbook(perMenuId);
		}
		List<ReadVerticalListData> pages = pages(0, m_mbBufBegin);
		m_mbBufBegin = 0;
		return pages;
	}

	/**
	 * 当前打开的节从 m_mbBufEnd 到节末的各屏
	 */
	public List<ReadVerticalListData> pageDown() {
		List<ReadVerticalListData> pages = pages(m_mbBufEnd, length());
		m_mbBufEnd = length();
		return pages;
	}

	/**
	 * 字号、背景变了后从 m_mbBufBegin 重新分屏
	 */
	public List<ReadVerticalListData> reFreshPage() throws IOException {
		if (currnetMenuId != perMenuId) {
			openbook(perMenuId);
		}
		nextMenuId = perMenuId;
		m_mbBufEnd = m_mbBufBegin;
		return pageDown();
	}

	/**
	 * 往前要不要先加载上一节
	 */
	public boolean isLoadingPreMenu() {
		return m_mbBufBegin <= 0 && perMenuId > 1;
	}

	/**
	 * 0 本节还有，1 要加载下一节，2 全书读完，3 下一节是未订购的 VIP 节（读到末尾才加载）
	 */
	public int isLoadingNextMenu() {
		if (currnetMenuId == nextMenuId && m_mbBufEnd < length()) {
			return 0;
		}
		if (nextMenuId >= menuList.size()) {
			return 2;
		}
		BookMenu next = BookPageFactory.getMenu(menuList, nextMenuId + 1);
		return next != null && next.IsVip && !next.HasOrder && !next.isCache ? 3 : 1;
	}

	// 把 [from, to) 分行，每 mLineCount 行一屏
	private List<ReadVerticalListData> pages(int from, int to) {
		List<ReadVerticalListData> pages = new ArrayList<ReadVerticalListData>();
		if (m_book == null) {
			return pages;
		}
		List<String> lines = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		BookPageFactory.breakLines(mPaint, m_book, from, to, mWidth - marginWidth * 2,
				Integer.MAX_VALUE, lines, starts);
		for (int i = 0; i < lines.size(); i += mLineCount) {
			int j = Math.min(i + mLineCount, lines.size());
			ReadVerticalListData data = new ReadVerticalListData();
			data.content = new ArrayList<String>(lines.subList(i, j));
			data.begin = starts.get(i);
			data.percent = BookPageFactory.getPercent(j < lines.size() ? starts.get(j) : to, length());
			data.currnetMenuId = currnetMenuId;
			data.MenuName = bookMenu != null ? bookMenu.MenuName : null;
			pages.add(data);
			percent = data.percent;
		}
		return pages;
	}

	private int length() {
		return m_book == null ? 0 : m_book.length();
	}

	/**
	 * 列表的高：屏高减去上下两栏
	 */
	public int getMVisibleHeight() {
		return mHeight - marginHeight - bottomHeight;
	}

	public int getMarginHeight() {
		return marginHeight;
	}

	/**
	 * 一屏（列表一项）的高：整行数乘行高
	 */
	public int getMineVisibleHeight() {
		return mLineCount * (m_fontSize + m_fontpadding);
	}

	/**
	 * 画一屏的文字行
	 */
	public void Draw(Canvas canvas, List<String> lines) {
		float y = m_fontpadding / 2f;
		for (String line : lines) {
			y += m_fontSize;
			canvas.drawText(line, marginWidth, y, mPaint);
			y += m_fontpadding;
		}
	}

	/**
	 * 先铺背景再画，背景换过后用
	 */
	public void DrawRefresh(Canvas canvas, List<String> lines) {
		canvas.drawColor(m_backColor);
		Draw(canvas, lines);
	}

	public void drawBitmap(Canvas canvas) {
		canvas.drawColor(m_backColor);
	}

	public void drawChapterMenu(Canvas canvas, String name) {
		if (name != null) {
			canvas.drawText(name, marginWidth, baseline(marginHeight), mInfoPaint);
		}
	}

	/**
	 * 节序号/总节数，画在右边
	 */
	public void drawIndexChapter(Canvas canvas, int menuId) {
		String index = menuId + "/" + menuList.size();
		canvas.drawText(index, mWidth - marginWidth - mInfoPaint.measureText(index),
				baseline(marginHeight), mInfoPaint);
	}

	public void drawDividerLine(Canvas canvas) {
		float y = marginHeight - 1;
		canvas.drawLine(marginWidth, y, mWidth - marginWidth, y, mInfoPaint);
	}

	public void drawReadPercent(Canvas canvas, String percent, float electricity, Context context) {
		BookPageFactory.drawStatus(canvas, mInfoPaint, marginWidth, mWidth - marginWidth,
				baseline(bottomHeight), percent, electricity);
	}

	// 小字在高为 h 的栏里竖直居中的基线
	private float baseline(int h) {
		Paint.FontMetrics fm = mInfoPaint.getFontMetrics();
		return (h - fm.ascent - fm.descent) / 2;
	}

	/**
	 * 0-3 为白天背景，4 为夜间
	 */
	public void setReadstyle(int style) {
		m_backColor = style < ReaderApplication.readColorBg.length ? ReaderApplication.readColorBg[style]
				: Color.rgb(12, 13, 17);
		int textColor = ReaderApplication.readColortext[Math.min(style,
				ReaderApplication.readColortext.length - 1)];
		mPaint.setColor(textColor);
		mInfoPaint.setColor(textColor);
	}

	public void setM_fontSize(int size) {
		m_fontSize = size;
		mPaint.setTextSize(size);
		resetLineCount();
	}

	public void setM_fontpadding(int padding) {
		m_fontpadding = padding;
		resetLineCount();
	}

	private void resetLineCount() {
		mLineCount = Math.max(1, getMVisibleHeight() / (m_fontSize + m_fontpadding));
	}
}
