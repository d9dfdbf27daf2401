package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

/**
 * Friends and strangers of the login reply, each under its kind.
 */
public class UserList extends CimList {

	@Override
	protected void decodeFromRoot(IXMLElement xe) {
		decodeUsers(xe, "userList");
	}
}
