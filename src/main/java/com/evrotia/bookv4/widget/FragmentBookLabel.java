/*
 * Shows a book's saved label entries in a list and, when one is tapped, opens or returns to the
 * reader at that entry's chapter and buffer offset. onCreateView reads bookId and from from the
 * arguments, then requestData loads the labels on a worker thread and posts a message to handler,
 * whose refreshUI binds the adapter on the main thread. A tap starts BookReadActivity directly
 * when from is "intro", or else hands the choice back to the host activity as a result with
 * ONCLICK_MENU_RESULT_CODE. Message 10102 removes one entry by index.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.BookLabelAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.BookLabel;
import com.evrotia.bookv4.logic.BookLabelUtil;
import com.evrotia.bookv4.ui.BookReadActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookLabel extends Fragment implements AdapterView.OnItemClickListener {
	// 书籍目录
	private View bookselfV;
	private ListView menuLv;
	private int bookId;
	private BookLabelAdapter labelAdapter;
	private String from;
	private List<BookLabel> bookLabels = new ArrayList<BookLabel>();
	private Activity activity;

	private BookLabelUtil bookLabelUtil;

	/**
	 * Sent only when the load returns a non-null, non-empty list, so an empty result leaves the
	 * ListView without an adapter.
	 */
	private static final int GET_BOOK_MENU_OK = 1001;
	/**
	 * Never changed in this class, so refreshUI always selects row 0 ("1" minus 1).
	 */
	private String lastReadMenu = "1";
	// ==================================
	// Life cycle
	// ==================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		activity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("bookself",
				"onCreateView(LayoutInflater inflater, ViewGroup container,"
						+ "Bundle savedInstanceState)");
		bookselfV = inflater.inflate(R.layout.activity_book_label, container,
				false);
		// Arguments must be set before the view is created; a missing Bundle makes the next line
		// throw, while a missing "bookId" key falls back to 0.
		Bundle bundle = getArguments();
		bookId = bundle.getInt("bookId", 0);
		from = bundle.getString("from");
		menuLv = (ListView) bookselfV.findViewById(R.id.lv_book_menu);

		menuLv.setOnItemClickListener(this);
		requestData();
		return bookselfV;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookInfo info = new BookInfo();
		info.BookId = bookId;
		// Any other value, including null, returns the tapped entry to the host activity instead
		// of starting the reader.
		if (from != null && from.equals("intro")) {
			Intent intent = new Intent(activity, BookReadActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", info);
			// Both branches send continueread 2, buf_begin and menuid; here menuid travels in the
			// bundle, in the other branch as a direct extra, and putExtras merges both into the
			// same extras.
			bundle.putInt("menuid", bookLabels.get(position).menu_id);
			intent.putExtra("continueread", 2);
			intent.putExtra("buf_begin", bookLabels.get(position).buf_begin);
			intent.putExtras(bundle);
			startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);

		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("bookInfo", info);
			intent.putExtra("continueread", 2);
			intent.putExtra("buf_begin", bookLabels.get(position).buf_begin);
			intent.putExtra("menuid", bookLabels.get(position).menu_id);
			intent.putExtras(bundle);
			activity.setResult(ONCLICK_MENU_RESULT_CODE, intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.alpha_in,
					R.anim.push_right_out);
		}
	}

	private void requestData() {
		bookLabelUtil = new BookLabelUtil();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread and replaces the field with the returned list object,
				// which is the one later handed to the adapter.
				bookLabels = bookLabelUtil.GetBookId(bookId);
				if (bookLabels != null && !bookLabels.isEmpty()) {
					// The list rides along as obj, but handleMessage ignores obj and reads the
					// field directly.
					handler.obtainMessage(GET_BOOK_MENU_OK, bookLabels)
							.sendToTarget();
				}
			}
		}).start();

	}

	public static final int ONCLICK_MENU_RESULT_CODE = 1002;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_BOOK_MENU_OK:
				refreshUI();
				break;
			case 10102:
				// arg1 is taken as a list position, so remove(int) drops the entry at that index;
				// the handler is the one passed into the adapter.
				bookLabels.remove(msg.arg1);
				labelAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			// Returning false lets Handler's own handleMessage run afterwards, which does nothing
			// here.
			return false;
		}
	});

	private void refreshUI() {

		// 设置书籍目录
		if (labelAdapter == null || menuLv.getAdapter() != labelAdapter) {
			// The adapter is created once for each ListView. After that the same list object must
			// be kept, because a new list reference would not be seen by notifyDataSetChanged.
			labelAdapter = new BookLabelAdapter(activity, bookLabels, handler);
			menuLv.setAdapter(labelAdapter);
		} else {
			labelAdapter.notifyDataSetChanged();
		}

		// 选中目录
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 200 ms later on a Handler created on the main thread, since refreshUI is
				// only reached from handler.
				menuLv.setSelection(Integer.parseInt(lastReadMenu) - 1);
			}
		}, 200);
	}

}
