package com.pelrevio.ui;

import android.content.Context;

import com.pelrevio.ui.common.ExpandableListAdapter;
import com.pelrevio.ui.common.ListAdapter;

import java.util.ArrayList;
import java.util.List;

// SKELETON: issue 4 fills this in.
public class BuildData {
	private static BuildData instance;
	public BuildData(Context context) {
	}
	public static BuildData getInstance() {
		return instance;
	}
	public List<Long> fullConversation(Context context, ListAdapter adapter) {
		return new ArrayList<Long>();
	}
	public void fillSearch(Context context, ListAdapter adapter, String keyWord) {
	}
	public void fillShop(Context context, ExpandableListAdapter adapter) {
	}
	public void fillFriendList(Context context, ExpandableListAdapter adapter) {
	}
	public void fullGroupNode(Context context, ExpandableListAdapter adapter) {
	}
	public void fullGestNode(Context context, ExpandableListAdapter adapter) {
	}
}
