package com.pelrevio.net.socket.message;

import net.n3.nanoxml.IXMLElement;

// SKELETON: issue 3 fills this in.
public abstract class CimAbstractMessage {
	protected abstract void decodeNode(IXMLElement node);
}
