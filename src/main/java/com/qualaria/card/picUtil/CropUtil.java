/*
 * Loads an image from a content Uri, shrinks it while decoding so it is no larger than about the
 * screen, and writes it to a file path as PNG. makeTempFile first decodes only the image bounds
 * and derives a sample size from them, then decodes the pixels. It hands the bitmap to
 * compressPhotoByte, which can rotate it and re-encodes it, and then writes the bytes to the file.
 * closeIO closes streams and logs any close error instead of throwing it.
 */
package com.qualaria.card.picUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropUtil {

	/**
	 * 根据Uri生成临时文件
	 * 
	 * @return
	 */
	public static File makeTempFile(Context context, Uri uri, String urlpath, boolean isBack) {
		FileOutputStream fos = null;
		Bitmap pic = null;
		InputStream ins = null;
		// The context must be an Activity. These casts sit outside the try, so any other context
		// throws ClassCastException to the caller. w and h are the screen size in pixels.
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// This first pass reads only outWidth and outHeight; no pixel memory is allocated.
				opts.inJustDecodeBounds = true;
				ins = context.getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(ins, null, opts);
				// The bounds pass has consumed the stream, so it is closed here and a fresh one is
				// opened for the real decode.
				closeIO(ins, null);
				// Example: a 4000x3000 image on a 1080x1920 screen gives ratioHeight
				// ceil(3000/1920)=2 and ratioWidth ceil(4000/1080)=4, so inSampleSize becomes 4,
				// the larger ratio.
				int ratioHeight = (int) Math.ceil((float)opts.outHeight/(float)h);
				int ratioWidth = (int) Math.ceil((float)opts.outWidth/(float)w);
				// When both ratios are 1 or less, inSampleSize keeps its default and the image
				// decodes at full size.
				if (ratioHeight > 1 || ratioWidth > 1) {
					if (ratioHeight > ratioWidth) {
						opts.inSampleSize = ratioHeight;
					} else {
						opts.inSampleSize = ratioWidth;
					}
				}
				opts.inJustDecodeBounds = false;
				ins = context.getContentResolver().openInputStream(uri);
				pic = BitmapFactory.decodeStream(ins, null, opts);
			} catch (Exception e1) {
				// Any open or decode failure leaves pic null, so the method returns null.
				e1.printStackTrace();
			} finally {
				closeIO(ins, null);
			}
		if (pic != null) {
			File file = new File(urlpath);
			try {
				fos = new FileOutputStream(file);
				byte[] bytes = compressPhotoByte(pic, isBack);
				fos.write(bytes);
				fos.flush();
				// Any existing file at urlpath is overwritten. The file is returned only if
				// something was written; otherwise control falls through to null.
				if (file.exists() && file.length() > 0) {
					return file;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeIO(null, fos);
			}
		}
		return null;
	}

	/**
	 * 关闭流， 释放资源
	 * 
	 * @param ins
	 * @param ops
	 */
	public static void closeIO(InputStream ins, OutputStream ops) {
		try {
			if (ins != null) {
				ins.close();
			}
			if (ops != null) {
				ops.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rotates 90 degrees only when isBack is set and the bitmap is landscape, e.g. 1920x1080
	 * becomes 1080x1920. It recycles sBmp, so callers must not use the source bitmap afterwards.
	 */
	public static byte[] compressPhotoByte(Bitmap sBmp, boolean isBack) {
		int w = sBmp.getWidth();
		int h = sBmp.getHeight();
		Matrix matrix = new Matrix();
		if (isBack) {
			if (w > h) {
				matrix.postRotate(90);
			}
		}
		Bitmap newB = Bitmap.createBitmap(sBmp, 0, 0, w, h, matrix, false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		newB.compress(Bitmap.CompressFormat.PNG, 100, baos);
		sBmp.recycle();
		return baos.toByteArray();
	}
}
