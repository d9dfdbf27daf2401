package com.pelrevio.net.socket;

import android.content.Context;

// SKELETON: issue 3 fills this in.
public class CimSocket {
	public static CimSocket getInstance(Context context) {
		return null;
	}
	public void sendMsg(String msg) {
	}
	public boolean isConnected() {
		return false;
	}
	public void recieve() throws Exception {
	}
	public void close() {
	}
}
