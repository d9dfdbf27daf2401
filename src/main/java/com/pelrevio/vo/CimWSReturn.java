/*
 * Parses the reply text once, in the constructor. Code and message come from the root's direct
 * <result> child and stay -1 and "" when that child is absent. The raw text is kept for getXmlStr.
 */
package com.pelrevio.vo;

import com.pelrevio.util.XMLUtil;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

/**
 * A web-service reply: &lt;cim&gt;&lt;result code=".." msg=".."/&gt;...&lt;/cim&gt;. Text that
 * does not parse gives code -1 and no root.
 */
public class CimWSReturn {

	private String xmlStr;
	private IXMLElement root;
	private int code = -1;
	private String message = "";

	public CimWSReturn(String xmlStr) {
		this.xmlStr = xmlStr;
		try {
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
			parser.setReader(StdXMLReader.stringReader(xmlStr));
			root = (IXMLElement) parser.parse();
			IXMLElement result = XMLUtil.getChildByName(root, "result");
			if (result != null) {
				// A missing code attribute also gives -1, so callers cannot tell it apart from a
				// parse failure.
				code = result.getAttribute("code", -1);
				message = result.getAttribute("msg", "");
			}
		} catch (Exception e) {
			// With no root, CimList.decodeFromReturn skips decoding and its list stays empty.
			root = null;
		}
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public IXMLElement getRoot() {
		return root;
	}

	public String getXmlStr() {
		return xmlStr;
	}
}
