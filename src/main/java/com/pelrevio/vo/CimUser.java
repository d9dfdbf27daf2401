/*
 * Reads a user or group from one XML element's attributes, all at construction, using defaults for
 * any missing attribute. After that only kindId can change, through setKindId.
 */
package com.pelrevio.vo;

import android.text.TextUtils;

import net.n3.nanoxml.IXMLElement;

/**
 * A user of a reply's &lt;user&gt; element; a &lt;group&gt; reads the same way, its name as the
 * nickname.
 */
public class CimUser {

	private long id;
	private String loginId;
	private String nickName;
	private String faceIndex;
	private String sex;
	private String idiograph;
	private short status;
	private long kindId;
	private short friendVerifyType;
	private String groupUserType;

	public CimUser(IXMLElement e) {
		// Missing ids default to "0", but a non-numeric id makes Long.parseLong throw
		// NumberFormatException, as does kindId below.
		id = Long.parseLong(e.getAttribute("id", "0"));
		loginId = e.getAttribute("loginId", "");
		// Group elements carry name instead of nickName; nickName wins when both are present.
		nickName = e.getAttribute("nickName", e.getAttribute("name", ""));
		faceIndex = e.getAttribute("faceIndex", "0");
		sex = e.getAttribute("sex", "");
		idiograph = e.getAttribute("idiograph", "");
		// A missing status defaults to 50, which CimUtils.getUserHead shows greyed.
		status = (short) e.getAttribute("status", 50);
		kindId = Long.parseLong(e.getAttribute("kindId", "0"));
		friendVerifyType = (short) e.getAttribute("friendVerifyType", 0);
		groupUserType = e.getAttribute("groupUserType", "0");
	}

	public String getDisplayName() {
		// Falls back to loginId when the nickname is null or empty.
		return TextUtils.isEmpty(nickName) ? loginId : nickName;
	}

	public long getId() {
		return id;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public String getSex() {
		return sex;
	}

	public String getIdiograph() {
		return idiograph;
	}

	public short getStatus() {
		return status;
	}

	public long getKindId() {
		return kindId;
	}

	public void setKindId(long kindId) {
		this.kindId = kindId;
	}

	public short getFriendVerifyType() {
		return friendVerifyType;
	}

	public String getGroupUserType() {
		return groupUserType;
	}
}
