/*
 * Shows the signed-in user's conversation list with their head image and a status badge. init, run
 * from onCreate, binds the head and status views and loads the head through setImg. It then builds
 * the list adapter, registers it with AllAdapterControl, fills it through BuildData and asks the
 * server for the listed conversations on a background thread. Tapping the head opens a
 * single-choice status dialog; its confirm sends a setStatus message over CimSocket and redraws
 * the badge, and the status field carries the choice from the list click to that confirm. List
 * taps open an email or chat screen, and long taps set up a delete prompt.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.data.MyApplication;
import com.pelrevio.net.http.CimDownloadheadImg;
import com.pelrevio.net.socket.CimSocket;
import com.pelrevio.net.socket.SocketBuild;
import com.pelrevio.ui.chat.ChatActivity;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.email.EmailActivity;
import com.pelrevio.util.CimConsts;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.SystemParams;

import java.util.List;

public class ConversationActivity extends Activity{

	
	/**
	 * Created by createListView in init and refreshed in onStart; the delete prompt removes rows
	 * from its root list directly.
	 */
	public ListAdapter listAdapter = null;
	private int itemId = 0;
	/**
	 * Status code sent by the dialog's confirm. setImg loads it from SystemParams, and a choice in
	 * the dialog overwrites it (10, 20, 40 or 30). Confirming without picking a row therefore
	 * resends the stored status.
	 */
	private short status = 0;
	private ImageView imageView ;
	private ImageView myStatusImageView;
	
	/**
	 * Current head image, written by setImg and by the head-replacement listener.
	 */
	private Bitmap bitmap;

	/**
	 * Message 1 redraws the head from the saved face file, with the stored status drawn on it by
	 * CimUtils.getUserHead; other messages are ignored.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String faceIndex = SystemParams.getInstance(getApplicationContext()).getFaceIndex();
				// decodeFile yields null when no head file can be decoded, and that null is passed
				// on to getUserHead as is.
				Bitmap bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(getApplicationContext(), faceIndex));
				short status = SystemParams.getInstance(getApplicationContext()).getStatus();
				// The stored status goes through iconStatus first, so online 10 arrives as 100.
				bitmap = CimUtils.getUserHead(ConversationActivity.this, bitmap, iconStatus(status));
				imageView.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	protected void onStart() {

		super.onStart();
		// listAdapter is already set, because onCreate runs init before onStart, so the rows are
		// redrawn each time the screen becomes visible again.
		listAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation);
		init();
		
		MyApplication.getInstance().addActivity(this);
		
	}

	/**
	 * The id is not checked, so every showDialog call gets this status dialog; here the only
	 * caller is the head click with id 5. Activity keeps the dialog it builds for an id, so the
	 * preselected row is worked out only the first time.
	 */
	@Override  
	protected Dialog onCreateDialog(int id){  
		SharedPreferences sp = getSharedPreferences("SP", MODE_PRIVATE);
		
		int checkdItem = 0;
		
		// With hideLogin set, the invisible row (index 2) is preselected; otherwise the online row
		// (index 0) is.
		if(sp.getBoolean("hideLogin",false)){
			
			checkdItem=2;
		}
		
		ImageView imageViewss = new ImageView(this);
		imageViewss.setBackgroundColor(0xFFFFF000);
		
	    return new AlertDialog.Builder(this)  
	       .setTitle("状态设置")
	       .setView(imageViewss)
	       .setSingleChoiceItems(R.array.states, checkdItem, 
	              new DialogInterface.OnClickListener() {  
				// Only records the choice, and nothing is sent until confirm. Rows map as 0→10,
				// 1→20, 2→40 and 3→30, so the row order does not follow the numeric order of the
				// codes.
				public void onClick(DialogInterface dialog, int whichButton) {
					 switch(whichButton){
					       case 0: 
					    	   itemId = R.drawable.status_online;
					    	   status = 10;
					    	   break;  
					       case 1: 
					    	   itemId = R.drawable.status_busy;
					    	   status = 20;
					    	   break;
					       case 2: 
					    	   itemId = R.drawable.status_invisible;
					    	   status = 40;
					    	   break;
					       case 3: 
					    	   itemId = R.drawable.status_leave;
					    	   status = 30;
					    	   break;
					       default:
					    	   break;
					       }
				}
			})
	       .setPositiveButton("确认", new DialogInterface.OnClickListener() {  
	                  
	           public void  onClick(DialogInterface dialog, int whichButton) { 
	        	   
	              
	        	   // Builds the setStatus message; for example, status 20 gives <cim client="bs"
	        	   // type="setStatus"><user status="20"/></cim>.
	        	   StringBuffer sb = new StringBuffer();
	        	   sb.append("<cim client=\"bs\" type=\"setStatus\">") ;
	        			sb.append("<user status=\"").append(status).append("\"/>");
	        	   sb.append("</cim>") ;
	        	   CimSocket cimSocket = CimSocket.getInstance(getApplicationContext());
	   				// Sent from the click handler on the UI thread through the shared CimSocket
	   				// instance.
	   				cimSocket.sendMsg(sb.toString());
	   				
	   				
	   				//更换头像的图片
	   				String faceIndex = SystemParams.getInstance(getApplicationContext()).getFaceIndex();
	   				Bitmap bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(getApplicationContext(), faceIndex));
	   				// Falls back to the launcher icon when no head file can be decoded.
	   				if (bitmap == null) {
	   					bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
	   				}
	   				//添加图标在头像上
	   				
	   				// The icon's codes (100, 400) stay out of status, which the next confirm sends.
	   				Bitmap bm = CimUtils.getUserHeadStatus(ConversationActivity.this, null, iconStatus(status));
	   				// The head and the badge are separate views, and the badge bitmap is built
	   				// with a null base image.
	   				imageView.setImageBitmap(bitmap);
	   				myStatusImageView.setImageBitmap(bm);
	           }  
	       })  
	       .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                  
	           public void onClick(DialogInterface dialog, int whichButton) {  
	        	   
	           }  
	       }).create(); 
	      
	}
	/**
	 * Must run after setContentView, because every view is looked up in the conversation layout.
	 * listAdapter has to exist before buildData fills it and before onStart refreshes it.
	 */
	public void init(){
		RelativeLayout top = (RelativeLayout)findViewById(R.id.top);
		top.getBackground().setAlpha(CimConsts.Alpha.messageTopAlpha);
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.myRLayout);
		
		myStatusImageView = (ImageView)findViewById(R.id.myStatus);
		
		imageView = (ImageView)findViewById(R.id.myImg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Passing 0 lets setImg start a download when the head file is missing.
		setImg(0);
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(5);
			}
		});
		
		TextView topTile = (TextView)findViewById(R.id.topTile);
		topTile.setText(R.string.conversation);
		
		ListView listView = (ListView) findViewById(R.id.conversation_list);
		
		TextView emptyView = (TextView)findViewById(R.id.empty_text);
		// Hidden at first; ListView itself shows the empty view whenever the adapter has no rows.
		emptyView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);
		
		listAdapter = createListView(listView);
		
		// Registered so that code outside this activity can reach the same adapter instance.
		AllAdapterControl.getInstance().setConversationlistAdapter(listAdapter);
		buildData();
		
		initLister();
		
	}

	/**
	 * Installs a static listener on ReplaceHeadLister, which keeps a reference to this activity;
	 * the last caller replaces any earlier listener. A null bitmap is ignored. Otherwise the new
	 * head is shown and kept in bitmap, and the badge is rebuilt from the stored status.
	 */
	private void initLister() {
		
		ReplaceHeadLister.headPhotoLister = new ReplaceHeadLister.ReplaceHeadPhotoLister() {

			@Override
			public void replace(Bitmap bmp) {
				if (bmp != null) {
					
					short status = SystemParams.getInstance(getApplicationContext()).getStatus();
						
					Bitmap bm = CimUtils.getUserHeadStatus(ConversationActivity.this, null, iconStatus(status));
					
					imageView.setImageBitmap(bmp);
					bitmap = bmp;
					if (bm != null) {
						myStatusImageView.setImageBitmap(bm);
						Log.i("result", "imageView 不为 null");
					} else {
						Log.i("result", "imageView 为 null");
					}
				}
			}
			
		};
		
	}
	
	/**
	 * Loads the head from the file named by the stored face index. When that file is missing, the
	 * launcher icon is shown instead. If top is 0 and the face index is neither null nor "0", a
	 * download is also started through CimDownloadheadImg. The stored status is copied into the
	 * status field before both views are set.
	 */
	public void setImg(int top){
		String faceIndex = SystemParams.getInstance(getApplicationContext()).getFaceIndex();
		bitmap = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(getApplicationContext(), faceIndex));
		
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
			//如果头像为空，并且不是系统默认头像，就去下载头像
			if(faceIndex != null && !faceIndex.equals("0") && top ==0){
				CimDownloadheadImg.getHeadImg(faceIndex, this);
				
			}
		}
		status = SystemParams.getInstance(getApplicationContext()).getStatus();
		
		Bitmap bm = CimUtils.getUserHeadStatus(ConversationActivity.this, null, iconStatus(status));
		
		imageView.setImageBitmap(bitmap);
		myStatusImageView.setImageBitmap(bm);
	}
	
	
	/**
	 * fullConversation fills the adapter on the calling thread and returns the conversation ids.
	 * The server request for those ids runs on a new thread, so the UI thread does not wait on the
	 * network.
	 */
	public void buildData(){

		List<Long> idArrs = BuildData.getInstance().fullConversation(this, listAdapter);
		
		new Thread(){
			public void run() {
				
				
				SocketBuild.sendConversation(getApplicationContext(), idArrs);
			}
		}.start();
	}

	public ListAdapter createListView(ListView listView) {
		final ListAdapter listAdapter = new ListAdapter (this);
		listView.setAdapter(listAdapter);
		// A cache color hint of 0 makes the list draw on a transparent background while scrolling,
		// so the layout background stays visible.
		listView.setCacheColorHint(0);
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves each touch to the list's own handling, so scrolling and
				// item clicks still work.
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TreeNode treeNode = (TreeNode) parent.getItemAtPosition(position);
				long nid = treeNode.getId();
				int type = treeNode.getType();
				
				if(treeNode != null){
					// Type 3 rows open the email screen with no extras. Every other type opens a
					// chat, flagged as a group only for type 1.
					if(type == 3){
						Intent intent = new Intent();
						intent.setClass(ConversationActivity.this, EmailActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(ConversationActivity.this, ChatActivity.class);
						intent.putExtra("userName", treeNode.getTitle());
						intent.putExtra("id", nid);
						intent.putExtra("type", type);
						intent.putExtra("faceIndex", treeNode.getFaceIndex());
						if (type == 1) {
							intent.putExtra("isGroup", true);
						} else {
							intent.putExtra("isGroup", false);
						}
						startActivity(intent);
						DataManager.getInstance(ConversationActivity.this).deleteContact(nid);
						DataManager.getInstance(ConversationActivity.this).addContact(nid,type);

				}
				
			}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int childPosition, long id) {
				
				
				final TreeNode treeNode = (TreeNode) parent.getItemAtPosition(childPosition);
				showAlertDialog(childPosition, treeNode);
				
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}

		});

		return listAdapter;
	}

	/**
	 * Builds a delete prompt for one row. Both buttons are attached through setNegativeButton with
	 * different view ids: submit_butt deletes and cancel_butt cancels.
	 */
	private void showAlertDialog(final int childPosition,
			final TreeNode treeNode) {
		final CustomAlertDialog ad = new CustomAlertDialog(this);
		ad.setTitle("系统提示");
		ad.setMessage("是否要删除会话");
		ad.setNegativeButton(R.id.submit_butt,"删除" , new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// childPosition is the row's position at the time of the long press. It indexes
				// the adapter's root list, while DataManager deletes by the node's id.
				listAdapter.getRoot().remove(childPosition);
				listAdapter.notifyDataSetChanged();
				
				DataManager.getInstance(ConversationActivity.this).deleteContact(treeNode.getId());
				
			
				
				ad.dismiss();
				
			}
		});
		ad.setNegativeButton(R.id.cancel_butt,"取消", new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity runs inside a parent activity, returning false leaves the key
		// unhandled here. Standalone, the default handling applies.
		if (getParent() == null) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

	/** The code of the status icon: 10 shows as 100, 40 as 400, others as they are. */
	private static short iconStatus(short status) {
		// For example, busy 20 and leave 30 are returned unchanged.
		if (status == 10) {
			return 100;
		} else if (status == 40) {
			return 400;
		}
		return status;
	}
}
