package com.pelrevio.ui.common;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.R;

/**
 * The views of a contact row: head, title, info line and, in search results, the add button.
 */
public class TreeViewHolder {

	private ImageView img;
	private TextView title;
	private TextView info;
	private Button button;

	public TreeViewHolder(View view) {
		img = (ImageView) view.findViewById(R.id.head_img);
		title = (TextView) view.findViewById(R.id.title);
		info = (TextView) view.findViewById(R.id.info);
		button = (Button) view.findViewById(R.id.btn_add);
	}

	public ImageView getImg() {
		return img;
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getInfo() {
		return info;
	}

	public Button getButton() {
		return button;
	}
}
