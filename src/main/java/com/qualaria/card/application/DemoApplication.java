/*
 * Sets up process-wide services once in onCreate (the notification manager and builder, the
 * location manager and the image loader) and holds static tables and flags that screens read and
 * write directly. The location is kept in two static fields, updated by the shared listener and by
 * requestLocation. startLocationClient, requestLocation and stopLocationClient use the manager
 * assigned in onCreate.
 */
package com.qualaria.card.application;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.SparseArray;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;

/**
 * The application: region and industry tables shared by the pickers, flags passed between
 * screens, the push notification builder, the image loader and the location client.
 */
public class DemoApplication extends Application {

	// 行业信息（HomeActivity 从数据库读出后写入）
	public static String[] Parent;
	public static String[][] child;
	public static HashMap<String, Integer> ChildToId;
	public static HashMap<String, String> ChildToParent;
	// 省市信息，带“全部”
	public static String[] Province;
	public static String[][] city;
	public static HashMap<String, Integer> CityToId, ProvinceToId;
	public static HashMap<String, String> CityToProvince;
	public static SparseArray<String> IdToCity, IdToProvince;
	// 省市信息，不带“全部”
	public static String[] Province1;
	public static String[][] city1;
	public static HashMap<String, Integer> CityToId1, ProvinceToId1;
	public static HashMap<String, String> CityToProvince1;
	public static SparseArray<String> IdToCity1, IdToProvince1;

	// 0 only after the logout dialog sent the user to the login screen
	public static int HomeActivity = 1;
	// 0 when the login screen was opened from the register screen
	public static int RegisterAct = 1;
	public static int MessageAllAct = 1;
	public static boolean ismain = false;
	// 个推 clientid
	public static String strCid = "";

	public static Notification.Builder mBuilder;
	public static NotificationManager mNotificationManager;

	private static LocationManager locationManager;
	/**
	 * Both start at Double.MIN_VALUE, the smallest positive double, and keep it until a location
	 * reading arrives.
	 */
	private static double latitude = Double.MIN_VALUE;
	private static double longitude = Double.MIN_VALUE;
	/**
	 * A single listener serves every provider, so one removeUpdates call in stopLocationClient
	 * ends all subscriptions.
	 */
	private static final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The latest update from any provider overwrites the coordinates, whatever its
			// accuracy.
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8.0 (API 26) a notification needs a channel, so the "push" channel is
		// created and the builder is bound to it. Older versions use the channel-less constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("push", "消息推送",
					NotificationManager.IMPORTANCE_DEFAULT));
			mBuilder = new Notification.Builder(this, "push");
		} else {
			mBuilder = new Notification.Builder(this);
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		// The memory cache is 8 * 1024 * 1024 bytes (8 MiB), and the disk cache in the app's cache
		// directory has no size limit. The options make every display cache in both places unless
		// the caller overrides them.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache(8 * 1024 * 1024))
				.diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
				.defaultDisplayImageOptions(options).build();
		// Must run before any screen displays an image through getImageLoader.
		ImageLoader.getInstance().init(config);
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * Starts location updates from every enabled provider.
	 */
	public static void startLocationClient() {
		// getProviders(true) lists only enabled providers. Each one is asked for updates at least
		// 3000 ms apart with a minimum distance of 0 m, delivered on the main thread. A permission
		// refusal is printed, and the loop goes on to the next provider.
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, 3000, 0, locationListener,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the newest fix the providers already hold; updates follow through the client.
	 */
	public static void requestLocation() {
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				// Keeps the reading with the newest timestamp. For example, network at time 1000
				// beats gps at time 900.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		// If no provider holds a reading, the stored coordinates stay as they were.
		if (best != null) {
			latitude = best.getLatitude();
			longitude = best.getLongitude();
		}
	}

	public static void stopLocationClient() {
		locationManager.removeUpdates(locationListener);
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}
}
