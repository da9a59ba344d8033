/*
 * A centered loading dialog, built by createDialog from a fixed style and layout, that records
 * back-key presses in a flag which show() clears.
 */
package com.qualaria.card.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;

import com.qualaria.card.R;

/**
 * 加载等待框。按过返回键后 getDialogKeyDownStatus() 为 true，直到再次 show()。
 */
public class CustomProgressDialog extends Dialog {
	private boolean bKeyDown = false;

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void show() {
		// Clearing here makes the flag describe only the current showing.
		bKeyDown = false;
		super.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is set before Dialog's own handling runs, so the back key keeps its usual
			// effect.
			bKeyDown = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean getDialogKeyDownStatus() {
		return bKeyDown;
	}
}
