package com.pelrevio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

// SKELETON: issue 6 fills this in.
public class CreateGroupAdapter extends ArrayAdapter<String> {
	public CreateGroupAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
	}
}
