package com.pelrevio.ui.news;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.pelrevio.vo.json.CimColumn;

import java.util.List;

// SKELETON: issue 7 fills this in.
public class AutoCompleteAdapter extends ArrayAdapter<CimColumn> {
	public AutoCompleteAdapter(Context context, List<CimColumn> columns, int maxMatch) {
		super(context, 0, columns);
	}
}
