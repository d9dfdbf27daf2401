/*
 * Feeds a grid with one image view per drawable resource id; the position serves as both item id
 * and index.
 */
package com.pelrevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvatia.R;

/**
 * The home grid: one function_center_item per picture.
 */
public class FunctionCenterAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Drawable resource ids; the array's length is the cell count.
	 */
	private int[] images;

	public FunctionCenterAdapter(Context context, int[] images) {
		this.context = context;
		this.images = images;
	}
	public int getCount() {
		return images.length;
	}
	public Object getItem(int position) {
		return images[position];
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, and only the picture is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.function_center_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.function_center_image)).setImageResource(images[position]);
		return convertView;
	}
}
