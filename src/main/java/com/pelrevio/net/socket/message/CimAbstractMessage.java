package com.pelrevio.net.socket.message;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

/**
 * A message the server sent over the socket, one line: &lt;cim type=".."&gt;...&lt;/cim&gt;. Its
 * type picks the class, and each child node of the root goes to decodeNode.
 */
public abstract class CimAbstractMessage {

	public static CimAbstractMessage decode(String xml) throws Exception {
		IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
		parser.setReader(StdXMLReader.stringReader(xml));
		IXMLElement root = (IXMLElement) parser.parse();
		String type = root.getAttribute("type", "");
		CimAbstractMessage message;
		if ("login".equals(type)) {
			message = new CimLoginMessage();
		} else if ("queryStatus".equals(type)) {
			message = new CimQueryStatusMessage();
		} else if ("message".equals(type)) {
			message = new CimChatMessage();
		} else {
			message = new SaturationMessage();
		}
		for (int i = 0; i < root.getChildrenCount(); i++) {
			message.decodeNode(root.getChildAtIndex(i));
		}
		return message;
	}

	protected abstract void decodeNode(IXMLElement node);
}
