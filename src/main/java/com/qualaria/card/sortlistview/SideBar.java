/*
 * Draws 27 labels, A to Z and then "#", in equal bands down the view's height, and turns touches
 * into label choices. dispatchTouchEvent maps the touch's y to a band. When the band changes, it
 * reports the label to the listener, shows it in the optional TextView, and stores it in choose so
 * onDraw paints that label in the selected colour. Lifting or cancelling the touch clears the
 * choice, the background and the TextView.
 */
package com.qualaria.card.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualaria.card.R;

/**
 * 右侧 A-Z 字母索引条，触摸时回调所触字母并在 TextView 中显示。
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the highlighted label, or -1 when none is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Example: a height of 540 px gives each label a 20 px band.
		float singleHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Band height and view width both cap the text size, so a label fits in either
			// direction.
			paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.7f));
			paint.setColor(getResources().getColor(i == choose ? R.color.sidebar_selected_color
					: R.color.sidebar_normal_color));
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits 80% of the way down the band. With 20 px bands, label 2 ("C") is
			// drawn at y = 40 + 16 = 56.
			float yPos = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The same band math in reverse: y = 56 on a 540 px view gives (int)(56 / 540 * 27) = 2,
		// which is "C". A y below the view's bottom gives 27 or more, and the range check below
		// skips it.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundDrawable(null);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundResource(R.drawable.sidebar_background);
			// Fires only when the band changes, so sliding within one label reports it once.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
