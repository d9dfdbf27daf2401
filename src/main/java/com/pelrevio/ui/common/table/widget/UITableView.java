/*
 * Builds a vertical table from BasicItem rows. addBasicItem only queues an item, and commit()
 * rebuilds every child view from the queue, so rows added after a commit show only after the next
 * commit. Each row is a list_item_single with a title, a subtitle and an optional image. A tap
 * passes the row's index to the listener, but only if the item is clickable and a listener is set
 * at that moment.
 */
package com.pelrevio.ui.common.table.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.R;
import com.pelrevio.ui.common.table.model.IListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A grouped table of rows: add the rows, then commit() shows them; a tap on a clickable row tells
 * the ClickUITableListener its index.
 */
public class UITableView extends LinearLayout {

	public interface ClickUITableListener {
		void onClick(int index);
	}

	/**
	 * A drawable of 0 means the row has no image; rows are clickable unless setClickable(false) is
	 * called.
	 */
	public static class BasicItem implements IListItem {
		private int drawable;
		private String title;
		private String subtitle;
		private boolean clickable = true;

		public BasicItem(int drawable, String title, String subtitle) {
			this.drawable = drawable;
			this.title = title;
			this.subtitle = subtitle;
		}

		public boolean isClickable() {
			return clickable;
		}

		public void setClickable(boolean clickable) {
			this.clickable = clickable;
		}
	}

	/**
	 * Items stay queued across commits, so each commit shows all items added so far.
	 */
	private List<BasicItem> items = new ArrayList<BasicItem>();
	private ClickUITableListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * With drawable 0 the image view is hidden, and the subtitle is empty.
	 */
	public void addBasicItem(String title) {
		items.add(new BasicItem(0, title, ""));
	}

	public void addBasicItem(int drawable, String title, String subtitle) {
		items.add(new BasicItem(drawable, title, subtitle));
	}

	public void setClickListener(ClickUITableListener listener) {
		this.clickListener = listener;
	}

	public void commit() {
		// Clearing first keeps repeated commits from duplicating rows.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < items.size(); i++) {
			// The index is captured per row for the click handler and equals the item's position
			// in items.
			final int index = i;
			final BasicItem item = items.get(i);
			// Passing this as the parent with attachToRoot false gives the row this layout's
			// parameters; addView below attaches it.
			View row = inflater.inflate(R.layout.list_item_single, this, false);
			((TextView) row.findViewById(R.id.title)).setText(item.title);
			((TextView) row.findViewById(R.id.subtitle)).setText(item.subtitle);
			ImageView image = (ImageView) row.findViewById(R.id.image);
			if (item.drawable != 0) {
				image.setImageResource(item.drawable);
			} else {
				image.setVisibility(View.GONE);
			}
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both checks run at click time, so setClickable or setClickListener calls
					// made after commit still take effect.
					if (item.isClickable() && clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
			addView(row);
		}
	}
}
