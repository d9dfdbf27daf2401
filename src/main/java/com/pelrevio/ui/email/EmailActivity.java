/*
 * Shows the system-message list. It reads the entries cached under key -3 into an EmailMsgAdapter,
 * binds them to the list view, and then clears that cache key. The back button finishes the
 * activity.
 */
package com.pelrevio.ui.email;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.CachMsg;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.chat.ChatMsgEntity;

import java.util.List;

/**
 * 功能：系统信息
 * */
public class EmailActivity extends BaseActivity {
	
	private ListView mListView;
	private EmailMsgAdapter mAdapter;
	private List<ChatMsgEntity> mDataArrays = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_email);
		// Runs before the cache removal below, so the list is read while key -3 is still cached.
		initView();
		//清除缓存
		CachMsg.getInstance().remove(-3L);
	}

	
	private void initView() {
		TextView tv = (TextView) findViewById(R.id.topTile);
		tv.setText("系统消息");
		
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		
		mListView = (ListView) findViewById(R.id.listview);
		
		mAdapter = createTreeView(mListView);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EmailActivity.this.finish();
			}
		});
	}
	
	public EmailMsgAdapter createTreeView(ListView listView) {
		mDataArrays = CachMsg.getInstance().getUserChatList(-3L);
		EmailMsgAdapter mAdapter = new EmailMsgAdapter(this, mDataArrays);
		// A zero (transparent) cache color hint keeps the list background from turning solid while
		// scrolling.
		listView.setCacheColorHint(0);

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// delivers clicks.
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Row taps do nothing; actions come only from the buttons inside each row.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		listView.setAdapter(mAdapter);
		return mAdapter;
	}
}
