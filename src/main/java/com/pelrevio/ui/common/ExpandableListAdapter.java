package com.pelrevio.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

// SKELETON: issue 4 fills this in.
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private TreeNode root = new TreeNode(true);
	public ExpandableListAdapter(Context context) {
	}
	public TreeNode getRoot() {
		return root;
	}
	public TreeNode getFirstNode() {
		return null;
	}
	public int getGroupCount() {
		return root.size();
	}
	public int getChildrenCount(int groupPosition) {
		return root.get(groupPosition).size();
	}
	public Object getGroup(int groupPosition) {
		return root.get(groupPosition);
	}
	public Object getChild(int groupPosition, int childPosition) {
		return root.get(groupPosition).get(childPosition);
	}
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	public boolean hasStableIds() {
		return false;
	}
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return null;
	}
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
