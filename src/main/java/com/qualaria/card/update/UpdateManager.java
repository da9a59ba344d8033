/*
 * Checks for a newer app version and installs it. checkUpdate fetches the version JSON on a worker
 * thread and posts the parsed object, or null on any failure, to the main thread. onVersion
 * compares its versionCode with the installed one and, if it is higher, shows a dialog. Accepting
 * starts DownloadService with a ResultReceiver that runs on the main-thread handler: it moves the
 * progress bar, then dismisses the progress dialog and either opens the installer or shows a
 * failure toast.
 */
package com.qualaria.card.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.qualaria.card.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本检查：向服务器取最新版本号，比本机新则提示更新，由 DownloadService 下载后交给安装器
 */
public class UpdateManager {
	static final String TAG = "UpdateManager";
	private Context mContext;
	/**
	 * Main-looper handler, so results from the worker thread and from DownloadService reach
	 * dialogs and toasts on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created in download and dismissed by the receiver when the download finishes or fails.
	 */
	private AlertDialog progressDialog;
	private ProgressBar mProgress;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * @param showIfLatest 手动检查时，已是最新或检查失败也给出提示
	 */
	public void checkUpdate(final boolean showIfLatest) {
		// The version URL comes from the string resource R.string.verson.
		final String url = mContext.getString(R.string.verson);
		new Thread() {
			public void run() {
				JSONObject json = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200 leaves json null, and that counts as a failed
					// check.
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int n;
						while ((n = is.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						is.close();
						// The body must be a JSON object. Otherwise JSONException is caught and
						// json stays null.
						json = new JSONObject(out.toString("UTF-8"));
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "checkUpdate: " + e);
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (Exception ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				final JSONObject result = json;
				// Posted to the main thread because onVersion shows toasts and dialogs.
				mHandler.post(new Runnable() {
					public void run() {
						onVersion(result, showIfLatest);
					}
				});
			}
		}.start();
	}

	private void onVersion(JSONObject json, boolean showIfLatest) {
		if (json == null) {
			if (showIfLatest) {
				Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// If the package lookup fails, current stays 0, so any versionCode above 0 counts as
		// newer.
		int current = 0;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or non-numeric versionCode reads as 0. Example: newest 12 against current 11
		// shows the dialog, while 11 against 11 shows a toast only when showIfLatest is set.
		int newest = json.optInt("versionCode");
		Log.d(TAG, "current = " + current + " newest = " + newest);
		if (newest > current) {
			// The JSON may give its own "url". Without one, the download_url resource is used.
			showNoticeDialog(json.optString("versionName"), json.optString("description"),
					json.optString("url", mContext.getString(R.string.download_url)));
		} else if (showIfLatest) {
			Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	private void showNoticeDialog(String versionName, String content, final String apkUrl) {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + versionName)
				.setMessage(content)
				.setView(LayoutInflater.from(mContext).inflate(R.layout.update_dialog, null))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download(apkUrl);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void download(String apkUrl) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		// Not cancelable, so the dialog stays open until the receiver dismisses it.
		progressDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(v).setCancelable(false).show();
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra(DownloadService.EXTRA_URL, apkUrl);
		intent.putExtra(DownloadService.EXTRA_RECEIVER, new ResultReceiver(mHandler) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle data) {
				if (resultCode == DownloadService.RESULT_PROGRESS) {
					mProgress.setProgress(data.getInt("progress"));
					return;
				}
				// Any code other than progress ends the download: RESULT_DONE carries "path", and
				// every other code shows the failure toast.
				progressDialog.dismiss();
				if (resultCode == DownloadService.RESULT_DONE) {
					installApk(new File(data.getString("path")));
				} else {
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mContext.startService(intent);
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
