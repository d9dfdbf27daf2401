/*
 * Message type whose decodeNode ignores every node, so nothing is decoded.
 */
package com.pelrevio.net.socket.message;

import net.n3.nanoxml.IXMLElement;

public class SaturationMessage extends CimAbstractMessage {

	protected void decodeNode(IXMLElement node) {
	}

}
