/*
 * Small camera helpers: a hardware check, opening the default camera with any failure turned into
 * null, and a close that accepts null.
 */
package com.qualaria.card.recognize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraUtils {

	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/** The back camera, or null when it cannot be opened. */
	public static Camera getCameraInstance() {
		try {
			return Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void closeCamera(Camera camera) {
		if (camera != null) {
			// The preview is stopped before release, and the Camera object must not be used after
			// release.
			camera.stopPreview();
			camera.release();
		}
	}
}
