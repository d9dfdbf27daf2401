/*
 * Shows a table of four entries: a web page opened with the session id, two external apps that are
 * handed the user's session details, and SendNewsActivity. createList fills the table and sets its
 * click listener, then onCreate commits it, and clicks are routed by row index. Each external app
 * is launched through startSigned. Any exception from that launch, including the one startSigned
 * throws, calls showMess instead, which offers to open a download link in the browser. Key presses
 * go to the default handling only when there is no parent activity.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.table.widget.UITableView;
import com.pelrevio.ui.news.SendNewsActivity;
import com.pelrevio.util.Config;
import com.pelrevio.vo.SystemParams;

public class AppListActivity extends BaseActivity{
	
	/**
	 * The only table looked up from the layout; createList fills it and onCreate commits it.
	 */
	private UITableView tableView;
	private UITableView tableView2;
	private UITableView tableView3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_app);
		TextView names = (TextView) this.findViewById(R.id.topTile);
		names.setText(R.string.app);
		
		tableView = (UITableView) findViewById(R.id.tableView);
		createList();
		tableView.commit();
		
	}
	

	private void createList(){
		tableView.addBasicItem(R.drawable.gg_mail, "GG工作", "");
		tableView.addBasicItem(R.drawable.swt, "商务通", "");
		tableView.addBasicItem(R.drawable.waiqing, "外勤管家", "");
		tableView.addBasicItem(R.drawable.list_seek_myfeeds, "EC空间", "");
		// Indexes follow the order of the addBasicItem calls above, so 0 is the first row and 3
		// the fourth; any other index does nothing.
		tableView.setClickListener(new UITableView.ClickUITableListener() {

			@Override
			public void onClick(int index) {
				if(index==0){
					Intent  intent= new Intent();
		            intent.setAction("android.intent.action.VIEW");
		            // The session id is appended as a query parameter to the configured base
		            // address, and ACTION_VIEW hands the URI to whatever app handles it.
		            Uri content_uri_browsers = Uri.parse(Config.ggmail+"mail/login_jump.html?sessionId="+SystemParams.getInstance(AppListActivity.this.getApplicationContext()).getSessionId());
		            intent.setData(content_uri_browsers);
		            startActivity(intent);
				}else if(index==1){
					try{
						// An explicit component targets one activity of another package; it
						// receives the session id, the login id, the stored password and a code of
						// 1 as extras.
						ComponentName comp = new ComponentName("com.sms.swt",    
				       		"com.swt.MainActivity");    
				        Intent intent = new Intent();  
				        intent.setComponent(comp);    
				        intent.setAction("android.intent.action.VIEW");  
						intent.putExtra("sessionId", SystemParams.getInstance(AppListActivity.this.getApplicationContext()).getSessionId());
						intent.putExtra("loginId", SystemParams.getInstance(AppListActivity.this.getApplicationContext()).getLoginId());
						intent.putExtra("password", DataManager.getInstance(AppListActivity.this).getPassword());
						intent.putExtra("code", 1);
				        // A missing package or a differing signature makes startSigned or
				        // startActivity throw, and the catch below then offers the download.
				        startSigned(intent, "com.sms.swt");
					}catch(Exception e){
						showMess("商务通", "http://apps.example/download/swt.apk");
					}
				}else if(index==2){
					try{
						Intent intent = new Intent();
						// Resolved by action but limited to one package; only the session id is
						// passed, under the extra name "code".
						intent.setAction("com.palmit.mg.activity.AuthorizeActivity");
						intent.setPackage("com.palmit.mg");
						intent.putExtra("code", SystemParams.getInstance(AppListActivity.this.getApplicationContext()).getSessionId());
				        startSigned(intent, "com.palmit.mg");
					}catch(Exception e){
						showMess("外勤管家", "http://apps.example/download/MG9v103.apk");
					}
				}else if(index==3){
					Intent intent = new Intent();
					intent.setClass(AppListActivity.this, SendNewsActivity.class);
					startActivity(intent);
				}
			}
		});
		
		
	}
	/** The session and password go only to an app signed as this one is; any other counts as not installed. */
	private void startSigned(Intent intent, String packageName) {
		if (getPackageManager().checkSignatures(getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
			throw new ActivityNotFoundException(packageName);
		}
		startActivity(intent);
	}

	/**
	 * Both buttons are set through setNegativeButton, each keyed by its own button id: confirm
	 * opens url with ACTION_VIEW and then dismisses, cancel only dismisses.
	 */
	private void showMess(String name,final String url){
		
		final CustomAlertDialog ad = new CustomAlertDialog(AppListActivity.this);
		ad.setTitle("系统提示");
		ad.setMessage("系统检测到未安装"+name+"确定下载吗？");
		ad.setNegativeButton(R.id.submit_butt, "确 定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent  intent= new Intent();
	            intent.setAction("android.intent.action.VIEW");    
	            Uri content_uri_browsers = Uri.parse(url);   
	            intent.setData(content_uri_browsers);  
	            startActivity(intent);
	            ad.dismiss();
			}
		});
		ad.setNegativeButton(R.id.cancel_butt, "取 消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a parent activity, every key is reported as unhandled here by returning false;
		// standalone, the default Activity handling applies.
		Activity parent = getParent();
		if (parent == null) {
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}
	
}
