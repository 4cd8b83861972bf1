/*
 * Binds BookInfo entries to list rows showing a cover, the name, the chapter being read, the
 * newest chapter and an update badge. Multi-select uses the public showCheckBox flag and a
 * position-keyed checkMap, which callers set before refreshing. When FragmentBookself.bookStyle is
 * 2, the last row becomes an add tile that opens either the plugin list or the reader plugin's
 * activity. Label strings are read once in the constructor, and covers load through FinalBitmap,
 * with an asset-based fallback for the bundled book in single-book builds.
 */
package com.evrotia.bookv4.adapter;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.LogUtils;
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

@SuppressLint("UseSparseArrays")
public class BookselfAdapter extends BaseAdapter {
	private static final String TAG = BookselfAdapter.class.getSimpleName();
	private Context context;
	private List<BookInfo> bookList;
	private FinalBitmap finalBitmap;
	public boolean showCheckBox = false;
	/**
	 * Keys are adapter positions; a missing key and a false value both count as unchecked.
	 */
	public Map<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	/**
	 * Label strings cached at construction: nolabel fills the current-chapter line when none is
	 * recorded, and newMenu labels the newest-chapter line.
	 */
	private String nolabel = "";
	private String newMenu = "";
	private BookInfo singleBook;
	private Bitmap singleLoadingBitmap;
	private Bitmap singleLoadFailBitmap;
	private String pageName = "com.evrotia.nativereaderplugin";

	public BookselfAdapter(Context context, List<BookInfo> bookList) {
		this.context = context;
		this.bookList = bookList;
		finalBitmap = FinalBitmap.create(context);
		finalBitmap.configLoadfailImage(R.drawable.img_default_failed);
		finalBitmap.configLoadingImage(R.drawable.img_default);
		nolabel = context.getResources().getString(R.string.no_label);
		newMenu = context.getResources().getString(R.string.newest);
	}
	
	/**
	 * Copies data into a new list, so later edits to the caller's list do not reach the adapter;
	 * the constructor keeps the caller's list itself.
	 */
	public void setData(List<BookInfo> data) {
		this.bookList = new ArrayList<BookInfo>();
		this.bookList.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converseView, ViewGroup arg2) {
		LogUtils.debug(TAG, "position:" + position);
		ViewHold viewHold;
		if (converseView == null) {
			viewHold = new ViewHold();
			converseView = LayoutInflater.from(context).inflate(
					R.layout.item_book_collection, null);

			viewHold.bookNameTv = (TextView) converseView
					.findViewById(R.id.tv_collection_bookname);
			viewHold.deleteCb = (CheckBox) converseView
					.findViewById(R.id.cb_collection_delete);
			viewHold.update_status = (ImageView) converseView
					.findViewById(R.id.update_status);
			viewHold.Webface = (ImageView) converseView
					.findViewById(R.id.Webface);
			viewHold.currentRead = (TextView) converseView
					.findViewById(R.id.currentRead);
			viewHold.updateMenu = (TextView) converseView
					.findViewById(R.id.updateMenu);
			viewHold.newest = (TextView) converseView
					.findViewById(R.id.newest);
			viewHold.comment_star = (ImageView) converseView
					.findViewById(R.id.comment_star);
			viewHold.Webface_item_bg = (ImageView) converseView
					.findViewById(R.id.Webface_item_bg);
			viewHold.add = (RelativeLayout) converseView.findViewById(R.id.add);
			// Without the plugin, this opens the plugin list with backPackageName set; otherwise
			// it starts the plugin's BookREActivity by explicit component with the cached ggid
			// under request code 3. Both branches cast context to Activity, and any exception is
			// only printed.
			viewHold.add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						boolean hasPlughin = ReaderApplication.getInstance()
								.isInstallPlugin(pageName);
						if (!hasPlughin) {
							Intent i = new Intent();
							i.setClass(context, PlugListActivity.class);
							i.putExtra("backPackageName", pageName);
							context.startActivity(i);
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in, R.anim.alpha_out);
						} else {
							Intent it = new Intent(pageName
									+ ".BookREActivity");
							it.addCategory(Intent.CATEGORY_DEFAULT);
							it.putExtra("ggid", CacheUtils.getInstance().getDiskCache("ggid"));
							ComponentName cn = new ComponentName(pageName, pageName + ".BookREActivity");
							it.setComponent(cn);
							((Activity)context).startActivityForResult(it, 3);
						}
					} catch (Exception e) { // 调用异常处理
						e.printStackTrace();
					}
				}
			});
			viewHold.lo_iv_list_content = (LinearLayout) converseView
					.findViewById(R.id.lo_iv_list_content);

			converseView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) converseView.getTag();
		}
		BookInfo bookInfo = bookList.get(position);
		boolean isNative = false;
		// Any nonzero dependType sets isNative, which clears the newest-chapter lines unless
		// Status is 2.
		if (bookInfo.dependType != 0) {
			isNative = true;
		}
		// 如果需要显示多选框，首先给多选框设为显示，然后遍历查看map是否包含这个position，
		// 如果包含则设置多选框状态，没有包含就不选中
		viewHold.deleteCb.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		viewHold.Webface_item_bg
				.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		if (checkMap.containsKey(position)) {
			if (checkMap.get(position)) {
				viewHold.Webface_item_bg.setBackgroundColor(context
						.getResources().getColor(R.color._CC000000));
				viewHold.deleteCb.setChecked(checkMap.get(position));
			} else {
				viewHold.deleteCb.setChecked(false);
				viewHold.Webface_item_bg.setBackgroundColor(context
						.getResources().getColor(R.color._66000000));
			}

		} else {
			viewHold.deleteCb.setChecked(false);
			viewHold.Webface_item_bg.setBackgroundColor(context
					.getResources().getColor(R.color._66000000));
		}

		// 书籍全名
		viewHold.bookNameTv.setText(bookInfo.BookName);
		// 再读目录
		if (StringUtils.isEmpty(bookInfo.currentMenu)) {
			viewHold.currentRead.setText(nolabel);
		} else {
			viewHold.currentRead.setText(bookInfo.currentMenu);
		}
		// This hides the view for dependType 2 and shows it for other book types, so a recycled
		// row does not keep it GONE.
		if (bookInfo.dependType == 2) {
			viewHold.currentRead.setVisibility(View.GONE);
		} else {
			viewHold.currentRead.setVisibility(View.VISIBLE);
		}
		// With Status 2, the newest chapter shows whenever NewMenu is non-empty. Otherwise a
		// native book always clears it; for example, Status 1 with dependType 0 and NewMenu set
		// shows the label and chapter, while Status 1 with dependType 1 shows nothing. Both views
		// are cleared explicitly so a recycled row drops the previous book's text.
		if (bookInfo.Status == 2) {
			if (!StringUtils.isEmpty(bookInfo.NewMenu)) {
				viewHold.newest.setText(newMenu);
				// 最新章节
				viewHold.updateMenu.setText(bookInfo.NewMenu);
			} else {
				viewHold.updateMenu.setText("");
				viewHold.newest.setText("");
			}
		} else {
			if (isNative) {
				viewHold.updateMenu.setText("");
				viewHold.newest.setText("");
			} else {
				if (!StringUtils.isEmpty(bookInfo.NewMenu)) {
					viewHold.newest.setText(newMenu);
					// 最新章节
					viewHold.updateMenu.setText(bookInfo.NewMenu);
				} else {
					viewHold.updateMenu.setText("");
					viewHold.newest.setText("");
				}
			}
		}
		// In bookStyle 2 the last row hides the book content and shows the add tile, but the next
		// assignment hides the tile again whenever checkboxes are shown. Other rows restore the
		// content and clear clickability for recycled views.
		if (FragmentBookself.bookStyle == 2 && position == getCount() - 1) {
			viewHold.currentRead.setText("");
			converseView.setClickable(true);
			viewHold.comment_star.setVisibility(View.GONE);
			viewHold.add.setVisibility(View.VISIBLE);
			viewHold.lo_iv_list_content.setVisibility(View.GONE);
			
			viewHold.add.setVisibility(showCheckBox?View.GONE:View.VISIBLE);
		} else {
			viewHold.lo_iv_list_content.setVisibility(View.VISIBLE);
			viewHold.add.setVisibility(View.GONE);
			converseView.setClickable(false);
		}
		// 是否更新
		if (bookInfo.IsNewUpdate == 0) {
			viewHold.update_status.setVisibility(View.GONE);
		} else {
			viewHold.update_status.setVisibility(View.VISIBLE);
		}

		// 书籍图片展示
		if (StringUtils.isEmpty(bookInfo.Webface)) {
			// An empty cover URL shows the bundled default cover without calling FinalBitmap.
			viewHold.Webface.setImageResource(R.drawable.default_book);
		} else {

			// In single-book builds the bundled book, loaded lazily into singleBook, uses its
			// asset <BookId>/bookpic.jpg as the load-fail image. Both bitmaps are decoded once and
			// reused for every row. If opening the asset throws, the fail bitmap stays null and is
			// retried on the next bind.
			if (context.getString(R.string.version_type).equals("single_book")) {
				if (singleBook == null) {
					singleBook = new BookInfoUtil().getAssets(context);
				}
				if (bookList.get(position).BookId == singleBook.BookId) {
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
					finalBitmap.display(viewHold.Webface, bookInfo.Webface,
							singleLoadingBitmap, singleLoadFailBitmap);
				} else {
					finalBitmap.display(viewHold.Webface, bookInfo.Webface);
				}
			} else {
				finalBitmap.display(viewHold.Webface, bookInfo.Webface);
			}

		}

		return converseView;
	}


	private class ViewHold {

		TextView bookNameTv;
		ImageView Webface;
		ImageView Webface_item_bg;
		TextView currentRead;
		TextView updateMenu;
		TextView newest;
		CheckBox deleteCb;
		ImageView update_status;
		ImageView comment_star;
		LinearLayout lo_iv_list_content;
		RelativeLayout add;
	}

}
