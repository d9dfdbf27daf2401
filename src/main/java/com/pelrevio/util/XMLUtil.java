/*
 * Helpers for nanoxml replies: a lookup of a direct child by name, and the reader for a head
 * upload's reply, which wraps the XML in a script string.
 */
package com.pelrevio.util;

import com.pelrevio.vo.CimWSReturn;

import net.n3.nanoxml.IXMLElement;

public class XMLUtil {

	/**
	 * Searches direct children only and returns the first match; a null parent or no match gives
	 * null.
	 */
	public static IXMLElement getChildByName(IXMLElement parent, String name) {
		if (parent == null) {
			return null;
		}
		for (int i = 0; i < parent.getChildrenCount(); i++) {
			IXMLElement e = parent.getChildAtIndex(i);
			if (name.equals(e.getName())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Reads the face index from a head upload's reply; empty when the upload failed.
	 */
	public static String xmlParser(String responseBody) {
		if (responseBody == null || !responseBody.startsWith("var cimdataXML='")) {
			return "";
		}
		// Keeps the text between the first quote and the last character, so var
		// cimdataXML='<cim>...</cim>' yields <cim>...</cim>.
		CimWSReturn ret = new CimWSReturn(responseBody.substring(responseBody.indexOf("'") + 1,
				responseBody.length() - 1));
		IXMLElement user = getChildByName(ret.getRoot(), "user");
		if (ret.getCode() != 0 || user == null) {
			return "";
		}
		return user.getAttribute("faceIndex", "");
	}
}
