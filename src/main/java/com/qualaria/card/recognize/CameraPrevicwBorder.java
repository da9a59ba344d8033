/*
 * Draws four orange corner brackets inset from the view's edges to mark a framing area over a
 * camera preview. Each corner is two lines of lineLength that meet at a point margins in from both
 * edges. The drawing is recomputed from the measured size on every onDraw, so the brackets follow
 * any resize.
 */
package com.qualaria.card.recognize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint({ "InlinedApi", "DrawAllocation" })
public class CameraPrevicwBorder extends View {
	private Context mContext;
	private Paint paint;

	public CameraPrevicwBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		// A new Paint is created on every draw; the DrawAllocation lint warning is suppressed for
		// this.
		paint = new Paint();
		paint.setColor(boldColor);
		paint.setStrokeWidth(lineWidth);

		// 上方两角
		canvas.drawLine(margins, margins, margins, margins+lineLength, paint);
		canvas.drawLine(margins, margins, margins+lineLength, margins, paint);

		// Example: with a width of 720, width-margins is 670, so the top edge stroke of this
		// corner runs from x 590 to 670.
		canvas.drawLine(width-margins-lineLength, margins, width-margins, margins, paint);
		canvas.drawLine(width-margins, margins, width-margins, margins+lineLength, paint);

		// 下方两角
		canvas.drawLine(margins,height-margins-lineLength, margins,height-margins, paint);
		canvas.drawLine(margins, height-margins, margins+lineLength,height-margins, paint);

		canvas.drawLine(width-margins-lineLength, height-margins, width-margins, height-margins, paint);
		canvas.drawLine(width-margins, height-margins, width-margins,height-margins-lineLength, paint);
	}

	private final float margins = 50.f; // 线圈距边距离
	private final float lineLength = 80.f; // 线圈长度
	private final float lineWidth = 5.f; // 线的宽度
	// Read during field initialisation, after the View constructor has run, so getResources is
	// already available.
	private int boldColor = getResources().getColor(android.R.color.holo_orange_dark);
}
