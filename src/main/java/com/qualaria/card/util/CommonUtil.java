/*
 * Shows an alert with a fixed title, the given message and one button that only closes it.
 */
package com.qualaria.card.util;

import android.app.AlertDialog;
import android.content.Context;

public class CommonUtil {

	public static void showInfoDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
