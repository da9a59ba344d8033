/*
 * Serves a fixed list of prebuilt pages. Each page object is the view itself, so isViewFromObject
 * is an identity check and instantiateItem adds the view to the pager and returns it.
 */
package com.qualaria.card.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器，每页是一个已填充的 View。
 */
public class GuidePagerAdapter extends PagerAdapter {
	private List<View> views;
	private Context context;

	public GuidePagerAdapter(List<View> views, Context context) {
		this.views = views;
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is added each time, so destroyItem must remove it first; a view
		// can have only one parent.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
