/*
 * Shows the user's recognition records and lets them take another picture. Each onResume reloads
 * every record with non-zero status on a background thread and passes the list to the main thread
 * through mHandler, which swaps it into the adapter; onStop clears that list. The take-picture
 * button checks network and camera before opening PictureShowActivity. A ModCard reply with the
 * recognize result code repeats that same button click.
 */
package com.qualaria.card.recognize;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.cardui.ModCard;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 识别结果界面
 * 
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class RecognizeResultActivity extends BaseAct {
	private final static String TAG = RecognizeResultActivity.class
			.getSimpleName();

	// UI
	private Button takePictureButton, backbButton; // 顶部栏按钮
	private TextView topnameTextView;
	private ListView resultListView;
	private RecognizeInfoAdapter adapter;
	/**
	 * After each reload this is the same list object the adapter holds, so clearing it in onStop
	 * also empties the adapter's rows.
	 */
	private List<RecognizeInfo> infos = new ArrayList<RecognizeInfo>();
	public static final int REQUEST_TAKE_PICTURE = 100;
	public static final String STATE_TAKE_PICTURE = "take_picture";
	// 拍照图片文件路径
	private File filePath;
	private final static int MSG_GET_REG_RESULT = 99;
	private int userId = 0;
	private SharedPreferences sharedpreferences;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the adapter safely
	 * from the UI side.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_REG_RESULT:
				Bundle bundle = msg.getData();
				// The list is read back under "RegInfos", the same key the loader thread writes.
				infos = bundle.getParcelableArrayList("RegInfos");
				Log.i(TAG, infos.toString());
				adapter.updateData(infos);
				break;

			default:
				break;
			}
		};
	};

	/*
	 * 处理按钮点击事件
	 * 
	 * @see com.qualaria.card.activity.BaseAct#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			exit();
			break;
		case R.id.top_btn:
			// 进入拍照界面
			if (NetUtil.hasNetwork(context)) {
				if (Util.isCameraCanUse(this, view)) {
					Log.d("camare", "ok");
					Intent takePictureIntent = new Intent(this,
							PictureShowActivity.class);
					// mode 0 is passed to PictureShowActivity for this path.
					takePictureIntent.putExtra("mode", 0);
					startActivity(takePictureIntent);
				} else {
					Log.d("camare", "null");
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.error_network),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and the on-screen back button both go through exit.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	/**
	 * 返回主界面
	 */
	private void exit() {
		// 回到已有的HomeActivity，并关闭其上的界面
		Intent homeIntent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP brings the existing HomeActivity forward and finishes the activities above it,
		// this one included.
		homeIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void loadViewLayout() {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.activity_recognizeresult);

	}

	@Override
	protected void findViewById() {
		topnameTextView = (TextView) findViewById(R.id.top_name);
		backbButton = (Button) findViewById(R.id.back_btn);
		takePictureButton = (Button) findViewById(R.id.top_btn);
		resultListView = (ListView) findViewById(R.id.listView_recognizeresult);
		// 设置顶部栏
		topnameTextView.setText("识别结果");
		takePictureButton.setText("拍照");
		backbButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);

		// The adapter starts with the empty list; rows arrive after onResume's reload.
		adapter = new RecognizeInfoAdapter(this, infos);
		resultListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getRecognizeResultInfos();
	}

	/**
	 * 获取识别结果列表
	 */
	private void getRecognizeResultInfos() {
		// The database read runs off the main thread, and only the handler touches the adapter.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 所有信息
				ArrayList<RecognizeInfo> infos = (ArrayList<RecognizeInfo>) RecognizeInfoDAO
						.getAll(getApplication());
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("RegInfos", infos);
				message.setData(bundle);
				message.what = MSG_GET_REG_RESULT;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Also empties the adapter's data, since both hold the same list after a reload.
		infos.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ModCard.RECOGNIZE_REQUEST_CODE) {
			// When ModCard returns RECOGNIZE_RESULT_CODE, the take-picture click path runs again,
			// including its network and camera checks.
			if (resultCode == ModCard.RECOGNIZE_RESULT_CODE) {
				// 之后进入逻辑跟拍照一样
				takePictureButton.performClick();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
