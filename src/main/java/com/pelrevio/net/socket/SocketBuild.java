/*
 * Builds the XML lines the client writes to the shared CimSocket. A line is either one queryStatus
 * with a user element per id, or one message element with recipient, type, an optional file and
 * escaped text. The status senders for each list kind reduce the list to ids and share
 * sendQueryStatus. The three friend notices put the sender's user name before a fixed text and go
 * through sendMessage. Nothing is sent while the socket is closed.
 */
package com.pelrevio.net.socket;

import android.content.Context;
import android.text.TextUtils;

import com.pelrevio.vo.CimList;
import com.pelrevio.vo.FixUsersList;
import com.pelrevio.vo.GuestList;
import com.pelrevio.vo.ShopList;
import com.pelrevio.vo.UserList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages the app sends on the socket: status queries, whose replies update the open lists,
 * and the friend notices (3 ask, 4 agreed, 5 refused).
 */
public class SocketBuild {

	public static void sendConversation(Context context, List<Long> ids) {
		// An empty id list still sends a query, with an empty userList.
		sendQueryStatus(context, ids);
	}

	public static void sendShopStatus(Context context, ShopList list) {
		sendQueryStatus(context, ids(list));
	}

	public static void sendFriendStatus(Context context, UserList list) {
		sendQueryStatus(context, ids(list));
	}

	public static void sendFixUsersStatus(Context context, FixUsersList list) {
		sendQueryStatus(context, ids(list));
	}

	public static void sendGuestStatus(Context context, GuestList list) {
		sendQueryStatus(context, ids(list));
	}

	public static void sendUserStatus(Context context, long id) {
		sendQueryStatus(context, Collections.singletonList(id));
	}

	public static void sendAddFriendAsk(Context context, String userName, long id, String text) {
		sendMessage(context, id, 3, userName + "请求添加您为好友：" + text, null);
	}

	public static void sendAddFriendApply(Context context, String userName, long id) {
		sendMessage(context, id, 4, userName + "已添加您为好友", null);
	}

	public static void sendjujueFriendApply(Context context, String userName, long id) {
		sendMessage(context, id, 5, userName + "拒绝了您的好友请求", null);
	}

	/**
	 * Takes the ids in list order and accepts any CimList: shops, friends, fixed users or guests.
	 */
	private static List<Long> ids(CimList list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.size(); i++) {
			ids.add(list.getUser(i).getId());
		}
		return ids;
	}

	/**
	 * Example: ids 7 and 9 give <cim client="bs" type="queryStatus"><userList><user id="7"/><user
	 * id="9"/></userList></cim>. The ids are numbers, so they need no escaping.
	 */
	private static void sendQueryStatus(Context context, List<Long> ids) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"bs\" type=\"queryStatus\"><userList>");
		for (Long id : ids) {
			sb.append("<user id=\"").append(id).append("\"/>");
		}
		sb.append("</userList></cim>");
		CimSocket.getInstance(context).sendMsg(sb.toString());
	}

	/** A message to a user or group; file names an uploaded picture, or is null. */
	public static void sendMessage(Context context, long to, int type, String text, String file) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"bs\" type=\"message\">");
		sb.append("<message to=\"").append(to).append("\" type=\"").append(type).append("\"");
		// A null file leaves the attribute out entirely.
		if (file != null) {
			sb.append(" file=\"").append(escape(file)).append("\"");
		}
		sb.append(">").append(escape(text)).append("</message>");
		sb.append("</cim>");
		CimSocket.getInstance(context).sendMsg(sb.toString());
	}

	/** Text as it goes into a message: XML-escaped and on one line. */
	static String escape(String text) {
		// htmlEncode already escapes &, <, >, quotes and apostrophes, so text cannot break the
		// attribute or element. The newline becomes a character reference because CimSocket ends
		// each message at a line break.
		return TextUtils.htmlEncode(text).replace("\n", "&#10;");
	}
}
