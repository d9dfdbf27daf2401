/*
 * Splash screen that runs setup calls from FaceConversionUtil and CimUtils, then after 1800 ms
 * opens LoginActivity and finishes itself.
 */
package com.pelrevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenvatia.R;
import com.pelrevio.ui.chat.FaceConversionUtil;
import com.pelrevio.util.CimUtils;

import java.util.Timer;
import java.util.TimerTask;

public class InitActivity extends Activity {

	private Timer timer = new Timer();
	private String version = "-1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init);
		timer.schedule(new TreeTask(), 1800) ;
	}

	public class TreeTask extends TimerTask {

		/**
		 * The setup calls run in the constructor, so they execute on the UI thread inside
		 * onCreate, before the task is scheduled. Only run() is delayed.
		 */
		public TreeTask() {
			FaceConversionUtil.getInstace().calec();
			FaceConversionUtil.getInstace().getFileText(getApplication());
			CimUtils.createExists();
		}

		@Override
		public void run() {
			// Cancelling stops the Timer's thread once this single task has fired.
			timer.cancel();
			Intent intent = new Intent();
			intent.setClass(InitActivity.this, LoginActivity.class);
			startActivity(intent);
			finish() ;
		}
	}
}
