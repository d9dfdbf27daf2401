package com.pelrevio.ui.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A row of a contact list or tree: a folder (a friend kind, a shop, ...) holds its rows as its
 * children. Type 0 is a user, 1 a group, 3 the system messages.
 */
public class TreeNode extends ArrayList<TreeNode> {

	private long id;
	private int type;
	private String title;
	private String description = "";
	private String faceIndex;
	private short status = 50;
	private int sex;
	private Object data;
	private boolean expand;
	private boolean folder;
	private boolean stranger;
	private String groupUserType;

	/** The root of a list or tree. */
	public TreeNode(boolean folder) {
		this.folder = folder;
	}

	public TreeNode(String title, boolean folder) {
		this.title = title;
		this.folder = folder;
	}

	/** The node with that id, here or anywhere below. */
	public TreeNode find(long id) {
		for (TreeNode child : this) {
			if (child.id == id) {
				return child;
			}
			TreeNode found = child.find(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Takes the node with that id out of whichever folder below holds it. */
	public void removeChild(long id) {
		for (TreeNode child : this) {
			child.removeNode(id);
		}
	}

	/** Takes this node's direct children with that id out. */
	public void removeNode(long id) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i).id == id) {
				remove(i);
			}
		}
	}

	/** Orders each folder's rows: online ones first, then by status. */
	public void sortByIndex() {
		for (TreeNode child : this) {
			Collections.sort(child, new Comparator<TreeNode>() {
				public int compare(TreeNode a, TreeNode b) {
					return a.status - b.status;
				}
			});
		}
	}

	/** Whether any child is itself a folder. */
	public boolean includeFolder() {
		for (TreeNode child : this) {
			if (child.folder) {
				return true;
			}
		}
		return false;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFaceIndex() {
		return faceIndex;
	}

	public void setFaceIndex(String faceIndex) {
		this.faceIndex = faceIndex;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isStranger() {
		return stranger;
	}

	public void setStranger(boolean stranger) {
		this.stranger = stranger;
	}

	public String getGroupUserType() {
		return groupUserType;
	}

	public void setGroupUserType(String groupUserType) {
		this.groupUserType = groupUserType;
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
