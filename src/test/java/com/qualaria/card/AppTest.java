package com.qualaria.card;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.View;

import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;

import server.StubServer;

/** Base of the app's tests: the stub server on the port that test_app_host names, and the looper driven as the app runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final int PORT = 18780;
	protected StubServer server;

	/** The phone's media store as the tests play it: a file it scans (Android scans a camera intent's file:// output) keeps its file:// address. */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startServer() throws Exception {
		server = new StubServer(PORT);
		server.start();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// the application's static state starts as a new process has it
		DemoApplication.ismain = false;
		DemoApplication.HomeActivity = DemoApplication.RegisterAct = DemoApplication.MessageAllAct = 1;
		// DB_Card is a process-wide singleton: give each test the database of its own application
		DB_Card.getInstance(context());
		Field holder = Class.forName(DB_Card.class.getName() + "$SingletonHolder").getDeclaredField("instance");
		Constructor<DB_Card> create = DB_Card.class.getDeclaredConstructor(Context.class);
		holder.setAccessible(true);
		create.setAccessible(true);
		holder.set(null, create.newInstance(context()));
	}

	@After
	public void stopServer() {
		server.stop();
		// the sync threads of this test's activities outlive it: logged out, they leave the next test alone
		prefs().edit().clear().commit();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context().getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper (and lets worker threads answer) until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the activity to start another one, and brings that one up. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The program's first start: splash, temp account, guide, home with the first sync done. */
	protected HomeActivity startApp() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		GuidePageAct guide = next(start, GuidePageAct.class);
		click(guide, R.id.guide_button_ok);
		HomeActivity home = next(guide, HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(prefs().getString("access_token", "")) && DemoApplication.Parent != null
						&& DemoApplication.Province != null;
			}
		});
		return home;
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts store as the test plays it: raw contacts and their data rows, in memory. */
	public static class Contacts extends ContentProvider {
		SQLiteDatabase db;

		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts(_id integer primary key, account_type text, account_name text)");
			db.execSQL("create table data(_id integer primary key, raw_contact_id integer, mimetype text, data1 text,"
					+ " data2 text, data3 text, data4 text, data5 text, data6 text, data7 text)");
			String name = "(select data1 from data d where d.raw_contact_id = r._id and mimetype = '"
					+ StructuredName.CONTENT_ITEM_TYPE + "')";
			db.execSQL("create view contacts as select _id, " + name + " display_name, " + name + " sort_key,"
					+ " exists(select 1 from data d where d.raw_contact_id = r._id and mimetype = '"
					+ Phone.CONTENT_ITEM_TYPE + "') has_phone_number from raw_contacts r");
			db.execSQL("create view data_view as select *, raw_contact_id contact_id from data");
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath(), kind = path.endsWith("/phones") ? Phone.CONTENT_ITEM_TYPE
					: path.endsWith("/emails") ? Email.CONTENT_ITEM_TYPE
							: path.endsWith("/postals") ? StructuredPostal.CONTENT_ITEM_TYPE : null;
			if (kind != null) {
				selection = "mimetype = '" + kind + "'" + (selection == null ? "" : " and " + selection);
			}
			return db.query(path.equals("/contacts") ? "contacts" : "data_view", projection, selection, args, null,
					null, sort == null ? null : sort.replace("LOCALIZED", "NOCASE"));
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getPath().substring(1), null, values));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A contact as the phone's contacts app stores it: name, then kind/value pairs (type:number, title:company). */
	protected void contact(String name, String... rows) {
		ContentValues v = new ContentValues();
		v.putNull(RawContacts.ACCOUNT_NAME);
		Uri raw = context().getContentResolver().insert(RawContacts.CONTENT_URI, v);
		v.clear();
		v.put(Data.RAW_CONTACT_ID, ContentUris.parseId(raw));
		v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		v.put(Data.DATA1, name);
		context().getContentResolver().insert(Data.CONTENT_URI, v);
		for (int i = 0; i < rows.length; i += 2) {
			v.put(Data.MIMETYPE, rows[i]);
			String[] value = rows[i + 1].split(":");
			v.put(Data.DATA1, value[value.length - 1]);
			v.put(rows[i].equals(Phone.CONTENT_ITEM_TYPE) ? Data.DATA2 : Data.DATA4, value.length > 1 ? value[0] : null);
			context().getContentResolver().insert(Data.CONTENT_URI, v);
		}
	}
}
