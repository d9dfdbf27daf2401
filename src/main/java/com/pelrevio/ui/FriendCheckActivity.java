/*
 * Lets the user pick how friend requests are verified, as one of three modes numbered 0, 1 and 2.
 * The saved mode is read from SystemParams when the views are bound, and it is shown by making
 * exactly one of three marker views visible. Tapping a row sends the chosen number to the
 * friend.validate.set web service. The callback stores the result code and the mode in fields and
 * posts message 55. The handler then updates the markers, saves the mode and shows a toast.
 */
package com.pelrevio.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

public class FriendCheckActivity extends BaseActivity implements View.OnClickListener {
	private TextView  is_all_check,is_need_check,is_no_check;
	private String message;
	private int code;
	/**
	 * The web-service callback writes code and verifyType before posting message 55, and the
	 * handler reads them.
	 */
	private int verifyType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_check_layout);
		findViews();
	}
	
	private void findViews() {
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		TextView titleName = (TextView) this.findViewById(R.id.topTile);
		titleName.setText(R.string.friend_check_set);
		ImageButton backButton = (ImageButton) this.findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		RelativeLayout allow_all_rlayout=(RelativeLayout) findViewById(R.id.allow_all_rlayout);
		allow_all_rlayout.setOnClickListener(this);
		RelativeLayout need_check_rlayout=(RelativeLayout) findViewById(R.id.need_check_rlayout);
		need_check_rlayout.setOnClickListener(this);
		RelativeLayout need_question_rlayout=(RelativeLayout) findViewById(R.id.need_question_rlayout);
		need_question_rlayout.setOnClickListener(this);
		
		is_all_check=(TextView) findViewById(R.id.is_all_check);
		is_need_check=(TextView) findViewById(R.id.is_need_check);
		is_no_check=(TextView) findViewById(R.id.is_no_check);
		
		SystemParams systemParams = SystemParams.getInstance(getApplicationContext());
		// This local String hides the int field of the same name; it holds the saved mode and may
		// be empty.
		String verifyType=systemParams.getFriendVerifyType();
		verifyTypes(verifyType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allow_all_rlayout:
			requestCheckFriend(0);
			break;
			
		case R.id.need_check_rlayout:
			requestCheckFriend(1);
			break;
			
		case R.id.need_question_rlayout:
			requestCheckFriend(2);
			break;

		case R.id.back_button:
			finish() ;
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * type comes from onClick: 0 for allow_all, 1 for need_check and 2 for need_question. A null
	 * wsReturn posts nothing, so the markers and the saved mode stay as they were.
	 */
	private void requestCheckFriend(final int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("type", type);
		String functionName = "friend.validate.set";
		WSCaller.call(functionName, map, new IWSCallback() {
			@Override
			public void callback(CimWSReturn wsReturn) {
				if (wsReturn != null) {
					message = wsReturn.getMessage();
					code = wsReturn.getCode();
					verifyType=type;
					handler.sendEmptyMessage(55);
				}
			}
		});
	}
	
	/**
	 * An empty or null value counts as mode 0. Any value other than "0", "1" or "2" matches no
	 * branch and leaves the markers unchanged.
	 */
	private void verifyTypes(String verifyType){
		if (TextUtils.isEmpty(verifyType)||verifyType.equals("0")) {
			is_all_check.setVisibility(View.VISIBLE);
			is_need_check.setVisibility(View.GONE);
			is_no_check.setVisibility(View.GONE);
		}else if(verifyType.equals("1")){
			is_all_check.setVisibility(View.GONE);
			is_need_check.setVisibility(View.VISIBLE);
			is_no_check.setVisibility(View.GONE);
		}else if(verifyType.equals("2")){
			is_all_check.setVisibility(View.GONE);
			is_need_check.setVisibility(View.GONE);
			is_no_check.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * It is built without a Looper argument, so it is bound to the thread that creates the
	 * activity, the UI thread. That lets the view updates run there whatever thread the callback
	 * uses.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 55:
				// Only code 0 counts as success. For example, tapping need_check_rlayout with code
				// 0 stores "1" and shows only is_need_check; any other code keeps the old mode.
				if(code == 0){
					verifyTypes(String.valueOf(verifyType));
					SystemParams.getInstance(getApplicationContext()).setFriendVerifyType(String.valueOf(verifyType));
					CimUtils.toast(FriendCheckActivity.this, "设置成功");
				} else {
					CimUtils.toast(FriendCheckActivity.this, "设置失败");
				}
				break;
			}
		}
	};
}
