package com.pelrevio.ui.common;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fenvatia.R;

import java.util.List;

/**
 * The saved accounts under the account field, those starting with what is typed, maxMatch at most.
 */
public class LoginAutoCompleteAdapter extends ArrayAdapter<String> {

	private int maxMatch;

	public LoginAutoCompleteAdapter(Context context, List<String> accounts, int maxMatch) {
		super(context, R.layout.simple_list_item_for_autocomplete, R.id.simple_item_0, accounts);
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return Math.min(super.getCount(), maxMatch);
	}
}
