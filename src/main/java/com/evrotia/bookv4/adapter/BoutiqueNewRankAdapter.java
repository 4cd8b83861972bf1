/*
 * Binds up to five ranked books, taken from the list given at construction, to five rows showing
 * category, title and author, and opens the detail screen when a populated row is tapped.
 * Everything happens in the constructor: initUI finds the views, initData fills the text, and only
 * then are click listeners attached; rows that lack a book get none. There is no method to rebind,
 * so a new list needs a new instance over the view.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

public class BoutiqueNewRankAdapter implements View.OnClickListener{
	private Activity context;
	private View newRankV;
	private List<BookInfo> bookInfoList;
	
	private TextView recommand1NameTv, recommand2NameTv, recommand3NameTv,
	recommand4NameTv, recommand5NameTv;
	private TextView recommand1FtypeTv, recommand2FtypeTv,
	recommand3FtypeTv, recommand4FtypeTv, recommand5FtypeTv;
	private TextView recommand1AuthorTv, recommand2AuthorTv,
	recommand3AuthorTv, recommand4AuthorTv, recommand5AuthorTv;
	private View recommand1V, recommand2V, recommand3V, recommand4V, recommand5V;
	
	/**
	 * The list must not be null: initData runs from here with no try block, so a null list throws
	 * out of the constructor.
	 */
	public BoutiqueNewRankAdapter(Activity context, View newRankV, List<BookInfo> bookList){
		this.context = context;
		this.newRankV = newRankV;
		bookInfoList = bookList;
		initUI();
	}
	
	private void initUI(){
		recommand1V = newRankV.findViewById(R.id.lo_newrank_1);
		recommand2V = newRankV.findViewById(R.id.lo_newrank_2);
		recommand3V = newRankV.findViewById(R.id.lo_newrank_3);
		recommand4V = newRankV.findViewById(R.id.lo_newrank_4);
		recommand5V = newRankV.findViewById(R.id.lo_newrank_5);
		recommand1NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_1_book_name);
		recommand2NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_2_book_name);
		recommand3NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_3_book_name);
		recommand4NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_4_book_name);
		recommand5NameTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_5_book_name);
		recommand1FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_1_kind);
		recommand2FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_2_kind);
		recommand3FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_3_kind);
		recommand4FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_4_kind);
		recommand5FtypeTv = (TextView) newRankV.findViewById(R.id.tv_tv_rank_5_kind);
		recommand1AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_1_author);
		recommand2AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_2_author);
		recommand3AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_3_author);
		recommand4AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_4_author);
		recommand5AuthorTv = (TextView) newRankV.findViewById(R.id.tv_index_rank_5_author);
		
		// Text is written only after every view has been found. Listeners come afterwards and
		// depend on the list's size at this moment.
		initData();
		recommand1V.setOnClickListener(getListener(0));
		recommand2V.setOnClickListener(getListener(1));
		recommand3V.setOnClickListener(getListener(2));
		recommand4V.setOnClickListener(getListener(3));
		recommand5V.setOnClickListener(getListener(4));
	}
	
	private void initData(){
		recommand1FtypeTv.setText(getType(0));
		recommand2FtypeTv.setText(getType(1));
		recommand3FtypeTv.setText(getType(2));
		recommand4FtypeTv.setText(getType(3));
		recommand5FtypeTv.setText(getType(4));
	
		recommand1NameTv.setText(getName(0));
		recommand2NameTv.setText(getName(1));
		recommand3NameTv.setText(getName(2));
		recommand4NameTv.setText(getName(3));
		recommand5NameTv.setText(getName(4));
	
		recommand1AuthorTv.setText(getAuthor(0));
		recommand2AuthorTv.setText(getAuthor(1));
		recommand3AuthorTv.setText(getAuthor(2));
		recommand4AuthorTv.setText(getAuthor(3));
		recommand5AuthorTv.setText(getAuthor(4));
	}
	
	private String getAuthor(int i){
		return bookInfoList.size()>i&&bookInfoList.get(i)!=null?
				bookInfoList.get(i).Author:"";
	}
	
	private String getName(int i){
		return bookInfoList.size()>i&&bookInfoList.get(i)!=null?
				bookInfoList.get(i).BookName:"";
	}
	
	/**
	 * Wraps FtypeName in brackets, so "Fantasy" becomes "[Fantasy]"; a null FtypeName becomes
	 * "[null]" through string concatenation.
	 */
	private String getType(int i){
		return bookInfoList.size()>i&&bookInfoList.get(i)!=null?
				"["+bookInfoList.get(i).FtypeName+"]":"";
	}
	/**
	 * Returns this for rows backed by a book and null otherwise. Passing null to
	 * setOnClickListener leaves an empty row without a handler.
	 */
	private View.OnClickListener getListener(int i){
		return bookInfoList.size()<=i||bookInfoList.get(i)==null?null:this;
	}

	@Override
	public void onClick(View v) {
		
		// Rows map to indices 0 to 4 in order; an unmatched id stays at 0.
		int i=0;
		switch (v.getId()) {
		case R.id.lo_newrank_1:i=0;break;
		case R.id.lo_newrank_2:i=1;break;
		case R.id.lo_newrank_3:i=2;break;
		case R.id.lo_newrank_4:i=3;break;
		case R.id.lo_newrank_5:i=4;break;
		}
		// Rows without a book never get a listener, so this check matters only if the caller
		// changes the list it shares by reference after construction.
		if(bookInfoList != null && bookInfoList.size() > i && bookInfoList.get(i)!=null){
			Intent intent = new Intent();
			intent.putExtra("bookInfo", bookInfoList.get(i));
			intent.setClass(context, BookDetailActivity.class);
			// Same request code 32021 and the same slide-in transition as the other boutique
			// adapters.
			context.startActivityForResult(intent, 32021);
			context.overridePendingTransition(R.anim.push_left_in,
					R.anim.alpha_out);
		}
		
	}

}
