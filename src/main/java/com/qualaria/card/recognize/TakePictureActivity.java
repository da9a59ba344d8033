/*
 * Shows a camera preview and lets the user shoot one or more card photos, or pick one from the
 * gallery, then hands the database row ids of those photos to RecognizeService. Each shot is
 * written to disk and inserted through RecognizeInfoDAO on a worker thread, which appends the new
 * row id to ids; retry and finish join that thread before they read ids. Three show methods switch
 * between the starting, review and continue-shooting button sets. A CANCEL_PROGRESS broadcast,
 * received only while the activity is resumed, closes the progress dialog and opens
 * RecognizeResultActivity.
 */
package com.qualaria.card.recognize;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelrofen.BCR_Service_SDK.RecognizeService;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 拍摄/选取本地照片
 */
public class TakePictureActivity extends BaseAct {
	
	private static final String TAG = TakePictureActivity.class.getSimpleName();
	
	private static final int TAKE_PICTURE = 1;
	/**
	 * SELECT_PICTURE is the request code the gallery pick is started with and then matched on in
	 * onActivityResult.
	 */
	private static final int SELECT_PICTURE = 0;
	
	/**
	 * These are static, so their values outlive a single instance of the activity within the
	 * process. picturePath always holds the newest shot, and that is the file deletePicture
	 * removes.
	 */
	private static String picturePath = ""; // 拍摄照片存放路径
	/**
	 * -1 means no row has been inserted yet, and the retry branch checks for it.
	 */
	private static int last_insert_rowid = -1; // 最新插入的行id号
	private static int pictureCount = 0; // 拍摄的图片数目
	
	public static final int PICTURES_MESSAGE = 0X001;
	/**
	 * Extra key under which the list of row ids is sent to RecognizeService.
	 */
	public static final String REQUEST_TO_RECOGNIZE = "Request_To_Recognize";
	
	private Button cancelButton;
	private ImageButton takePictureButton;
	private ImageButton localButton;
	private Button retryButton;
	private Button nextButton;
	private Button finishButton;
	private ProgressDialog progressDialog;

	private Camera mCamera;
	private SurfaceView preview;
	private SurfaceHolder mHolder;
	
	/**
	 * Row ids in the order they were inserted, covering the pictures gathered since the last call
	 * to startRecognizeService, which empties the list.
	 */
	private ArrayList<Integer> ids; // id列表
	/**
	 * Only the newest save thread is kept, and it is the one waitForSave joins.
	 */
	private Thread saveThread; // 保存最新照片的线程
	private static int userId;
	
	@Override
	protected void loadViewLayout() {
		// Must run before setContentView, since window features can't be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
	}

	@Override
	protected void findViewById() {
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		takePictureButton = (ImageButton)findViewById(R.id.btn_takepicture);
		localButton = (ImageButton)findViewById(R.id.btn_local);
		retryButton = (Button)findViewById(R.id.btn_retry);
		nextButton = (Button)findViewById(R.id.btn_next);
		finishButton = (Button)findViewById(R.id.btn_finish);
		preview = (SurfaceView)findViewById(R.id.recognize_preview_view);
		
		cancelButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		localButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		
		ids = new ArrayList<Integer>();
		// Defaults to 0 when no uid has been stored.
		userId = getSharedPreferences("CardShareInfo", MODE_PRIVATE).getInt("uid", 0);
		
		if(CameraUtils.checkCameraHardware(this)) {
			mCamera = CameraUtils.getCameraInstance();			
		} else {
			finish();
		}

		mHolder = preview.getHolder();
		// Older platforms need this type for a camera preview surface; newer ones set it
		// themselves and ignore the call.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置类型
		mHolder.addCallback(callback);
	}

	private IntentFilter filter = new IntentFilter(RecognizeReceiver.CANCEL_PROGRESS);
	/**
	 * An inner-class instance, so onReceive can reach this activity's dialog.
	 */
	private RecognizeReceiver receiver = new RecognizeReceiver();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so broadcasts that arrive while the activity is
		// paused are not seen here.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed but the reference kept, so showProgressDialog can show it again.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void processLogic() {
	}
	
	/**
	 * 按下各个按钮响应
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_cancel: // 取消
			finish();
			break;
		case R.id.btn_takepicture: // 拍摄
			// The JPEG arrives later, and it is written on a worker thread. The count and buttons
			// change right away, before the new row id reaches ids; retry and finish wait for
			// that write.
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(final byte[] data, Camera camera) {
					Log.d(TAG, "拍摄照片!" );
					// Taking a picture stops the preview; the next shot needs it running.
					camera.startPreview();
					saveThread = new Thread(new Runnable() {
						@Override
						public void run() {
							savePicture(data);
						}
						
					});
					saveThread.start();
				}
			});
			pictureCount++;
			showNextPicture();
			break;		
		case R.id.btn_retry:
			waitForSave();
			// Nothing has been saved yet, so there is nothing to undo.
			if(last_insert_rowid != -1 && ids.size() > 0) {
				// The size is checked before deletePicture removes the last id. For example, ids
				// [5, 6] has size 2, so the continue-shooting set is shown and then 6 is removed.
				if(ids.size() == 1) { // 只有一张图片，返回到拍摄界面
					showTakePicture();
				} else if (ids.size() > 1){ // 多于一张图片，返回到连拍界面
					showTakeAnotherPicture();
				}
				pictureCount--;
				deletePicture();
			}
			break;
		case R.id.btn_next: // 接着拍摄
			// Only the buttons change here; the shot just taken stays in ids.
			showTakeAnotherPicture();
			break;
		case R.id.btn_local: // 打开图库
			// The chosen image comes back through onActivityResult with the SELECT_PICTURE request
			// code.
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, SELECT_PICTURE);			
			break;
		case R.id.btn_finish: // 拍摄结束
			waitForSave();
			startRecognizeService();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 保存拍摄的照片和路径到DB
	 * @param data
	 */
	private void savePicture(final byte[] data) {
		File pictureDirectory = new File(AppContance.CAMERA_PATH);
		if(!pictureDirectory.exists()) {
			// mkdirs also creates any missing parent directories.
			pictureDirectory.mkdirs();
		}
		
		// 文件路径
		picturePath = AppContance.CAMERA_PATH + "/" + System.currentTimeMillis() + ".jpg";

		FileUtil.writeFile(data, picturePath);
		RecognizeInfo info = new RecognizeInfo(picturePath, userId);
		// Runs on the save thread; add returns the new row's id, which is then appended to ids.
		last_insert_rowid = RecognizeInfoDAO.add(this, info);
		ids.add(last_insert_rowid);
		
	}
	
	/**
	 * Waits until the latest picture is written and its row id is in ids.
	 */
	private void waitForSave() {
		if(saveThread != null) {
			try {
				saveThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除照片和DB中相关的信息
	 */
	private void deletePicture() {
		FileUtil.deleteFile(picturePath);
		RecognizeInfoDAO.delete(this, last_insert_rowid);
		// Saves append to ids, so the last element is the id of last_insert_rowid.
		ids.remove(ids.size() - 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String path = null;
		
		// A cancelled pick, or one with no data, stores nothing.
		if(resultCode == RESULT_OK && data != null) { // 数据合法性判断
			switch(requestCode) {
			case SELECT_PICTURE: // 选取本地图片
				path = getImagePath(data);
				// The gallery file is not copied; its own path is what gets stored.
				RecognizeInfo info = new RecognizeInfo(path, userId);
				last_insert_rowid = RecognizeInfoDAO.add(this, info);	
				ids.add(last_insert_rowid);
				// Recognition starts at once and also covers any shots already in ids.
				startRecognizeService();
				break;
			case TAKE_PICTURE: // 拍摄图片
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 开启识别服务
	 */
	private void startRecognizeService() {
		Log.e(TAG, Integer.toString(ids.size()));
		if(ids.size() > 0) {
			showProgressDialog(TakePictureActivity.this);
			
			Intent intent = new Intent(this, RecognizeService.class);
			// A copy is passed because ids is cleared right after this.
			intent.putIntegerArrayListExtra(TakePictureActivity.REQUEST_TO_RECOGNIZE, new ArrayList<Integer>(ids));
			startService(intent);
		}
		// Runs even when ids is empty, leaving the next batch starting from nothing.
		ids.clear();
	}

	/**
	 * 获取图片的绝对路径
	 * @param data
	 * @return
	 */
	private String getImagePath(Intent data) {
		Uri selectedImage = data.getData();
		// The MediaStore DATA column holds the image's file path on disk.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		Log.e(TAG, "所选取图片的路径为： " + picturePath);
		cursor.close();
		return picturePath;
	}


	/**
	 * 显示等待框
	 * @param context
	 */
	private void showProgressDialog(Context context) {
		if(progressDialog == null) {
			// Created once and then reused until dismissProgressDialog drops it.
			progressDialog = new ProgressDialog(context);
			
		}
		progressDialog.show();
	}
	
	private void dismissProgressDialog(Context context) {
		if(progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next show builds a fresh dialog.
			progressDialog = null;
		}
	}
	
	private void showTakePicture() {
		// The starting set: cancel, shoot and gallery.
		cancelButton.setVisibility(View.VISIBLE);
		takePictureButton.setVisibility(View.VISIBLE);
		localButton.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		nextButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.GONE);
	}
	
	private void showNextPicture() {
		// The review set after a shot. The finish label gets the count, for example the finish
		// text followed by "(2)".
		cancelButton.setVisibility(View.GONE);
		takePictureButton.setVisibility(View.GONE);
		localButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setText(getResources().getString(R.string.finish) + "(" + pictureCount + ")");
	}
	
	private void showTakeAnotherPicture() {
		cancelButton.setVisibility(View.GONE);
		takePictureButton.setVisibility(View.VISIBLE);
		localButton.setVisibility(View.GONE);
		// INVISIBLE hides the button but keeps its layout space, unlike GONE.
		retryButton.setVisibility(View.INVISIBLE);
		nextButton.setVisibility(View.GONE);
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setText(getResources().getString(R.string.finish) + "(" + pictureCount + ")");
	}
	
	public class RecognizeReceiver extends BroadcastReceiver {

		public static final String CANCEL_PROGRESS = "com.qualaria.card.RecognizeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgressDialog(TakePictureActivity.this);
			// This follows dismissing the dialog, so the result screen opens with no dialog left
			// over it.
			Intent in = new Intent(TakePictureActivity.this, RecognizeResultActivity.class);
			startActivity(in);
		}
	}
	

	// CallBack
	SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// The camera is released when the surface goes away, so a new surface opens it again.
				if(mCamera == null) {
					mCamera = CameraUtils.getCameraInstance();
				}
				// Turns only the preview on screen; the saved JPEG is not rotated by this call.
				mCamera.setDisplayOrientation(90); // 预览旋转90度
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// There is no surface yet to draw the preview on.
			if(mHolder.getSurface() == null) {
				return;
			}
			
			try {
				// Stopped before the display is reset; the exception is ignored because the
				// preview may not be running.
				mCamera.stopPreview();
			} catch(Exception e) {
				
			}
			
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch(Exception e) {
				
			}
			
			// Focusing needs a running preview.
			mCamera.autoFocus(autoFocusCallback);
		}

		Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				Camera.Parameters parameters = camera.getParameters();
				// These values are set on the Parameters object that getParameters returned.
				parameters.setPictureFormat(ImageFormat.JPEG);
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);				
			}
		};
		

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera when the preview surface is gone, and the null lets
			// surfaceCreated open it again.
			CameraUtils.closeCamera(mCamera);
			mCamera = null;
		}
	};
}
