/*
 * Plain mutable holder for a kind's id, parent id and name, with no checks; until set, the ids are
 * 0 and the name is null.
 */
package com.pelrevio.vo;

public class FriendKind {
	private long kindId;
	private long kindParentId;
	private String kindName;
	
	public long getKindId() {
		return kindId;
	}
	public void setKindId(long kindId) {
		this.kindId = kindId;
	}
	public long getKindParentId() {
		return kindParentId;
	}
	public void setKindParentId(long kindParentId) {
		this.kindParentId = kindParentId;
	}
	public String getKindName() {
		return kindName;
	}
	public void setKindName(String kindName) {
		this.kindName = kindName;
	}
}
