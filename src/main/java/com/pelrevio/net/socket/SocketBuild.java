package com.pelrevio.net.socket;

import android.content.Context;

import com.pelrevio.vo.FixUsersList;
import com.pelrevio.vo.GuestList;
import com.pelrevio.vo.ShopList;
import com.pelrevio.vo.UserList;

import java.util.List;

// SKELETON: issue 3 fills this in.
public class SocketBuild {
	public static void sendConversation(Context context, List<Long> ids) {
	}
	public static void sendShopStatus(Context context, ShopList list) {
	}
	public static void sendFriendStatus(Context context, UserList list) {
	}
	public static void sendFixUsersStatus(Context context, FixUsersList list) {
	}
	public static void sendGuestStatus(Context context, GuestList list) {
	}
	public static void sendUserStatus(Context context, long id) {
	}
	public static void sendAddFriendAsk(Context context, String userName, long id, String text) {
	}
	public static void sendAddFriendApply(Context context, String userName, long id) {
	}
	public static void sendjujueFriendApply(Context context, String userName, long id) {
	}
}
