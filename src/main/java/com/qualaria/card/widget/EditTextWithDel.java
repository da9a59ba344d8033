/*
 * Adds nothing to SearchTextView but the constructor that layout inflation calls.
 */
package com.qualaria.card.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带删除按钮的输入框，即 SearchTextView（布局里需给出 drawableRight）。
 */
public class EditTextWithDel extends SearchTextView {

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
