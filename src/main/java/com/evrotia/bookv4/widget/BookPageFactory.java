package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookMenu;
import com.evrotia.bookv4.common.AppConfig;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 翻页阅读的分页工厂：读入一节的文字，按字号、行距分成页，把当前页画到画布上。
 * m_mbBufBegin、m_mbBufEnd 是当前页在本节文字中的起止位置（字符下标，止位置不含）。
 */
public class BookPageFactory {
	/**
	 * 0 means nothing has been opened yet; openbook keeps m_mbBufBegin/m_mbBufEnd on the first
	 * open, so positions set before it survive.
	 */
	public int currentMenuId = 0; // 当前打开的节
	public BookMenu bookMenu; // 当前节的目录项
	public int m_mbBufBegin = 0;
	public int m_mbBufEnd = 0;
	public String percent = "0.0%"; // 当前页末尾在本节中的百分比

	private String m_book; // 当前节的文字
	private Vector<String> m_lines = new Vector<String>();
	private int mWidth, mHeight;
	private int m_fontSize;
	private int m_fontpadding = 0;
	private int m_backColor;
	private float marginWidth, marginTop, marginBottom;
	private float mVisibleWidth;
	private int mLineCount;
	private float electricity = 0;
	private int bookId;
	private BookInfo bookInfo;
	private List<BookMenu> menuList;
	private Paint mPaint, mInfoPaint;

	public BookPageFactory(int w, int h, int fontsize, int readStyle,
			int bookId, Context context, BookInfo bookInfo, int pid,
			List<BookMenu> menuList) {
		mWidth = w;
		mHeight = h;
		this.bookId = bookId;
		this.bookInfo = bookInfo;
		this.menuList = menuList;
		float dp = context.getResources().getDisplayMetrics().density;
		marginWidth = 16 * dp;
		marginTop = 32 * dp; // 上边留给节名
		marginBottom = 28 * dp; // 下边留给电量、时间、进度
		mVisibleWidth = mWidth - marginWidth * 2;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, context.getResources()
						.getDisplayMetrics()));
		setReadstyle(readStyle);
		setM_fontSize(fontsize);
	}

	/**
	 * 打开一节：读入 SD 卡上该节的文字。换到另一节时从节首开始。
	 */
	public void openbook(int menuid) throws IOException {
		String text = readChapter(bookId, menuid);
		// Reopening the same chapter keeps the current page position; only a different chapter
		// starts again at 0.
		if (currentMenuId != 0 && currentMenuId != menuid) {
			m_mbBufBegin = 0;
			m_mbBufEnd = 0;
		}
		m_book = text;
		currentMenuId = menuid;
		bookMenu = getMenu(menuList, menuid);
		// Empty lines make Draw repaginate from m_mbBufBegin.
		m_lines.clear();
	}

	/**
	 * 下一页：本节已到末页时打开下一节的首页，全书末页时不动
	 */
	public void nextPage() throws IOException {
		if (m_mbBufEnd >= length()) {
			// Treats menuList.size() as the id of the last chapter, so chapter ids are expected to
			// run 1 to size.
			if (currentMenuId >= menuList.size()) {
				return;
			}
			openbook(currentMenuId + 1);
			// openbook does not reset the position on the very first open, so it is reset here
			// explicitly.
			m_mbBufEnd = 0;
		}
		m_mbBufBegin = m_mbBufEnd;
		m_lines = pageDown();
	}

	/**
	 * 上一页：本节已到首页时打开上一节的末页，全书首页时不动
	 */
	public void prePage() throws IOException {
		if (m_mbBufBegin > 0) {
			m_lines = pageUp();
		} else if (currentMenuId > 1) {
			// 上一节从头分页停在末页，与往后翻时分的页一样
			openbook(currentMenuId - 1);
			m_mbBufEnd = 0;
			// Runs at least once; for an empty chapter it ends with no lines and both positions at
			// 0.
			do {
				m_mbBufBegin = m_mbBufEnd;
				m_lines = pageDown();
			} while (m_mbBufEnd < length());
		}
	}

	/**
	 * 上一页在哪：1 本节内，2 要加载上一节，3 已是全书首页
	 */
	public int isLoadingPreMenu() {
		if (m_mbBufBegin > 0) {
			return 1;
		}
		return currentMenuId > 1 ? 2 : 3;
	}

	/**
	 * 下一页在哪：0 本节内，1 要加载下一节，2 全书读完
	 */
	public int isLoadingNextMenu() {
		if (m_mbBufEnd < length()) {
			return 0;
		}
		return currentMenuId >= menuList.size() ? 2 : 1;
	}

	// 本节文字长度，尚未打开时为 0
	private int length() {
		return m_book == null ? 0 : m_book.length();
	}

	public void ClearLine() {
		m_lines.clear();
	}

	/**
	 * 当前页开头的文字，存书签和阅读记录用
	 */
	public String getContentByBegin() {
		// At most 60 characters; all whitespace, including the full-width space, is removed. Empty
		// when the page is empty.
		int end = Math.min(m_mbBufEnd, m_mbBufBegin + 60);
		if (m_book == null || end <= m_mbBufBegin) {
			return "";
		}
		return m_book.substring(m_mbBufBegin, end).replaceAll("[\\s　]", "");
	}

	/**
	 * 画当前页：背景、节名、正文、电量、时间、进度
	 */
	public void Draw(Canvas c) {
		if (m_lines.size() == 0) {
			// Lines were cleared (open, font or padding change), so the page is rebuilt from its
			// start position.
			m_mbBufEnd = m_mbBufBegin;
			m_lines = pageDown();
		}
		c.drawColor(m_backColor);
		Paint.FontMetrics fm = mInfoPaint.getFontMetrics();
		String name = bookMenu != null ? bookMenu.MenuName
				: bookInfo != null ? bookInfo.BookName : null;
		if (name != null) {
			// Baseline that vertically centres the small text in the top band; ascent is negative,
			// so subtracting it moves the baseline down.
			c.drawText(name, marginWidth, (marginTop - fm.ascent - fm.descent) / 2, mInfoPaint);
		}
		float y = marginTop;
		for (String line : m_lines) {
			// Each line advances by the font size, and padding goes after the line, below it.
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
			y += m_fontpadding;
		}
		drawStatus(c, mInfoPaint, marginWidth, mWidth - marginWidth,
				mHeight - (marginBottom + fm.ascent + fm.descent) / 2, percent, electricity);
	}

	public void setElectricity(float electricity) {
		this.electricity = electricity;
	}

	/**
	 * 0-3 为白天背景，4 为夜间
	 */
	public void setReadstyle(int style) {
		// Any style past readColorBg gets a fixed dark background, and the text colour clamps to
		// the last entry. A negative style throws.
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

	// 字号、行距变了，一页的行数跟着变，当前页要重排
	private void resetLineCount() {
		// The last line needs no padding, hence the added padding. Example: 600px high, size 40,
		// padding 10 gives (600+10)/50 = 12 lines, using 590px. Never less than 1.
		mLineCount = Math.max(1, (int) ((mHeight - marginTop - marginBottom + m_fontpadding)
				/ (m_fontSize + m_fontpadding)));
		m_lines.clear();
	}

	/**
	 * 从 m_mbBufEnd 往后排满一页
	 */
	private Vector<String> pageDown() {
		Vector<String> lines = new Vector<String>();
		if (m_book == null) {
			return lines;
		}
		m_mbBufEnd = breakLines(mPaint, m_book, m_mbBufEnd, m_book.length(),
				mVisibleWidth, mLineCount, lines, null);
		percent = getPercent(m_mbBufEnd, m_book.length());
		return lines;
	}

	/**
	 * 从 m_mbBufBegin 往前排满一页，止位置就是原来的起位置
	 */
	private Vector<String> pageUp() {
		Vector<String> lines = new Vector<String>();
		List<Integer> starts = new ArrayList<Integer>();
		int end = m_mbBufBegin;
		int paraEnd = end;
		while (lines.size() < mLineCount && paraEnd > 0) {
			// paraEnd-2 steps over the newline ending the previous paragraph, so this finds where
			// that paragraph starts; 0 when there is no earlier newline.
			int paraStart = m_book.lastIndexOf('\n', paraEnd - 2) + 1;
			Vector<String> paraLines = new Vector<String>();
			List<Integer> paraStarts = new ArrayList<Integer>();
			// The whole paragraph is broken from its start, with no line limit, so its line breaks
			// match those made when paging forward from the paragraph start.
			breakLines(mPaint, m_book, paraStart, paraEnd, mVisibleWidth,
					Integer.MAX_VALUE, paraLines, paraStarts);
			lines.addAll(0, paraLines);
			starts.addAll(0, paraStarts);
			paraEnd = paraStart;
		}
		// Keeps only the last mLineCount lines; starts is trimmed in step so starts.get(0) is the
		// new page start.
		while (lines.size() > mLineCount) {
			lines.remove(0);
			starts.remove(0);
		}
		// starts is empty only if nothing was added, so the start position stays where it was.
		m_mbBufBegin = starts.isEmpty() ? end : starts.get(0);
		m_mbBufEnd = end;
		percent = getPercent(m_mbBufEnd, m_book.length());
		return lines;
	}

	/**
	 * 把 text 的 [from, to) 按段落、按宽度断成行，最多 maxLines 行；行文字不含换行符。
	 * starts 不为空时记下每行的起位置。返回最后一行之后的位置（段落末行含其换行符）。
	 */
	static int breakLines(Paint paint, String text, int from, int to,
			float width, int maxLines, List<String> lines, List<Integer> starts) {
		int pos = from;
		while (pos < to && lines.size() < maxLines) {
			int nl = text.indexOf('\n', pos);
			// paraEnd includes the newline, but the drawn text stops before any trailing '\n' or
			// '\r', so CRLF endings are not drawn.
			int paraEnd = (nl < 0 || nl >= to) ? to : nl + 1;
			int textEnd = paraEnd;
			while (textEnd > pos && (text.charAt(textEnd - 1) == '\n' || text.charAt(textEnd - 1) == '\r')) {
				textEnd--;
			}
			if (textEnd == pos) { // 空行
				if (starts != null) {
					starts.add(pos);
				}
				lines.add("");
				pos = paraEnd;
				continue;
			}
			while (pos < textEnd && lines.size() < maxLines) {
				// 不超过本段剩下的字数
				int n = Math.max(1, Math.min(textEnd - pos, paint.breakText(text, pos, textEnd, true, width, null)));
				if (starts != null) {
					starts.add(pos);
				}
				lines.add(text.substring(pos, pos + n));
				pos += n;
			}
			// When maxLines stops the loop mid-paragraph, pos stays inside the paragraph, so the
			// next page continues it; otherwise the newline is skipped.
			if (pos == textEnd) {
				pos = paraEnd;
			}
		}
		return pos;
	}

	/**
	 * 读 SD 卡上某节的文字
	 */
	static String readChapter(int bookId, int menuid) throws IOException {
		File file = new File(AppConfig.SDPATH + "bookcon/" + bookId + "/" + menuid + ".t");
		// The whole chapter is held in memory. A missing file makes FileInputStream throw
		// FileNotFoundException.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int n = 0;
			// read may return fewer bytes than asked for, so keep reading until the buffer is full
			// or the stream ends.
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			// Only the n bytes actually read are decoded.
			return new String(data, 0, n, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Returns null when no entry has that id; callers check for this.
	 */
	static BookMenu getMenu(List<BookMenu> menuList, int menuid) {
		for (BookMenu menu : menuList) {
			if (menu.MenuId == menuid) {
				return menu;
			}
		}
		return null;
	}

	static String getPercent(int end, int length) {
		// An empty chapter counts as finished. Example: end 250, length 1000 gives "25.0%".
		float p = length == 0 ? 100 : end * 100f / length;
		return new DecimalFormat("#0.0").format(p) + "%";
	}

	/**
	 * 电池、时间画在左边，进度画在右边，y 为文字基线
	 */
	static void drawStatus(Canvas c, Paint paint, float left, float right,
			float y, String percent, float electricity) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The battery body is 0.6 of the text height and twice as wide as it is high; top puts its
		// centre on the text's vertical middle.
		float h = (fm.descent - fm.ascent) * 0.6f;
		float w = h * 2;
		float top = y + (fm.ascent + fm.descent) / 2 - h / 2;
		// The paint is shared with text drawing, so its style is restored afterwards.
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		c.drawRect(left, top, left + w, top + h, paint);
		paint.setStyle(Paint.Style.FILL);
		// Terminal nub: one fifth of h wide, covering the middle half of the height.
		c.drawRect(left + w, top + h / 4, left + w + h / 5, top + h * 3 / 4, paint);
		// electricity is a fraction and is clamped to 0..1 before it sets the fill width.
		c.drawRect(left, top, left + w * Math.max(0, Math.min(1, electricity)), top + h, paint);
		paint.setStyle(style);
		String time = new SimpleDateFormat("HH:mm").format(new Date());
		c.drawText(time, left + w + h, y, paint);
		if (percent != null) {
			c.drawText(percent, right - paint.measureText(percent), y, paint);
		}
	}
}
