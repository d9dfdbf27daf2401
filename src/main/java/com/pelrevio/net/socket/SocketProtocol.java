/*
 * Sends one member-change message to several recipients at once: their ids go comma-joined into
 * the to attribute. The group id and the escaped remark sit beside the escaped text, and the line
 * goes to the shared CimSocket.
 */
package com.pelrevio.net.socket;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class SocketProtocol {

	/** Tells the group's members (ids in userList) of a member change: type 1009 added, 1010 removed. */
	public static void socketSendGroupFriendMessXml(Context context, List<String> userList, String groupId, int type, String mess, String remark) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"bs\" type=\"message\">");
		sb.append("<message to=\"").append(TextUtils.join(",", userList)).append("\" type=\"").append(type)
				.append("\" groupId=\"").append(groupId).append("\" remark=\"").append(SocketBuild.escape(remark)).append("\">");
		sb.append(SocketBuild.escape(mess)).append("</message>");
		sb.append("</cim>");
		CimSocket.getInstance(context).sendMsg(sb.toString());
	}
}
