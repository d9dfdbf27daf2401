package com.pelrevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON: issue 7 fills this in.
public class FunctionCenterAdapter extends BaseAdapter {
	public FunctionCenterAdapter(Context context, int[] images) {
	}
	public int getCount() {
		return 0;
	}
	public Object getItem(int position) {
		return null;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
