/*
 * A named subclass of SearchTextView that adds nothing, so every behaviour comes from
 * SearchTextView.
 */
package com.qualaria.card.sortlistview;

import android.content.Context;
import android.util.AttributeSet;

import com.qualaria.card.widget.SearchTextView;

/**
 * 带清除按钮的过滤输入框，即 SearchTextView（布局里需给出 drawableRight）。
 */
public class ClearEditText extends SearchTextView {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
