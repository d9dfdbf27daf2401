package com.pelrevio.ui.news;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fenvatia.R;
import com.pelrevio.vo.json.CimColumn;

import java.util.List;

/**
 * The news columns under the column field, in their list's order (rows show the names), maxMatch at most.
 */
public class AutoCompleteAdapter extends ArrayAdapter<CimColumn> {

	private int maxMatch;

	public AutoCompleteAdapter(Context context, List<CimColumn> columns, int maxMatch) {
		super(context, R.layout.simple_list_item_for_autocomplete, R.id.simple_item_0, columns);
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return Math.min(super.getCount(), maxMatch);
	}
}
