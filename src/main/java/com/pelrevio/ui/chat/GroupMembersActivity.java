/*
 * Shows one group's members, or, when the "isAddMember" extra is true, the user's friends who are
 * not yet members so some can be picked and added. Members come from the "getGroupUser" web
 * service. Candidates come from the fixed and regular user lists in SystemParams. Loads and
 * web-service replies go through sendMessage to one Handler, which switches on the message code,
 * refreshes the adapter and records the logged-in user's role in groupUserType. Member mode
 * publishes its list in OtherInfo.tempOtherInfos, and the add screen it starts for a result reads
 * that list to filter candidates and address notifications. Adds and removals both call
 * "group.user.set"; on success a socket notice goes out, and a successful add returns RESULT_OK so
 * the member screen reloads.
 */
package com.pelrevio.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.adapter.GroupMemberAdapter;
import com.pelrevio.net.http.IWSCallBackJson;
import com.pelrevio.net.http.PoWSCaller;
import com.pelrevio.net.socket.SocketProtocol;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.FriendInfoActivity;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.FixUsersList;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.UserList;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersActivity extends BaseActivity {
	private GroupMemberAdapter adapter;
	/**
	 * True only when started by startGroupMemberActivity; it picks candidate mode, which shows the
	 * save button and has no item click handlers.
	 */
	private boolean isAddMember;
	/**
	 * Each startProgressDialog call replaces this reference, so stopProgressDialog reaches only
	 * the most recent dialog.
	 */
	private CustomProgressDialog progressDialog;
	/**
	 * Role code of the logged-in user, copied from their row when a list loads; "1" unlocks adding
	 * and removing, and it stays null (refused) until that row is found.
	 */
	private String groupUserType;
	/**
	 * Group id from the "id" extra; the starting intent must carry extras, and Bundle.getLong
	 * yields 0 when the key is absent.
	 */
	private long id;
	/**
	 * Nickname of the member last long-pressed for removal, later sent as part of the removal
	 * remark.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member_layout);
		isAddMember = getIntent().getBooleanExtra("isAddMember", false);
		id = getIntent().getExtras().getLong("id");
		initView();
	}

	private void initView() {
		RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		TextView topTile = (TextView) findViewById(R.id.topTile);
		topTile.setText(R.string.all_group_member);
		ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton menuButton = (ImageButton) findViewById(R.id.add_butt);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only role "1" may open the add screen; any other value, null included, just
				// shows a toast.
				if ("1".equals(groupUserType)) {
					startGroupMemberActivity();
				} else {
					CimUtils.showToastView(GroupMembersActivity.this,
							"您不是群主，不能操作添加成员");
				}

			}
		});
		ImageButton addButton = (ImageButton) findViewById(R.id.save_butt);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<OtherInfo> list = adapter.getSelectList();
				if (list != null && list.size() > 0) {
					startProgressDialog();
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						builder.append(list.get(i).getId()).append(",");
					}
					// Cuts the trailing comma: ids 12 and 34 build "12,34," and become "12,34";
					// the non-empty check guarantees a comma exists.
					String userId = builder.toString().substring(0,
							builder.toString().lastIndexOf(","));
					OperationOther(userId, true);
				}
			}
		});
		if (isAddMember) {
			addButton.setVisibility(View.VISIBLE);
			menuButton.setVisibility(View.GONE);
			topTile.setText(R.string.plaese_friend);
		} else {
			menuButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			topTile.setText(R.string.all_group_member);
		}
		ListView member_list = (ListView) findViewById(R.id.member_list);
		// Both load paths end in a handler message, and every message stops this dialog.
		startProgressDialog();
		if (isAddMember) {
			adapter = new GroupMemberAdapter(GroupMembersActivity.this);
			member_list.setAdapter(adapter);
			member_list.setCacheColorHint(0);
			initAllFriend();

		} else {
			adapter = createAdapter(member_list);
			initData();
		}

	}

	/**
	 * Asks for the members of group id; posts code 0 with the parsed list, or 1 when there is no
	 * reply or the parse returns null for a non-zero result code.
	 */
	private void initData() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sessionId",
				SystemParams.getInstance(getApplicationContext())
						.getSessionId());
		param.put("groupId", id);
		param.put("json", true);
		PoWSCaller.call("getGroupUser", param, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if (wsReturn != null) {
					List<OtherInfo> list = anayJsonData(wsReturn);
					if (list != null) {
						sendMessage(0, list);
					} else {
						sendMessage(1, null);
					}
				} else {
					sendMessage(1, null);
				}
			}

		});
	}

	/**
	 * Builds add candidates, fixed users first (empty nickname falls back to login id), then
	 * regular users with no fallback, all with role "0" and isAddFriend true. It runs
	 * synchronously but still posts code 2 so the handler stops the progress dialog.
	 */
	private void initAllFriend() {
		UserList userList = SystemParams.getInstance(getApplicationContext())
				.getUserList();
		FixUsersList fixUsersList = SystemParams
				.getInstance(getApplicationContext()).getFixUsersList();
		List<OtherInfo> list = new ArrayList<OtherInfo>();
		// These locals shadow the id and groupUserType fields; the field id still holds the group
		// id.
		String id, nickname, faceIndex, groupUserType = "0", idiograph;
		CimUser user;
		if (fixUsersList != null && fixUsersList.size() > 0) {
			for (int i = 0; i < fixUsersList.size(); i++) {
				user = fixUsersList.getUser(i);
				id = String.valueOf(user.getId());
				nickname = user.getNickName();
				faceIndex = user.getFaceIndex();
				idiograph = user.getIdiograph();
				if (TextUtils.isEmpty(nickname)) {
					nickname = user.getLoginId();
				}
				OtherInfo otherInfo = new OtherInfo(id, nickname, faceIndex,
						groupUserType, idiograph, true);
				list.add(otherInfo);
			}
		}

		if (userList != null && userList.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				user = userList.getUser(i);
				id = String.valueOf(user.getId());
				nickname = user.getNickName();
				faceIndex = user.getFaceIndex();
				idiograph = user.getIdiograph();
				OtherInfo otherInfo = new OtherInfo(id, nickname, faceIndex,
						groupUserType, idiograph, true);
				list.add(otherInfo);
			}
		}

		// Drop friends who are already members of the group
		List<OtherInfo> tempInfos = OtherInfo.tempOtherInfos;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < tempInfos.size(); j++) {
				if (list.get(i).getId().equals(tempInfos.get(j).getId())) {
					list.remove(i);
					// Stepping back after a removal keeps the next element from being skipped: for
					// [A,B] with A a member, A is removed at 0, i becomes -1 and the loop then
					// checks B at 0.
					i--;
					break;
				}
			}
		}

		sendMessage(2, list);
	}

	/**
	 * userId is a comma-joined id list when adding and a single id when removing; the group id is
	 * read from the intent again, giving the same value as the field.
	 */
	private void OperationOther(final String userId, final boolean isOperate) {
		long id = getIntent().getExtras().getLong("id");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("sessionId",
				SystemParams.getInstance(getApplicationContext())
						.getSessionId());
		param.put("groupId", id);
		param.put("json", true);
		if (isOperate) {
			param.put("addUserId", userId);
		} else {
			param.put("delUserId", userId);
		}
		PoWSCaller.call("group.user.set", param, new IWSCallBackJson() {

			@Override
			public void callback(CimWSReturnJson wsReturn) {
				if (wsReturn != null) {
					JSONObject content = wsReturn.getJsonObject().optJSONObject(
							"cim");
					JSONObject contentResult = content.optJSONObject("result");
					int code = contentResult.optInt("code");
					String msg = contentResult.optString("msg");
					// Hands on code, msg, isOperate and userId unjoined: msg and userId may hold commas.
					sendMessage(88, new String[] { String.valueOf(code), msg, String.valueOf(isOperate), userId });
				} else {
					// A missing reply is reported as code "-1" with the network error text, so the
					// handler's failure branch toasts that text.
					sendMessage(88, new String[] { "-1", getString(R.string.login_error_net), String.valueOf(isOperate), userId });
				}
			}

		});

	}

	/**
	 * Collects the ids of every adapter row; in removal it is called before the removed row is
	 * dropped, so the removed member is also a recipient.
	 */
	private List<String> getAllMembersUserId() {
		List<String> list = new ArrayList<String>();
		for (OtherInfo m : adapter.getList()) {
			list.add(m.getId());
		}
		return list;
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message code stops the progress dialog first, including the failure codes.
			stopProgressDialog();
			if (msg.what == 0) {
				List<OtherInfo> list = (List<OtherInfo>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Shared so a later add screen can exclude current members and notify them; only
				// member mode (code 0) writes it.
				OtherInfo.tempOtherInfos = list;
				String loginUserId = String.valueOf(SystemParams
						.getInstance(getApplicationContext()).getUserId());
				for (int i = 0; i < list.size(); i++) {
					if (loginUserId.equals(list.get(i).getId())) {
						groupUserType = list.get(i).getGroupUserType();
						break;
					}
				}
			}
			if (msg.what == 1) {
				CimUtils.showToastView(GroupMembersActivity.this, "没有找到群成员");
			}
			// Candidate list: tempOtherInfos is left untouched so it still holds the members the
			// member screen loaded.
			if (msg.what == 2) {
				List<OtherInfo> list = (List<OtherInfo>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				String loginUserId = String.valueOf(SystemParams
						.getInstance(getApplicationContext()).getUserId());
				for (int i = 0; i < list.size(); i++) {
					if (loginUserId.equals(list.get(i).getId())) {
						groupUserType = list.get(i).getGroupUserType();
						break;
					}
				}
			}
			if(msg.what==88){
				String[] r = (String[]) msg.obj;
				String status = r[0];
				String msg2 = r[1];
				String isOperate=r[2];
				String userId=r[3];
				
				// Result code "0" means success. Type 1009 announces an add to the members and the
				// added, 1010 a removal to every id currently in the adapter.
				if (status.equals("0")) {
					if(isOperate.equals("true")){                    //发送标志，区分删除和添加
						// This screen lists the candidates: the members are those the member list loaded.
						OtherInfo.userList=new ArrayList<String>(Arrays.asList(userId.split(",")));
						for (OtherInfo m : OtherInfo.tempOtherInfos) {
							OtherInfo.userList.add(m.getId());
						}
						String groupId=String.valueOf(id);
						int type=1009;
						// The comma-joined ids with ",0" appended, e.g. "5,6,0".
						String mess=userId+","+"0";
						String remark=adapter.getUsername()+","+SystemParams.getInstance(getApplicationContext()).getUserName();
						SocketProtocol.socketSendGroupFriendMessXml(getApplicationContext(), OtherInfo.userList, groupId, type, mess, remark);
						CimUtils.showToastView(GroupMembersActivity.this, "添加成功");
						// RESULT_OK makes the member screen's onActivityResult reload the member
						// list.
						setResult(RESULT_OK);
						finish();
					}else if(isOperate.equals("false")){
						// Removal notices go to every id currently in the adapter, the group owner
						// included.
						OtherInfo.userList=getAllMembersUserId();
						String groupId=String.valueOf(id);
						int type=1010;
						String mess=userId+","+"0";
						String remark=username+","+SystemParams.getInstance(getApplicationContext()).getUserName();
						SocketProtocol.socketSendGroupFriendMessXml(getApplicationContext(), OtherInfo.userList, groupId, type, mess, remark);
						CimUtils.showToastView(GroupMembersActivity.this, "删除成功");
						// Drops only the first row whose id equals the removed id, since removal
						// always handles a single member.
						List<OtherInfo> list=adapter.getList();
						if(list!=null){
							for(int i=0;i<list.size();i++){
								if(userId.equals(list.get(i).getId())){
									list.remove(i);					
									adapter.notifyDataSetChanged();
									break;
								}
							}
						}
					}
					
				} else {
					CimUtils.showToastView(GroupMembersActivity.this, "" + msg2);
				}
				
			}
			if(msg.what==99){
				adapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * The handler is built on the thread that creates the activity, the main thread, so
	 * web-service callbacks can post here and the UI work in handleMessage still runs on the main
	 * thread.
	 */
	private void sendMessage(int what, Object object) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	/**
	 * 解析json数据
	 * 
	 * @param ret
	 */
	@SuppressWarnings("unused")
	private List<OtherInfo> anayJsonData(CimWSReturnJson ret) {
		// Returns null when the result code is non-zero, after queuing a failure toast on the UI
		// thread because this may run off it; on code 0 it returns a list of members with
		// isAddFriend false.
		List<OtherInfo> list = null;
		JSONObject content = ret.getJsonObject().optJSONObject("cim");
		JSONObject contentResult = content.optJSONObject("result");
		int code = contentResult.optInt("code");
		if (code == 0) {
			list = new ArrayList<OtherInfo>();
			JSONObject resultGroupObject = content.optJSONObject("group");
			JSONObject userObject = resultGroupObject.optJSONObject("user");
			OtherInfo item;
			// The reply's "user" can be a single object or an array; optJSONObject returns null
			// for an array, which selects the array branch.
			if (userObject == null) {
				JSONArray userArray = resultGroupObject.optJSONArray("user");
				for (int i = 0; i < userArray.length(); i++) {
					userObject = userArray.optJSONObject(i);
					String id = userObject.optString("id");
					String nickname = userObject.optString("nickname");
					String faceIndex = userObject.optString("faceIndex");
					String groupUserType = userObject
							.optString("groupUserType");
					String idiograph = userObject.optString("idiograph");
					item = new OtherInfo(id, nickname, faceIndex,
							groupUserType, idiograph, false);
					list.add(item);
				}
			} else {
				String id = userObject.optString("id");
				String nickname = userObject.optString("nickname");
				String faceIndex = userObject.optString("faceIndex");
				String groupUserType = userObject.optString("groupUserType");
				String idiograph = userObject.optString("idiograph");
				item = new OtherInfo(id, nickname, faceIndex, groupUserType,
						idiograph, false);
				list.add(item);
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					CimUtils.showToastView(GroupMembersActivity.this, "获取成员失败");
				}
			});
		}
		return list;
	}

	/**
	 * 创建普通群成员
	 */
	private GroupMemberAdapter createAdapter(ListView listView) {
		GroupMemberAdapter adapter = new GroupMemberAdapter(this);
		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OtherInfo info = (OtherInfo) parent
						.getItemAtPosition(position);
				startOtherInfoActivitys(info);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("1".equals(groupUserType)) {
					OtherInfo info = (OtherInfo) parent
							.getItemAtPosition(position);
					String loginId = String.valueOf(SystemParams
							.getInstance(getApplicationContext()).getUserId());
					if (!info.getId().equals(loginId)) {
						username=info.getNickname();
						showDelGroupAlertDialog(info.getId());
					} else {
						CimUtils.showToastView(GroupMembersActivity.this,
								"您不能操作移除自己");
					}
				} else {
					CimUtils.showToastView(GroupMembersActivity.this,
							"您不是群主,不能操作移除成员");
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		return adapter;
	}

	/**
	 * 启动用户详细信息
	 */
	private void startOtherInfoActivitys(OtherInfo info) {
		// Builds "<OTHER_INFO_URL>?sessionId=S&userId=U&loginId=L"; for example user 7 viewed by
		// login 3 yields "...?sessionId=S&userId=7&loginId=3".
		String url = Config.OTHER_INFO_URL + "?";
		String sessionId = "sessionId="
				+ SystemParams.getInstance(getApplicationContext())
						.getSessionId();
		String userId = "&userId=" + info.id;
		String loginId = "&loginId="
				+ SystemParams.getInstance(getApplicationContext()).getUserId();
		Intent intent = new Intent();
		intent.setClass(this, FriendInfoActivity.class);
		intent.putExtra("userName", info.getNickname());
		intent.putExtra("url", url + sessionId + userId + loginId);
		startActivity(intent);
	}

	/**
	 * 启动加群成员列表页面
	 */

	private void startGroupMemberActivity() {
		// Request code 1 is the one onActivityResult checks before reloading the members.
		Intent i = new Intent(GroupMembersActivity.this,
				GroupMembersActivity.class);
		i.putExtra("isAddMember", true);
		i.putExtra("id", id);
		startActivityForResult(i, 1);

	}

	private void startProgressDialog() {
		progressDialog = new CustomProgressDialog(GroupMembersActivity.this);
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}

	/**
	 * 移除群成员
	 */
	private void showDelGroupAlertDialog(final String id) {
		// The dialog's id parameter is the member's user id and shadows the group id field; delete
		// shows progress, sends the removal, then dismisses.
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要移除该成员");
		ad.setNegativeButton(R.id.submit_butt, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProgressDialog();
				OperationOther(id, false);
				ad.dismiss();
			}
		});
		ad.setNegativeButton(R.id.cancel_butt, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only after an add screen reports success; a back press returns no OK, so no
		// reload happens.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startProgressDialog();
			initData();
		}
	}

	@Override
	public void onDestroy() {
		// Empties the adapter's selection list when the screen closes, if the adapter has one.
		if (adapter != null && adapter.getSelectList() != null) {
			adapter.getSelectList().clear();
		}
		super.onDestroy();
	}
}
