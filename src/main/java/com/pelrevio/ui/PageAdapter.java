/*
 * Backs a ViewPager with a fixed list of views. Each page is the view at its index, added to the
 * container when instantiated and removed when destroyed.
 */
package com.pelrevio.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The contact pages of the ViewPager, one view each.
 */
public class PageAdapter extends PagerAdapter {
	private List<View> views;

	public PageAdapter(List<View> views, Context context) {
		this.views = views;
	}

	public int getCount() {
		return views.size();
	}

	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
