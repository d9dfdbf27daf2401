/*
 * Wraps one SQLite file, version 1, whose four tables are created on first open. Each query opens
 * a cursor, copies its rows into plain objects and closes it. Writes are single inserts, deletes
 * or statements, with no transactions. Conversations are ordered by rowid, so deleting a contact
 * and adding it again makes it the newest. The password held by setPassword lives only in memory.
 */
package com.pelrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrevio.ui.chat.ChatMsgEntity;
import com.pelrevio.vo.json.CimColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: saved accounts (cimuser), conversation contacts, the messages of each
 * contact or group, and the news column cache. It also keeps the password of the current log-in.
 */
public class DataManager extends SQLiteOpenHelper {

	/**
	 * Shared by every caller and created lazily by getInstance.
	 */
	private static DataManager instance;
	/**
	 * Always the application context, which getInstance compares by identity.
	 */
	private Context context;
	/**
	 * Not stored in any table: null until setPassword is called and again after the process
	 * restarts.
	 */
	private String password;

	private DataManager(Context context) {
		super(context, "gim.db", null, 1);
		this.context = context;
	}

	public static synchronized DataManager getInstance(Context context) {
		// A new application gets its own store.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DataManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when gim.db is first created. onUpgrade is empty and the version is fixed at
		// 1, so an existing file keeps its tables as they were.
		db.execSQL("create table cimuser (userName text, usePassword text)");
		db.execSQL("create table contact (id integer, type integer)");
		// message.id is the conversation key, a contact or group id, and friendId is the sender;
		// msgType is stored as 0 or 1.
		db.execSQL("create table message (id integer, friendId integer, name text, date text, text text, type integer, msgType integer, fileImg text)");
		db.execSQL("create table eccolumn (userId integer, typeId text, typeName text, type integer, allowsAdd integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns every row of the table unsorted; the caller closes the cursor.
	 */
	public Cursor cur(String table, String[] columns) {
		return getReadableDatabase().query(table, columns, null, null, null, null, null);
	}

	public void deleteItem(String sql, Object[] args) {
		// Runs any write statement with bound args, not only deletes.
		getWritableDatabase().execSQL(sql, args);
	}

	public void addLoginName(String userName, String password) {
		ContentValues values = new ContentValues();
		values.put("userName", userName);
		values.put("usePassword", password);
		// Appends a row even when the name is already there, so the table can hold duplicates.
		getWritableDatabase().insert("cimuser", null, values);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Adds a contact as the newest conversation. */
	public void addContact(long id, int type) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("type", type);
		// Does not remove an older row for the id; receive calls deleteContact first.
		getWritableDatabase().insert("contact", null, values);
	}

	public void deleteContact(long id) {
		getWritableDatabase().delete("contact", "id = ?", new String[] { String.valueOf(id) });
	}

	/** The conversation contacts, newest first, each as {id, type}. */
	public List<long[]> queryContacts() {
		List<long[]> contacts = new ArrayList<long[]>();
		// rowid desc lists the most recently inserted contact first. The type comes back as a long
		// in the second slot, for example 0, 1 or 3 as receive writes them.
		Cursor cur = getReadableDatabase().query("contact", new String[] { "id", "type" }, null, null, null, null, "rowid desc");
		while (cur.moveToNext()) {
			contacts.add(new long[] { cur.getLong(0), cur.getLong(1) });
		}
		cur.close();
		return contacts;
	}

	/** Keeps a message sent to or received from the contact or group id. */
	public void addMessage(long id, ChatMsgEntity entity) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("friendId", entity.getFriendId());
		values.put("name", entity.getName());
		values.put("date", entity.getDate());
		values.put("text", entity.getText());
		values.put("type", entity.getType());
		// Stored as 1 or 0; queryMessages turns only 1 back into true.
		values.put("msgType", entity.getMsgType() ? 1 : 0);
		values.put("fileImg", entity.getFileImg());
		getWritableDatabase().insert("message", null, values);
	}

	/** The messages kept for the contact or group id, oldest first. */
	public List<ChatMsgEntity> queryMessages(long id) {
		List<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
		// Ordering by rowid gives insertion order, not the order of the date text.
		Cursor cur = getReadableDatabase().query("message", new String[] { "friendId", "name", "date", "text", "type", "msgType", "fileImg" },
				"id = ?", new String[] { String.valueOf(id) }, null, null, "rowid");
		while (cur.moveToNext()) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setFriendId(cur.getLong(0));
			entity.setName(cur.getString(1));
			entity.setDate(cur.getString(2));
			entity.setText(cur.getString(3));
			entity.setType(cur.getInt(4));
			entity.setMsgType(cur.getInt(5) == 1);
			entity.setFileImg(cur.getString(6));
			list.add(entity);
		}
		cur.close();
		return list;
	}

	/**
	 * The cached columns of one user, in the order they were added.
	 */
	public ArrayList<CimColumn> queryEcColumn(long userId) {
		ArrayList<CimColumn> columns = new ArrayList<CimColumn>();
		Cursor cur = getReadableDatabase().query("eccolumn", new String[] { "typeId", "typeName", "type", "allowsAdd" },
				"userId = ?", new String[] { String.valueOf(userId) }, null, null, "rowid");
		while (cur.moveToNext()) {
			CimColumn column = new CimColumn();
			column.setTypeId(cur.getString(0));
			column.setTypeName(cur.getString(1));
			column.setType(cur.getInt(2));
			column.setAllowsAdd(cur.getInt(3));
			columns.add(column);
		}
		cur.close();
		return columns;
	}

	public void addEcColumn(CimColumn column, long userId) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("typeId", column.getTypeId());
		values.put("typeName", column.getTypeName());
		values.put("type", column.getType());
		values.put("allowsAdd", column.getAllowsAdd());
		getWritableDatabase().insert("eccolumn", null, values);
	}

	public void delEcColumn(long userId) {
		// Clears every cached column of that user; rows of other users stay.
		getWritableDatabase().delete("eccolumn", "userId = ?", new String[] { String.valueOf(userId) });
	}
}
