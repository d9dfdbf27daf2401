package com.pelrevio.ui.crash;

import android.app.Application;

import com.pelrevio.util.Config;

public class CrashApplication extends Application {
	/**
	 * Reads the server's address from the network setting; the super call must stay.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Config.init(this);
	}
}
