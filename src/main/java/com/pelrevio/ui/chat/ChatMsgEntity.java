/*
 * A plain holder for one message: ChatActivity fills it when sending, and ChatMsgViewAdapter reads
 * it to choose the side, text, time and name.
 */
package com.pelrevio.ui.chat;

/**
 * One chat or system message. msgType is true for a message that came in, false for one sent.
 */
public class ChatMsgEntity {

	/**
	 * For a sent message, ChatActivity sets this to the own user id.
	 */
	private long friendId;
	private String name;
	private String date;
	private String text;
	/**
	 * ChatActivity stores 1 for a group message and 0 otherwise.
	 */
	private int type;
	/**
	 * Defaults to incoming, so an entity built without setMsgType shows on the left.
	 */
	private boolean msgType = true;
	private boolean check;
	/**
	 * Name of the picture file in the images folder; null for a plain text message.
	 */
	private String fileImg;

	public long getFriendId() {
		return friendId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getFileImg() {
		return fileImg;
	}

	public void setFileImg(String fileImg) {
		this.fileImg = fileImg;
	}
}
