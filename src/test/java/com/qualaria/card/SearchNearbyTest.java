/*
 * Drives the card app's people-finding screens under Robolectric against the fake server inherited
 * from AppTest: keyword and area/industry search with paging, search history, quick registration,
 * nearby and recommended cards, nearby card exchange and the friends map. Each test seeds accounts
 * through person() and the server's own endpoints, then taps views and waits on callables built by
 * rows(), count() and toast(). The tests check both the UI and what other accounts later see on
 * the server. Background work finishes asynchronously, so every check that depends on it goes
 * through waitFor, and taps on dialogs or popups idle the main looper before the UI is read.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.Instrumentation;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualaria.card.activity.FindPersonAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.activity.MapPoiAct;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.cardui.NearCard;
import com.qualaria.card.cardui.RecommendCard;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.exchangecard.ExchangeCard;
import com.qualaria.card.exchangecard.ExchangeCardActivity;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.SearchCardInfo;

public class SearchNearbyTest extends AppTest {

	@Test
	public void searchFiltersPagesRegistersAndSendsRequestsToCheckedRows() throws Exception {
		HomeActivity home = startApp();
		// Builds 21 matching people with mobiles 13900000010 to 13900000030, one more than a page,
		// so the first page shows 20 rows and the second shows 1.
		for (int i = 0; i < 21; i++) {
			person("139000000" + (10 + i), "深圳" + i, "星河科技", 440300, 101);
		}
		// Same keyword and industry but a different area code, so the area filter must leave this
		// account out of every page.
		int beijing = person("13900000099", "北京", "星河科技", 110000, 101);
		click(home, R.id.search_btn);
		final FindPersonAct s = next(home, FindPersonAct.class);
		type(s, R.id.search_edit, "星河");
		pick(s, R.id.area_btn, DemoApplication.Province, "广东省", DemoApplication.city, "深圳市");
		pick(s, R.id.industry_btn, DemoApplication.Parent, "信息技术", DemoApplication.child, "软件开发");
		assertEquals("深圳市", ((TextView) s.findViewById(R.id.area_btn)).getText().toString());
		click(s, R.id.top_search_btn);
		final ListView lv = (ListView) s.findViewById(R.id.result_listview);
		waitFor(rows(lv, 20));
		// The last adapter position is the footer row that loads the next page; getView with a
		// null convertView builds it fresh.
		View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.VISIBLE, more.getVisibility());
		// the next page keeps the criteria of the search shown, not an area picked since
		pick(s, R.id.area_btn, DemoApplication.Province, "全国", DemoApplication.city, "全国");
		more.findViewById(R.id.foot).performClick();
		waitFor(rows(lv, 21));
		assertEquals("最后一页", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs().getString("search_history", "").startsWith("星河,"));
		// searching again with the same criteria starts again at the first page
		pick(s, R.id.area_btn, DemoApplication.Province, "广东省", DemoApplication.city, "深圳市");
		click(s, R.id.top_search_btn);
		waitFor(rows(lv, 20));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.foot).performClick();
		waitFor(rows(lv, 21));
		for (int i = 0; i < 21; i++) {
			assertNotEquals(beijing, item(lv, i).getUid());
		}
		checkRow(lv, 0);
		checkRow(lv, 20);
		click(s, R.id.add_btn);
		// add_btn on a temporary account opens the quick-register dialog instead of sending, so
		// the first tap only registers and a second tap is needed to send.
		int me = quickRegister("13800000001");
		assertFalse(prefs().getBoolean("istemp_account", true));
		assertEquals(me, prefs().getInt("uid", 0));
		// The account needs its own card on the server before friend requests can be sent from it.
		myCard(me);
		click(s, R.id.add_btn);
		Dialog msg = ShadowDialog.getLatestDialog();
		((EditText) msg.findViewById(R.id.dialog_message)).setText("你好");
		msg.findViewById(R.id.ok).performClick();
		waitFor(toast("发送请求成功"));
		// Rows 0 and 20 were checked and should each hold the message; row 1 was never checked and
		// must have no sender at all.
		assertTrue(server.call(item(lv, 0).getUid(), "GET", "/msg/list?fcid=0", null).contains("\"msgcontent\":\"你好\""));
		assertTrue(server.call(item(lv, 20).getUid(), "GET", "/msg/list?fcid=0", null).contains("\"senduid\":" + me));
		assertFalse(server.call(item(lv, 1).getUid(), "GET", "/msg/list?fcid=0", null).contains("\"senduid\""));
		// a search from the keyboard replaces the results, so the request goes to the new row
		int cloud = person("13900000098", "云端", "云端数据", 310000, 102);
		pick(s, R.id.area_btn, DemoApplication.Province, "全国", DemoApplication.city, "全国");
		pick(s, R.id.industry_btn, DemoApplication.Parent, "全部", DemoApplication.child, "全部");
		EditText edit = (EditText) s.findViewById(R.id.search_edit);
		edit.requestFocus();
		// Robolectric does not track focus from requestFocus alone, so the shadow's current focus
		// is set explicitly before the editor action fires.
		shadowOf(s).setCurrentFocus(edit);
		type(s, R.id.search_edit, "云端");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(rows(lv, 1));
		assertEquals(cloud, item(lv, 0).getUid());
		checkRow(lv, 0);
		click(s, R.id.add_btn);
		// Clears the earlier "发送请求成功" toast so the following wait cannot pass on the old one.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(toast("发送请求成功"));
		assertTrue(server.call(cloud, "GET", "/msg/list?fcid=0", null).contains("\"senduid\":" + me));
	}

	@Test
	public void searchHistoryEmptySearchAndQuickRegisterErrors() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.search_btn);
		FindPersonAct s = next(home, FindPersonAct.class);
		// With no keyword, area or industry set, the search is refused with a toast and nothing is
		// sent.
		click(s, R.id.top_search_btn);
		assertEquals("请输入关键字或设置区域和行业搜索！", ShadowToast.getTextOfLatestToast());
		type(s, R.id.search_edit, "星河");
		click(s, R.id.top_search_btn);
		type(s, R.id.search_edit, "云端");
		click(s, R.id.top_search_btn);
		// Only the last search's result toast is awaited; both keywords still go into the history.
		waitFor(toast("没有搜索到该数据"));
		final ListView auto = (ListView) s.findViewById(R.id.auto_listview);
		type(s, R.id.search_edit, "");
		assertEquals(View.VISIBLE, auto.getVisibility());
		// History lists the newest search first: "云端" was searched after "星河".
		assertEquals("云端", suggestion(auto, 0));
		assertEquals("星河", suggestion(auto, 1));
		type(s, R.id.search_edit, "星");
		assertEquals(2, auto.getAdapter().getCount()); // one match and the clear-history footer
		assertEquals("星河", suggestion(auto, 0));
		auto.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("星河", ((EditText) s.findViewById(R.id.search_edit)).getText().toString());
		assertEquals(View.GONE, auto.getVisibility());
		// Choosing a suggestion moves it to the front of the stored history and hides the
		// suggestion list.
		assertTrue(prefs().getString("search_history", "").startsWith("星河,云端,"));
		// a suggestion keeps the case it was searched with
		type(s, R.id.search_edit, "Qu");
		click(s, R.id.top_search_btn);
		type(s, R.id.search_edit, "q");
		auto.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Qu", ((EditText) s.findViewById(R.id.search_edit)).getText().toString());
		assertTrue(prefs().getString("search_history", "").startsWith("Qu,星河,云端,"));
		type(s, R.id.search_edit, "");
		ListAdapter a = auto.getAdapter();
		// With an empty keyword the last suggestion row is the clear-history footer; tapping it
		// empties the stored string, so the default "x" must not come back.
		a.getView(a.getCount() - 1, null, auto).performClick();
		assertEquals("", prefs().getString("search_history", "x"));
		click(s, R.id.add_btn);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_message)).setText("1380000");
		d.findViewById(R.id.get_password).performClick();
		// A seven-digit number is refused locally with a toast before any SMS is requested.
		assertEquals("手机号码长度不对", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.dialog_message)).setText("13800000004");
		d.findViewById(R.id.get_password).performClick();
		waitFor(toast("密码已发送到注册手机号！"));
		((EditText) d.findViewById(R.id.set_password)).setText("000000".equals(server.lastSms("13800000004")) ? "111111"
				: "000000");
		d.findViewById(R.id.ok).performClick();
		waitFor(toast("密码错误"));
		assertTrue(d.isShowing());
		// A failed password keeps the dialog open and leaves the account flagged as temporary.
		assertTrue(prefs().getBoolean("istemp_account", false));
	}

	@Test
	public void nearbyListsCardsByDistanceAndRequestsArrive() throws Exception {
		HomeActivity home = registeredHome("13800000002");
		int me = prefs().getInt("uid", 0);
		locate(39.9, 116.4);
		int near = person("13900000001", "近邻", "甲公司", 110000, 101);
		int far = person("13900000002", "远方", "乙公司", 110000, 101);
		// A different area code and a location far from Beijing, so this account must not appear
		// in the nearby list.
		int away = person("13900000003", "外地", "丙公司", 310000, 101);
		server.setLocation(near, 39.9036, 116.4, false);
		server.setLocation(far, 39.92, 116.4, false);
		server.setLocation(away, 31.23, 121.47, false);
		more(home, 5);
		NearCard n = next(home, NearCard.class);
		final ListView lv = (ListView) n.findViewById(R.id.lvNearCard);
		waitFor(count(lv, 2));
		View r0 = lv.getAdapter().getView(0, null, lv), r1 = lv.getAdapter().getView(1, null, lv);
		assertEquals("近邻", text(r0, R.id.tvName));
		// Distances follow the latitude gaps: 39.9036 − 39.9 = 0.0036° ≈ 400 m, and 39.92 − 39.9 =
		// 0.02° ≈ 2.22 km at about 111 km per degree.
		assertEquals("400m", text(r0, R.id.tvDist));
		assertEquals("远方", text(r1, R.id.tvName));
		assertEquals("2.22km", text(r1, R.id.tvDist));
		click(n, R.id.top_btn);
		// Sending with no row checked is refused with this toast.
		assertEquals("至少应该勾选一项！", ShadowToast.getTextOfLatestToast());
		r0.findViewById(R.id.btnCheck).performClick();
		click(n, R.id.top_btn);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.dialog_message)).setText("附近的你好");
		pop.findViewById(R.id.ok).performClick();
		waitFor(toast("发送好友请求成功"));
		assertTrue(n.isFinishing());
		// Only the checked row's owner gets the message; the unchecked "远方" must have nothing from
		// this user.
		assertTrue(server.call(near, "GET", "/msg/list?fcid=0", null).contains("附近的你好"));
		assertFalse(server.call(far, "GET", "/msg/list?fcid=0", null).contains("\"senduid\":" + me));
	}

	@Test
	public void recommendAndContactCardsListAndRequestsArrive() throws Exception {
		HomeActivity home = registeredHome("13800000005");
		int me = prefs().getInt("uid", 0);
		// Eleven accounts share one area and industry code, giving the recommend list more than
		// one page; the assertions expect ten rows first and two after the change button.
		for (int i = 0; i < 11; i++) {
			person("139000001" + (10 + i), "推荐" + i, "丁公司", 310000, 201);
		}
		int friend = person("13900000021", "通讯录乙", "戊公司", 440300, 102);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The contact number has spaces but the same digits as the "通讯录乙" account, while the
		// "通讯录丙" number has no account, so the contacts list must show just one row.
		contact("通讯录乙", Phone.CONTENT_ITEM_TYPE, "139 0000 0021");
		contact("通讯录丙", Phone.CONTENT_ITEM_TYPE, "13700000000");
		more(home, 4);
		RecommendCard r = next(home, RecommendCard.class);
		final ListView rec = (ListView) r.findViewById(R.id.list_recommend);
		waitFor(count(rec, 10));
		assertEquals("通讯录乙", text(rec.getAdapter().getView(0, null, rec), R.id.tvName));
		click(r, R.id.btn_recommend_change);
		waitFor(count(rec, 2));
		click(r, R.id.viewContant);
		final ListView con = (ListView) r.findViewById(R.id.list_Contacts);
		waitFor(count(con, 1));
		assertEquals(View.VISIBLE, con.getVisibility());
		assertEquals("通讯录乙", text(con.getAdapter().getView(0, null, con), R.id.tvName));
		con.getAdapter().getView(0, null, con).findViewById(R.id.btnCheck).performClick();
		click(r, R.id.btn_recommend_add);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok)
				.performClick();
		waitFor(toast("发送好友请求成功"));
		assertTrue(r.isFinishing());
		assertTrue(server.call(friend, "GET", "/msg/list?fcid=0", null).contains("\"senduid\":" + me));
	}

	@Test
	public void exchangeNearbyRequestAgreeBothGetCardsAndLeavingTurnsItOff() throws Exception {
		HomeActivity home = registeredHome("13800000003");
		final int me = prefs().getInt("uid", 0);
		int myCid = cidOf(me);
		locate(39.9, 116.4);
		final int b = person("13900000031", "交换乙", "乙公司", 110000, 101);
		int c = person("13900000032", "交换丙", "丙公司", 110000, 101);
		// Both other accounts poll from a point 0.001° north of the located position, so they are
		// registered near this user before the exchange screen opens.
		final String poll = "/exchange?lng=116.4&lat=39.901";
		server.call(b, "GET", poll, null);
		server.call(c, "GET", poll, null);
		click(home, R.id.change_btn);
		ExchangeCardActivity ex = next(home, ExchangeCardActivity.class);
		// Opening the exchange screen stores the user's own card id in the preferences.
		assertEquals(myCid, prefs().getInt("cid", 0));
		final ListView lv = (ListView) ex.findViewById(R.id.listView_exchange_card);
		waitFor(count(lv, 2));
		// After the screen opens, this user also shows up in b's poll, so the screen has announced
		// itself to the server.
		assertTrue(server.call(b, "GET", poll, null).contains("\"uid\":" + me));
		exchangeButton(lv, "交换乙").performClick();
		assertEquals(ex.getString(R.string.exchange_requested), exchangeButton(lv, "交换乙").getText().toString());
		Map<String, String> f = new HashMap<String, String>();
		// c sends a card-exchange request (msgtype 1) addressed to this user's uid and card, which
		// should turn c's row button into "同意".
		f.put("uids", "[{\"uid\":" + me + ",\"cid\":" + myCid + "}]");
		f.put("msgtype", "1");
		f.put("msgcontent", "请求交换名片");
		server.call(c, "POST", "/msg/request", f);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ex(lv, "交换丙") && exchangeButton(lv, "交换丙").getText().toString().equals("同意");
			}
		});
		exchangeButton(lv, "交换丙").performClick();
		// Waits until b's poll shows this user's pending request (messageStatus 0), then confirms
		// it as b. The wait returns true right after that single confirm.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (JsonElement e : JsonParser.parseString(server.call(b, "GET", poll, null)).getAsJsonArray()) {
					JsonObject o = e.getAsJsonObject();
					if (o.get("uid").getAsInt() == me && o.get("messageStatus").getAsInt() == 0) {
						Map<String, String> f = new HashMap<String, String>();
						f.put("msgid", o.get("messageID").getAsString());
						f.put("type", "1");
						f.put("recuid", String.valueOf(me));
						f.put("msgtype", "1");
						server.call(b, "POST", "/msg/confirm", f);
						return true;
					}
				}
				return false;
			}
		});
		final int bCid = cidOf(b), cCid = cidOf(c);
		// Both confirmed exchanges, b accepting this user's request and this user agreeing to c's,
		// should land the other cards in the local card database.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return localCids().contains(bCid) && localCids().contains(cCid);
			}
		});
		String list = "/card/list?lid=0&gid=0&corpname=&ordertype=0&total=0";
		// The exchange also works the other way: each partner's card list now holds this user's
		// card.
		assertTrue(server.call(b, "GET", list, null).contains("\"cid\":" + myCid));
		assertTrue(server.call(c, "GET", list, null).contains("\"cid\":" + myCid));
		// leaving the screen and coming back searches again
		Instrumentation in = new Instrumentation();
		// Stop followed by resume stands in for leaving and returning. A person who polls only
		// after the return must still appear, which shows the screen searched again.
		in.callActivityOnStop(ex);
		in.callActivityOnResume(ex);
		server.call(person("13900000033", "交换丁", "丁公司", 110000, 101), "GET", poll, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ex(lv, "交换丁");
			}
		});
		// After leaving with back, b's poll must stop listing this user, so leaving turns nearby
		// exchange off.
		click(ex, R.id.back_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !server.call(b, "GET", poll, null).contains("\"uid\":" + me);
			}
		});
	}

	@Test
	public void friendsMapHasOneMarkerPerRegionWithItsCount() throws Exception {
		HomeActivity home = startApp();
		int me = prefs().getInt("uid", 0);
		myCard(me);
		int b = person("13900000041", "深圳乙", "乙公司", 440300, 101);
		int c = person("13900000042", "深圳丙", "丙公司", 440300, 101);
		int d = person("13900000043", "北京丁", "丁公司", 110000, 101);
		// Never befriended, so this account must add no marker despite being a stored user.
		person("13900000044", "陌生人", "戊公司", 310000, 101);
		server.setLocation(b, 22.5, 114.0, false);
		server.setLocation(c, 22.6, 114.1, false);
		befriend(me, b);
		befriend(me, c);
		// d gets no explicit location, unlike b and c.
		befriend(me, d);
		locate(39.9, 116.4);
		more(home, 6);
		MapPoiAct m = next(home, MapPoiAct.class);
		final MapView map = (MapView) m.findViewById(R.id.mapview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMap().getOverlays().size() == 2;
			}
		});
		// Overlay 0 is the "北京丁" region and overlay 1 groups the two "深圳" friends.
		LatLng bj = ((MarkerOptions) map.getMap().getOverlays().get(0)).getPosition();
		LatLng sz = ((MarkerOptions) map.getMap().getOverlays().get(1)).getPosition();
		assertEquals(39.9042, bj.latitude, 0.001);
		assertEquals(22.55, sz.latitude, 0.001);
		// The "深圳" marker sits at the mean of the two friends: (22.5 + 22.6) / 2 = 22.55 and
		// (114.0 + 114.1) / 2 = 114.05.
		assertEquals(114.05, sz.longitude, 0.001);
		assertNotNull(((MarkerOptions) map.getMap().getOverlays().get(1)).getIcon().getBitmap());
		assertEquals("2", ((TextView) m.findViewById(R.id.btn_baidu_voerlay)).getText().toString());
		assertEquals(5f, map.getMap().getMapStatus().zoom, 0);
	}

	// ---------------------------------------------------------------- helpers

	/** A first start, quick registration from the search screen, the user's own card, then a later start. */
	private HomeActivity registeredHome(String mobile) throws Exception {
		// startApp gives a temporary account; the search screen's add button opens the
		// quick-register dialog used next.
		HomeActivity home = startApp();
		click(home, R.id.search_btn);
		FindPersonAct s = next(home, FindPersonAct.class);
		click(s, R.id.add_btn);
		myCard(quickRegister(mobile));
		// A fresh StartActivity lets the home screen that follows start with the registered
		// account.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		return next(start, HomeActivity.class);
	}

	/** Taps an item of home's "more" menu. */
	private void more(HomeActivity home, int position) {
		click(home, R.id.more_btn);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list);
		// Position is the row index in the popup; the tests use 4 for recommended cards, 5 for
		// nearby and 6 for the friends map.
		menu.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Other asks to be friends with me, and I agree. */
	private void befriend(int me, int other) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("uids", "[{\"uid\":" + me + ",\"cid\":" + cidOf(me) + "}]");
		// msgtype 4 is the message type this helper uses for a friend request, sent by the other
		// account to me.
		f.put("msgtype", "4");
		server.call(other, "POST", "/msg/request", f);
		for (JsonElement e : JsonParser.parseString(server.call(me, "GET", "/msg/list?fcid=0", null)).getAsJsonObject()
				.getAsJsonArray("data")) {
			JsonObject o = e.getAsJsonObject();
			// Confirms only pending requests (status 0) from that sender; if none is found,
			// nothing is confirmed and no error is raised.
			if (o.get("senduid").getAsInt() == other && o.get("status").getAsInt() == 0) {
				f.clear();
				f.put("msgid", o.get("id").getAsString());
				f.put("type", "1");
				server.call(me, "POST", "/msg/confirm", f);
			}
		}
	}

	private int cidOf(int uid) {
		// Reads the account's own card from the server and returns its id.
		return JsonParser.parseString(server.call(uid, "GET", "/card/mine", null)).getAsJsonObject().get("cid").getAsInt();
	}

	private List<Integer> localCids() {
		List<Integer> cids = new ArrayList<Integer>();
		// Reads the cards stored on the device, not on the server.
		for (CardDetailInfo c : DB_Card.getInstance(context()).queryCard()) {
			cids.add(c.getCid());
		}
		return cids;
	}

	/**
	 * True if any row's item has exactly this card name; the adapter's items must be ExchangeCard
	 * objects.
	 */
	private boolean ex(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((ExchangeCard) lv.getAdapter().getItem(i)).getCname())) {
				return true;
			}
		}
		return false;
	}

	/** The exchange button of a person's row, as the list binds it. */
	private Button exchangeButton(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((ExchangeCard) lv.getAdapter().getItem(i)).getCname())) {
				// Building the row with a null convertView binds it from the current item, so the
				// button text reflects the latest state.
				return (Button) lv.getAdapter().getView(i, null, lv).findViewById(R.id.button_exchange_opreration);
			}
		}
		// The named person has no row, so the calling test fails right away.
		throw new AssertionError(name);
	}

	private String suggestion(ListView auto, int position) {
		return text(auto.getAdapter().getView(position, null, auto), R.id.auto_content);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Compares the raw adapter count, so it suits lists with no footer row.
	 */
	private Callable<Boolean> count(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == n;
			}
		};
	}

	/** Another account with its own card; returns its uid. */
	private int person(String mobile, String name, String corp, int distcode, int inducode) {
		// The password "secret" is never typed by the tests; the uid is what they use later, to
		// call the server as this account.
		int uid = server.addUser(mobile, "secret");
		Map<String, String> f = new HashMap<String, String>();
		f.put("cname", name);
		f.put("corpname", corp);
		f.put("post", "经理");
		f.put("mobile1", mobile);
		// The area and industry codes are what the search filters and the recommendation lists
		// match on.
		f.put("distcode", String.valueOf(distcode));
		f.put("inducode", String.valueOf(inducode));
		server.call(uid, "POST", "/card/mine", f);
		return uid;
	}

	/**
	 * Gives an account a minimal card without a mobile number; the tests need it before that
	 * account can send requests.
	 */
	private void myCard(int uid) {
		Map<String, String> f = new HashMap<String, String>();
		f.put("cname", "我自己");
		f.put("corpname", "本公司");
		f.put("distcode", "110000");
		server.call(uid, "POST", "/card/mine", f);
	}

	/** Fills the open quick-register dialog with the password the server texted; returns the uid. */
	private int quickRegister(final String mobile) throws Exception {
		final Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_message)).setText(mobile);
		d.findViewById(R.id.get_password).performClick();
		// The SMS arrives asynchronously, so the code is read only once the server has logged one
		// for this mobile.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastSms(mobile) != null;
			}
		});
		((EditText) d.findViewById(R.id.set_password)).setText(server.lastSms(mobile));
		d.findViewById(R.id.ok).performClick();
		waitFor(toast("注册成功"));
		// The uid comes from the server's mobile lookup, not from the app.
		return server.uidOf(mobile);
	}

	private void type(FindPersonAct s, int id, String text) {
		((EditText) s.findViewById(id)).setText(text);
		// Runs the work posted by the text change, such as refreshing the suggestion list, before
		// the caller reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the area or industry picker and taps the parent row, then the child row. */
	private void pick(FindPersonAct s, int button, String[] parents, String parent, String[][] children, String child)
			throws Exception {
		click(s, button);
		// The picker dialog may open asynchronously; the wait lasts until the latest dialog has
		// its child list and is showing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sublistview) != null
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// Row indexes come from the same arrays the app fills its picker lists from, e.g. "广东省"
		// then "深圳市" within that province's cities.
		int p = Arrays.asList(parents).indexOf(parent);
		ListView pl = (ListView) d.findViewById(R.id.parentlistView);
		pl.performItemClick(null, p, p);
		ListView cl = (ListView) d.findViewById(R.id.sublistview);
		int c = Arrays.asList(children[p]).indexOf(child);
		cl.performItemClick(null, c, c);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking a child row must close the picker.
		assertFalse(d.isShowing());
	}

	private SearchCardInfo item(ListView lv, int position) {
		return (SearchCardInfo) lv.getAdapter().getItem(position);
	}

	/** Taps a result row as the user would. */
	private void checkRow(ListView lv, int position) {
		ListAdapter a = lv.getAdapter();
		// The freshly built row is passed as the clicked view, as a real tap would pass it.
		lv.performItemClick(a.getView(position, null, lv), position, position);
	}

	private Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = lv.getAdapter();
				// The results list is wrapped with a footer for the next page, so footers are
				// subtracted; 20 results plus the footer make a count of 21.
				return a.getCount() - ((android.widget.HeaderViewListAdapter) a).getFootersCount() == n;
			}
		};
	}

	private Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Checks only the most recent toast, so an older toast with the same text still
				// matches until ShadowToast is reset.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Enables the GPS provider and sets its last known fix to the given coordinates, stamped
		// with the current time.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
