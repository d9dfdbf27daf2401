package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

/**
 * The fixed contacts of the login reply.
 */
public class FixUsersList extends CimList {

	@Override
	protected void decodeFromRoot(IXMLElement xe) {
		decodeUsers(xe, "fixUsers");
	}
}
