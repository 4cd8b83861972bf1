/*
 * Binds a list of BookInfo entries to grid cells laid out three to a row, each showing a cover, a
 * name, an unread-info line and an update badge. Multi-select is driven by the public showCheckBox
 * flag and checkMap, which callers change before refreshing the adapter; getView reads both on
 * every bind. When FragmentBookself.bookStyle is 2, the last cell becomes an add tile whose click
 * opens either the plugin list or the reader plugin's activity. Covers load through one
 * FinalBitmap instance, and in single-book builds the bundled book gets an asset-based fallback
 * image.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookInfoUtil;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.widget.FragmentBookself;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSelfGvAdapter extends BaseAdapter {
	private static final String TAG = BookSelfGvAdapter.class.getSimpleName();
	private Context context;
	private FinalBitmap finalBitmap;
	private List<BookInfo> list;
	public boolean showCheckBox = false;
	/**
	 * Keys are adapter positions; a missing key and a false value both count as unchecked.
	 */
	public Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	private int iv_width;
	private int iv_height;
	int width;
	private BookInfo singleBook;
	private Bitmap singleLoadingBitmap;
	private Bitmap singleLoadFailBitmap;
	/**
	 * Reader plugin package, used both to ask whether the plugin is installed and to build the
	 * explicit component name of its BookREActivity.
	 */
	private String pageName = "com.evrotia.nativereaderplugin";

	public BookSelfGvAdapter(Context context, List<BookInfo> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.img_default_failed);
		finalBitmap.configLoadingImage(R.drawable.img_default);
		// Cover cells are a quarter of the screen width at a 3:4 ratio; integer division runs
		// before the multiply, so 1080 px gives 270 x 360 and 1000 px gives 250 x 332 (250/3 = 83,
		// times 4).
		iv_width = context.getResources().getDisplayMetrics().widthPixels / 4;
		iv_height = iv_width / 3 * 4;
	}

	/**
	 * Copies data into a new list, so later edits to the caller's list do not reach the adapter;
	 * the constructor instead keeps the caller's list itself.
	 */
	public void setData(List<BookInfo> data) {
		this.list = new ArrayList<BookInfo>();
		this.list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View conversView, ViewGroup parent) {
		boolean isOffline = false;
		ViewHolder viewHolder;
		if (conversView == null) {
			viewHolder = new ViewHolder();
			conversView = LayoutInflater.from(context).inflate(
					R.layout.item_book_self_gv, null);
			viewHolder.iv_book_self_item = (ImageView) conversView
					.findViewById(R.id.iv_book_self_item);
			viewHolder.iv_book_self_item_bg = (ImageView) conversView
					.findViewById(R.id.iv_book_self_item_bg);
			viewHolder.iv_update = (ImageView) conversView
					.findViewById(R.id.iv_update);
			viewHolder.book_name = (TextView) conversView
					.findViewById(R.id.book_name);
			viewHolder.remaining_page = (TextView) conversView
					.findViewById(R.id.tv_writing_progress);
			viewHolder.cb_coll = (CheckBox) conversView
					.findViewById(R.id.cb_collection_delete1);
			viewHolder.rl_book_self_item = (RelativeLayout) conversView
					.findViewById(R.id.rl_book_self_item);

			viewHolder.rl_content = (RelativeLayout) conversView
					.findViewById(R.id.rl_content);

			viewHolder.add = (RelativeLayout) conversView.findViewById(R.id.add);
			viewHolder.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Without the plugin, this opens the plugin list with backPackageName set;
						// with it, it starts the plugin's BookREActivity by explicit component,
						// passing the cached ggid, under request code 3. Both branches cast
						// context to Activity, and any exception, including a failed cast, is only
						// printed.
						boolean hasPlughin = ReaderApplication.getInstance()
								.isInstallPlugin(pageName);
						if(!hasPlughin) {
							Intent i = new Intent();
							i.setClass(context, PlugListActivity.class);
							i.putExtra("backPackageName", pageName);
							context.startActivity(i);
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in, R.anim.alpha_out);
						} else {
							Intent it = new Intent(pageName + ".BookREActivity");
							it.putExtra("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
							it.addCategory(Intent.CATEGORY_DEFAULT);
							ComponentName cn = new ComponentName(pageName, pageName + ".BookREActivity");
							it.setComponent(cn);
							((Activity)context).startActivityForResult(it, 3);
						}
					} catch (Exception e) { // 调用异常处理
						e.printStackTrace();
					}
				}
			});

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					iv_width, iv_height);
			viewHolder.iv_book_self_item.setLayoutParams(params);
			viewHolder.add.setLayoutParams(params);
			viewHolder.iv_book_self_item_bg.setLayoutParams(params);
			viewHolder.rl_book_self_item.setLayoutParams(params);
			conversView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conversView.getTag();
		}
		// This is set on every bind because a recycled cell can land in another column: position %
		// 3 picks left, center or right, so position 7 gives 1 and is centered.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				iv_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (position % 3 == 0) {
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (position % 3 == 1) {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (position % 3 == 2) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		viewHolder.rl_content.setLayoutParams(params);

		BookInfo bookInfo = list.get(position);
		if (bookInfo.dependType != 0) {
			isOffline = true;
		}

		// The overlay and the checkbox both follow showCheckBox; selected cells get the darker
		// _CC000000 tint and the others get _66000000.
		viewHolder.cb_coll.setVisibility(showCheckBox ? View.VISIBLE
				: View.GONE);
		viewHolder.iv_book_self_item_bg.setVisibility(showCheckBox ? View.VISIBLE
				: View.GONE);
		if (checkMap.containsKey(position)) {
			if (checkMap.get(position)) {
				viewHolder.iv_book_self_item_bg.setBackgroundColor(context
						.getResources().getColor(R.color._CC000000));
				viewHolder.cb_coll.setChecked(checkMap.get(position));
			} else {
				viewHolder.iv_book_self_item_bg.setBackgroundColor(context
						.getResources().getColor(R.color._66000000));
				viewHolder.cb_coll.setChecked(false);
			}

		} else {
			viewHolder.iv_book_self_item_bg.setBackgroundColor(context
					.getResources().getColor(R.color._66000000));
			viewHolder.cb_coll.setChecked(false);
		}
		// In bookStyle 2 the last position is drawn as the add tile, with the cover hidden, the
		// overlay transparent and the checkbox hidden; isOffline suppresses the unread line, while
		// that position's BookInfo still supplies the name and badge. Other cells reset these
		// views so recycled cells drop the tile state.
		if (FragmentBookself.bookStyle == 2 && position == getCount() - 1) {
			isOffline = true;
			viewHolder.add.setVisibility(View.VISIBLE);
			viewHolder.iv_book_self_item.setVisibility(View.GONE);

			conversView.setClickable(true);
			viewHolder.iv_book_self_item_bg.setBackgroundColor(context
					.getResources().getColor(R.color.full_transparent));
			viewHolder.cb_coll.setVisibility(View.GONE);
		} else {
			viewHolder.iv_book_self_item.setVisibility(View.VISIBLE);
			viewHolder.add.setVisibility(View.GONE);

			conversView.setClickable(false);
		}
		viewHolder.book_name.setText(bookInfo.BookName);

		if (bookInfo.IsNewUpdate == 0) {
			viewHolder.iv_update.setVisibility(View.GONE);
		} else {
			viewHolder.iv_update.setVisibility(View.VISIBLE);
		}

		// 剩余章节数
		if (isOffline) {
			viewHolder.remaining_page.setVisibility(View.GONE);
		} else {
			viewHolder.remaining_page.setVisibility(View.VISIBLE);
			viewHolder.remaining_page.setText(bookInfo.unReadInfo);
		}

		// An empty cover URL shows the bundled default cover without calling FinalBitmap.
		if (StringUtils.isEmpty(bookInfo.Webface)) {
			viewHolder.iv_book_self_item
					.setImageResource(R.drawable.default_book);
		} else {
			// In single-book builds, the bundled book (loaded lazily into singleBook) uses its
			// asset <BookId>/bookpic.jpg as the load-fail image. Both bitmaps are decoded once and
			// shared across cells. If opening the asset throws, the fail bitmap stays null and
			// decoding is retried on the next bind.
			if (context.getString(R.string.version_type).equals("single_book")) {
				if (singleBook == null) {
					singleBook = new BookInfoUtil().getAssets(context);
				}
				if (bookInfo.BookId == singleBook.BookId) {
					if (singleLoadingBitmap == null) {
						singleLoadingBitmap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.img_default);
					}

					try {
						if (singleLoadFailBitmap == null) {
							singleLoadFailBitmap = BitmapFactory
									.decodeStream(context
											.getAssets()
											.open(singleBook.BookId
													+ "/bookpic.jpg"));
						}

					} catch (IOException e) {
						e.printStackTrace();
					}

					finalBitmap.display(viewHolder.iv_book_self_item,
							bookInfo.Webface, singleLoadingBitmap,
							singleLoadFailBitmap);
				} else {
					finalBitmap.display(viewHolder.iv_book_self_item,
							bookInfo.Webface);
				}
			} else {
				finalBitmap.display(viewHolder.iv_book_self_item,
						bookInfo.Webface);
			}

		}

		return conversView;
	}

	private class ViewHolder {

		ImageView iv_book_self_item;
		ImageView iv_book_self_item_bg;
		TextView remaining_page;
		TextView book_name;
		CheckBox cb_coll;
		ImageView iv_update;
		RelativeLayout rl_book_self_item;
		RelativeLayout add;
		RelativeLayout rl_content;
	}

}
