/*
 * Robolectric tests that turn card photos and contacts into stored cards. Photos are drawn as
 * JPEGs with AWT, returned as camera output, recognised by RecognizeService run by hand, then
 * checked on the result list, the edit screens, the local card database and the test server. Other
 * tests import from a contacts provider, export to CSV and contacts, and shoot with the shadow
 * camera. scan is the shared path: it takes the PictureShowActivity intent the caller started,
 * answers its capture request with a drawn card, runs the service and returns the next screen.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrofen.BCR_Service_SDK.RecognizeService;
import com.qualaria.card.activity.AboutMyCardAct;
import com.qualaria.card.activity.HavedAccountLoginAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.activity.MakeMyCardAct;
import com.qualaria.card.activity.NoMyCardAct;
import com.qualaria.card.activity.PersonAct;
import com.qualaria.card.activity.RegisterAct;
import com.qualaria.card.cardui.GetDataFromServer;
import com.qualaria.card.cardui.ModCard;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.recognize.ContactsTools;
import com.qualaria.card.recognize.PictureShowActivity;
import com.qualaria.card.recognize.RecognizeInfo;
import com.qualaria.card.recognize.RecognizeInfoDAO;
import com.qualaria.card.recognize.RecognizeInfoHelper;
import com.qualaria.card.recognize.RecognizeResultActivity;
import com.qualaria.card.recognize.TakePictureActivity;
import com.qualaria.card.recognize.exp.ExportCardActivity;
import com.qualaria.card.recognize.imp.ChooseCsvActivity;
import com.qualaria.card.recognize.imp.ImportCardActivity;

public class ScanImportTest extends AppTest {

	/** A JPEG card photo with the lines drawn large and black on white. */
	static void writeCard(File file, String... lines) throws Exception {
		// Height is 120 px plus 110 px a line, so five lines give 1400x670. Baselines fall at 130,
		// 240, 350 and so on, so each 60-point line clears the one above.
		BufferedImage img = new BufferedImage(1400, 120 + 110 * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 60));
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 60, 130 + 110 * i);
		}
		g.dispose();
		// The camera output path may sit in a directory not yet created.
		file.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", file);
	}

	/**
	 * Five lines holding a name, job, company, mobile and email; the scan tests expect each back
	 * in its own field.
	 */
	static final String[] CARD = { "John Smith", "Sales Manager", "Acme Trading Co Ltd", "Mobile: 13812345678",
			"john.smith@acme.com" };

	/** The system starting the service the activity asked for. */
	private void runRecognizeService() {
		// Skips other started services until the RecognizeService intent comes up, since the app
		// may start others first.
		Intent service;
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!RecognizeService.class.getName().equals(service.getComponent().getClassName()));
		// Creating the service and delivering one start command plays the part of the system.
		Robolectric.buildService(RecognizeService.class, service).create().startCommand(0, 1);
	}

	/** Plays the camera for the PictureShowActivity that from started, then the system running RecognizeService. */
	private <T extends Activity> T scan(Activity from, int mode, Class<T> then, String... lines) throws Exception {
		// The caller must have just started PictureShowActivity with this mode; the default of -1
		// makes a missing extra fail.
		Intent show = shadowOf(from).getNextStartedActivity();
		assertEquals(PictureShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(mode, show.getIntExtra("mode", -1));
		PictureShowActivity picture = Robolectric.buildActivity(PictureShowActivity.class, show).setup().get();
		// Once set up, the picture screen asks for a photo through ACTION_IMAGE_CAPTURE with an
		// EXTRA_OUTPUT URI. The drawn card is written to that path before RESULT_OK is returned,
		// as a camera app would.
		Intent camera = shadowOf(picture).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeCard(new File(out.getPath()), lines);
		shadowOf(picture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		runRecognizeService();
		// then names the screen that recognition leads to: RecognizeResultActivity from home in
		// mode 0, MakeMyCardAct from NoMyCardAct in mode 1.
		return next(picture, then);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String text(Activity a, int id) {
		// Searches the decor view, so views anywhere in the window are found, not just the content
		// area.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The list once it holds n rows, laid out. */
	private ListView rows(Activity a, int listId, final int n) throws Exception {
		final ListView list = (ListView) a.findViewById(listId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll moves the main looper 20 ms on so posted adapter and layout work runs.
				// Both the adapter count and the laid-out child count must equal n, so
				// getChildAt(i) is valid for any i below n.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
				return list.getAdapter().getCount() == n && list.getChildCount() == n;
			}
		});
		return list;
	}

	private PopupWindow popup() {
		// The popup shown most recently, as tracked by the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps a button of the latest popup. */
	private void popupClick(int id) {
		popup().getContentView().findViewById(id).performClick();
		// Idling the main looper runs whatever the button posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Opens the "more" popup of home and taps its row. */
	private void more(HomeActivity home, int row) {
		// row is a position in the popup list; the tests use 2 for contact import and 3 for
		// export.
		click(home, R.id.more_btn);
		ListView list = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		list.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user's stored cards of that name, oldest first. */
	private List<CardDetailInfo> named(String name) {
		// Matches on the exact name; the import tests use the count to spot duplicate cards.
		List<CardDetailInfo> out = new ArrayList<CardDetailInfo>();
		for (CardDetailInfo c : DB_Card.getInstance(context()).queryCard()) {
			if (name.equals(c.getCname())) {
				out.add(c);
			}
		}
		return out;
	}

	/** Waits until the server holds text in the user's cards, while the app's background sync runs its passes. */
	private void onServer(final String text) throws Exception {
		// The uid is read once, so every poll queries the same account.
		final int uid = prefs().getInt("uid", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// On each poll, every live GetDataFromServer thread is interrupted before the
				// server's list is fetched.
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t instanceof GetDataFromServer) {
						t.interrupt();
					}
				}
				// The match is a substring test on the raw response, so text may come from any
				// field of any card.
				return server.call(uid, "GET", "/card/list?lid=0&gid=0&corpname=&ordertype=0&total=0", null)
						.contains(text);
			}
		});
	}

	/** The recognition store is a process-wide singleton that outlives a test's app: start each test empty. */
	@Before
	public void emptyRecognitions() {
		RecognizeInfoHelper.getInstance(context()).getWritableDatabase().delete(RecognizeInfoHelper.TABLE_NAME, null, null);
	}

	/**
	 * Path of the newest recognition row by id, or null when the table is empty; the batch test
	 * polls it to learn where the shot was saved.
	 */
	private String lastPhoto() {
		Cursor c = RecognizeInfoHelper.getInstance(context()).getReadableDatabase()
				.rawQuery("select path from recognizeinfo order by id desc limit 1", null);
		String path = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return path;
	}

	@Test
	public void scanACardListsItAndSavesItToTheServerAndHome() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.phote_btn);
		RecognizeResultActivity results = scan(home, 0, RecognizeResultActivity.class, CARD);
		// One photo gives one row; the job and company texts may carry semicolons, which are
		// stripped before comparing.
		View row = rows(results, R.id.listView_recognizeresult, 1).getChildAt(0);
		assertEquals("John Smith", text(row, R.id.textView_data_name));
		assertEquals("Sales Manager", text(row, R.id.textView_data_jobtitle).replace(";", ""));
		assertEquals("Acme Trading Co Ltd", text(row, R.id.textView_data_company).replace(";", ""));
		// Tapping the succeeded row opens ModCard, with each recognised field in its own box.
		row.findViewById(R.id.layout_recognize_succeed).performClick();
		ModCard mod = next(results, ModCard.class);
		assertEquals("John Smith", text(mod, R.id.card_name_lab));
		assertEquals("Sales Manager", text(mod, R.id.card_job_lab));
		assertEquals("Acme Trading Co Ltd", text(mod, R.id.card_unit_lab));
		assertEquals("13812345678", text(mod, R.id.card_tel_lab01));
		assertEquals("john.smith@acme.com", text(mod, R.id.card_mailbox_lab));
		click(mod, R.id.card_address_province);
		final Dialog[] d = new Dialog[1];
		// The address picker is a dialog of two lists; the wait ends once the sub-list exists,
		// then the second parent entry and the first sub-entry are picked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				d[0] = ShadowDialog.getLatestDialog();
				return d[0] != null && d[0].isShowing() && d[0].findViewById(R.id.sublistview) != null;
			}
		});
		shadowOf((ListView) d[0].findViewById(R.id.parentlistView)).performItemClick(1);
		shadowOf((ListView) d[0].findViewById(R.id.sublistview)).performItemClick(0);
		// Saving returns to an empty result list and clears the recognition store. The card must
		// then reach the server, be stored locally exactly once and appear in home's card list.
		click(mod, R.id.top_btn);
		rows(next(mod, RecognizeResultActivity.class), R.id.listView_recognizeresult, 0);
		assertTrue(mod.isFinishing());
		assertTrue(RecognizeInfoDAO.getAll(context()).isEmpty());
		onServer("john.smith@acme.com");
		assertEquals(1, named("John Smith").size());
		click(home, R.id.card_btn);
		final ListView cards = (ListView) home.findViewById(R.id.country_lvcountry);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < cards.getAdapter().getCount(); i++) {
					if ("John Smith".equals(((CardDetailInfo) cards.getAdapter().getItem(i)).getCname())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void photoWithoutTextIsNotRecognisedAndDeletingRowsRemovesTheirFiles() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.phote_btn);
		RecognizeResultActivity first = scan(home, 0, RecognizeResultActivity.class, CARD);
		rows(first, R.id.listView_recognizeresult, 1);
		click(first, R.id.top_btn);
		// No lines make a blank white photo, which becomes a second row marked as failed.
		RecognizeResultActivity results = scan(first, 0, RecognizeResultActivity.class);
		ListView list = rows(results, R.id.listView_recognizeresult, 2);
		List<RecognizeInfo> infos = RecognizeInfoDAO.getAll(context());
		// The succeeded row keeps its photo plus a second file at getRegPath; the failed row has
		// only its photo.
		File card = new File(infos.get(0).getPath()), enhanced = new File(infos.get(0).getResult().getRegPath());
		File blank = new File(infos.get(1).getPath());
		assertTrue(card.exists() && enhanced.exists() && blank.exists());
		View failed = list.getChildAt(1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.layout_recognize_failed).getVisibility());
		assertEquals("识别不成功", text(failed, R.id.state_item_recognizeresult));
		// Confirming the failed row's delete removes its photo. On the succeeded row, whose button
		// has a different id, cancel keeps the row; ok removes the row and both files.
		failed.findViewById(R.id.delete_item_btn_result).performClick();
		popupClick(R.id.ok);
		list = rows(results, R.id.listView_recognizeresult, 1);
		assertFalse(blank.exists());
		list.getChildAt(0).findViewById(R.id.delete_item_btn_result0).performClick();
		popupClick(R.id.cancel);
		assertEquals(1, RecognizeInfoDAO.getAll(context()).size());
		list.getChildAt(0).findViewById(R.id.delete_item_btn_result0).performClick();
		popupClick(R.id.ok);
		rows(results, R.id.listView_recognizeresult, 0);
		assertTrue(RecognizeInfoDAO.getAll(context()).isEmpty());
		assertFalse(card.exists() || enhanced.exists());
	}

	@Test
	public void photoFromNoMyCardFillsMakeMyCard() throws Exception {
		HomeActivity home = startApp();
		server.addUser("13800000021", "pw123456");
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		click(reg, R.id.login_haved_account);
		HavedAccountLoginAct login = next(reg, HavedAccountLoginAct.class);
		((TextView) login.findViewById(R.id.login_num_lab)).setText("13800000021");
		((TextView) login.findViewById(R.id.login_password_lab)).setText("pw123456");
		click(login, R.id.login_loginbtn);
		PersonAct person = next(login, PersonAct.class);
		click(person, R.id.ll_person_card);
		// A logged-in user with no card of their own reaches NoMyCardAct through AboutMyCardAct.
		NoMyCardAct none = next(next(person, AboutMyCardAct.class), NoMyCardAct.class);
		click(none, R.id.photo_card);
		// Mode 1 sends the result straight into MakeMyCardAct, leaving nothing in the recognition
		// store.
		MakeMyCardAct make = scan(none, 1, MakeMyCardAct.class, CARD);
		assertEquals("John Smith", text(make, R.id.card_name_lab));
		assertEquals("Sales Manager", text(make, R.id.card_job_lab));
		assertEquals("Acme Trading Co Ltd", text(make, R.id.card_unit_lab));
		assertEquals("13812345678", text(make, R.id.card_tel_lab));
		assertEquals("john.smith@acme.com", text(make, R.id.card_mailbox_lab));
		assertTrue(RecognizeInfoDAO.getAll(context()).isEmpty());
	}

	@Test
	public void importChosenContactsAsCardsSkippingDuplicatesThenSync() throws Exception {
		// Registers the Contacts provider class under the contacts authority, so the app's queries
		// reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// contact takes a name and then pairs of mimetype and value. As the checks below show,
		// phone values read type:number and organisation values read title:company.
		contact("王五", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MOBILE + ":13900000001", Phone.CONTENT_ITEM_TYPE,
				Phone.TYPE_WORK + ":010-66668888", Organization.CONTENT_ITEM_TYPE, "经理:星河公司",
				Email.CONTENT_ITEM_TYPE, "wangwu@star.example");
		contact("赵六", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_MOBILE + ":13900000002");
		contact("钱七", Phone.CONTENT_ITEM_TYPE, Phone.TYPE_WORK + ":010-55557777", Phone.CONTENT_ITEM_TYPE,
				Phone.TYPE_MOBILE + ":13900000003");
		HomeActivity home = startApp();
		more(home, 2);
		ImportCardActivity imp = next(home, ImportCardActivity.class);
		ListView list = (ListView) imp.findViewById(R.id.listView_import_contacts);
		assertEquals(3, list.getAdapter().getCount());
		click(imp, R.id.button_import_contacts);
		// Importing with nothing selected only shows a toast.
		assertEquals("未选择任何联系人", ShadowToast.getTextOfLatestToast());
		// Selecting rows 0 and 2 leaves 赵六 out: it is the one name not stored afterwards.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		click(imp, R.id.button_import_contacts);
		assertEquals("共有 2个联系人", text(popup().getContentView(), R.id.dialog_message));
		popupClick(R.id.ok);
		toast("导入成功!");
		assertEquals(0, named("赵六").size());
		CardDetailInfo wang = named("王五").get(0);
		assertEquals("13900000001", wang.getMobile1());
		assertEquals("010-66668888", wang.getTel());
		assertEquals("星河公司", wang.getCorpname());
		assertEquals("经理", wang.getPost());
		assertEquals("wangwu@star.example", wang.getEmail());
		assertEquals("13900000003", named("钱七").get(0).getMobile1());
		// With row 1 selected, the first press of select-all leaves nothing selected, shown by the
		// toast; the second press selects all three.
		shadowOf(list).performItemClick(1);
		click(imp, R.id.imageButton_importAll_contacts);
		click(imp, R.id.button_import_contacts);
		assertEquals("未选择任何联系人", ShadowToast.getTextOfLatestToast());
		click(imp, R.id.imageButton_importAll_contacts);
		// The reset keeps the wait below from matching the earlier success toast.
		ShadowToast.reset();
		click(imp, R.id.button_import_contacts);
		popupClick(R.id.ok);
		toast("导入成功!");
		// Importing all three adds only 赵六; the two cards already stored are not added again.
		assertEquals(1, named("王五").size());
		assertEquals(1, named("钱七").size());
		assertEquals("13900000002", named("赵六").get(0).getMobile1());
		// Cards from both imports must reach the server.
		onServer("wangwu@star.example");
		onServer("13900000002");
	}

	@Test
	public void withoutContactsTheScreenSaysSo() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		HomeActivity home = startApp();
		more(home, 2);
		ImportCardActivity imp = next(home, ImportCardActivity.class);
		// With an empty provider the list is empty and a toast shows the access_contacts_title
		// string.
		assertEquals(0, ((ListView) imp.findViewById(R.id.listView_import_contacts)).getAdapter().getCount());
		assertEquals(imp.getString(R.string.access_contacts_title), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportToCsvAndContactsThenImportTheCsvAndDeleteIt() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		HomeActivity home = startApp();
		// Two cards go straight into the database; the first company holds a comma and quotes, so
		// the CSV round trip tests quoting.
		for (String[] c : new String[][] { { "孙八", "13700000008", "Sun, \"Ltd\"" }, { "周九", "13700000009", "周氏" } }) {
			CardDetailInfo info = new CardDetailInfo();
			info.setCname(c[0]);
			info.setMobile1(c[1]);
			info.setCorpname(c[2]);
			info.setPost("经理");
			info.setCid(-1);
			info.setStoreStauts(1);
			DB_Card.getInstance(context()).addCard(info);
		}
		more(home, 3);
		ExportCardActivity exp = next(home, ExportCardActivity.class);
		ListView list = (ListView) exp.findViewById(R.id.listView_export_choose);
		int sun = 0;
		// Finds 孙八's position, since the test does not fix the list order.
		while (!"孙八".equals(((CardDetailInfo) list.getAdapter().getItem(sun)).getCname())) {
			sun++;
		}
		shadowOf(list).performItemClick(sun);
		click(exp, R.id.top_btn);
		popupClick(R.id.btn_export_to_csv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith("已成功导出名片至手机内存卡");
			}
		});
		// The toast ends with the file's path: its last segment names the file under EXPORT_PATH,
		// and the shown path is the full path without SDCARD_ROOT.
		String shown = ShadowToast.getTextOfLatestToast();
		File file = new File(AppContance.EXPORT_PATH, shown.substring(shown.lastIndexOf('/') + 1));
		assertTrue(shown.endsWith(file.getPath().replace(AppContance.SDCARD_ROOT, "")) && file.exists());
		// Exporting the same selection to contacts makes one contact with that number, and reading
		// it back through ContactsTools keeps the post.
		click(exp, R.id.top_btn);
		popupClick(R.id.btn_export_to_contact);
		toast("已成功导出名片至手机通讯录");
		Cursor c = context().getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + "=?",
				new String[] { "13700000008" }, null);
		assertEquals(1, c.getCount());
		c.close();
		c = context().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("孙八", c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
		assertEquals("经理", ContactsTools.importFromContacts(context(),
				Arrays.asList(c.getString(c.getColumnIndex(ContactsContract.Contacts._ID)))).get(0).getPost());
		c.close();
		more(home, 2);
		ImportCardActivity imp = next(home, ImportCardActivity.class);
		// Importing the CSV file adds a second 孙八 whose company keeps its comma and quotes.
		click(imp, R.id.linearlayout_import_csv);
		ChooseCsvActivity csv = next(imp, ChooseCsvActivity.class);
		ListView csvList = (ListView) csv.findViewById(R.id.listView_import_csv);
		int row = 0;
		while (!file.getName().equals(csvList.getAdapter().getItem(row))) {
			row++;
		}
		shadowOf(csvList).performItemClick(row);
		popupClick(R.id.ok);
		toast("导入成功");
		assertEquals(2, named("孙八").size());
		CardDetailInfo back = named("孙八").get(1);
		assertEquals("13700000008", back.getMobile1());
		assertEquals("Sun, \"Ltd\"", back.getCorpname());
		int n = csvList.getAdapter().getCount();
		// Waiting for all n rows to lay out makes getChildAt(row) valid; the long press and delete
		// shrink the list by one and remove the file.
		rows(csv, R.id.listView_import_csv, n).getChildAt(row).performLongClick();
		popupClick(R.id.btnDel);
		assertEquals(n - 1, csvList.getAdapter().getCount());
		assertFalse(file.exists());
	}

	@Test
	public void batchCaptureRecognisesTheShotsTaken() throws Exception {
		startApp();
		// Reports a camera feature so the capture screen has one to use.
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		TakePictureActivity take = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
		// Taking a shot and then retrying shows the take button again and stores no photo row.
		click(take, R.id.btn_takepicture);
		click(take, R.id.btn_retry);
		assertEquals(View.VISIBLE, take.findViewById(R.id.btn_takepicture).getVisibility());
		assertNull(lastPhoto());
		SurfaceView preview = (SurfaceView) take.findViewById(R.id.recognize_preview_view);
		// Destroying and recreating the preview surface replays a pause. The camera in mCamera
		// must then be neither released nor stopped from previewing.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(preview.getHolder());
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(take, "mCamera");
		assertFalse(shadowOf(camera).isReleased());
		assertTrue(shadowOf(camera).isPreviewing());
		// One shot makes the finish button read its label with (1). The photo row appears later,
		// and the drawn card overwrites that file before finish is pressed.
		click(take, R.id.btn_takepicture);
		assertEquals(take.getString(R.string.finish) + "(1)", text(take, R.id.btn_finish));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lastPhoto() != null;
			}
		});
		writeCard(new File(lastPhoto()), CARD);
		click(take, R.id.btn_finish);
		runRecognizeService();
		RecognizeResultActivity results = next(take, RecognizeResultActivity.class);
		View row = rows(results, R.id.listView_recognizeresult, 1).getChildAt(0);
		assertEquals("John Smith", text(row, R.id.textView_data_name));
		// The recognition row carries the uid stored in preferences.
		assertEquals(prefs().getInt("uid", 0), RecognizeInfoDAO.getAll(context()).get(0).getUserid());
	}
}
