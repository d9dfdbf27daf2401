/*
 * Shows the contact screen as a ViewPager of expandable tree lists: shop, friend, group and, when
 * Config.ShOW_GEST is set, guest. Each list has its own ExpandableListAdapter that BuildData fills
 * and that AllAdapterControl shares with other screens. Tapping a child node opens ChatActivity
 * and refreshes the DataManager contact record. Long-pressing a node opens a confirm dialog that
 * deletes a group, leaves a group, deletes a friend or drops a stranger. Server calls go through
 * WSCaller, and their callbacks post message 55 or 66 to the handler, which updates the trees, the
 * shared user list and the conversation list on the main thread. A full-screen popup, built on
 * first use, offers a keyword search whose results BuildData writes into a flat ListAdapter.
 */
package com.pelrevio.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.ui.friend.AddFriendActivity;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.util.Config;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.FixUsersList;
import com.pelrevio.vo.GuestList;
import com.pelrevio.vo.ShopList;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.UserList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click and page-change listener, so the top buttons and the pager stay in
 * step through selectTable, which onClick and onPageSelected both call with the same index.
 */
@SuppressLint({"CutPasteId", "ResourceAsColor"})
public class ContactPagerActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	
	// Page order is set in initUI: 0 shop, 1 friend, 2 group, 3 guest, and page 3 exists only when
	// Config.ShOW_GEST is true.
	public ViewPager viewPager;
	public ImageButton addFriendButt;
	
	// Tab buttons; selectTable highlights exactly one of them for each index from 0 to 3.
	public Button shopButt;
	public Button friendButt;
	public Button groupButt;
	public Button guestButt;
	
	// Each adapter is created by createTreeView, filled by initData and also registered in
	// AllAdapterControl, so other code can hold and change the same tree roots.
	public ExpandableListAdapter shopExpandableListAdapter;
	public ExpandableListAdapter friendExpandableListAdapter;
	public ExpandableListAdapter groupExpandableListAdapter;
	public ExpandableListAdapter guestExpandableListAdapter;
	
	private LayoutInflater mInflater;
	
	// Created in initData; onActivityResult reuses it to rebuild the group tree, so it is expected
	// to be set once initUI has run.
	public BuildData buildData = null;
	
	// Built once by createWindow on the first search tap, then only shown and dismissed;
	// searchEditText and listAdapter stay null until that first build.
	private PopupWindow popupWindow;
	private EditText searchEditText;
	// Flat result list of the search popup; its root is cleared on every text change and refilled
	// through searchAddNode.
	private ListAdapter listAdapter;
	
	public ImageButton searchButton;

	// Created by a confirm click just before a delete or leave request, and stopped by the handler
	// when the matching 55 or 66 message arrives; it stays null if no such request was made.
	private CustomProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact);
		
		// initUI looks up views from the contact layout, so it must follow setContentView.
		initUI();
		
		MyApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
    /**
     * 捜索添加部门或者人
     * @param keyWord
     */
    public void searchAddNode(String keyWord){
    	    Log.i("result",keyWord);
    		// BuildData only adds matching nodes to the popup's ListAdapter; the TextWatcher
    		// caller clears the root before this call and notifies the adapter after it.
    		BuildData.getInstance().fillSearch(ContactPagerActivity.this, listAdapter, keyWord);
	
    }
	
	private void holdSearch(){
		// Reacting in onTextChanged rebuilds the results on every keystroke. The root is cleared
		// first so old matches never linger, and an empty field leaves the list empty; for
		// example, deleting the last character shows no rows.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String keyWord = searchEditText.getText().toString();
				
				listAdapter.getRoot().clear();
				
				if(keyWord.length() > 0){
					searchAddNode(keyWord);
				}
				
				// The adapter is notified even when nothing was added, so that a cleared list is
				// redrawn.
				listAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {}
		});
	}
	
	private void createWindow(View parent){    	
        // The first call builds the popup and wires its views; later calls reuse it through
        // showWindow.
        if (popupWindow == null) {
        	
        	 WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        	 LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

             View convertView = mInflater.inflate(R.layout.search, null);
             
             Button button = (Button) convertView.findViewById(R.id.cancel_search);
             button.setOnClickListener(new View.OnClickListener(){
 				@Override
 				public void onClick(View v) {
 					dismisWindow();
 				}
     		});
             
             searchEditText = (EditText)convertView.findViewById(R.id.search);
             // holdSearch attaches to searchEditText, so it runs only after that field is looked
             // up.
             holdSearch();
             
             ListView listView = (ListView) convertView.findViewById(R.id.conversation_list);
             // Result rows get the chat-opening click handling set up by createListView.
             listAdapter = createListView(listView,mInflater);
             
             // The popup is sized to the full display width and height.
             popupWindow = new PopupWindow(convertView, windowManager.getDefaultDisplay().getWidth(),windowManager.getDefaultDisplay().getHeight());
             popupWindow.setFocusable(true);
    	     popupWindow.setOutsideTouchable(true);
        	 // The background drawable, together with focusable and outside-touchable, lets the
        	 // popup close on touches outside it and on the back key.
        	 popupWindow.setBackgroundDrawable(new BitmapDrawable());
             popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);                
        } else {
        	showWindow(parent);
        }
		// Both branches end here. After a 200 ms delay, message Handler_msg_showIM reaches the
		// handler, which asks the input method to show the keyboard for searchEditText once the
		// popup is on screen.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				handler.sendEmptyMessage(Handler_msg_showIM);
			}
		}, 200);
    }
	
	// Only hides the popup. Its views, text and results are kept for reuse, and showWindow resets
	// them.
	private void dismisWindow(){
		popupWindow.dismiss();
	}
	
    private void showWindow(View parent){
    	// Setting empty text fires the TextWatcher, which clears the results without searching;
    	// the explicit clear and notify below reset the list as well.
    	searchEditText.setText("");
    	listAdapter.getRoot().clear();
    	listAdapter.notifyDataSetChanged();
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);   
    }
	
	 // Binds a new ListAdapter to the given ListView and returns it. The touch and long-click
	 // listeners return false, so the list keeps its default scrolling and long presses are not
	 // consumed.
	 public ListAdapter createListView(ListView listView,LayoutInflater mInflater){
		   ListAdapter listAdapter = new ListAdapter(ContactPagerActivity.this);
		   listView.setAdapter(listAdapter);
		   listView.setCacheColorHint(0);
		   listView.setOnTouchListener(new View.OnTouchListener() {
	       	@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
		   });
		   
		   listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		       	@Override
				public void onItemClick(AdapterView<?> parent, View v, int childPosition, long nid) {
		       		TreeNode child = (TreeNode)parent.getItemAtPosition(childPosition);
		       		
		       		// Rows whose node is null or has type -1 open nothing.
		       		if(child == null || child.getType() == -1) return;
		       		long id = child.getId();
		           	// Tapping the signed-in user's own id shows a toast instead of opening a chat.
		           	if(id==SystemParams.getInstance(getApplicationContext()).getUserId()){
		           		CimUtils.showToastView(ContactPagerActivity.this, "不能与自己聊天");
		           		return;
		           	}
		           	
			       	int type = child.getType();
				   	// ChatActivity receives the title, id, type and face index as extras; unlike
				   	// the tree lists, no isGroup extra is sent from here.
				   	Intent intent = new Intent();
					intent.setClass(ContactPagerActivity.this, ChatActivity.class);
					
					intent.putExtra("userName", child.getTitle());
					intent.putExtra("id", id);
					intent.putExtra("type", type);
					intent.putExtra("faceIndex", child.getFaceIndex());
					
					ContactPagerActivity.this.startActivity(intent);
					
					// The contact record for this id is deleted and then added again with the
					// current type.
					DataManager.getInstance(ContactPagerActivity.this).deleteContact(id);
					DataManager.getInstance(ContactPagerActivity.this).addContact(id, type);
		       	}
		   });
		   			
		   listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			   @Override
			   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				 return false;
			   }
		   });
		   return listAdapter;
	   }
	
	 @Override
    protected void onResume(){
    	super.onResume();
    }
	 
	 @Override
    protected void onPause(){
    	super.onPause();
    }
	 
	 // Wires the tab buttons, builds the four tree lists and the pager, registers the adapters,
	 // fills them, requests statuses and selects tab 0, in that order.
	 public void initUI() {
		 RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
		 // The top bar's background alpha comes from CimConsts, which assumes the layout gives
		 // this view a background.
		 top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		 
		 shopButt = (Button) findViewById(R.id.shop);
		 shopButt.setOnClickListener(this);
		 friendButt = (Button) findViewById(R.id.friend);
		 friendButt.setOnClickListener(this);
		 groupButt = (Button) findViewById(R.id.group);
		 groupButt.setOnClickListener(this);
		 guestButt = (Button) findViewById(R.id.guest);
		 guestButt.setOnClickListener(this);
		 addFriendButt = (ImageButton) findViewById(R.id.add_friend_butt);
		 addFriendButt.setOnClickListener(this);  
		 searchButton = (ImageButton) findViewById(R.id.search_button);
		 searchButton.setOnClickListener(this);  
		
		 
		 mInflater = LayoutInflater.from(this);
		 TextView topTextView = (TextView) findViewById(R.id.topTile);
		 topTextView.setText(R.string.contact);
		 viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		 ExpandableListView shopExpandableListView = (ExpandableListView) mInflater.inflate(R.layout.enterpriselistview, null);
		 shopExpandableListAdapter = createTreeView(shopExpandableListView);
		
		 ExpandableListView friendExpandableListView = (ExpandableListView) mInflater.inflate(R.layout.enterpriselistview, null);
		 friendExpandableListAdapter = createTreeView(friendExpandableListView);
		 
		 // The group page is a wrapper view. Its title row starts group creation through the
		 // R.id.title case in onClick, and the list inside it is the view that gets the adapter.
		 View groupView = mInflater.inflate(R.layout.group_enterpriselistview, null);
		 ExpandableListView groupExpandableListView = (ExpandableListView) groupView.findViewById(R.id.enterpriselistView);
		
		 TextView title = (TextView) groupView.findViewById(R.id.title);
		 title.setText("创建群");
		 title.setOnClickListener(this);
		 groupExpandableListAdapter = createTreeView(groupExpandableListView);
		 
		 // The guest list is built, and later filled, even when it is not added to the pager.
		 ExpandableListView guestExpandableListView = (ExpandableListView) mInflater.inflate(R.layout.guestlistview, null);
		 guestExpandableListAdapter = createTreeView(guestExpandableListView);		
		
		 // Insertion order here sets the pager indices, which must match the indices used by
		 // onClick and selectTable.
		 List<View> viewPage = new ArrayList<View>();
		 viewPage.add(shopExpandableListView);
		 viewPage.add(friendExpandableListView);
		 viewPage.add(groupView);
		 
		 // With ShOW_GEST off, the pager holds three pages and the guest button is hidden, so
		 // index 3 is never reached from the tabs.
		 if(Config.ShOW_GEST){
			 guestButt.setVisibility(View.VISIBLE);
			 viewPage.add(guestExpandableListView);
		 }else{
			 guestButt.setVisibility(View.GONE);
		 }
		
		 PageAdapter myAdapter = new PageAdapter(viewPage, this);
		 viewPager.setAdapter(myAdapter);
		 viewPager.setOnPageChangeListener(this);
		
		 // Registration comes before initData, so every holder of these adapters sees the same
		 // objects that are filled next.
		 AllAdapterControl.getInstance().setFriendExpandableListAdapter(friendExpandableListAdapter);
		 AllAdapterControl.getInstance().setShopExpandableListAdapter(shopExpandableListAdapter);
		 AllAdapterControl.getInstance().setGroupExpandableListAdapter(groupExpandableListAdapter);
		 AllAdapterControl.getInstance().setGuestExpandableListAdapter(guestExpandableListAdapter);
		 
		 // initData fills the adapters just created by createTreeView, so it has to come after
		 // them.
		 initData();
		 
		 start();
		 
		 // Highlights the shop tab to match the pager's first page, which is shown by default.
		 selectTable(0);
	 }
	
	 /**
	  * 发送联系人状态
	  */
	 public void start(){
		 // The lists are read on the calling thread and captured as finals; only the socket sends
		 // run on the new thread, which keeps network I/O off the UI thread.
		 final ShopList shopList = SystemParams.getInstance(getApplicationContext()).getShops();
		 final UserList userList = SystemParams.getInstance(getApplicationContext()).getUserList();
		 final FixUsersList fixUsersList = SystemParams.getInstance(getApplicationContext()).getFixUsersList();
		 final GuestList guestList = SystemParams.getInstance(getApplicationContext()).getGuestList();
		 new Thread(){
			@Override
			public void run(){
				//发送shop列表得到这个列表的状态
				SocketBuild.sendShopStatus(getApplicationContext(), shopList);
				
				//发送同事(userList)列表得到这些联系人状态
				SocketBuild.sendFriendStatus(getApplicationContext(), userList);
				
				//发送fixUsersList列表得到这些联系人状态
				SocketBuild.sendFixUsersStatus(getApplicationContext(), fixUsersList);
				
				//发送访客列表得到这些联系人状态
                SocketBuild.sendGuestStatus(getApplicationContext(), guestList);
				
			}
		}.start();
	 }
	
	 public void initData() {
		 // Each call creates a new BuildData and replaces the one in buildData; each fill method
		 // writes nodes into its adapter's tree root.
		 buildData = new BuildData(getApplicationContext());
		 buildData.fillShop(getApplicationContext(), shopExpandableListAdapter);
		 buildData.fillFriendList(getApplicationContext(), friendExpandableListAdapter);
		 buildData.fullGroupNode(getApplicationContext(), groupExpandableListAdapter);
		 buildData.fullGestNode(getApplicationContext(), guestExpandableListAdapter);
	 }
	
	 // Creates an ExpandableListAdapter for the list and attaches child-click, expand, collapse
	 // and long-click handlers that all read nodes from that same adapter, then returns it for the
	 // caller to store.
	 public ExpandableListAdapter createTreeView(ExpandableListView listView){
		   final ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(this);
		   listView.setAdapter(expandableListAdapter);
		   // The selector drawable replaces the default group indicator.
		   Drawable drawable = this.getResources().getDrawable(R.drawable.expandable_listview_selector);
		   listView.setGroupIndicator(drawable);
		   listView.setCacheColorHint(0);
		   listView.setOnTouchListener(new View.OnTouchListener() {
	       	  @Override
	       	  public boolean onTouch(View v, MotionEvent event) {
	       	    	return false;
	       	  }
		   });
		
		   listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			 @Override
			 public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long cid) {
				TreeNode groupNode = (TreeNode)expandableListAdapter.getGroup(groupPosition);
				// Children under a null group, or under a group with id -1, open nothing.
				if(groupNode == null || groupNode.getId()==-1L) return false;
			 
	           	TreeNode child = (TreeNode)expandableListAdapter.getChild(groupPosition, childPosition);
	           	if(child==null) return false;
	           	
	           	long id = child.getId();
	           	if(id==SystemParams.getInstance(getApplicationContext()).getUserId()){
	           		CimUtils.showToastView(ContactPagerActivity.this, "不能与自己聊天");
	           		return false;
	           	}
	           	// Only types 1 and 0 start a chat: type 1 sends isGroup true and type 0 sends
	           	// false. Any other type does nothing after the self-id check.
	           	int type = child.getType();
	           	if(type==1){
			           	Intent intent = new Intent();
						intent.setClass(ContactPagerActivity.this, ChatActivity.class);
					
						intent.putExtra("userName", child.getTitle());
						intent.putExtra("id", id);
						intent.putExtra("type", type);
						intent.putExtra("isGroup", true);
						intent.putExtra("faceIndex", child.getFaceIndex());
					
						ContactPagerActivity.this.startActivity(intent);
					
						// As in the search list, the contact record is deleted and then added
						// again with this type.
						DataManager.getInstance(ContactPagerActivity.this).deleteContact(id);
						DataManager.getInstance(ContactPagerActivity.this).addContact(id, type);
				}else if(type==0){
					   	Intent intent = new Intent();
						intent.setClass(ContactPagerActivity.this, ChatActivity.class);
					
						intent.putExtra("userName", child.getTitle());
						intent.putExtra("id", id);
						intent.putExtra("type", type);
						intent.putExtra("isGroup", false);
						intent.putExtra("faceIndex", child.getFaceIndex());
					
						ContactPagerActivity.this.startActivity(intent);
					
						DataManager.getInstance(ContactPagerActivity.this).deleteContact(id);
						DataManager.getInstance(ContactPagerActivity.this).addContact(id, type);
				}

				// Returning false leaves the click unconsumed.
				return false;
	           }
	   	});
	  	
	  	//Listview Group展开时被回调
	    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
	       	@Override
	       	public void onGroupExpand(int groupPosition) {
	       		TreeNode parentNode = (TreeNode)expandableListAdapter.getGroup(groupPosition);
	       		// Only nodes whose includeFolder() is true have their expand flag kept in step
	       		// with the list; other nodes are left unchanged.
	       		if(parentNode!=null && parentNode.includeFolder()){
	       			parentNode.setExpand(true);
	       			expandableListAdapter.notifyDataSetChanged();
	       		}
	       	}
	      });
	      
	       //Listview Group被关闭时被回调
	      listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
	       	@Override
	       	public void onGroupCollapse(int groupPosition) {
	       		TreeNode parentNode = (TreeNode)expandableListAdapter.getGroup(groupPosition);
	       		if(parentNode!=null && parentNode.includeFolder()){
	       			parentNode.setExpand(false);
	       			expandableListAdapter.notifyDataSetChanged();
	       		}
	       	}
	      });
	      
	      listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			   @Override
			   public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				   // getItemAtPosition takes the flat position across groups and children, so the
				   // node can be either a group or a child.
				   TreeNode node = (TreeNode)arg0.getItemAtPosition(pos);
				   if(node.getType() == 1){
					   //只处理id大于10000的群
					   if(node.getId() > 10000L){
						   // "1".equals is used so a null getGroupUserType() is not dereferenced
						   // and simply falls through to the leave dialog; only the exact value
						   // "1" gets the delete dialog.
						   if("1".equals(node.getGroupUserType()))
						       showDelGroupAlertDialog(node.getId());
						   else
						   	   showOutGroupAlertDialog(node.getId());
					   } 
				   }else if(node.getType() == 0){
					   //只处理id大于10000的联系人
					   if(node.getId() > 10000L){
						   // Strangers are removed only from local lists without a server call,
						   // while friends go through deleteFriend.
						   if(node.isStranger()){
							   showDelStrangerAlertDialog(node.getId());
						   }else{
							   showDelFriendAlertDialog(node.getId());
						   }
					   } 
				   }
				   // Every long press is consumed, even one that opens no dialog (for example a
				   // type 0 node with id 500), so no click follows it.
				   return true;
			   }
		   });
	       
	       return expandableListAdapter;
	 }
	 
	 // The handler is created without a Looper argument during activity construction, so it runs
	 // on the main thread and turns WSCaller callbacks into tree and list updates. It handles 66
	 // after a group is deleted or left, 55 after a friend is deleted, and Handler_msg_showIM to
	 // show the keyboard.
	 Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		 		super.handleMessage(msg);
		 		if(msg.what == 66){
		 			// deleteGroup and outGroup both box the group id as a Long in msg.obj. The
		 			// node is removed from the group root and the remaining nodes are re-sorted
		 			// before the redraw.
		 			long id = (Long)msg.obj;
		 			groupExpandableListAdapter.getRoot().removeChild(id);
		 			groupExpandableListAdapter.getRoot().sortByIndex();
		 			
		 			groupExpandableListAdapter.notifyDataSetChanged();
					
					stopProgressDialog();
		 		}
		 		
		 		if(msg.what == 55){
		 			long id = (Long)msg.obj;
		 			friendExpandableListAdapter.getRoot().removeChild(id);
		 			friendExpandableListAdapter.getRoot().sortByIndex();
		 			
		 			friendExpandableListAdapter.notifyDataSetChanged();
		 			
		 			// The friend is also removed from the shared UserList in SystemParams, if that
		 			// list exists and holds the id.
		 			UserList userList = SystemParams.getInstance(getApplicationContext()).getUserList();
		 			if(userList != null){
		 				CimUser user = userList.getById(id);
		 				if(user != null){
		 					userList.remove(user);
		 				}
		 			
		 				// The conversation entry and the stored contact record are cleared only
		 				// when the conversation adapter is registered, and this whole block is
		 				// skipped when userList is null.
		 				ListAdapter listAdapter = AllAdapterControl.getInstance().getConversationlistAdapter();
						if(listAdapter != null){
							listAdapter.getRoot().removeNode(id);
							
							listAdapter.notifyDataSetChanged();
							
							DataManager.getInstance(ContactPagerActivity.this).deleteContact(id);
						}
		 			}
					
					// The progress dialog is stopped only here and in the 66 branch, that is, only
					// after a server call returned a non-null result.
					stopProgressDialog();
		 		}
		 		
		 		//显示软键盘
		 		if(msg.what == Handler_msg_showIM){
		 			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		 			imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
		 		}
		 }
	 };
	 
	 // Sends friend.delete with the session id and the friend id as a string. Any non-null return
	 // posts message 55 with the id, and the handler does the local removal on the main thread.
	 private void deleteFriend(final long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("friendUserId", String.valueOf(id));
		
		final String functionName = "friend.delete";
		WSCaller.call(functionName, map, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn != null){
					Message msg = new Message();
					msg.what = 55;
					msg.obj = id;
					
					handler.sendMessage(msg);
					
				}
			}
		});
	 }
	 
	 // Calls setGroup with op del to remove the whole group by id; a non-null return posts 66.
	 private void deleteGroup(final long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("op", "del");
		map.put("id", String.valueOf(id));
		
		final String functionName = "setGroup";
		WSCaller.call(functionName, map, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn != null){
					Message msg = new Message();
					msg.what = 66;
					msg.obj = id;
					
					handler.sendMessage(msg);
				}
			}
		});
	 }

	// Leaves the group rather than deleting it, by calling setGroupUser with op del and the
	// signed-in user's id. It posts the same code 66 as deleteGroup, so the group leaves this
	// user's tree the same way.
	private void outGroup(final long groupId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance(getApplicationContext()).getSessionId());
		map.put("op", "del");
		map.put("groupId", String.valueOf(groupId));
		map.put("userId", String.valueOf(SystemParams.getInstance(getApplicationContext()).getUserId()));		
		
		final String functionName = "setGroupUser";
		WSCaller.call(functionName, map, new IWSCallback(){
			@Override
			public void callback(CimWSReturn wsReturn) {
				if(wsReturn != null){
					Log.i("result",""+wsReturn.getXmlStr());
					Message msg = new Message();
					msg.what = 66;
					msg.obj = groupId;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	// The null check covers the case where no request has created a progress dialog yet.
	private void stopProgressDialog() {
		if(progressDialog != null)
		    progressDialog.stopProgressDialog();
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	@Override
	public void onPageSelected(int position) {
		selectTable(position);
	}
	
	@Override
	public void onClick(View v) {
		
		// Tab buttons move both the highlight and the pager, so the two agree whichever one the
		// user touches.
		switch(v.getId()) {
			case R.id.search_button:
				createWindow(v);
				break;
			case R.id.add_friend_butt:
				addFriend();
				break;
			case R.id.shop:
				selectTable(0);
				viewPager.setCurrentItem(0);
				break;
			case R.id.friend:
				selectTable(1);
				viewPager.setCurrentItem(1);
				break;
			case R.id.group:
				selectTable(2);
				viewPager.setCurrentItem(2);
				break;
			case R.id.guest:
				selectTable(3);
				viewPager.setCurrentItem(3);
				break;
			// R.id.title is the title row of the group page, wired in initUI.
			case R.id.title:
				startActivitys();
				break;
			default:
				break;
		}
		
	}
	
	private void startActivitys() {
		Intent i = new Intent(ContactPagerActivity.this, CreateGroupActivity.class);
	    // Request code 998 is matched in onActivityResult to reload the group tree.
	    startActivityForResult(i, 998);
	
	}

    private void createGroup() {
		StringBuilder sb = new StringBuilder();
		sb.append(Config.API_URL).append(Config.CREATE_GROUP_URL);
		sb.append("?sessionId=").append(SystemParams.getInstance(getApplicationContext()).getSessionId());
		
		sb.append("&handleType=add");
		sb.append("&loginId=").append(SystemParams.getInstance(getApplicationContext()).getLoginId());
		
		Intent intent = new Intent();
		intent.setClass(ContactPagerActivity.this, FriendInfoActivity.class);
		intent.putExtra("userName", "创建群");
		intent.putExtra("url", sb.toString());
		startActivity(intent);
	}
	
	// Highlights the tab at the given index with top_item_bg and the tab_text color, and resets
	// the other three to no background and black text; an index outside 0 to 3 changes nothing.
	public void selectTable(int select) {
		if (select == 0) {
			shopButt.setBackgroundResource(R.drawable.top_item_bg);
			shopButt.setTextColor(getResources().getColor(R.color.tab_text));
			
			friendButt.setBackgroundResource(0);
			friendButt.setTextColor(getResources().getColor(R.color.black));
			
			groupButt.setBackgroundResource(0);
			groupButt.setTextColor(getResources().getColor(R.color.black));
			
			guestButt.setBackgroundResource(0);
			guestButt.setTextColor(getResources().getColor(R.color.black));
		}else if (select == 1) {
			shopButt.setBackgroundResource(0);
			shopButt.setTextColor(getResources().getColor(R.color.black));
			
			friendButt.setBackgroundResource(R.drawable.top_item_bg);
			friendButt.setTextColor(getResources().getColor(R.color.tab_text));
			
			groupButt.setBackgroundResource(0);
			groupButt.setTextColor(getResources().getColor(R.color.black));
			
			guestButt.setBackgroundResource(0);
			guestButt.setTextColor(getResources().getColor(R.color.black));
		}else if (select == 2) {
			shopButt.setBackgroundResource(0);
			shopButt.setTextColor(getResources().getColor(R.color.black));
			
			friendButt.setBackgroundResource(0);
			friendButt.setTextColor(getResources().getColor(R.color.black));
			
			groupButt.setBackgroundResource(R.drawable.top_item_bg);
			groupButt.setTextColor(getResources().getColor(R.color.tab_text));
			
			guestButt.setBackgroundResource(0);
			guestButt.setTextColor(getResources().getColor(R.color.black));
		}else if (select == 3) {
			shopButt.setBackgroundResource(0);
			shopButt.setTextColor(getResources().getColor(R.color.black));
			
			friendButt.setBackgroundResource(0);
			friendButt.setTextColor(getResources().getColor(R.color.black));
			
			groupButt.setBackgroundResource(0);
			groupButt.setTextColor(getResources().getColor(R.color.black));
			
			guestButt.setBackgroundResource(R.drawable.top_item_bg);
			guestButt.setTextColor(getResources().getColor(R.color.tab_text));
		}
	}
	
	public void addFriend() {
		Intent intent = new Intent();
		intent.setClass(ContactPagerActivity.this, AddFriendActivity.class);
		startActivity(intent);

	}
	
	public void search() {
		shopButt.setBackgroundResource(R.drawable.tab_bg);
		shopButt.setTextColor(getResources().getColor(R.color.tab_text));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// When the activity is hosted inside a parent activity, keys are reported as unhandled
		// (false) so the parent can deal with them; a standalone activity gets the default
		// handling.
		if (this.getParent() == null) {
				return super.onKeyDown(keyCode, event);
		}
	
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from the 998 request reloads the groups. The root is cleared
		// first so that fullGroupNode does not add on top of the old nodes.
		if (resultCode == Activity.RESULT_OK && requestCode == 998) {
			groupExpandableListAdapter.getRoot().clear();	
			buildData.fullGroupNode(ContactPagerActivity.this, groupExpandableListAdapter);
		}
		
	}
	
	// The confirm and cancel buttons are both set through setNegativeButton with their view ids.
	// The progress dialog is created before deleteGroup so that the handler's 66 message can stop
	// it.
	private void showDelGroupAlertDialog(final long id) {
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要删除该群");
		ad.setNegativeButton(R.id.submit_butt, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new CustomProgressDialog(ContactPagerActivity.this);
				deleteGroup(id);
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
	
	// Works like the delete dialog, but confirm calls outGroup, and the same 66 message stops the
	// progress dialog.
	private void showOutGroupAlertDialog(final long id) {
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要退出该群");
		ad.setNegativeButton(R.id.submit_butt, "退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new CustomProgressDialog(ContactPagerActivity.this);
				outGroup(id);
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
		
	// Confirm creates the progress dialog and then calls deleteFriend; the handler's 55 message
	// stops it.
	private void showDelFriendAlertDialog(final long id) {
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要删除好友");
		ad.setNegativeButton(R.id.submit_butt, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog = new CustomProgressDialog(ContactPagerActivity.this);
				deleteFriend(id);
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
	
	// No progress dialog is created here, because delStrangerNode updates only local lists and
	// returns at once.
	private void showDelStrangerAlertDialog(final long id) {
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要删除陌生人");
		ad.setNegativeButton(R.id.submit_butt, "删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delStrangerNode(id);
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
		
	// Finds the node anywhere in the shared friend tree, but removes it from the child with id 2L.
	// Nothing happens if the friend adapter is not registered or the id is not found. The
	// conversation entry and the stored contact record are then removed, both only if the
	// conversation adapter exists.
	public void delStrangerNode(long id){
    	ExpandableListAdapter listAdapter = AllAdapterControl.getInstance().getFriendExpandableListAdapter();
    	if(listAdapter!=null){
    		 TreeNode node = listAdapter.getRoot().find(id);
    		 if(node!=null){
    			 listAdapter.getRoot().find(2L).remove(node);
    			 listAdapter.notifyDataSetChanged();
    			
    			 
    			 ListAdapter listAdapters = AllAdapterControl.getInstance().getConversationlistAdapter();
					if(listAdapters != null){
						
						listAdapters.getRoot().removeNode(node.getId());
						
						listAdapters.notifyDataSetChanged();
						
						DataManager.getInstance(ContactPagerActivity.this).deleteContact(node.getId());
					}
    		 }
    	}
    }
		
	// Message code for showing the keyboard, kept distinct from 55 and 66 so the handler's
	// branches never overlap.
	private final static int Handler_msg_showIM = 77;
}
