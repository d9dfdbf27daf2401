package com.pelrevio.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

// SKELETON: issue 4 fills this in.
public class PageAdapter extends PagerAdapter {
	private List<View> views;
	public PageAdapter(List<View> views, Context context) {
		this.views = views;
	}
	public int getCount() {
		return views.size();
	}
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
