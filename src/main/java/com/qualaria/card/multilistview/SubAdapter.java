/*
 * Shows the inner array items[parentIndex] with the parent's highlighting, but draws unselected
 * rows white instead of gray.
 */
package com.qualaria.card.multilistview;

import android.content.Context;

import com.qualaria.card.R;

/**
 * 二级选择框右侧列表，显示 items[parentIndex]，选中行高亮。
 */
public class SubAdapter extends ParentAdapter {

	public SubAdapter(Context context, String[][] items, int parentIndex) {
		super(context, items[parentIndex]);
		normalColor = R.color.white;
	}
}
