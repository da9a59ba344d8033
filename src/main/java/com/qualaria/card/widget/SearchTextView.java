/*
 * Adds a clear button, drawn as the right compound drawable, to an autocomplete text field. The
 * drawables are cached once at construction. A text watcher shows the button only while there is
 * text, and a touch listener empties the field when a finger lifts inside the button's strip at
 * the right edge.
 */
package com.qualaria.card.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

public class SearchTextView extends AutoCompleteTextView {

    /**
     * Runs after the superclass constructor, so it captures the drawables set from layout
     * attributes; the layout must supply a right drawable, since the next lines call getBounds on
     * it.
     */
    private Drawable[] compoundDrawables = this.getCompoundDrawables();

    //删除图标
    private Drawable clearDrawable = compoundDrawables[2];
    /**
     * Width of the tap zone measured from the right edge, e.g. 40 px icon + 16 right padding + 8
     * drawable padding = 64, so on a 500 px wide view a lift with x above 436 counts.
     */
    private int clearDrawableWidth = clearDrawable.getBounds().width() + this.getPaddingRight() + this.getCompoundDrawablePadding();

    public SearchTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Starts hidden; the cached array keeps the icon so later calls can show it again.
        displayClearDrawable(false);

        addTextChangedListener(new DisplayClearDrawableListener(this));

        setOnTouchListener(new ClickClearDrawableListener(this));
    }

    /**
     * 根据输入状况显示或者隐藏清空内容的小按钮
     *
     * @param isNeedDisplay true,显示
     */
    private void displayClearDrawable(final boolean isNeedDisplay) {
        this.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0],
                compoundDrawables[1],
                isNeedDisplay ? compoundDrawables[2] : null,
                compoundDrawables[3]);
    }

    public static class DisplayClearDrawableListener implements TextWatcher {

        private final SearchTextView txt;

        DisplayClearDrawableListener(final SearchTextView txt) {
            this.txt = txt;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (txt.getText().length() > 0) {
                txt.displayClearDrawable(true);
            } else {
                txt.displayClearDrawable(false);
            }
        }
    }

    public static class ClickClearDrawableListener implements android.view.View.OnTouchListener {

        private final SearchTextView txt;

        ClickClearDrawableListener(final SearchTextView txt) {
            this.txt = txt;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    // Also requires text, so a tap in the strip while the field is empty falls
                    // through to default handling.
                    if (curX > v.getWidth() - txt.clearDrawableWidth && !TextUtils.isEmpty(txt.getText())) {
                        // Clearing fires the watcher, which hides the icon again.
                        txt.setText("");

                        //临时禁用输入类型，转发触摸事件后再恢复
                        final int cacheInputType = txt.getInputType();
                        txt.setInputType(InputType.TYPE_NULL);
                        txt.onTouchEvent(event);
                        txt.setInputType(cacheInputType);
                        return true;
                    }
            }
            return false;
        }
    }
}
