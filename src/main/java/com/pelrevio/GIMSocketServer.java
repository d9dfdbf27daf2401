/*
 * Carries messages from the socket's reader thread to the UI. onCreate makes this service the
 * socket's listener and connects on a new thread. dealMessage, called on the reader's thread,
 * posts each decoded message to the main-thread handler. The handler applies status replies to the
 * open lists and passes chat messages to receive. receive picks a key (group id, sender id, or
 * -3), caches the message, stores plain and group chat, moves the conversation row to the top and
 * broadcasts the unread count. The handler ignores every other message class.
 */
package com.pelrevio;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.net.socket.message.CimAbstractMessage;
import com.pelrevio.net.socket.message.CimChatMessage;
import com.pelrevio.net.socket.message.CimMessageListener;
import com.pelrevio.net.socket.message.CimQueryStatusMessage;
import com.pelrevio.net.socket.message.UserStatus;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.SystemParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The service MainActivity starts: connects the socket and logs in on it, and on the main thread
 * turns what arrives into the app's state. Statuses go onto the open lists; chat and system
 * messages wait in CachMsg (system ones under -3) with a conversation row, and each is told by the
 * BaseActivity.BADGE_ACTION broadcast, as is being pushed out (type 174).
 */
public class GIMSocketServer extends Service implements CimMessageListener {

	private CimSocket cimSocket;

	/**
	 * Built on the thread that runs onCreate, which is the service's main thread, so handleMessage
	 * runs there. That is what lets receive and setStatus touch adapters and call
	 * notifyDataSetChanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof CimQueryStatusMessage) {
				CimQueryStatusMessage m = (CimQueryStatusMessage) msg.obj;
				// Each UserStatus in the reply goes to every open list; a reply with no users
				// changes nothing.
				for (int i = 0; i < m.getUserCount(); i++) {
					UserStatus userStatus = m.getUserStatus(i);
					AllAdapterControl.getInstance().setStatus(userStatus.getId(), userStatus.getStatus());
				}
			} else if (msg.obj instanceof CimChatMessage) {
				receive((CimChatMessage) msg.obj);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance keeps the application context, so the socket lives on after this service.
		cimSocket = CimSocket.getInstance(this);
		cimSocket.setListener(this);
		// connect opens a network socket and writes to it, which cannot run on the main thread. A
		// failure is only printed, and the service keeps running without a connection.
		new Thread() {
			public void run() {
				try {
					cimSocket.connect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// After closing, sendMsg returns without sending until the next connect.
		cimSocket.close();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started, not bound: no binder is offered.
		return null;
	}

	public void dealMessage(CimAbstractMessage message) {
		// Runs on whichever thread reads the socket. Wrapping the message in a handler Message
		// moves its handling to the main thread, in arrival order.
		handler.obtainMessage(0, message).sendToTarget();
	}

	private void receive(CimChatMessage m) {
		int type = m.getType();
		Intent intent = new Intent(BaseActivity.BADGE_ACTION);
		intent.putExtra("type", (short) type);
		// Type 174 has no conversation: the broadcast goes out with only its type, and carries no
		// BADGE or id.
		if (type != 174) {
			// 3, 4 and 5 are the friend notices SocketBuild sends, and 1009 and 1010 are group
			// member changes. All five share the key -3.
			boolean system = type == 3 || type == 4 || type == 5 || type == 1009 || type == 1010;
			// Example: a type 1 message from user 12 in group 40 is keyed 40, and a type 0 from
			// user 12 is keyed 12. A type 4 is keyed -3 whoever sent it.
			long key = system ? -3 : type == 1 ? m.getGroupId() : m.getFrom();
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFriendId(m.getFrom());
			entity.setName(m.getFromName());
			entity.setText(type == 1009 || type == 1010 ? groupNotice(m) : m.getText());
			entity.setType(type);
			// time is in milliseconds since the epoch. A message without a time attribute decodes
			// as 0 and shows the epoch in the device's time zone.
			entity.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.getTime())));
			entity.setFileImg(m.getFile());
			entity.setMsgType(true);
			CachMsg.getInstance().add(key, entity);
			DataManager dataManager = DataManager.getInstance(this);
			// Only plain (0) and group (1) chat reaches the message table. System notices exist
			// only in the in-memory cache.
			if (type == 0 || type == 1) {
				dataManager.addMessage(key, entity);
			}
			// Row type 3 means system and 1 means group; any other type, one-to-one chat included,
			// gets 0.
			int rowType = system ? 3 : type == 1 ? 1 : 0;
			// Deleting before adding gives the contact the newest rowid, which queryContacts lists
			// first. It also keeps one row per key.
			dataManager.deleteContact(key);
			dataManager.addContact(key, rowType);
			// null when no conversation list is registered; then only the cache and database
			// change.
			ListAdapter adapter = AllAdapterControl.getInstance().getConversationlistAdapter();
			if (adapter != null) {
				TreeNode node = adapter.getRoot().find(key);
				if (node == null) {
					SystemParams params = SystemParams.getInstance(this);
					// Group messages look the key up among groups and everything else among users.
					// For key -3 the title is fixed, but the face still comes from whatever the
					// user list returns.
					CimUser user = (type == 1 ? params.getGroupList() : params.getUserList()).getById(key);
					node = new TreeNode(system ? "系统消息" : user != null ? user.getDisplayName() : m.getFromName(), false);
					node.setId(key);
					node.setType(rowType);
					node.setFaceIndex(user != null ? user.getFaceIndex() : "0");
				} else {
					adapter.getRoot().remove(node);
				}
				// An existing row is taken out and put back at index 0, so the newest conversation
				// is always first.
				adapter.getRoot().add(0, node);
				adapter.notifyDataSetChanged();
			}
			// BADGE is the number of messages cached under the key, this one included, so a first
			// message gives 1.
			intent.putExtra("BADGE", CachMsg.getInstance().getUserChatList(key).size());
			intent.putExtra("id", key);
		}
		// Sent for every message type, 174 included.
		sendBroadcast(intent);
	}

	/** The text of a member change: its remark is "the members' names,the operator's name". */
	private String groupNotice(CimChatMessage m) {
		String remark = m.getRemark();
		// lastIndexOf takes the last comma, so commas inside the names stay in the members part.
		// Example: remark "x、y,z" gives z, then the invite word, then x、y.
		int i = remark.lastIndexOf(',');
		CimUser group = SystemParams.getInstance(this).getGroupList().getById(m.getGroupId());
		// An unknown group is shown by its id.
		String groupName = group != null ? group.getDisplayName() : String.valueOf(m.getGroupId());
		return remark.substring(i + 1) + (m.getType() == 1009 ? "邀请" : "将") + remark.substring(0, i)
				+ (m.getType() == 1009 ? "加入了群" : "移出了群") + groupName;
	}
}
