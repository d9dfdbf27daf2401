/*
 * Holds one person row for the group screens, either a loaded member or an add candidate, with id,
 * nickname, face index, role code, signature and whether it came from the friend lists. Its two
 * static lists are shared by every activity instance: the last loaded member list and the
 * recipients of the last group notice.
 */
package com.pelrevio.ui.chat;

import java.util.ArrayList;
import java.util.List;

public class OtherInfo {
	
	String id;
	String nickname;
	String faceIndex;
	/**
	 * "1" grants add and remove rights in the members screen; candidates built from friend lists
	 * carry "0".
	 */
	String groupUserType; 
	String idiograph;
	/**
	 * True for candidates built from friend lists, false for members parsed from the server reply.
	 */
	boolean isAddFriend;
	/**
	 * Replaced, not copied, by the member screen when its list loads, so it holds that screen's
	 * list object itself.
	 */
	public static List<OtherInfo> tempOtherInfos=new ArrayList<OtherInfo>();
	/**
	 * Overwritten before each group notice is sent, with the recipient ids of that notice.
	 */
	public static List<String> userList=new ArrayList<String>();
	public boolean isAddFriend() {
		return isAddFriend;
	}

	public void setAddFriend(boolean isAddFriend) {
		this.isAddFriend = isAddFriend;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public void setFaceIndex(String faceIndex) {
		this.faceIndex = faceIndex;
	}

	public String getGroupUserType() {
		return groupUserType;
	}

	public void setGroupUserType(String groupUserType) {
		this.groupUserType = groupUserType;
	}

	
	public String getIdiograph() {
		return idiograph;
	}

	public void setIdiograph(String idiograph) {
		this.idiograph = idiograph;
	}

	public OtherInfo() {
	}

	
	public OtherInfo(String id, String nickname, String faceIndex,
			String groupUserType, String idiograph,boolean isAddFriend) {
		super();
		this.id = id;
		this.nickname = nickname;
		this.faceIndex = faceIndex;
		this.groupUserType = groupUserType;
		this.idiograph = idiograph;
		this.isAddFriend=isAddFriend;
	}

	 
}
