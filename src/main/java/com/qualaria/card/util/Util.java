/*
 * Static helpers for the screens: lowercase pinyin for sorting names, dp-to-pixel conversion,
 * checks that the camera or a location fix is available, and storage of the user's head image.
 * Both availability checks fall back to showTip, a full-screen popup whose positive button opens
 * the settings screen they pass in. The head image is written and read under the same preferences
 * file and key, so the two methods must change together.
 */
package com.qualaria.card.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.sortlistview.CharacterParser;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 汉字转成拼音（小写、无声调，其他字符不变）；空名字得到 "#"。
	 */
	public static String converterToSpell(String chines) {
		String spell = CharacterParser.getInstance().getSelling(chines);
		// An empty spelling becomes "#" so the name still gets a sort key; any other spelling is
		// returned as is.
		return spell.length() == 0 ? "#" : spell;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * True when the camera can be opened; otherwise tells the user and offers the app's settings.
	 */
	public static boolean isCameraCanUse(Context context, View v) {
		Camera camera = null;
		try {
			// Camera.open() can throw or return null when the camera is busy or not permitted;
			// either way camera stays null and the tip is shown.
			camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (camera != null) {
			// The probe camera is released at once so the caller can open it again.
			camera.release();
			return true;
		}
		showTip(context, v, R.string.access_camera_title, R.string.access_camera_text,
				new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						android.net.Uri.parse("package:" + context.getPackageName())));
		return false;
	}

	/**
	 * True when a location fix is known; otherwise tells the user and offers the location settings.
	 */
	public static boolean isLocationCanUse(Context context, View v) {
		DemoApplication.requestLocation();
		// The check reads whatever coordinates DemoApplication holds right after the request;
		// Double.MIN_VALUE in either one counts as no fix.
		if (DemoApplication.getLatitude() != Double.MIN_VALUE
				&& DemoApplication.getLongitude() != Double.MIN_VALUE) {
			return true;
		}
		showTip(context, v, R.string.access_location_title, R.string.access_location_text,
				new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		return false;
	}

	private static void showTip(final Context context, View v, int title, int text, final Intent settings) {
		View layout = LayoutInflater.from(context).inflate(R.layout.verify_diaolog, null);
		final PopupWindow pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
		TextView message = (TextView) layout.findViewById(R.id.dialog_message);
		message.setVisibility(View.VISIBLE);
		message.setText(text);
		Button cancel = (Button) layout.findViewById(R.id.cancel);
		Button ok = (Button) layout.findViewById(R.id.ok);
		cancel.setText("返回");
		ok.setText("设置");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pop.dismiss();
				// FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when context is not
				// an Activity.
				context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		pop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * Keeps the user's head image in the preferences as Base64 PNG.
	 */
	public static void saveBitmapToSharedPreferences(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// commit() writes synchronously, so a read right after this sees the new image.
		context.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE).edit()
				.putString("user_img_bitmap", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)).commit();
	}

	/**
	 * The head image: the file at imagePath (the picked "user_img") when there is one, else the one
	 * kept by saveBitmapToSharedPreferences, else null.
	 */
	public static Bitmap getBitmapToSharedPreferences(Context context, String imagePath) {
		// A null or empty path skips the file, and a file that fails to decode also falls through
		// to the saved copy.
		Bitmap bitmap = imagePath == null || imagePath.length() == 0 ? null : BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			String saved = context.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE)
					.getString("user_img_bitmap", "");
			if (saved.length() > 0) {
				byte[] bytes = Base64.decode(saved, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		return bitmap;
	}
}
