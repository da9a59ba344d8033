/*
 * Robolectric tests that drive the card app's home screen, card detail and group screens against
 * the test server and the local card store, then check both sides. Each test builds its data on
 * the server (server.call) or in the store (localCard), starts the app, acts through views, and
 * waits on conditions with waitFor or waitSync, because reloads and syncs run asynchronously.
 * Store status values seen here are 0 synced, 1 added on the phone, 2 marked deleted and 3 edited.
 * The account id comes from prefs "uid" and scopes every local query. settle runs after each test
 * so late work lands before the next one.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaria.card.activity.HavedAccountLoginAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.activity.PersonAct;
import com.qualaria.card.activity.RegisterAct;
import com.qualaria.card.activity.SendMessageAct;
import com.qualaria.card.cardui.CardDetailAct;
import com.qualaria.card.cardui.CustomDefineGroupCardList;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.sortlistview.SideBar;

public class HomeTest extends AppTest {

	static final String PHONE = "13800138111", FRIEND = "13800138222";

	/** Lets the reloads and replies the last steps started reach the screen before the next test. */
	@After
	public void settle() throws Exception {
		// A fixed one-second pause: the condition ignores app state and turns true only once the
		// clock passes end.
		final long end = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/** The sync pushes every 10 or 20 s: waits two rounds. */
	private void waitSync(Callable<Boolean> condition) throws Exception {
		// If the first wait fails with an AssertionError, a second full wait follows; a second
		// failure propagates and fails the test.
		try {
			waitFor(condition);
		} catch (AssertionError e) {
			waitFor(condition);
		}
	}

	private DB_Card db() {
		// Cards inserted through this store are the rows the app later reads and syncs.
		return DB_Card.getInstance(context());
	}

	/** A card in the local store as the app keeps it (status 0 synced, 1 added on the phone). */
	private int localCard(String name, String memo, String mobile, String tel, int cid, int status) {
		CardDetailInfo c = new CardDetailInfo();
		c.setCname(name);
		c.setMemoname(memo);
		c.setMobile1(mobile);
		c.setTel(tel);
		// Tests pass -1 for cards that exist only on the phone and server ids such as 5101 for
		// synced ones.
		c.setCid(cid);
		c.setStoreStauts(status);
		// Callers ignore the returned value.
		return db().addCard(c);
	}

	/** The logout/exit choice the home screen shows. */
	private Dialog exitDialog() {
		// Keeps the last shown dialog that is still showing and holds an exit_app view; returns
		// null if there is none, so a click on it then fails.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.exit_app) != null) {
				found = d;
			}
		}
		return found;
	}

	private void click(Dialog d, int id) {
		click(d.findViewById(id));
	}

	private void click(View root, int id) {
		click(root.findViewById(id));
	}

	private void click(View v) {
		v.performClick();
		// Drains the main looper so that work posted by the click runs before the next assertion.
		// The plain performClick calls in the tests skip this step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PopupWindow popup() {
		// Always the popup opened most recently, so each popup() call refers to whichever window
		// the last step opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private ListView list(HomeActivity home) {
		return (ListView) home.findViewById(R.id.country_lvcountry);
	}

	private View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row each time, so the row shows the
		// adapter's data at call time and is never the one on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String shown(ListView lv, int i) {
		return ((TextView) row(lv, i).findViewById(R.id.tvName)).getText().toString();
	}

	private int indexOf(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Compares the real card name, not the shown text, so a card shown under its memo name
			// is still found; -1 when absent, which would make row() fail.
			if (name.equals(((CardDetailInfo) lv.getAdapter().getItem(i)).getCname())) {
				return i;
			}
		}
		return -1;
	}

	private void waitRows(final ListView lv, final int n) throws Exception {
		waitSync(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for an exact count, so a list that briefly passes n and keeps growing can
				// still time out.
				return lv.getAdapter().getCount() == n;
			}
		});
	}

	private String serverCards(int uid) {
		// Returns the server's raw response; tests check it by substring.
		return server.call(uid, "GET", "/card/list?lid=0&gid=0&corpname=&ordertype=0&total=0", null);
	}

	private Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Keys and values alternate; an odd count throws ArrayIndexOutOfBoundsException, and a
		// repeated key keeps the last value.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	private List<CardDetailInfo> localCards(int uid) {
		// Scoped by loginUid so that cards stored under another account are not counted.
		return db().queryCard("select * from Table_Cards where loginUid = " + uid);
	}

	private CardDetailInfo local(int uid, String name) {
		// Returns the first card with that name, or null; several callers read a field straight
		// away and so expect the card to exist.
		for (CardDetailInfo c : localCards(uid)) {
			if (name.equals(c.getCname())) {
				return c;
			}
		}
		return null;
	}

	/** A later start of the app: splash, silent login, home; its sync runs at once. */
	private HomeActivity restart() throws Exception {
		// The splash is built with setup, and next is handed it and HomeActivity.class; its result
		// is returned as the new home screen.
		return next(Robolectric.buildActivity(StartActivity.class).setup().get(), HomeActivity.class);
	}

	/** A phone account with its own card, as a second person would have on their own phone. */
	private int registered(String phone, String name) {
		// The password must match the one login() types.
		int uid = server.addUser(phone, "secret1");
		// The post and company posted here are what cardDetailFieldsMemoMessageDelete expects on
		// the detail screen.
		server.call(uid, "POST", "/card/mine", form("cname", name, "mobile1", phone, "post", "总经理", "corpname", name + "公司"));
		return uid;
	}

	/** Profile button, register screen, login screen, profile; home pauses meanwhile. */
	private PersonAct login(HomeActivity home, String phone) throws Exception {
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		// Pauses home once another screen covers it, so the later backHome restart and resume
		// follow the lifecycle order.
		new Instrumentation().callActivityOnPause(home);
		click(reg, R.id.login_haved_account);
		HavedAccountLoginAct login = next(reg, HavedAccountLoginAct.class);
		((EditText) login.findViewById(R.id.login_num_lab)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_lab)).setText("secret1");
		click(login, R.id.login_loginbtn);
		return next(login, PersonAct.class);
	}

	/** Back on home: restart and resume as Android does. */
	private void backHome(HomeActivity home) {
		// Restart comes before resume, then the looper is drained so the work started on resume
		// runs.
		new Instrumentation().callActivityOnRestart(home);
		new Instrumentation().callActivityOnResume(home);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String started(final Activity from) throws Exception {
		// A one-slot array lets the anonymous Callable hand the intent back out.
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each read consumes the next queued start, so consecutive started() calls see
				// consecutive screens.
				i[0] = shadowOf(from).getNextStartedActivity();
				return i[0] != null;
			}
		});
		// The greedy pattern strips everything up to the last dot, for example
		// com.qualaria.card.activity.RegisterAct becomes RegisterAct; a leading dot is removed the
		// same way.
		return i[0].getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private void locate() {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(30.27);
		l.setLongitude(120.15);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Enables GPS and sets a last known fix, so screens that read it find one when opened from
		// the more menu.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void homeListSortedFilteredCallSmsDeleteOpen() throws Exception {
		HomeActivity home = startApp();
		// 张三 has a mobile and a landline, Bob has the memo name 老李 and no numbers, and 李四 is
		// stored only on the phone.
		localCard("张三", "", "13800000001", "057112345678", 5101, 0);
		localCard("Bob", "老李", "", "", 5102, 0);
		localCard("李四", "", "13800000002", "", -1, 1);
		click(home, R.id.card_btn);
		ListView lv = list(home);
		waitRows(lv, 3);
		assertEquals(View.GONE, home.findViewById(R.id.imgTipBg).getVisibility());
		// Bob is shown as 老李 but sorted and headed by B, so the order is B (老李), then 李四, then 张三.
		assertEquals("老李", shown(lv, 0));
		assertEquals("李四", shown(lv, 1));
		assertEquals("张三", shown(lv, 2));
		assertEquals("B", ((TextView) row(lv, 0).findViewById(R.id.catalog)).getText().toString());
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.catalog).getVisibility());
		SideBar bar = (SideBar) home.findViewById(R.id.sidrbar);
		// The point at 25.5/27 of the bar's height is the one the next assertion expects to select
		// row 2, 张三.
		float y = bar.getHeight() * (25.5f / 27);
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getSelectedItemPosition());

		// call and SMS from a row
		row(lv, 2).findViewById(R.id.btnCall).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView numbers = (ListView) d.findViewById(R.id.popList);
		// 张三's two numbers appear in stored order, so position 1 dials the landline.
		assertEquals(2, numbers.getAdapter().getCount());
		numbers.performItemClick(null, 1, 1);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:057112345678", dial.getDataString());
		row(lv, 1).findViewById(R.id.btnMMSG).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popList)).performItemClick(null, 0, 0);
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());

		// Bob has neither number, so only a toast appears.
		row(lv, 0).findViewById(R.id.btnCall).performClick();
		assertEquals("此名片没有电话号码！", ShadowToast.getTextOfLatestToast());

		// filter by name, memo name, pinyin
		TextView filter = (TextView) home.findViewById(R.id.filter_edit);
		filter.setText("li");
		// "li" leaves only 李四; Bob, shown as 老李, drops out.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("李四", shown(lv, 0));
		filter.setText("老");
		assertEquals("老李", shown(lv, 0));
		filter.setText("");
		assertEquals(3, lv.getAdapter().getCount());

		// tap opens the detail
		lv.performItemClick(row(lv, 2), 2, 2);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CardDetailAct.class.getName(), open.getComponent().getClassName());
		// The detail is opened by cid, here 5101 for 张三.
		assertEquals(5101, open.getIntExtra("cardId", 0));

		// a filtered row's call button and long-press delete take that row's card:
		// a synced card is marked 2, a local-only one is removed
		filter.setText("zh");
		assertEquals("张三", shown(lv, 0));
		row(lv, 0).findViewById(R.id.btnCall).performClick();
		// The first number offered belongs to 张三, so the button reads the filtered row's card, not
		// the card that sat at position 0 before filtering.
		assertEquals("13800000001", ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.popList)).getAdapter().getItem(0));
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		popup().getContentView().findViewById(R.id.btnDel).performClick();
		// The reload after deleting shows the two remaining cards even though the filter still
		// reads "zh".
		waitRows(lv, 2);
		filter.setText("");
		// Row 1 is now 李四, the phone-only card, so it is removed outright.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		popup().getContentView().findViewById(R.id.btnDel).performClick();
		waitRows(lv, 1);
		// Two rows remain: 张三 (5101) marked 2 and Bob at 0; 李四 is gone.
		List<CardDetailInfo> all = db().queryCard("select * from Table_Cards where loginUid = " + prefs().getInt("uid", 0));
		assertEquals(2, all.size());
		for (CardDetailInfo c : all) {
			assertEquals(c.getCid() == 5101 ? 2 : 0, c.getStoreStauts());
		}
	}

	@Test
	public void syncBothWays() throws Exception {
		startApp();
		final int uid = prefs().getInt("uid", 0);
		// Both versions read "1" once startApp returns.
		assertEquals("1", db().qureyAreaVersion());
		assertEquals("1", db().qureyBusinessVersion());
		server.call(uid, "POST", "/card/import", form("data", "[{\"cname\":\"赵六\",\"mobile1\":\"13900000006\"},{\"cname\":\"钱七\"}]"));
		// The group id is the digits left after stripping every non-digit from the response.
		String gid = server.call(uid, "POST", "/group", form("groupname", "客户")).replaceAll("\\D", "");
		// 5001 is the cid the server gave 赵六, as the assertion below shows.
		server.call(uid, "POST", "/groupcard", form("gid", gid, "cid", "[5001]"));
		HomeActivity home = restart();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return local(uid, "赵六") != null && local(uid, "钱七") != null
						&& db().queryCustomDefinGroupInfo("select * from Table_GroupUserDefine where groupname = '客户' and groupFlage = 0").size() == 1;
			}
		});
		final CardDetailInfo zhao = local(uid, "赵六");
		assertEquals(0, zhao.getStoreStauts());
		assertEquals(5001, zhao.getCid());
		// added, edited and deleted on the phone
		localCard("孙八", "", "13900000008", "", -1, 1);
		// Status 3 with a changed post marks an edit that the sync must upload.
		db().updateCard("update Table_Cards set post = '经理', storeStatus = 3 where _id = " + zhao.get_id());
		click(home, R.id.card_btn);
		ListView lv = list(home);
		waitRows(lv, 3);
		int qian = indexOf(lv, "钱七");
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, qian), qian, qian);
		popup().getContentView().findViewById(R.id.btnDel).performClick();
		waitSync(new Callable<Boolean>() {
			public Boolean call() {
				String s = serverCards(uid);
				// Four results together prove both directions: the edit uploaded, the delete
				// uploaded and purged locally, and the new card given a server id.
				return s.contains("经理") && !s.contains("钱七") && local(uid, "钱七") == null && local(uid, "孙八").getCid() > 0;
			}
		});
		CardDetailInfo sun = local(uid, "孙八");
		assertEquals(0, sun.getStoreStauts());
		// The match relies on the order cid, uid, cname in the server's JSON.
		assertTrue(serverCards(uid).contains("\"cid\":" + sun.getCid() + ",\"uid\":" + uid + ",\"cname\":\"孙八\""));
	}

	@Test
	public void fullSyncKeepsChangesNotYetUploaded() throws Exception {
		startApp();
		final int uid = prefs().getInt("uid", 0);
		server.call(uid, "POST", "/card/import", form("data", "[{\"cname\":\"周九\"},{\"cname\":\"吴十\"}]"));
		// Local copies of the two imported cards, already synced under the server's ids.
		localCard("周九", "", "", "", 5001, 0);
		localCard("吴十", "", "", "", 5002, 0);
		// offline: a card added, one edited, one deleted on the phone stay pending
		server.stop();
		localCard("郑一", "", "13900000011", "", -1, 1);
		db().updateCard("update Table_Cards set post = '总监', storeStatus = 3 where CardId = 5002");
		db().updateCard("update Table_Cards set storeStatus = 2 where CardId = 5001");
		server.start();
		restart();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String s = serverCards(uid);
				CardDetailInfo zheng = local(uid, "郑一");
				// The full sync after restart must upload all three pending changes instead of
				// overwriting them with the server's list.
				return s.contains("郑一") && s.contains("总监") && !s.contains("周九") && zheng != null && zheng.getCid() > 0;
			}
		});
		assertNull(local(uid, "周九"));
		assertEquals("总监", local(uid, "吴十").getPost());
		assertEquals(0, local(uid, "吴十").getStoreStauts());
		// Only 吴十 and 郑一 remain.
		assertEquals(2, localCards(uid).size());
	}

	@Test
	public void drawerMoreMenuMessageDotBackTwice() throws Exception {
		int friend = registered(FRIEND, "好友甲");
		int me = registered(PHONE, "我");
		server.call(me, "POST", "/card/import", form("data", "[{\"cname\":\"张三\"}]"));
		String gid = server.call(me, "POST", "/group", form("groupname", "同事")).replaceAll("\\D", "");
		server.call(me, "POST", "/groupcard", form("gid", gid, "cid", "[5003]"));
		HomeActivity home = startApp();
		final ImageView dot = (ImageView) home.findViewById(R.id.main_tip);
		login(home, PHONE);
		// Sent while home is paused, so the dot must appear after the return.
		server.call(friend, "POST", "/msg/private", form("recvuid", "" + me, "msgcontent", "你好"));
		backHome(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
		// the group drawer, after the login's sync
		final ListView groups = (ListView) home.findViewById(R.id.left_drawer);
		// Waits for the login's sync to fill the home list before opening the drawer.
		waitRows(list(home), 1);
		click(home, R.id.Drawer_btn);
		waitRows(groups, 1);
		View g = groups.getAdapter().getView(0, null, groups);
		assertEquals("同事", ((TextView) g.findViewById(R.id.tvGroupName01)).getText().toString());
		// The count text carries a leading space.
		assertEquals(" (1)", ((TextView) g.findViewById(R.id.tvGroupNum01)).getText().toString());
		groups.performItemClick(g, 0, 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("同事", open.getStringExtra("gname"));
		assertEquals(Integer.parseInt(gid), open.getIntExtra("gid", 0));
		// the more menu and its seven screens
		locate();
		click(home, R.id.more_btn);
		assertTrue(popup().isShowing());
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		String[] screens = { "ShowCardList", "AddCardByManual", "ImportCardActivity", "ExportCardActivity", "RecommendCard", "NearCard", "MapPoiAct" };
		assertEquals(7, menu.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			// Each item must start its own screen; started consumes each start, so a missing one
			// times out instead of matching the previous one.
			menu.performItemClick(null, i, i);
			assertEquals(screens[i], started(home));
		}
		// back twice leaves the app
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back only warns, and the second, below, finishes home.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void logoutDialogExitLoginOrTempAccount() throws Exception {
		registered(PHONE, "我");
		HomeActivity home = startApp();
		// Logs out from the profile screen, then returns home, where the logged-out dialog
		// appears.
		click(login(home, PHONE), R.id.btn_person_exit);
		backHome(home);
		// logged out: exit the app from the dialog; the next start asks again
		click(exitDialog(), R.id.exit_app);
		// Exiting from the dialog sets this flag so the next start asks again.
		assertTrue(prefs().getBoolean("out_login_and_exit", false));
		assertTrue(home.isFinishing());
		home = restart();
		Dialog asked = exitDialog();
		// A default of true makes this pass only if the restart actually stored false.
		assertFalse(prefs().getBoolean("out_login_and_exit", true));
		click(asked, R.id.ok);
		assertEquals("HavedAccountLoginAct", started(home));
		// back on home still logged out: a temporary account instead
		backHome(home);
		// Cancel gives a temporary account: flagged, a tmp-prefixed number and a non-empty token.
		click(exitDialog(), R.id.cancel);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().getBoolean("istemp_account", false) && prefs().getString("UserNumber", "").startsWith("tmp")
						&& prefs().getString("access_token", "").length() > 0;
			}
		});
		// a temporary account is asked to register before recommended and nearby cards
		click(home, R.id.more_btn);
		((ListView) popup().getContentView().findViewById(R.id.pop_list)).performItemClick(null, 4, 4);
		// Item 4 is the recommended-cards entry, which a temporary account reaches only through
		// this register prompt.
		assertEquals("临时账户，请先注册", ((TextView) popup().getContentView().findViewById(R.id.dialog_title)).getText().toString());
		click(popup().getContentView(), R.id.ok);
		assertEquals("RegisterAct", started(home));
	}

	@Test
	public void cardDetailFieldsMemoMessageDelete() throws Exception {
		final int friend = registered(FRIEND, "好友甲");
		final int me = registered(PHONE, "我");
		// A card-exchange request from the friend, confirmed below, puts the friend's card in the
		// user's list beside the imported 客户乙.
		server.call(friend, "POST", "/msg/request", form("uids", "[{\"uid\":" + me + "}]", "msgcontent", "交换名片"));
		server.call(me, "POST", "/msg/confirm", form("msgid", "1", "type", "1"));
		server.call(me, "POST", "/card/import", form("data", "[{\"cname\":\"客户乙\"}]"));
		HomeActivity home = startApp();
		login(home, PHONE);
		backHome(home);
		ListView lv = list(home);
		waitRows(lv, 2);
		// fields and view count
		int at = indexOf(lv, "好友甲");
		lv.performItemClick(row(lv, at), at, at);
		final CardDetailAct detail = next(home, CardDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "好友甲".equals(((TextView) detail.findViewById(R.id.tvName)).getText().toString());
			}
		});
		assertEquals("总经理", ((TextView) detail.findViewById(R.id.tvPosition)).getText().toString());
		assertEquals("好友甲公司", ((TextView) detail.findViewById(R.id.tvCompanySample)).getText().toString());
		assertEquals(FRIEND, ((TextView) detail.findViewById(R.id.tvMobile01)).getText().toString());
		// Opening the detail counts one view and stamps a last-use time on the stored card.
		assertEquals(1, local(me, "好友甲").getViewcount());
		assertTrue(local(me, "好友甲").getLastUseTime().length() > 0);
		// memo name, saved then synced as the friend card's remark
		click(detail, R.id.top_btn);
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		menu.performItemClick(null, 0, 0);
		((EditText) popup().getContentView().findViewById(R.id.dialog_message)).setText("老甲");
		popup().getContentView().findViewById(R.id.ok).performClick();
		assertEquals("老甲", ((TextView) detail.findViewById(R.id.tvName)).getText().toString());
		// The memo name is saved locally at once; the upload follows with the next sync.
		assertEquals("老甲", local(me, "好友甲").getMemoname());
		waitSync(new Callable<Boolean>() {
			public Boolean call() {
				// Status back at 0 means the edit was uploaded.
				return serverCards(me).contains("\"memoname\":\"老甲\"") && local(me, "好友甲").getStoreStauts() == 0;
			}
		});
		// private message to the card's owner
		click(detail, R.id.top_btn);
		menu.performItemClick(null, 1, 1);
		SendMessageAct send = next(detail, SendMessageAct.class);
		((EditText) send.findViewById(R.id.sendcontent)).setText("周末见");
		click(send, R.id.top_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the friend's unread count on the server reads 2.
				return server.call(friend, "GET", "/msg/unread", null).contains("\"count\":2");
			}
		});
		// delete an unregistered card: gone locally, then on the server
		at = indexOf(lv, "客户乙");
		lv.performItemClick(row(lv, at), at, at);
		CardDetailAct other = next(home, CardDetailAct.class);
		click(other, R.id.top_btn);
		((ListView) popup().getContentView().findViewById(R.id.pop_list)).performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
		// Deleting from the detail only marks the card 2; the next sync removes it from the server
		// and then from the store.
		assertEquals(2, local(me, "客户乙").getStoreStauts());
		waitSync(new Callable<Boolean>() {
			public Boolean call() {
				return !serverCards(me).contains("客户乙") && local(me, "客户乙") == null;
			}
		});
	}

	@Test
	public void detailFromAGroupListCountsTheViewAndDeletes() throws Exception {
		startApp();
		final int uid = prefs().getInt("uid", 0);
		server.call(uid, "POST", "/card/import", form("data", "[{\"cname\":\"冯二\"}]"));
		String gid = server.call(uid, "POST", "/group", form("groupname", "伙伴")).replaceAll("\\D", "");
		server.call(uid, "POST", "/groupcard", form("gid", gid, "cid", "[5001]"));
		HomeActivity home = restart();
		ListView groups = (ListView) home.findViewById(R.id.left_drawer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for both the card and its group to land locally before opening the drawer.
				return local(uid, "冯二") != null && db().queryCustomDefinGroupInfo("select * from Table_GroupUserDefine where groupFlage = 0").size() == 1;
			}
		});
		click(home, R.id.Drawer_btn);
		waitRows(groups, 1);
		groups.performItemClick(null, 0, 0);
		CustomDefineGroupCardList group = next(home, CustomDefineGroupCardList.class);
		ListView cards = (ListView) group.findViewById(R.id.group_card_list);
		waitRows(cards, 1);
		cards.performItemClick(null, 0, 0);
		final CardDetailAct detail = next(group, CardDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "冯二".equals(((TextView) detail.findViewById(R.id.tvName)).getText().toString());
			}
		});
		assertEquals(1, local(uid, "冯二").getViewcount());
		// a temporary account may edit or delete
		click(detail, R.id.top_btn);
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.pop_list);
		// This menu has two entries, so delete sits at position 1 here, not 2 as on the friend
		// card's menu.
		assertEquals(2, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
		// As from home, deleting from a group list only marks the card 2 until the next sync.
		assertEquals(2, local(uid, "冯二").getStoreStauts());
	}
}
