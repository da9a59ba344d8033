/*
 * A started service that downloads one update package at a time, on a background thread, to a
 * fixed file in the cache path. The caller passes the URL and a ResultReceiver. The thread sends
 * RESULT_PROGRESS with a 0-100 "progress" value each time the whole percentage changes, then
 * either RESULT_DONE with "path" or RESULT_FAILED, and finally clears downloading and calls
 * stopSelf with its startId.
 */
package com.qualaria.card.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.qualaria.card.AppContance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包；进度和结果通过调用方给的 ResultReceiver 返回。没有下载地址时不做事。
 */
public class DownloadService extends Service {
	static final String TAG = "DownloadService";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_RECEIVER = "receiver";
	public static final int RESULT_PROGRESS = 0;
	public static final int RESULT_DONE = 1;
	public static final int RESULT_FAILED = 2;
	/**
	 * Set in onStartCommand and cleared by the download thread. While it is true, new start
	 * requests are ignored.
	 */
	private boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
		if (url == null || downloading) {
			// A request that arrives during a download is ignored and does not stop the service.
			if (!downloading) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		final ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		downloading = true;
		new Thread() {
			public void run() {
				// Every download writes the same file name, replacing any earlier package.
				File apk = new File(AppContance.CACHE_PATH, "card_update.apk");
				Bundle data = new Bundle();
				try {
					apk.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200 goes to the failure branch.
					if (conn.getResponseCode() != 200) {
						throw new Exception("HTTP " + conn.getResponseCode());
					}
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					try {
					FileOutputStream fos = new FileOutputStream(apk);
					try {
					byte[] buf = new byte[4096];
					int n, count = 0, last = -1;
					while ((n = is.read(buf)) != -1) {
						fos.write(buf, 0, n);
						count += n;
						// Long math keeps count * 100 from overflowing an int. Example: 1,500,000
						// of 3,000,000 bytes gives 50. With no Content-Length (-1), progress stays
						// 0.
						int progress = length > 0 ? (int) (count * 100L / length) : 0;
						// Sending only on a change caps the progress messages at about 101 per
						// download.
						if (progress != last && receiver != null) {
							last = progress;
							Bundle p = new Bundle();
							p.putInt("progress", progress);
							receiver.send(RESULT_PROGRESS, p);
						}
					}
					} finally {
						fos.close();
					}
					} finally {
						is.close();
						conn.disconnect();
					}
					data.putString("path", apk.getAbsolutePath());
					if (receiver != null) {
						receiver.send(RESULT_DONE, data);
					}
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + e);
					// Removes a partly written file, so a failed download leaves no package
					// behind.
					apk.delete();
					if (receiver != null) {
						// The failure bundle carries no "path".
						receiver.send(RESULT_FAILED, data);
					}
				}
				downloading = false;
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}
}
