/*
 * Opens one chat from intent extras (name, id, type, head, group flag), shows its stored history,
 * and registers a receiver that pulls newly cached messages for this id. Text and pictures go out
 * through SocketBuild, are saved with DataManager and are appended by showMessages. showMessages
 * also starts background downloads for pictures missing from the images folder. A picked picture
 * is uploaded first; the upload callback posts to the handler, which then sends a [图片] message
 * carrying the server's file name.
 */
package com.pelrevio.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.CimUploadFile;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.util.XMLUtil;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天: the messages with one contact (type 0) or group (type 1), sending text and pictures over
 * the socket, and the messages that arrive while it is open.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private EditText mEditTextContent;
	private String userName;
	private long id;
	private int type;
	private String faceIndex;
	private boolean isGroup;
	/**
	 * Request code of the picture chooser, checked again in onActivityResult.
	 */
	private int selectCode = 20;
	private ChatReceiver chatReceiver;

	/** Upload callbacks post here: 0 the picture was uploaded (obj: its name), 1 it failed. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				send("[图片]", (String) msg.obj);
			} else {
				CimUtils.showToastView(ChatActivity.this, "图片发送失败");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		Bundle bl = getIntent().getExtras();
		userName = bl.getString("userName");
		id = bl.getLong("id");
		type = bl.getInt("type");
		faceIndex = bl.getString("faceIndex");
		// Without an explicit extra the group flag follows type, true only for type 1; it is
		// passed on unchanged to ChatMenuActivity.
		isGroup = bl.getBoolean("isGroup", type == 1);
		initView();
		// The waiting messages are already stored (the socket side keeps each one), so the
		// stored ones are shown and the waiting ones only dropped.
		CachMsg.getInstance().remove(id);
		showMessages(DataManager.getInstance(this).queryMessages(id));
		chatReceiver = new ChatReceiver();
		// The receiver gets every BADGE_ACTION broadcast and filters by id itself; onDestroy
		// unregisters it.
		registerReceiver(chatReceiver, new IntentFilter(BADGE_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(chatReceiver);
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.topTile)).setText(userName);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		((ImageButton) findViewById(R.id.menu_butt)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.pic_butt)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_send)).setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mListView = (ListView) findViewById(R.id.listview);
		// The adapter holds mDataArrays itself, so showMessages only has to append to that list
		// and notify.
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, faceIndex);
		mListView.setAdapter(mAdapter);
		new ChatHandler(this).createChartListView(mListView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.menu_butt:
				Intent intent = new Intent();
				intent.putExtra("userName", userName);
				intent.putExtra("id", id);
				intent.putExtra("type", type);
				intent.putExtra("faceIndex", faceIndex);
				intent.putExtra("isGroup", isGroup);
				intent.setClass(this, ChatMenuActivity.class);
				startActivity(intent);
				break;
			case R.id.pic_butt:
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, selectCode);
				break;
			case R.id.btn_send:
				String text = mEditTextContent.getText().toString();
				// Empty text is not sent, and the field is cleared only after a send.
				if (text.length() > 0) {
					send(text, null);
					mEditTextContent.setText("");
				}
				break;
		}
	}

	/** Sends the text (and the uploaded file's name) over the socket, stores and shows it. */
	private void send(String text, String file) {
		// Any type other than 1 is sent as a one-to-one message: type 0 gives 0, type 1 gives 1.
		int msgType = type == 1 ? 1 : 0;
		SocketBuild.sendMessage(getApplicationContext(), id, msgType, text, file);

		SystemParams params = SystemParams.getInstance(getApplicationContext());
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setFriendId(params.getUserId());
		entity.setName(params.getUserName());
		entity.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		entity.setText(text);
		entity.setType(msgType);
		// False marks the entity as sent, so the adapter places it on the right with the own head.
		entity.setMsgType(false);
		entity.setFileImg(file);
		// Stored under the chat's id, the key that queryMessages reads here and in
		// ChatHistoryActivity, so the sent message shows up in later history.
		DataManager.getInstance(this).addMessage(id, entity);
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		list.add(entity);
		showMessages(list);
	}

	/** Adds the messages to the list; a picture not yet in the images folder is downloaded. */
	private void showMessages(List<ChatMsgEntity> list) {
		String dir = SurfaceViewActivity.getImagesDir(getApplicationContext());
		for (ChatMsgEntity entity : list) {
			// The path joins the folder, which ends in a slash, and the file name. Downloads run
			// in the background, so a row can be shown before its picture file exists.
			if (entity.getFileImg() != null && !new File(dir + entity.getFileImg()).exists()) {
				download(entity.getFileImg(), dir);
			}
		}
		mDataArrays.addAll(list);
		mAdapter.notifyDataSetChanged();
		// Scrolls to the newest message, the last one appended.
		mListView.setSelection(mDataArrays.size() - 1);
	}

	private void download(final String name, final String dir) {
		new Thread() {
			public void run() {
				try {
					new File(dir).mkdirs();
					// Fetches the picture from the files/ path under Config.API_URL by its server
					// name, the same name the upload reply gives.
					InputStream in = new URL(Config.API_URL + "files/" + name).openStream();
					FileOutputStream out = new FileOutputStream(dir + name);
					byte[] buf = new byte[4096];
					// Copies 4096-byte chunks until read returns -1 at the end of the stream; any
					// exception only prints its stack trace.
					for (int n = in.read(buf); n > 0; n = in.read(buf)) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == selectCode && resultCode == RESULT_OK) {
			// Resolves the chosen content URI to a file path through the media store's DATA
			// column; that path is then uploaded under this chat's id.
			Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			final String path = cursor.getString(0);
			cursor.close();
			CimUploadFile.call(this, path, String.valueOf(id), new IWSCallback() {
				@Override
				public void callback(CimWSReturn wsReturn) {
					// Code 0 means the upload worked; the reply's file element carries the name
					// the server stored it under, or an empty string if the attribute is missing.
					if (wsReturn != null && wsReturn.getCode() == 0) {
						String name = XMLUtil.getChildByName(wsReturn.getRoot(), "file").getAttribute("name", "");
						// The sent picture is kept in the images folder under the server's name.
						CimUtils.compressionImage(path, SurfaceViewActivity.getImagesDir(getApplicationContext()), name);
						// Handed to the handler, created on the main thread, so sending and the
						// list update run there.
						handler.obtainMessage(0, name).sendToTarget();
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	}

	/** Shows the messages waiting under this chat's id when the socket side announces them. */
	public class ChatReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other chats are ignored; a missing id extra reads as 0.
			if (intent.getLongExtra("id", 0) == id) {
				// Read and then removed, so each waiting message is shown once.
				List<ChatMsgEntity> list = CachMsg.getInstance().getUserChatList(id);
				CachMsg.getInstance().remove(id);
				showMessages(list);
			}
		}
	}
}
