/*
 * Builds a popup from the given layout, which must contain a ListView with id pop_list; callers
 * fill that list through getListView.
 */
package com.qualaria.card.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.qualaria.card.R;

/**
 * 下拉菜单弹框，内容为布局中的列表 pop_list。
 */
public class LisviewPop extends PopupWindow {
	private ListView listView;

	public LisviewPop(Context context, int layoutRes) {
		super(context);
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		listView = (ListView) view.findViewById(R.id.pop_list);
		setContentView(view);
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.PopwindowWidth));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set, focus enabled and outside touches allowed, tapping outside the
		// popup or pressing back dismisses it.
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public ListView getListView() {
		return listView;
	}
}
