/*
 * Wires the chat list's touch handling for a ChatActivity. Tapping an item that carries a file
 * image opens SurfaceViewActivity with that value as the "fileName" extra. A long press calls
 * showItemLongClick.
 */
package com.pelrevio.ui.chat;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ChatHandler {

	private ChatActivity context;

	public ChatHandler(ChatActivity context) {
		this.context = context;
	}

	/**
	 * 监听聊天列表选项卡
	 * @param chartListView
	 */
	public void createChartListView(ListView chartListView) {
		chartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d("onItemClick", "---------");
				// The cast expects the list adapter to hold ChatMsgEntity items; any other item
				// type throws ClassCastException.
				ChatMsgEntity chatMsgEntity = (ChatMsgEntity) parent
						.getItemAtPosition(position);
				// Items with no file image ignore taps.
				if (chatMsgEntity.getFileImg() != null) {

					Intent intent = new Intent();
					intent.setClass(context, SurfaceViewActivity.class);
					intent.putExtra("fileName", chatMsgEntity.getFileImg());
					context.startActivity(intent);
				}
			}
		});
		chartListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				showItemLongClick(parent, position);
				// Returning true marks the long press as handled, so Android does not also deliver
				// a normal item click.
				return true;
			}
		});
	}

	private void showItemLongClick(AdapterView<?> parent, final int position) {
	}
}
