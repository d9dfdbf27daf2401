/*
 * Fills its fields from the message child that CimAbstractMessage.decode passes in. Any other
 * child is ignored, and a second message child overwrites the first. Missing attributes get
 * defaults: 0 for numbers, an empty string for names and remark, and null for file.
 */
package com.pelrevio.net.socket.message;

import net.n3.nanoxml.IXMLElement;

/**
 * A chat or system message the server relays: &lt;message from fromName to type groupId remark
 * file time&gt;text&lt;/message&gt;.
 */
public class CimChatMessage extends CimAbstractMessage {

	private long from;
	private String fromName;
	private int type;
	private long groupId;
	private String remark;
	private String file;
	private long time;
	private String text;

	protected void decodeNode(IXMLElement node) {
		if ("message".equals(node.getName())) {
			// Long.parseLong throws on a non-numeric from, groupId or time, and then decoding of
			// the whole line fails.
			from = Long.parseLong(node.getAttribute("from", "0"));
			fromName = node.getAttribute("fromName", "");
			type = node.getAttribute("type", 0);
			groupId = Long.parseLong(node.getAttribute("groupId", "0"));
			remark = node.getAttribute("remark", "");
			file = node.getAttribute("file", null);
			time = Long.parseLong(node.getAttribute("time", "0"));
			// An element with no text gives an empty string, never null.
			text = node.getContent() == null ? "" : node.getContent();
		}
	}

	public long getFrom() {
		return from;
	}

	public String getFromName() {
		return fromName;
	}

	public int getType() {
		return type;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getRemark() {
		return remark;
	}

	public String getFile() {
		return file;
	}

	public long getTime() {
		return time;
	}

	public String getText() {
		return text;
	}
}
