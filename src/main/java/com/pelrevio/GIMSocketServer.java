package com.pelrevio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: issue 3 fills this in.
public class GIMSocketServer extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
