/*
 * Common base for the app's screens. onCreate hides the title bar, adds the activity to the
 * application object and registers a receiver for BADGE_ACTION broadcasts, and onDestroy
 * unregisters it. A broadcast whose extras carry type 174 builds a dialog that offers either to
 * log in again or to quit the app.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fenvatia.R;
import com.pelrevio.data.MyApplication;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.util.CimUtils;

public class BaseActivity extends Activity{
	
	public static String BADGE_ACTION = "com.pelrevio.ui.BADGE_ACTION";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before any content is set; the subclasses shown call
		// super.onCreate first and set their layout afterwards, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(BaseActivity.this);
		registerBroadcastReceiver();
		
	}
	
	
	@Override
	public void onDestroy() {
		// Pairs with registerBroadcastReceiver in onCreate, which assigns receiver before this can
		// run.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	
	public void showOfflong(Context context){
		final Context  c = context;
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setTitle("系统提示");
		ad.setMessage(context.getResources().getString(R.string.force_Offline));
		// Re-login opens LoginActivity with updateVersion "-1", finishes this screen and then
		// calls CimUtils.clear on the context given to showOfflong.
		ad.setNegativeButton(R.id.submit_butt, "重新登录", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.setClass(BaseActivity.this, LoginActivity.class);
				intent1.putExtra("updateVersion", "-1");
				BaseActivity.this.startActivity(intent1);
				
				BaseActivity.this.finish();
				CimUtils.clear(c);
			}
		});
		// Cancel finishes this screen and then asks the application object to exit.
		ad.setNegativeButton(R.id.cancel_butt, "取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActivity.this.finish();
				MyApplication.getInstance().exit();
			}
		});
		
	}
	
	private void registerBroadcastReceiver() {
		receiver = new UIBadgeReceiver();
		IntentFilter filter = new IntentFilter(BADGE_ACTION);
		this.registerReceiver(receiver, filter);
	}
	private UIBadgeReceiver receiver;
	
public class UIBadgeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared with MainActivity.BADGE_ACTION, and broadcasts without extras
			// are dropped before the type is read.
			if ( MainActivity.BADGE_ACTION.equals(action)) {
				Bundle bundle = intent.getExtras();
				if (bundle == null) {
					return;
				}
				short type = bundle.getShort("type");
				bundle.getInt("BADGE");
				// 174: forced offline
				if (type == 174) {
					
					showOfflong(BaseActivity.this);
					
					
				}
				
			
			}
		}
		
	}
	
}
