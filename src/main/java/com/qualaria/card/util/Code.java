/*
 * Makes a 4-character verification image from one shared instance. getBitmap picks a new random
 * code from CHARS and paints it on a 120x48 bitmap with random colours, skew and noise lines.
 * getCode then returns that same code until the next getBitmap call.
 */
package com.qualaria.card.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random verification code; getCode() gives the text of the last image drawn.
 */
public class Code {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 120, HEIGHT = 48, LENGTH = 4;
	private static Code instance;
	private final Random random = new Random();
	private String code = "";

	public static synchronized Code getInstance() {
		if (instance == null) {
			instance = new Code();
		}
		return instance;
	}

	public Bitmap getBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(235, 235, 235));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// HEIGHT * 2 / 3 makes the text 32 px high.
		paint.setTextSize(HEIGHT * 2 / 3);
		paint.setFakeBoldText(true);
		for (int i = 0; i < LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			// x steps by (120 - 20) / 4 = 25, so the characters start at 10, 35, 60 and 85. The
			// baseline is 36 minus a random 0 to 8.
			canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * (WIDTH - 20) / LENGTH,
					HEIGHT * 3 / 4 - random.nextInt(HEIGHT / 5), paint);
		}
		paint.setTextSkewX(0);
		paint.setStrokeWidth(2);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel stays below 160, so the strokes are darker than the 235-grey background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
