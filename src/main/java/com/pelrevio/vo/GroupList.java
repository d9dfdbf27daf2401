package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

/**
 * The caller's groups: each a CimUser whose nickname is the group's name.
 */
public class GroupList extends CimList {

	@Override
	protected void decodeFromRoot(IXMLElement xe) {
		decodeUsers(xe, "groups");
	}
}
