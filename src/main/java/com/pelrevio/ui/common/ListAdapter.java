package com.pelrevio.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON: issue 4 fills this in.
public class ListAdapter extends BaseAdapter {
	private TreeNode root = new TreeNode(true);
	public ListAdapter(Context context) {
	}
	public TreeNode getRoot() {
		return root;
	}
	public int getCount() {
		return root.size();
	}
	public Object getItem(int position) {
		return root.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
