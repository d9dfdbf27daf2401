/*
 * Process-wide holder for the adapters behind the open lists. Screens register them through the
 * setters, and GIMSocketServer reads them to apply statuses and move conversation rows. Each field
 * is null until set, and both update methods skip a null adapter. setStatus walks whole trees on
 * the main thread. getUser calls the web service on a worker thread and posts the tree change back
 * to the calling thread.
 */
package com.pelrevio.ui;

import android.content.Context;
import android.os.Handler;

import com.pelrevio.net.http.IWSCallback;
import com.pelrevio.net.http.WSCaller;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.CimWSReturn;
import com.pelrevio.vo.LookupUserList;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.UserList;

import java.util.HashMap;
import java.util.Map;

/**
 * The open lists that arriving messages and statuses update: the conversation list and the four
 * contact trees.
 */
public class AllAdapterControl {

	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static AllAdapterControl instance = new AllAdapterControl();

	/**
	 * Stays set until a setter replaces it; nothing here clears it when a screen closes.
	 */
	private ListAdapter conversationlistAdapter;
	private ExpandableListAdapter shopExpandableListAdapter;
	private ExpandableListAdapter friendExpandableListAdapter;
	private ExpandableListAdapter groupExpandableListAdapter;
	private ExpandableListAdapter guestExpandableListAdapter;

	public static AllAdapterControl getInstance() {
		return instance;
	}

	/**
	 * Fetches the user with that id (queryUser) and makes it a friend here: a node under the
	 * first friend kind of the friend tree (out of any other folder) and a user of the cached list.
	 */
	public void getUser(long id, final Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sessionId", SystemParams.getInstance(context).getSessionId());
		params.put("userId", id);
		// Created here so the tree changes on the caller's thread, which must have a Looper. The
		// callback itself runs on WSCaller's worker thread.
		final Handler handler = new Handler();
		WSCaller.call("queryUser", params, new IWSCallback() {
			public void callback(CimWSReturn ret) {
				// A failed call or a non-zero code leaves everything unchanged.
				if (ret == null || ret.getCode() != 0) {
					return;
				}
				LookupUserList users = new LookupUserList();
				users.decodeFromReturn(ret);
				// Only the first user of the reply is used.
				final CimUser user = users.getUser(0);
				handler.post(new Runnable() {
					public void run() {
						UserList userList = SystemParams.getInstance(context).getUserList();
						// Removing the old entry first means a user already present is replaced,
						// not duplicated.
						userList.remove(userList.getById(user.getId()));
						userList.add(user);
						// With no friend tree or no first kind, only the cached user list is
						// updated.
						if (friendExpandableListAdapter == null || friendExpandableListAdapter.getFirstNode() == null) {
							return;
						}
						TreeNode node = new TreeNode(user.getDisplayName(), false);
						node.setId(user.getId());
						node.setFaceIndex(user.getFaceIndex());
						node.setStatus(user.getStatus());
						// Sex code 2 when the sex is 女, and 1 for anything else, an unknown sex
						// included.
						node.setSex("女".equals(user.getSex()) ? 2 : 1);
						node.setDescription(user.getIdiograph());
						node.setData(user);
						friendExpandableListAdapter.getRoot().removeChild(user.getId());
						friendExpandableListAdapter.getFirstNode().add(node);
						friendExpandableListAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/** Shows a status that arrived on the rows of that id in each open list. */
	public void setStatus(long id, short status) {
		if (conversationlistAdapter != null) {
			setStatus(conversationlistAdapter.getRoot(), id, status);
			conversationlistAdapter.notifyDataSetChanged();
		}
		// The four trees are checked one by one, so a user present in several lists gets the
		// status in each.
		for (ExpandableListAdapter adapter : new ExpandableListAdapter[] { shopExpandableListAdapter,
				friendExpandableListAdapter, groupExpandableListAdapter, guestExpandableListAdapter }) {
			if (adapter != null) {
				setStatus(adapter.getRoot(), id, status);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void setStatus(TreeNode node, long id, short status) {
		// Depth-first over every descendant, not only direct children, so nodes under folder nodes
		// are reached. Every match is updated, not just the first.
		for (TreeNode child : node) {
			if (child.getId() == id) {
				child.setStatus(status);
			}
			// It recurses even into a matched node, so the same id deeper in the tree is updated
			// too.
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

	public void setGroupExpandableListAdapter(ExpandableListAdapter groupExpandableListAdapter) {
		this.groupExpandableListAdapter = groupExpandableListAdapter;
	}

	public void setGuestExpandableListAdapter(ExpandableListAdapter guestExpandableListAdapter) {
		this.guestExpandableListAdapter = guestExpandableListAdapter;
	}
}
