/*
 * Gathers user id and status pairs from the children of a userList element and exposes them by
 * index; other element names add nothing.
 */
package com.pelrevio.net.socket.message;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

public class CimQueryStatusMessage extends CimAbstractMessage {
	
	private Vector<UserStatus> userList = new Vector<UserStatus>();

	protected void decodeNode(IXMLElement node) {
		String nodeName = node.getName();
		if ("userList".equals(nodeName)) {
			for (int i = 0; i < node.getChildrenCount(); i++) {
				IXMLElement e = node.getChildAtIndex(i);
				if ("user".equals(e.getName())) {
					// A missing id defaults to "0" and a missing status to 0; a non-numeric id
					// makes Long.parseLong throw NumberFormatException.
					userList.addElement(new UserStatus(Long.parseLong(e.getAttribute("id", "0")), e.getAttribute("status", 0)));
				}
			}
		}
	}
	
	public int getUserCount() {
		return userList.size();
	}
	
	public UserStatus getUserStatus(int index) {
		return userList.elementAt(index);
	}
	
}
