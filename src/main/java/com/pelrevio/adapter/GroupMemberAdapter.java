package com.pelrevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelrevio.ui.chat.OtherInfo;

import java.util.ArrayList;
import java.util.List;

// SKELETON: issue 6 fills this in.
public class GroupMemberAdapter extends BaseAdapter {
	private List<OtherInfo> list = new ArrayList<OtherInfo>();
	public GroupMemberAdapter(Context context) {
	}
	public List<OtherInfo> getList() {
		return list;
	}
	public void setList(List<OtherInfo> list) {
		this.list = list;
	}
	public List<OtherInfo> getSelectList() {
		return null;
	}
	public String getUsername() {
		return null;
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
