package com.pelrevio.net.socket;

import android.content.Context;

import java.util.List;

// SKELETON: issue 3 fills this in.
public class SocketProtocol {
	public static void socketSendGroupFriendMessXml(Context context, List<String> userList, String groupId, int type, String mess, String remark) {
	}
}
