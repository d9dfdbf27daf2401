/*
 * A read-only view of one chat's stored messages. The id extra selects them from DataManager, and
 * faceIndex sets the head beside incoming messages, using the same adapter as ChatActivity.
 */
package com.pelrevio.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.ui.BaseActivity;

/**
 * 聊天记录: the messages stored for the contact or group "id".
 */
public class ChatHistoryActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history);
		Bundle bl = getIntent().getExtras();
		long id = bl.getLong("id");
		((TextView) findViewById(R.id.topTile)).setText(R.string.chat_history);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listview);
		// The list is loaded once at creation, so messages stored later appear only when the
		// screen is opened again.
		listView.setAdapter(new ChatMsgViewAdapter(this, DataManager.getInstance(this).queryMessages(id), bl.getString("faceIndex")));
	}
}
