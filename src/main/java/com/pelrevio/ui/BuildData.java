package com.pelrevio.ui;

import android.content.Context;

import com.pelrevio.data.CachMsg;
import com.pelrevio.data.DataManager;
import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.ListAdapter;
import com.pelrevio.ui.common.TreeNode;
import com.pelrevio.ui.shpre.LoginManager;
import com.pelrevio.vo.CimList;
import com.pelrevio.vo.CimUser;
import com.pelrevio.vo.FriendKind;
import com.pelrevio.vo.ShopList;
import com.pelrevio.vo.SystemParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills the conversation list, the four contact trees and the search results from what the login,
 * group and guest replies left in SystemParams.
 */
public class BuildData {
	private static BuildData instance;

	public BuildData(Context context) {
	}

	public static BuildData getInstance() {
		if (instance == null) {
			instance = new BuildData(null);
		}
		return instance;
	}

	/** The stored contacts, newest first, under the 系统消息 row while system messages wait; returns the users' ids. */
	public List<Long> fullConversation(Context context, ListAdapter adapter) {
		List<Long> ids = new ArrayList<Long>();
		if (CachMsg.getInstance().has(-3)) {
			TreeNode node = new TreeNode("系统消息", false);
			node.setId(-3);
			node.setType(3);
			adapter.getRoot().add(node);
		}
		SystemParams params = SystemParams.getInstance(context);
		for (long[] contact : DataManager.getInstance(context).queryContacts()) {
			int type = (int) contact[1];
			if (type == 3) {
				continue;
			}
			CimUser user = type == 1 ? params.getGroupList().getById(contact[0]) : findUser(params, contact[0]);
			TreeNode node = user != null ? buildNode(user, type) : new TreeNode(String.valueOf(contact[0]), false);
			node.setId(contact[0]);
			node.setType(type);
			adapter.getRoot().add(node);
			if (type == 0) {
				ids.add(contact[0]);
			}
		}
		adapter.notifyDataSetChanged();
		return ids;
	}

	/** Every contact and group whose name holds the key word, once each. */
	public void fillSearch(Context context, ListAdapter adapter, String keyWord) {
		SystemParams params = SystemParams.getInstance(context);
		CimList[] lists = { params.getShops(), params.getUserList(), params.getFixUsersList(), params.getGuestList(), params.getGroupList() };
		for (CimList list : lists) {
			for (int i = 0; i < list.size(); i++) {
				CimUser user = list.getUser(i);
				if (user.getDisplayName().contains(keyWord) && adapter.getRoot().find(user.getId()) == null) {
					adapter.getRoot().add(buildNode(user, list == params.getGroupList() ? 1 : 0));
				}
			}
		}
	}

	/** A folder for each shop with its staff. */
	public void fillShop(Context context, ExpandableListAdapter adapter) {
		ShopList shops = SystemParams.getInstance(context).getShops();
		for (Map.Entry<Long, String> shop : shops.getShopNames().entrySet()) {
			adapter.getRoot().add(buildFolder(shop.getValue(), shop.getKey(), shops, shop.getKey(), 0));
		}
		adapter.getRoot().sortByIndex();
		adapter.notifyDataSetChanged();
	}

	/** A folder for each friend kind (its id the kind's) with its users; kind 2 holds strangers. */
	public void fillFriendList(Context context, ExpandableListAdapter adapter) {
		SystemParams params = SystemParams.getInstance(context);
		for (FriendKind kind : params.getKinds()) {
			TreeNode folder = buildFolder(kind.getKindName(), kind.getKindId(), params.getUserList(), kind.getKindId(), 0);
			for (TreeNode node : folder) {
				node.setStranger(kind.getKindId() == 2);
			}
			adapter.getRoot().add(folder);
		}
		adapter.getRoot().sortByIndex();
		adapter.notifyDataSetChanged();
	}

	/** One folder with the groups of the saved group list. */
	public void fullGroupNode(Context context, ExpandableListAdapter adapter) {
		adapter.getRoot().add(buildFolder("我的群", 0, new LoginManager().getGroupListSystemParams(context), null, 1));
		adapter.notifyDataSetChanged();
	}

	/** One folder with the recent guests. */
	public void fullGestNode(Context context, ExpandableListAdapter adapter) {
		adapter.getRoot().add(buildFolder("最近访客", 0, SystemParams.getInstance(context).getGuestList(), null, 0));
		adapter.getRoot().sortByIndex();
		adapter.notifyDataSetChanged();
	}

	private CimUser findUser(SystemParams params, long id) {
		CimList[] lists = { params.getUserList(), params.getFixUsersList(), params.getShops(), params.getGuestList() };
		for (CimList list : lists) {
			if (list.getById(id) != null) {
				return list.getById(id);
			}
		}
		return null;
	}

	/** A folder of the list's users of that kind (all of them when kindId is null). */
	private TreeNode buildFolder(String title, long id, CimList list, Long kindId, int type) {
		TreeNode folder = new TreeNode(title, true);
		folder.setId(id);
		for (int i = 0; i < list.size(); i++) {
			if (kindId == null || list.getUser(i).getKindId() == kindId) {
				folder.add(buildNode(list.getUser(i), type));
			}
		}
		return folder;
	}

	private TreeNode buildNode(CimUser user, int type) {
		TreeNode node = new TreeNode(user.getDisplayName(), false);
		node.setId(user.getId());
		node.setType(type);
		node.setFaceIndex(user.getFaceIndex());
		node.setStatus(user.getStatus());
		node.setDescription(user.getIdiograph());
		node.setSex("女".equals(user.getSex()) ? 2 : 1);
		node.setGroupUserType(user.getGroupUserType());
		node.setData(user);
		return node;
	}
}
