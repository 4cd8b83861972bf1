package com.evrotia.bookv4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 搜索页飘动的热门关键字: 先用 feedKeyword 喂入关键字, go2Show 时随机取出若干个,
 * 每行一个、横向位置随机, 字号与颜色随机, 以缩放、渐显和位移的动画飞到各自位置
 */
public class KeywordsFlow extends FrameLayout {
	/** 从中心飞出到各自位置 */
	public static final int ANIMATION_IN = 1;
	/** 从外围飞回到各自位置 */
	public static final int ANIMATION_OUT = 2;
	/** 一次最多显示的关键字数 */
	private static final int MAX = 10;
	private static final int TEXT_SIZE_MIN = 14, TEXT_SIZE_MAX = 22;
	private static final int[] COLORS = { R.color._ff8126, R.color._ed5664,
			R.color._404040, R.color._808080, R.color._ff5959, R.color._a3afb8 };

	private List<String> keywords = new ArrayList<String>();
	private OnClickListener itemClickListener;
	private long duration;
	// 还没量出大小时要显示的动画类型, 0 表示没有
	private int pendingType;
	private Random random = new Random();

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 关键字动画的时长(毫秒) */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** 点击某个关键字时回调, 参数 v 为该关键字的 TextView */
	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/** 加入一个关键字, 已有的不重复加入 */
	public void feedKeyword(String keyword) {
		if (!keywords.contains(keyword)) {
			keywords.add(keyword);
		}
	}

	/** 换一批关键字显示, animType 为 ANIMATION_IN 或 ANIMATION_OUT */
	public void go2Show(int animType) {
		int width = getWidth(), height = getHeight();
		if (width == 0 || height == 0) {
			// 隐藏或尚未布局, 量出大小后再显示
			pendingType = animType;
			return;
		}
		pendingType = 0;
		removeAllViews();
		List<String> shown = new ArrayList<String>(keywords);
		Collections.shuffle(shown, random);
		int count = Math.min(MAX, shown.size());
		if (count == 0) {
			return;
		}
		int rowHeight = height / count;
		int padding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			TextView keywordTv = new TextView(getContext());
			keywordTv.setText(shown.get(i));
			keywordTv.setSingleLine(true);
			keywordTv.setGravity(Gravity.CENTER);
			keywordTv.setPadding(padding, padding / 2, padding, padding / 2);
			keywordTv.setTextSize(TEXT_SIZE_MIN
					+ random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			keywordTv.setTextColor(getResources().getColor(
					COLORS[random.nextInt(COLORS.length)]));
			keywordTv.setOnClickListener(itemClickListener);
			keywordTv.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = keywordTv.getMeasuredWidth();
			int h = keywordTv.getMeasuredHeight();
			// 横向在本行内随机, 纵向居于本行中间
			int x = random.nextInt(Math.max(1, width - w));
			int y = i * rowHeight + Math.max(0, (rowHeight - h) / 2);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			params.leftMargin = x;
			params.topMargin = y;
			addView(keywordTv, params);
			keywordTv.startAnimation(createAnimation(animType,
					width / 2 - (x + w / 2), height / 2 - (y + h / 2)));
		}
	}

	/**
	 * dx, dy 为关键字中心到本控件中心的距离: 飞入时从中心出发由小变大,
	 * 飞回时从反方向的外围出发由大变小, 都由透明渐显
	 */
	private Animation createAnimation(int animType, int dx, int dy) {
		AnimationSet set = new AnimationSet(true);
		float fromScale;
		if (animType == ANIMATION_IN) {
			set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
			fromScale = 0f;
		} else {
			set.addAnimation(new TranslateAnimation(-dx, 0, -dy, 0));
			fromScale = 2f;
		}
		set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setInterpolator(new DecelerateInterpolator());
		set.setDuration(duration);
		return set;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingType != 0 && w > 0 && h > 0) {
			final int animType = pendingType;
			// 布局过程中不加子 View, 放到布局之后
			post(new Runnable() {

				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}
}
