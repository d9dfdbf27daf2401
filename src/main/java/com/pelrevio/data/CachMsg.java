/*
 * Keeps one in-memory list per key in a process-wide instance. Every method locks that instance,
 * so the socket service and the screens can share it.
 */
package com.pelrevio.data;

import com.pelrevio.ui.chat.ChatMsgEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages that arrived and wait to be read, by contact or group id; system messages wait under -3.
 */
public class CachMsg {

	private static CachMsg instance = new CachMsg();
	private Map<Long, List<ChatMsgEntity>> msgs = new HashMap<Long, List<ChatMsgEntity>>();

	public static CachMsg getInstance() {
		return instance;
	}

	public synchronized void add(long id, ChatMsgEntity entity) {
		getUserChatList(id).add(entity);
	}

	/**
	 * Creates and stores an empty list for an unknown id, so it never returns null. The list
	 * returned is the stored one itself.
	 */
	public synchronized List<ChatMsgEntity> getUserChatList(long id) {
		List<ChatMsgEntity> list = msgs.get(id);
		if (list == null) {
			list = new ArrayList<ChatMsgEntity>();
			msgs.put(id, list);
		}
		return list;
	}

	/**
	 * Unlike getUserChatList, it never creates an entry.
	 */
	public synchronized boolean has(long id) {
		List<ChatMsgEntity> list = msgs.get(id);
		return list != null && !list.isEmpty();
	}

	/**
	 * Drops every message of the id; the next getUserChatList starts a new empty list.
	 */
	public synchronized void remove(long id) {
		msgs.remove(id);
	}
}
