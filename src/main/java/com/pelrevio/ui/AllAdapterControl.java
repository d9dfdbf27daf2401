package com.pelrevio.ui;

import android.content.Context;

import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;

/**
 * The open lists that arriving messages and statuses update: the conversation list and the four
 * contact trees.
 */
public class AllAdapterControl {

	private static AllAdapterControl instance = new AllAdapterControl();

	private ListAdapter conversationlistAdapter;
	private ExpandableListAdapter shopExpandableListAdapter;
	private ExpandableListAdapter friendExpandableListAdapter;
	private ExpandableListAdapter groupExpandableListAdapter;
	private ExpandableListAdapter guestExpandableListAdapter;

	public static AllAdapterControl getInstance() {
		return instance;
	}

	// SKELETON: issue 6 fills this in.
	public void getUser(long id, Context context) {
	}

	/** Shows a status that arrived on the rows of that id in each open list. */
	public void setStatus(long id, short status) {
		if (conversationlistAdapter != null) {
			setStatus(conversationlistAdapter.getRoot(), id, status);
			conversationlistAdapter.notifyDataSetChanged();
		}
		for (ExpandableListAdapter adapter : new ExpandableListAdapter[] { shopExpandableListAdapter,
				friendExpandableListAdapter, groupExpandableListAdapter, guestExpandableListAdapter }) {
			if (adapter != null) {
				setStatus(adapter.getRoot(), id, status);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void setStatus(TreeNode node, long id, short status) {
		for (TreeNode child : node) {
			if (child.getId() == id) {
				child.setStatus(status);
			}
			setStatus(child, id, status);
		}
	}

	public ListAdapter getConversationlistAdapter() {
		return conversationlistAdapter;
	}

	public void setConversationlistAdapter(ListAdapter conversationlistAdapter) {
		this.conversationlistAdapter = conversationlistAdapter;
	}

	public ExpandableListAdapter getShopExpandableListAdapter() {
		return shopExpandableListAdapter;
	}

	public void setShopExpandableListAdapter(ExpandableListAdapter shopExpandableListAdapter) {
		this.shopExpandableListAdapter = shopExpandableListAdapter;
	}

	public ExpandableListAdapter getFriendExpandableListAdapter() {
		return friendExpandableListAdapter;
	}

	public void setFriendExpandableListAdapter(ExpandableListAdapter friendExpandableListAdapter) {
		this.friendExpandableListAdapter = friendExpandableListAdapter;
	}

	public ExpandableListAdapter getGroupExpandableListAdapter() {
		return groupExpandableListAdapter;
	}

	public void setGroupExpandableListAdapter(ExpandableListAdapter groupExpandableListAdapter) {
		this.groupExpandableListAdapter = groupExpandableListAdapter;
	}

	public ExpandableListAdapter getGuestExpandableListAdapter() {
		return guestExpandableListAdapter;
	}

	public void setGuestExpandableListAdapter(ExpandableListAdapter guestExpandableListAdapter) {
		this.guestExpandableListAdapter = guestExpandableListAdapter;
	}
}
