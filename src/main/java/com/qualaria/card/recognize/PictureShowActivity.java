/*
 * Launches the camera, shows the captured photo, records it through RecognizeInfoDAO and starts
 * RecognizeService on it, then waits for a broadcast to continue. loadViewLayout fires the capture
 * intent with an output file under AppContance.CAMERA_PATH. onActivityResult stores the file and
 * sends its new id to the service. RecognizeReceiver, registered only between onResume and
 * onPause, closes the progress dialog and moves on according to the MODE extra. mode, taken from
 * the launching intent, decides what the service is told and where the back button leads.
 */
package com.qualaria.card.recognize;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCR_Service_SDK.RecognizeService;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.MakeMyCardAct;
import com.qualaria.card.activity.NoMyCardAct;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.util.NetUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 图像预览、展示界面
 */
public class PictureShowActivity extends BaseAct {
	private static final String TAG = PictureShowActivity.class.getSimpleName();

	public static final String START_CAMEAR = "start_camera";
	public static final String MODE = "mode";
	public static final String STATE_TAKE_PICTURE = "take_picture";
	
	public static final int MODE_TAKE_PICTURE = 0;
	public static final int MODE_NEW_CARD = 1;
	
	/**
	 * Read from the MODE extra. Any other value means no MODE is sent to the service and the back
	 * button does nothing.
	 */
	private int mode;// 0 拍照识别，1 新建名片
	private SharedPreferences sharedpreferences;
	private File filePath;
	private Bundle savedState;
	private ImageView imageView;
	private ProgressDialog pd;
	private TextView topnameTextView;// 顶部标题
	private Button topButton;// 确定,新建

	private Button backButton;// 左上角返回

	private int userId = 0;
	
	private final int FRESH_IMAGEVIEW = 0;
	
	public static final int REQUEST_TAKE_PICTURE = 100;
    
    private RecognizeReceiver receiver = new RecognizeReceiver();
    private IntentFilter filter = new IntentFilter(RecognizeReceiver.ACTION);
    public class RecognizeReceiver extends BroadcastReceiver {
    	public static final String ACTION = "com.qualaria.card.RecognizeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			closePd();
			
			// A missing MODE extra reads as 0, so it is handled as MODE_TAKE_PICTURE.
			switch (intent.getIntExtra(MODE, 0)) {
			case MODE_TAKE_PICTURE:{
				Intent resultIntent = new Intent(PictureShowActivity.this,
						RecognizeResultActivity.class);
				resultIntent.putExtra(MODE, MODE_TAKE_PICTURE);
				startActivity(resultIntent);
				finish();
				break;
			}
			case MODE_NEW_CARD:{
				startNewCard();
				break;
			}
			default:
				break;
			}			
		}

    }
    
	@Override
	protected void loadViewLayout() {
		mode = getIntent().getIntExtra(MODE, 0);
		//启动相机拍照
		Intent getImageByCamera = new Intent();
		getImageByCamera
				.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		File fileDir= new File(AppContance.CAMERA_PATH);

		if(!fileDir.exists()){
			fileDir.mkdirs();
		}
		// After recreation the saved path is reused and the camera is not launched again, so the
		// pending capture result matches the same file. A fresh start names the file after the
		// current time in milliseconds plus ".png".
		String savedPath = savedState != null ? savedState.getString(STATE_TAKE_PICTURE) : null;
		if (savedPath != null) {
			filePath = new File(savedPath);
		} else {
		filePath = new File(fileDir,
				String.valueOf(System.currentTimeMillis()) + ".png");
		
		Log.d(TAG, filePath.toString());
		Uri outUri = Uri.fromFile(filePath);
		
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
	    startActivityForResult(getImageByCamera, REQUEST_TAKE_PICTURE);
		}
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result_picture);
		
		sharedpreferences = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		// uid defaults to 0 when absent, and that 0 is stored in the recognition record.
		userId = sharedpreferences.getInt("uid", 0);
		Log.d(TAG, "用户id为：" + userId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PICTURE) {
			if (resultCode == RESULT_OK) {
				
				// Without a network nothing is stored or displayed and no service starts; only the
				// toast appears.
				if (NetUtil.hasNetwork(context)) {
					String imageUri = "" ;
					
					imageUri = "file://" + filePath.toString();
					DemoApplication.getImageLoader().displayImage(imageUri, imageView);
					
					RecognizeInfo info = new RecognizeInfo(filePath.toString(), userId);
					// The DAO returns the new record's id, which is the only id sent to the
					// service. The list always holds one element, so the size check always passes.
					int id = RecognizeInfoDAO.add(PictureShowActivity.this, info);

					ArrayList<Integer> recognizeIds = new ArrayList<Integer>();
					recognizeIds.add(id);
					
					Log.e(TAG, Integer.toString(recognizeIds.size()));
					
					if (recognizeIds.size() > 0) {
						showPd();
						
						Intent recognitionIntent = new Intent(
								PictureShowActivity.this, RecognizeService.class);
						recognitionIntent.putIntegerArrayListExtra("Request_To_Recognize", recognizeIds);
						
						// The mode is copied onto the service intent. RecognizeReceiver branches
						// on the MODE extra of the broadcast it receives.
						if (mode == MODE_TAKE_PICTURE) {
							recognitionIntent.putExtra(MODE, MODE_TAKE_PICTURE);
						}else if (mode == MODE_NEW_CARD) {
							recognitionIntent.putExtra(MODE, MODE_NEW_CARD);
						}
						startService(recognitionIntent);
					}
				}else {
					Toast.makeText(context, "当前网络异常，名片无法识别成功",
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		// 返回
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// savedState must be set before super.onCreate, so that loadViewLayout sees it if it runs
		// during that call.
		savedState = savedInstanceState;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (filePath != null) {
			// Saving the path lets loadViewLayout skip a second camera launch when the activity is
			// recreated.
			outState.putString(STATE_TAKE_PICTURE, filePath.getPath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so a broadcast that arrives while
		// the screen is paused is missed.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	  /**
	   * pd exists only after findViewById and is set to null by closePd. After the first close,
	   * showPd does nothing.
	   */
	  private void showPd(){
		  if (pd != null) {
			  pd.setMessage("正在识别...");
			  pd.show();
		  }
	  }
	  private void closePd(){
		  if (pd != null) {
			  pd.dismiss();
			  pd = null;
		  }
		  }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closePd();
	}
	@Override
	protected void findViewById() {
		imageView = (ImageView)findViewById(R.id.imageView1);
		
		topnameTextView = (TextView)findViewById(R.id.top_name);
		backButton = (Button)findViewById(R.id.back_btn);
		topButton = (Button)findViewById(R.id.top_btn);
		
		topnameTextView.setText("识别结果");

		topButton.setText("新建");
		
		backButton.setOnClickListener(this);
		topButton.setOnClickListener(this);
		pd = new ProgressDialog(this);

		// With topButton hidden, startNewCard is normally reached through a MODE_NEW_CARD
		// broadcast.
		topButton.setVisibility(View.GONE);

	}

	@Override
	protected void processLogic() {

	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			
			if (mode == MODE_TAKE_PICTURE)  {
				finish();
			}else if (mode == MODE_NEW_CARD) {
				Intent back = new Intent(PictureShowActivity.this, NoMyCardAct.class);
				startActivity(back);
				finish();
			}
			break;
		case R.id.top_btn:
			startNewCard();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Checks the network again. Without it, shows a failure toast and stays on this screen.
	 */
	private void startNewCard(){
		//检测是否有网络
		if (NetUtil.hasNetwork(this)) {
			Intent editNewCard = new Intent(PictureShowActivity.this,
					MakeMyCardAct.class);
			editNewCard.putExtra(MODE, MODE_NEW_CARD);
			startActivity(editNewCard);
			finish();
		}else {
			Log.d(TAG, "识别失败");
			Toast.makeText(PictureShowActivity.this, "识别失败！", Toast.LENGTH_LONG).show();
		}
	}

}
