/*
 * getView draws each OtherInfo's head, nickname and signature. Rows flagged isAddFriend also get a
 * check box whose clicks add the row to selectList or remove it. Checks survive scrolling because
 * each redraw reads them back from selectList. getUsername turns the selection into one string.
 */
package com.pelrevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.ui.chat.OtherInfo;
import com.pelrevio.util.CimUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表适配器: the members of a group or, in add mode, the friends to pick (rows with a
 * check box).
 */
public class GroupMemberAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced as a whole by setList, which does not call notifyDataSetChanged.
	 */
	private List<OtherInfo> list = new ArrayList<OtherInfo>();
	/**
	 * Kept across setList calls; contains and remove compare through OtherInfo's equals.
	 */
	private List<OtherInfo> selectList = new ArrayList<OtherInfo>();

	public GroupMemberAdapter(Context context) {
		this.context = context;
	}

	public List<OtherInfo> getList() {
		return list;
	}

	public void setList(List<OtherInfo> list) {
		this.list = list;
	}

	/** The rows checked in add mode. */
	public List<OtherInfo> getSelectList() {
		return selectList;
	}

	/** The names of the checked rows, joined by 、 (the remark of the 1009 notice). */
	public String getUsername() {
		// Names follow click order. Example: checking a, then c, then b gives a、c、b, and no checks
		// give an empty string.
		StringBuilder builder = new StringBuilder();
		for (OtherInfo info : selectList) {
			if (builder.length() > 0) {
				builder.append("、");
			}
			builder.append(info.getNickname());
		}
		return builder.toString();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_member_item, null);
		}
		final OtherInfo info = list.get(position);
		// The head comes from the file CimUtils names for the face index. decodeFile returns null
		// for a missing or unreadable file, and then the launcher icon is shown.
		Bitmap bm = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(context, info.getFaceIndex()));
		if (bm == null) {
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}
		((ImageView) convertView.findViewById(R.id.member_photo)).setImageBitmap(bm);
		((TextView) convertView.findViewById(R.id.member_name)).setText(info.getNickname());
		((TextView) convertView.findViewById(R.id.member_desc)).setText(info.getIdiograph());
		final CheckBox check = (CheckBox) convertView.findViewById(R.id.member_add);
		check.setVisibility(info.isAddFriend() ? View.VISIBLE : View.GONE);
		// Set on every bind because the view may be recycled from another row.
		check.setChecked(selectList.contains(info));
		// Each bind replaces the old listener, so a click acts on the row now shown.
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked()) {
					selectList.add(info);
				} else {
					selectList.remove(info);
				}
			}
		});
		return convertView;
	}
}
