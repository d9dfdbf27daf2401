/*
 * One layout serves two fields, chosen by the type extra: any value other than nickName is treated
 * as the signature, for the title, the prefilled text and the request field. The save button sends
 * the text with the session id. The web-service callback posts the reply code to the handler,
 * which on code 0 writes the text into SystemParams and closes with RESULT_OK, and otherwise shows
 * the message as a toast.
 */
package com.pelrevio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the nickname (extra "type" "nickName") or the signature ("sign"): setUserInfo saves it on the
 * server, SystemParams takes it and the screen closes; the caller refreshes in onActivityResult.
 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private EditText modify_edit;
	private String type;
	/**
	 * Captured at the click, so the handler stores exactly the text that was sent, even if the
	 * field is edited while the call is pending.
	 */
	private String text;
	private Handler handler = new Handler() {
		// Gets the reply code, or 1 when no reply came, so only code 0 counts as saved.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (type.equals("nickName")) {
					SystemParams.getInstance(getApplicationContext()).setUserName(text);
				} else {
					SystemParams.getInstance(getApplicationContext()).setIdiograph(text);
				}
				setResult(RESULT_OK);
				finish();
			} else {
				CimUtils.showToastView(UpdateUserInfoActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_layout);
		type = getIntent().getStringExtra("type");
		SystemParams sp = SystemParams.getInstance(getApplicationContext());
		((TextView) findViewById(R.id.topTile)).setText(type.equals("nickName") ? R.string.modify_nick_name : R.string.modify_sign);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		modify_edit = (EditText) findViewById(R.id.modify_edit);
		modify_edit.setText(type.equals("nickName") ? sp.getUserName() : sp.getIdiograph());
		findViewById(R.id.save_update_butt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.save_update_butt:
			text = modify_edit.getText().toString();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
			map.put(type.equals("nickName") ? "nickName" : "idiograph", text);
			WSCaller.call("setUserInfo", map, new IWSCallback() {
				@Override
				public void callback(CimWSReturn wsReturn) {
					// A null reply becomes code 1 with the login_error_net text, so the handler
					// shows a toast and stores nothing.
					Message m = handler.obtainMessage(wsReturn == null ? 1 : wsReturn.getCode());
					m.obj = wsReturn == null ? getString(R.string.login_error_net) : wsReturn.getMessage();
					handler.sendMessage(m);
				}
			});
			break;
		}
	}
}
