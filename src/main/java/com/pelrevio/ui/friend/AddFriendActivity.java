/*
 * Lets the user search for other users by login account or nickname and shows the matches in a
 * list. A search click picks the query field from the radio buttons and sends a queryUser
 * web-service call. The callback stores the result in the shared SystemParams lookup list, then
 * posts a message to splashHandler. The handler either rebuilds the rows from that shared list
 * through addNode, or clears them and shows the server message. The rows and their add-friend
 * buttons belong to FriendListAdapter.
 */
package com.pelrevio.ui.friend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.BaseActivity;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.LookupUserList;
import com.pelrevio.vo.SystemParams;

import java.util.HashMap;
import java.util.Map;

public class AddFriendActivity extends BaseActivity{
	
	/**
	 * Created once in initUI and later filled by addNode; its root node holds one child per search
	 * hit.
	 */
	public FriendListAdapter listAdapter = null;
	public EditText searchEditText = null ;
	public Button searchButton = null ;
	public RadioButton loginIdRadio ;
	public RadioButton nakeNameRadio ;
	/**
	 * Server message from a failed query, written in the web-service callback before the message
	 * is sent so the handler can show it.
	 */
	public String resultMsg ;

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		
		initUI();
	}
	
	
	/**
	 * init  data and ui 
	 */
	private void initUI(){	
		ListView listView = (ListView) findViewById(R.id.friend_list);
		listAdapter = createListView(listView);
		
		 ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
			//backButton 	
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		//TopTitle
		TextView topTitle = (TextView)findViewById(R.id.topTile);
		topTitle.setText(R.string.add_friend);
		//编辑框
		searchEditText = (EditText)findViewById(R.id.search_friend_editText);
		//搜索按钮
		searchButton = (Button)findViewById(R.id.search_friend_butt);
		//登录帐号
		loginIdRadio = (RadioButton)findViewById(R.id.loginId_radio);
		//昵称
		nakeNameRadio = (RadioButton)findViewById(R.id.nikeName_radio);

		searchButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//搜索
				String key = searchEditText.getText().toString(); 
				int type ;
				// Type 0 sends the key as loginId and type 1 sends it as nickName; with the login
				// radio unchecked, the nickname search is used.
				if(loginIdRadio.isChecked()){
					//选中登录帐号
					type = 0;
				}else{
					//选中昵称
					type = 1;
				}
				// An empty key only shows a prompt and makes no call; the key is not trimmed, so a
				// key made of spaces is still searched.
				if(key.equals("")){					
					CimUtils.showToastView(AddFriendActivity.this, "请输入帐号或昵称，再查找") ;
				}else{
					getFriendList(key,type);
				}
			}
		});

	}
	
	
	/**
	 * call webService
	 */
	private void getFriendList(String key, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", SystemParams.getInstance(
				getApplicationContext()).getSessionId());
		// Only one of loginId or nickName goes into the request, never both.
		if(0==type){
			params.put("loginId", key);
		}else{
			params.put("nickName", key);
		}
		WSCaller.call("queryUser", params, new IWSCallback() {
			public void callback(CimWSReturn ret) {
				// A null return is ignored, so the list keeps its previous rows and no message is
				// shown.
				if (ret != null) {
					if (ret.getCode() == 0) {
						// The results are kept in the app-wide lookup list rather than passed in
						// the message; addNode reads them back from there.
						SystemParams.getInstance(getApplicationContext())
								.getLookupUserList().decodeFromReturn(ret);
						Message m ;
						m = splashHandler.obtainMessage(0);
						splashHandler.sendMessage(m);
					} else {
						resultMsg = ret.getMessage();
						Message m ;
						m = splashHandler.obtainMessage(1);
						splashHandler.sendMessage(m);						
					}
				}
			}
		});
	}	
		
	/**
	 * Built with the no-argument constructor while the activity is created, so it runs messages on
	 * the main thread; what 0 means results are ready and what 1 means the query failed.
	 */
	private Handler splashHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == 0){
				addNode();
			}else if(msg.what == 1){
				listAdapter.getRoot().clear();
				CimUtils.showToastView(AddFriendActivity.this, resultMsg);
			}
			// Runs for every message, including codes other than 0 or 1, so the list redraws even
			// when nothing changed.
			listAdapter.notifyDataSetChanged();
		}
	};
	
	
	
	public void addNode(){
		
		// Old hits are cleared first so a new search replaces rather than appends; with a null
		// lookup list the list ends up empty.
		listAdapter.getRoot().clear();		
		
		//正常返回
		LookupUserList cimLookupUserList = SystemParams.getInstance(
				getApplicationContext()).getLookupUserList();

		if (cimLookupUserList != null) {
			
			for (int i = 0; i < cimLookupUserList.size(); i++) {
				
				CimUser user = cimLookupUserList.getUser(i);

				TreeNode kindNode = new TreeNode(user.getDisplayName(), false);
				kindNode.setFaceIndex(user.getFaceIndex());
				// Every hit gets the same fixed status 10, which FriendListAdapter passes to
				// CimUtils.getUserHead when drawing the head image.
				kindNode.setStatus((short) 10);// 用户状态
				kindNode.setId(user.getId());// 节点id
				// Sex is 2 only for the female value; any other value, including null, becomes 1.
				if ("女".equals(user.getSex())) {// 用户性别
					kindNode.setSex(2);
				} else {
					kindNode.setSex(1);
				}
				kindNode.setDescription(user.getLoginId());// 用户帐号
				// The CimUser is kept on the node because the adapter's add button reads its
				// friend-verify type from it.
				kindNode.setData(user);

				listAdapter.getRoot().add(kindNode);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建搜索结果列表
	 * 
	 * @param listView
	 */
	public FriendListAdapter createListView(ListView listView) {

		FriendListAdapter listAdapter = new FriendListAdapter(this);
		listView.setAdapter(listAdapter);
		// A cache color hint of 0 makes the scrolling cache transparent.
		listView.setCacheColorHint(0);

		listView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the list still scrolls and
				// handles clicks.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View v,
					int childPosition, long nid) {

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> adapterView, View v,
					int childPosition, long nid) {
				return false;
			}
		});

		return listAdapter;
	}
	
}
