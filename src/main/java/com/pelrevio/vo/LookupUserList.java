/*
 * Collects the users under the reply root's <users> child through CimList.decodeUsers.
 */
package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

/**
 * The users queryUser found.
 */
public class LookupUserList extends CimList {

	@Override
	protected void decodeFromRoot(IXMLElement xe) {
		decodeUsers(xe, "users");
	}
}
