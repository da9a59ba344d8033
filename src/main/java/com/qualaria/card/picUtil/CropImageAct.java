/*
 * Lets the user choose a square region of a picture with a draggable round frame, and saves it as
 * a circular PNG. The activity decodes the file named by the intent's data URI and hands the
 * bitmap to CropView. On save it asks CropView for the frame in bitmap pixels, cuts that region,
 * masks it to an oval, writes it to the "cachePath" extra and returns that path. CropView keeps
 * two rectangles in view coordinates: shown, where the fitted image lies, and crop, the frame. The
 * frame is reset whenever the image or view size changes, and touch drags move it while keeping it
 * inside shown.
 */
package com.qualaria.card.picUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;

import java.io.FileOutputStream;

/**
 * 裁剪头像：从 file:// 图片拖动 1:1 圆形取景框，保存到 cachePath，结果 extra "cachePath"
 */
public class CropImageAct extends BaseAct {
	CropView image;
	Bitmap bitmap;
	String cachePath;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_cropimage);
	}

	@Override
	protected void findViewById() {
		image = (CropView) findViewById(R.id.image);
		findViewById(R.id.discard).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		// The extras must be non-null and carry "cachePath". Only getPath() of the data URI is
		// used, so the URI must name a local file.
		cachePath = getIntent().getExtras().getString("cachePath");
		bitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
		// decodeFile returns null for a missing or undecodable file; the activity closes before
		// setImage is reached.
		if (bitmap == null) {
			Toast.makeText(this, "获取失败，请重新选择", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		image.setImage(bitmap);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.save:
			saveCrop();
			break;
		default:
			break;
		}
	}

	private void saveCrop() {
		Rect r = image.getCropRect();
		// getCropRect clamps r to lie inside the bitmap, which createBitmap requires.
		Bitmap crop = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		Bitmap round = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The oval is drawn first as the destination, and SRC_IN then keeps the photo only where
		// the oval is opaque. This leaves transparent corners, which need the ARGB_8888 config and
		// the PNG format to survive.
		canvas.drawOval(new RectF(0, 0, r.width(), r.height()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(crop, 0, 0, paint);
		try {
			// On failure no result is set and the activity stays open, so the user can save again
			// or discard.
			FileOutputStream fos = new FileOutputStream(cachePath);
			round.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("cachePath", cachePath);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 显示图片并画出可拖动的圆形取景框
	 */
	public static class CropView extends ImageView {
		Bitmap bmp;
		RectF shown = new RectF();
		RectF crop = new RectF();
		float lastX, lastY;
		Paint dim = new Paint();
		Paint frame = new Paint();

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setScaleType(ScaleType.FIT_CENTER);
			// Semi-transparent black dims everything outside the frame, and the frame itself is a
			// 3px white outline.
			dim.setColor(0x99000000);
			frame.setColor(0xffffffff);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(3);
		}

		void setImage(Bitmap b) {
			bmp = b;
			setImageBitmap(b);
			reset();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			reset();
		}

		private void reset() {
			// Before layout the size is 0, and setImage may run first, so setImage and
			// onSizeChanged both call reset. Whichever call runs last, with both the image and the
			// size known, sets the rectangles.
			if (bmp == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			// This is the FIT_CENTER scale. For example, a 1000x500 bitmap in a 500x500 view gives
			// s = 0.5 and shown = 500x250 starting at y = 125. The frame is then 200x200 (2 x 0.4
			// x 250) around the centre.
			float s = Math.min((float) getWidth() / bmp.getWidth(), (float) getHeight() / bmp.getHeight());
			float dw = bmp.getWidth() * s, dh = bmp.getHeight() * s;
			shown.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
			float c = Math.min(dw, dh) * 0.4f;
			crop.set(shown.centerX() - c, shown.centerY() - c, shown.centerX() + c, shown.centerY() + c);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (crop.isEmpty()) {
				return;
			}
			// Four bands around the frame rectangle are dimmed rather than one full overlay, so
			// the area inside the frame stays clear.
			canvas.drawRect(0, 0, getWidth(), crop.top, dim);
			canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dim);
			canvas.drawRect(0, crop.top, crop.left, crop.bottom, dim);
			canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dim);
			canvas.drawOval(crop, frame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Each step is clamped so the frame never leaves shown. For example, with 10px
				// left of the frame, a 30px drag to the left moves it only 10px. lastX and lastY
				// take the raw touch point even when the step was clamped.
				float dx = Math.max(shown.left - crop.left, Math.min(shown.right - crop.right, event.getX() - lastX));
				float dy = Math.max(shown.top - crop.top, Math.min(shown.bottom - crop.bottom, event.getY() - lastY));
				crop.offset(dx, dy);
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}

		/** 取景框在原图中的位置；还没有布局时取居中的最大框 */
		Rect getCropRect() {
			int bw = bmp.getWidth(), bh = bmp.getHeight();
			if (crop.isEmpty()) {
				int w = Math.min(bw, bh);
				return new Rect((bw - w) / 2, (bh - w) / 2, (bw + w) / 2, (bh + w) / 2);
			}
			// shown keeps the bitmap's aspect ratio, so one scale taken from its width serves both
			// axes, and dividing view offsets by s gives bitmap pixels.
			float s = shown.width() / bw;
			int l = Math.max(0, Math.round((crop.left - shown.left) / s));
			int t = Math.max(0, Math.round((crop.top - shown.top) / s));
			// Width and height are clamped to at least 1 pixel and to the bitmap edge, so rounding
			// cannot push the rectangle outside the bitmap.
			int w = Math.max(1, Math.min(bw - l, Math.round(crop.width() / s)));
			int h = Math.max(1, Math.min(bh - t, Math.round(crop.height() / s)));
			return new Rect(l, t, l + w, t + h);
		}
	}
}
