/*
 * A CimList subtype whose decodeFromRoot override ignores the element it is given.
 */
package com.pelrevio.vo;

import net.n3.nanoxml.IXMLElement;

public class CimLookupUserList extends CimList {

	public CimLookupUserList() {

	}

	@Override
	protected void decodeFromRoot(IXMLElement xe) {

	}
}
