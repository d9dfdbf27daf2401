package com.pelrevio.ui.crash;

import android.app.Application;

public class CrashApplication extends Application {
	/**
	 * Adds nothing to the base startup; the super call must stay.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
