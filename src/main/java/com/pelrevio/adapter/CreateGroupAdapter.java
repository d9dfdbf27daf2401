/*
 * Shows the given strings in a spinner, using the platform's simple item layout closed and its
 * drop-down layout open.
 */
package com.pelrevio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The catalog names of CreateGroupActivity's spinner.
 */
public class CreateGroupAdapter extends ArrayAdapter<String> {
	public CreateGroupAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
