package com.pelrevio.vo;

import com.pelrevio.util.XMLUtil;

import java.util.Vector;

import net.n3.nanoxml.IXMLElement;

/**
 * The users a reply lists. Each kind of list reads its own part of the reply's root.
 */
public abstract class CimList {

	protected Vector<CimUser> list = new Vector<CimUser>();

	public void decodeFromReturn(CimWSReturn ret) {
		list.clear();
		if (ret != null && ret.getRoot() != null) {
			decodeFromRoot(ret.getRoot());
		}
	}

	protected abstract void decodeFromRoot(IXMLElement xe);

	/** Adds a user for each &lt;user&gt; in the root's child of that name. */
	protected void decodeUsers(IXMLElement root, String name) {
		IXMLElement node = XMLUtil.getChildByName(root, name);
		if (node == null) {
			return;
		}
		for (int i = 0; i < node.getChildrenCount(); i++) {
			list.add(new CimUser(node.getChildAtIndex(i)));
		}
	}

	public int size() {
		return list.size();
	}

	public CimUser getUser(int index) {
		return list.elementAt(index);
	}

	public CimUser getById(long id) {
		for (CimUser user : list) {
			if (user.getId() == id) {
				return user;
			}
		}
		return null;
	}

	public void add(CimUser user) {
		list.add(user);
	}

	public void remove(CimUser user) {
		list.remove(user);
	}
}
