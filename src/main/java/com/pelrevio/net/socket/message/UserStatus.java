package com.pelrevio.net.socket.message;

/**
 * One user's status in a status reply (10 online, 20 busy, 30 leave, 40 invisible, 50 offline).
 */
public class UserStatus {

	private long id;
	private short status;

	public UserStatus(long id, int status) {
		this.id = id;
		this.status = (short) status;
	}

	public long getId() {
		return id;
	}

	public short getStatus() {
		return status;
	}
}
