/*
 * Adapts a flat list of TreeNode rows (the root's children) to a ListView, and holds the
 * contact-row builder that ExpandableListAdapter also uses for its children. getRowView reuses
 * convertView through a TreeViewHolder tag and sets the title and description. It then picks the
 * head picture from the node type: a group icon for type 1, a system-message icon for type 3, and
 * otherwise the user's head file on disk, with a fallback icon, greyed by status.
 */
package com.pelrevio.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvatia.R;
import com.pelrevio.net.http.CimDownloadheadImg;
import com.pelrevio.util.CimUtils;

/**
 * A plain list of contact rows (the conversation list, the search results): the root's children.
 */
public class ListAdapter extends BaseAdapter {
	private TreeNode root = new TreeNode(true);
	private Context context;

	public ListAdapter(Context context) {
		this.context = context;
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
		return getRowView(context, root.get(position), convertView);
	}

	/** A contact row (contact_tree): head with its status, name and signature. */
	static View getRowView(Context context, TreeNode node, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_tree, null);
			// The holder is stored as the tag so recycled rows skip findViewById; the getTag cast
			// below relies on every row having been created in this method.
			convertView.setTag(new TreeViewHolder(convertView));
		}
		TreeViewHolder holder = (TreeViewHolder) convertView.getTag();
		holder.getTitle().setText(node.getTitle());
		holder.getInfo().setText(node.getDescription());
		Bitmap bm;
		if (node.getType() == 1) {
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_grouphead_normal);
		} else if (node.getType() == 3) {
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_recent_sysmsg);
		} else {
			// decodeFile gives null when no head file exists yet at ROOT/head/<faceIndex>.jpg.
			bm = BitmapFactory.decodeFile(CimUtils.getUserHeadPath(context, node.getFaceIndex()));
			if (bm == null) {
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
				// A null face index or "0" means there is no head to fetch, so only the fallback
				// icon is used; otherwise a download is requested and this bind keeps the fallback
				// icon.
				if (node.getFaceIndex() != null && !node.getFaceIndex().equals("0")) {
					CimDownloadheadImg.getHeadImg(node.getFaceIndex(), null);
				}
			}
			// Only user rows reach here. Statuses 50, 40 and 400 come back greyed, so the default
			// status 50 shows a grey head.
			bm = CimUtils.getUserHead(context, bm, node.getStatus());
		}
		holder.getImg().setImageBitmap(bm);
		return convertView;
	}
}
