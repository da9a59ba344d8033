/*
 * A ListView subclass whose three constructors only forward to ListView, so it behaves exactly
 * like a plain ListView.
 */
package com.qualaria.card.multilistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DoubleListView extends ListView {


	public DoubleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DoubleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DoubleListView(Context context) {
		super(context);
	}
}
