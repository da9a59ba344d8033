/*
 * Shows the activity_main layout and wires nothing of its own. It registers with ExitManager,
 * publishes itself in the static instance field, and closes with RESULT_OK when the back key is
 * pressed.
 */
package com.qualaria.card.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.util.ExitManager;

public class PersonShareCardAct extends BaseAct{
	public static PersonShareCardAct instance = null;
	Button back_btn;
	TextView top_name;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
		ExitManager.getInstance().addActivity(this);
		// Points at the most recently created instance of this screen until it is destroyed.
		instance = this;
	}

	@Override
	protected void findViewById() {
		InitView();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			break;

		default:
			break;
		}
	}

	private void InitView() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key is consumed here and returns RESULT_OK to the caller; every other key
			// gets the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(RESULT_OK);
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
}
@Override
protected void onRestart() {
	super.onRestart();
}
@Override
protected void onResume() {
	super.onResume();
}
@Override
protected void onStop() {
	super.onStop();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	// Clears instance only while it still points here, so destroying an older copy leaves a newer
	// one published.
	if (instance == this) {
		instance = null;
	}
}

}
