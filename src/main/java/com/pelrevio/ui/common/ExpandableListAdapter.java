/*
 * Adapts a two-level TreeNode tree to an ExpandableListView: the root's direct children are the
 * groups and each group's own children are its rows. The adapter keeps no copy and reads the tree
 * on every call, so callers change it through getRoot(). Group headers are inflated from
 * group_tree and show only the title. Child rows are built by ListAdapter.getRowView, so they look
 * the same as rows in the flat list.
 */
package com.pelrevio.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvatia.R;

/**
 * A contact tree: the root's children are the folders (group_tree), theirs the contact rows.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
	private TreeNode root = new TreeNode(true);
	private Context context;

	public ExpandableListAdapter(Context context) {
		this.context = context;
	}

	public TreeNode getRoot() {
		return root;
	}

	/** The first folder, or null while the tree is empty. */
	public TreeNode getFirstNode() {
		return root.isEmpty() ? null : root.get(0);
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
		// Ids are plain positions and shift whenever the tree changes, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// A child id is unique only within its group; two groups can both have a child with id 0.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView keeps its inflated layout, so only the title text is reset on
			// reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.group_tree, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(root.get(groupPosition).getTitle());
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return ListAdapter.getRowView(context, root.get(groupPosition).get(childPosition), convertView);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
