/*
 * Shows the message list that MessageAdapter supplies, with a back button that closes the screen
 * using a slide-out animation. Its handler is bound to this activity as the callback, but
 * handleMessage returns false, so no message is handled here.
 */
package com.evrotia.bookv4.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evrotia.bcggca.R;
import com.evrotia.bookv4.adapter.MessageAdapter;

public class MessageActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {
	private static final String TAG=MessageActivity.class.getSimpleName();
	private ListView msg_lv;
	private MessageAdapter messageAdapter;
	private ImageView bt_back_about;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		handler=new Handler(this);
		initData();
	}
	private void initData(){
		bt_back_about=(ImageView) findViewById(R.id.bt_back_about);
		msg_lv=(ListView) findViewById(R.id.lv_message);
		
		bt_back_about.setOnClickListener(this);
		
		updateListView();
	}
	
	/**
	 * Creates and attaches the adapter on the first call; later calls only tell it the data
	 * changed.
	 */
	private void updateListView(){
		if(messageAdapter==null){
			messageAdapter=new MessageAdapter(this);
			msg_lv.setAdapter(messageAdapter);
		}else{
			messageAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (R.id.bt_back_about==v.getId()) {
				onBackPressed();	
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler's own handleMessage run for any message it receives.
		return false;
	}
	
	
}
