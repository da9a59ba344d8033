/*
 * Shows the act_responsion layout under the title "权责声明". The on-screen back button and the
 * hardware back key both close it with RESULT_OK. It registers with ExitManager and exposes the
 * live instance through a static field.
 */
package com.qualaria.card.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.util.ExitManager;

public class ResponsionAct extends BaseAct {
	public static ResponsionAct instance = null;
	Button back_btn;
	TextView top_name;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_responsion);
		ExitManager.getInstance().addActivity(this);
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
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	private void InitView() {
		// InitView is called from findViewById, which runs after loadViewLayout has set the
		// layout, so these lookups find their views.
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("权责声明");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
		// Only the instance that is still published clears the field, so an older copy being
		// destroyed cannot null out a newer one.
		if (instance == this) {
			instance = null;
		}
	}

}
