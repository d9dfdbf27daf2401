package com.pelrevio.net.socket.message;

// SKELETON: issue 3 fills this in.
public class UserStatus {
	public UserStatus(long id, int status) {
	}
}
