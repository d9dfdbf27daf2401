/*
 * Backs the user search result list, where each row is a child of root showing a head image, the
 * display name and the login account. A row's button checks whether the person is already a
 * friend, is the current user, or can be added. It then either adds directly through a setFriend
 * web-service call or opens a dialog that sends a verification request over the socket. The
 * direct-add result comes back through splashHandler, which on success moves the node into the
 * shared friend tree, notifies the other side, records the user and closes AddFriendActivity.
 * tempNode and treeTempNode carry the clicked row between the click, the call and the handler.
 */
package com.pelrevio.ui.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvatia.R;
import com.pelrevio.net.http.CimDownloadheadImg;
import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.AllAdapterControl;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.ui.common.TreeViewHolder;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.UserList;

import java.util.HashMap;
import java.util.Map;

/**
 * 查找好友结果列表适配器
 * 
 */
public class FriendListAdapter extends BaseAdapter {
	public TreeNode getRoot() {
		
		return root;
	}
	
	/**
	 * Root of the rows; AddFriendActivity clears and refills it, and getCount, getItem and getView
	 * all index into it.
	 */
	private TreeNode root = new TreeNode(true);
	private Context context = null;	
	private String errMessage;
	private TreeNode tempNode;
	private TreeNode treeTempNode;
	/**
	 * Login parameters of the current user, used only to stop users from adding themselves; when
	 * null, that check is skipped.
	 */
	SystemParams params =null;
	
	public FriendListAdapter(Context context) {
		this.context = context;
		root.setExpand(true);
		LoginManager loginmanager = new LoginManager();
		params = loginmanager.getLoginSystemParams(context);
		//用户基础环境
	}
	/**
	 * 得到数据内描述节点的数量(控件显示根据此数去填充)
	 */
	public int getCount() {
		return root.size();
	}


	/**
	 * 得到需要显示内容在TreeNode中的引用
	 */
	public Object getItem(int position) {
		return root.get(position);
	}

	public long getItemId(int id) {
		// The row position doubles as its id.
		return id;
	}
	
	/**
	 * 返回列表需要显示的布局
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		TreeViewHolder holder;
		
		// A row view is inflated only when no recycled one is given; the holder is stored in the
		// tag so later calls reuse its child views.
		if (convertView == null) {	
			//从原始数据中获取布局文件
			LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.friend_tree, null);
			holder = new TreeViewHolder(convertView);
			convertView.setPadding(10, 5, 0, 0);
			convertView.setTag(holder);
			
		} else {
			holder = (TreeViewHolder) convertView.getTag();
		}
		
		final TreeNode treeNode = root.get(position);

		showUserHead(convertView, holder, treeNode);
		holder.getTitle().setText(treeNode.getTitle());
		// The description, set to the login account by AddFriendActivity, is rendered as HTML, so
		// image tags go through the CimUtils image getter.
		holder.getInfo().setText(Html.fromHtml(treeNode.getDescription(),CimUtils.getImageGetter(context),null));
		holder.getButton().setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				//判断自已是不是好友
				
				treeTempNode =treeNode;
				
				// The clicked node is kept in treeTempNode for the setFriend reply handler, and
				// tempNode holds its friend-tree entry, or null, for later removal from the
				// stranger group; a second click before the reply replaces both.
				tempNode =AllAdapterControl.getInstance() 			
					.getFriendExpandableListAdapter().getRoot()
					.find(treeNode.getId());
				
				TreeNode shopNode = AllAdapterControl.getInstance()
						.getShopExpandableListAdapter().getRoot() .find(treeNode.getId());
				// Someone counts as a friend when found in the friend tree or the shop tree,
				// unless the friend-tree entry is a stranger; for example, a user found only as a
				// stranger in the friend tree and absent from the shop tree can still be added.
				if((tempNode != null || shopNode != null) && (tempNode == null || !tempNode.isStranger())){//是好友
					CimUtils.showToastView(context, "已是好友关系");
				}else{//不是好友
					//判断是不是自已
					
					if(params!= null&&treeNode.getId()==params.getUserId()){
						CimUtils.showToastView(context, "不能添加自己为好友");
					}else{
						//show 请求信息框
						CimUser user =(CimUser) treeNode.getData();
						// Verify type 0 adds at once, 1 asks for a verification message and 2
						// refuses; any other value does nothing.
						short type = user.getFriendVerifyType();
						if(type == 0){//直接添加	
							setAddFried(context,treeTempNode);
							
						}else if(type == 1){//验证
							
							showAlert(treeTempNode);
							
						}else if(type == 2){//禁止加好友
							CimUtils.toast(context, "对方不允许加为好友");
						}
					}	
				}
			}
		});
		return convertView;
		
	}
	
	public void showAlert(TreeNode treeTempNode){
		final TreeNode treetemp = treeTempNode;
		final EditText editText = new EditText(context);
		// Five-line box with text starting at the top, for the verification message.
		editText.setLines(5);
		editText.setGravity(Gravity.TOP);
		new AlertDialog.Builder(context)
		.setTitle("验证消息")
		.setView(editText)
		.setPositiveButton("发送", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int which){
				long userId = treetemp.getId();
				// The request goes over the socket with the current user name, the target id and
				// the typed text; no web-service call or reply handling happens here.
				SocketBuild.sendAddFriendAsk(context,SystemParams.getInstance(context).getUserName(),treetemp.getId(),
						editText.getText().toString());

			}
			})
			.setNegativeButton("取消", null)
			.show();
		
	}
	
	//直接加好友 treeNode 被加人
	private void setAddFried(Context main,TreeNode treeNode) {
		Map<String,Object> params = new HashMap<String,Object>();
		
		params.put("sessionId", SystemParams.getInstance(context).getSessionId());
		params.put("op", "agree");
		params.put("friendId", treeNode.getId());
		WSCaller.call("setFriend", params,new IWSCallback(){
			public void callback(CimWSReturn ret) {
				// Success is reported as message 1 and failure as 2, with errMessage written first
				// so the handler can show it.
				if(ret.getCode()==0){
					Message m ;
					m = splashHandler.obtainMessage(1);
					splashHandler.sendMessage(m);					
				}else{	
					
					errMessage = ret.getMessage();
					
					Message m ;
					m = splashHandler.obtainMessage(2);
					splashHandler.sendMessage(m);					
				}		
			}

		});	
	}	
		
	private Handler splashHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1){
				TreeNode friendNode = AllAdapterControl.getInstance()
                        .getFriendExpandableListAdapter().getFirstNode();
                // If the friend tree has no first node, the added node is not placed there, but
                // the notifications, removal and bookkeeping below still run.
                if (friendNode != null) {
                    friendNode.add(treeTempNode); // 加入好友列表
                }
                
                //通知对方已被加为好友了
                SocketBuild.sendUserStatus(context,treeTempNode.getId());
				SocketBuild.sendAddFriendApply(context, SystemParams.getInstance(context).getUserName(), treeTempNode.getId());
				ExpandableListAdapter friendListAdapter = AllAdapterControl.getInstance().getFriendExpandableListAdapter();
				if (friendListAdapter != null) {
					// 从陌生人中移除
					TreeNode friendNode1 = friendListAdapter.getRoot().find(2L);
					if (friendNode1 != null) {
						friendNode1.remove(tempNode);
					}
					friendListAdapter.notifyDataSetChanged();
				}				
				UserList userlist=SystemParams.getInstance(context).getUserList();//user表
				if(userlist!=null){
					CimUser cu =(CimUser) treeTempNode.getData();
					if(cu!=null){
						userlist.add(cu);
					}
					
				}
				// After the toast, the context is cast to AddFriendActivity and finished, so this
				// adapter must be built with that activity as its context.
				CimUtils.showToastView(context, "添加好友成功");
				((AddFriendActivity) context).finish(); // 关闭添加好友界面
			}else{
				CimUtils.showToastView(context, errMessage);				
			}
		}
	};
	
	private void showUserHead(View convertView, TreeViewHolder holder,
			TreeNode treeNode) {
		Bitmap bm;
		// Type 1 nodes get the fixed group head image; others use the user's head file.
		if (treeNode.getType() == 1) {
			bm = BitmapFactory.decodeResource(convertView.getResources(),
					R.drawable.list_grouphead_normal);
		} else {
			bm = BitmapFactory.decodeFile(
					CimUtils.getUserHeadPath(context, treeNode.getFaceIndex()));
			// When the head file cannot be decoded, the launcher icon is shown, and a download
			// with no callback is requested unless the face index is null or "0".
			if (bm == null) {
				bm = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_launcher);
				if (treeNode.getFaceIndex() != null
						&& !treeNode.getFaceIndex().equals("0")) {
					CimDownloadheadImg.getHeadImg(
							treeNode.getFaceIndex(),
							null);
				}
			}
			// The status decides how CimUtils.getUserHead renders the head; search hits carry
			// status 10.
			bm = CimUtils.getUserHead(context, bm, treeNode.getStatus());
		}
		ImageView imageV = holder.getImg();
		imageV.setImageBitmap(bm);
		imageV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
	}

}
