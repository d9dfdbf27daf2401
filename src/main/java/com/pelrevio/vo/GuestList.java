/*
 * Collects the users under the reply root's <guests> child through CimList.decodeUsers.
 */
package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

/**
 * The shop's recent guests.
 */
public class GuestList extends CimList {

	@Override
	protected void decodeFromRoot(IXMLElement xe) {
		decodeUsers(xe, "guests");
	}
}
