/*
 * Covers making one's own card, setting its avatar from the camera or gallery, sharing a card or
 * the app, opening a shared card link, and the card form's checks. Each test drives screens from
 * startApp() under Robolectric against the inherited test server. Accounts are created on demand
 * by login(). friends() seeds two accounts that have exchanged cards plus one imported card, and
 * syncCards() nudges the background sync until the local card store catches up. Share targets are
 * checked through the lastShare map of each ShareSDK platform, outside apps through the intents
 * Robolectric records, and the local link service through HTTP requests to the started WebService.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.qualaria.card.activity.AboutMyCardAct;
import com.qualaria.card.activity.HavedAccountLoginAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.activity.MakeMyCardAct;
import com.qualaria.card.activity.NoMyCardAct;
import com.qualaria.card.activity.PersonAct;
import com.qualaria.card.activity.PersonShareCardAct;
import com.qualaria.card.activity.RegisterAct;
import com.qualaria.card.activity.ShareAppToFriendAct;
import com.qualaria.card.cardui.CardDetailAct;
import com.qualaria.card.cardui.GetDataFromServer;
import com.qualaria.card.cardui.ShowCardList;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.exchangecard.ExchangeCardActivity;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.picUtil.CropImageAct;
import com.qualaria.card.recognize.HttpUtils;
import com.qualaria.card.share.OuterShareAct;
import com.qualaria.card.share.ShareAct;
import com.qualaria.card.share.SinaWeiboTools;
import com.qualaria.card.share.httpservice.WebService;

public class MyCardShareTest extends AppTest {

	/** From the first start, logs in with a phone account through the profile; returns the profile. */
	private PersonAct login(HomeActivity home, String mobile) throws Exception {
		// Registers the number only when the server has no uid for it, so a second login with the
		// same number reuses the account. Every account here gets the same fixed password.
		if (server.uidOf(mobile) == 0) {
			server.addUser(mobile, "pw123456");
		}
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		click(reg, R.id.login_haved_account);
		HavedAccountLoginAct login = next(reg, HavedAccountLoginAct.class);
		type(login, R.id.login_num_lab, mobile);
		type(login, R.id.login_password_lab, "pw123456");
		click(login, R.id.login_loginbtn);
		return next(login, PersonAct.class);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for a region or industry picker and taps a row on the left, then one on the right. */
	private void pick(int parent, int sub) throws Exception {
		// A one-slot array lets the anonymous condition hand out the dialog it found. A picker is
		// told apart by its sublistview, and among several showing pickers the last in shown order
		// wins.
		final Dialog[] d = new Dialog[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog x : ShadowDialog.getShownDialogs()) {
					if (x.isShowing() && x.findViewById(R.id.sublistview) != null) {
						d[0] = x;
					}
				}
				return d[0] != null;
			}
		});
		// Taps a left row, then a right row. In these tests pick(2, 1) on the region field yields
		// the city the assertions expect.
		shadowOf((ListView) d[0].findViewById(R.id.parentlistView)).performItemClick(parent);
		shadowOf((ListView) d[0].findViewById(R.id.sublistview)).performItemClick(sub);
	}

	/** After login, the card form as the profile reaches it when there is no card yet. */
	private MakeMyCardAct cardForm(HomeActivity home, String mobile) throws Exception {
		// For an account without a card, the profile's card entry passes through AboutMyCardAct to
		// NoMyCardAct, whose button opens the form.
		PersonAct person = login(home, mobile);
		click(person, R.id.ll_person_card);
		NoMyCardAct none = next(next(person, AboutMyCardAct.class), NoMyCardAct.class);
		click(none, R.id.make_card);
		return next(none, MakeMyCardAct.class);
	}

	@Test
	public void makeMyCardFromTheProfile() throws Exception {
		HomeActivity home = startApp();
		MakeMyCardAct make = cardForm(home, "13800000001");
		type(make, R.id.card_name_lab, "张三");
		type(make, R.id.card_job_lab, "经理");
		type(make, R.id.card_unit_lab, "星光公司");
		type(make, R.id.card_tel_lab, "13800000001");
		// add_btn and add_btn1 are pressed before the second and third numbers are typed into
		// card_tel_lab1 and card_tel_lab2.
		click(make, R.id.add_btn);
		type(make, R.id.card_tel_lab1, "13800000002");
		click(make, R.id.add_btn1);
		type(make, R.id.card_tel_lab2, "13800000003");
		click(make, R.id.card_address_province);
		pick(2, 1);
		click(make, R.id.card_industry_first);
		pick(1, 0);
		assertEquals("深圳市", text(make, R.id.card_address_province));
		String industry = text(make, R.id.card_industry_first);
		// Saving leads to the card view, whose name field fills in later.
		click(make, R.id.top_btn);
		final AboutMyCardAct mine = next(make, AboutMyCardAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张三".equals(text(mine, R.id.card_uer_name));
			}
		});
		assertEquals("13800000003", text(mine, R.id.card_tel_lab2));
		assertEquals("深圳市", text(mine, R.id.card_conpany_address_lab));
		assertEquals(industry, text(mine, R.id.card_induname_lab));
		// Looks the card up with the uid and cid the app stored in its preferences, and checks the
		// second number and the city reached the server.
		String onServer = server.call(prefs().getInt("uid", 0), "GET", "/card/mine", null);
		assertTrue(onServer, onServer.contains("\"cid\":" + prefs().getInt("cid", 0)) && onServer.contains("\"mobile2\":\"13800000002\"")
				&& onServer.contains("\"cityname\":\"深圳市\""));
		backHome(home);
		// With a GPS fix in place, home's exchange button opens the exchange screen.
		locate(22.54, 114.06);
		click(home, R.id.change_btn);
		next(home, ExchangeCardActivity.class);
	}

	@Test
	public void avatarFromTheCameraIsCroppedUploadedAndComesBackFromTheServer() throws Exception {
		final MakeMyCardAct make = cardForm(startApp(), "13800000011");
		click(make, R.id.icon_image);
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.takephoto).performClick();
		// The camera request names an output file through EXTRA_OUTPUT. The test writes a 400 by
		// 300 red JPEG there itself and reports success with no data intent.
		Intent camera = shadowOf(make).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		FileOutputStream fos = new FileOutputStream(out.getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		shadowOf(make).receiveResult(camera, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(make).getNextStartedActivityForResult();
		// The crop activity is built from the request the form made; its save result is handed
		// back to the form as its result.
		CropImageAct cropAct = Robolectric.buildActivity(CropImageAct.class, crop.intent).setup().get();
		click(cropAct, R.id.save);
		shadowOf(make).receiveResult(crop.intent, shadowOf(cropAct).getResultCode(), shadowOf(cropAct).getResultIntent());
		final int uid = prefs().getInt("uid", 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "成功上传".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The pattern accepts iconid as a quoted or bare number. If iconid is missing, replaceAll
		// leaves the text unchanged and parseInt throws.
		final int iconid = Integer.parseInt(server.call(uid, "GET", "/user/info", null).replaceAll(".*\"iconid\":\"?(\\d+).*", "$1"));
		assertTrue(iconid > 0);
		// A new form instance must load the uploaded avatar, shown 200 pixels wide, and the stored
		// iconid must match the server's.
		final MakeMyCardAct again = Robolectric.buildActivity(MakeMyCardAct.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) again.findViewById(R.id.icon_image)).getDrawable();
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 200;
			}
		});
		assertEquals(iconid, prefs().getInt("iconid", 0));
	}

	/**
	 * Pairs alternate arguments as key then value; an odd count throws when it reaches the last
	 * key, and a repeated key keeps its last value.
	 */
	private Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Asks the background sync for a full pass until the local book holds n cards. */
	private void syncCards(final int n) throws Exception {
		// Each check first counts the stored cards, so waiting ends once at least n are there.
		// Otherwise, while fresh_now is unset, it sets it and interrupts every GetDataFromServer
		// thread; a thread blocked in sleep or wait then gets an InterruptedException. Once the
		// flag is set, later checks only count again until it is cleared.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (DB_Card.getInstance(context()).queryCard().size() >= n) {
					return true;
				}
				if (!prefs().getBoolean("fresh_now", false)) {
					prefs().edit().putBoolean("fresh_now", true).commit();
					for (Thread t : Thread.getAllStackTraces().keySet()) {
						if (t instanceof GetDataFromServer) {
							t.interrupt();
						}
					}
				}
				return false;
			}
		});
	}

	/** The user comes back to home from the screens above it. */
	private void backHome(HomeActivity home) {
		// Replays a full stop, restart, start and resume on the same instance, then idles the main
		// looper so work posted by those callbacks runs.
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(home);
		in.callActivityOnStop(home);
		in.callActivityOnRestart(home);
		in.callActivityOnStart(home);
		in.callActivityOnResume(home);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A and B know each other (cards exchanged on the server); A also keeps 王五's card. Returns B's uid. */
	private int friends(String a, String b) {
		// Both accounts share one fixed password, and each gets a card carrying its own number.
		int ua = server.addUser(a, "pw123456"), ub = server.addUser(b, "pw123456");
		server.call(ua, "POST", "/card/mine", form("cname", "张三", "mobile1", a));
		server.call(ub, "POST", "/card/mine", form("cname", "李四", "mobile1", b));
		server.call(ua, "POST", "/msg/request", form("uids", "[{\"uid\":" + ub + "}]", "msgtype", "1"));
		// B confirms message id 1, which holds only when A's request is the first message on a
		// fresh server.
		server.call(ub, "POST", "/msg/confirm", form("msgid", "1", "type", "1"));
		// Imports a third card into A's book, so A's local store should hold two cards: B's and
		// this one.
		server.call(ua, "POST", "/card/import",
				form("data", "[{\"cname\":\"王五\",\"post\":\"经理\",\"corpname\":\"星河科技\",\"mobile1\":\"13900000009\"}]"));
		return ub;
	}

	/** Opens a card from home's list, then its menu's 分享 and the share grid, and taps a target. */
	private CardDetailAct shareFromHome(HomeActivity home, final String name, int target) throws Exception {
		final ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
		final int[] row = { -1 };
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// Scans adapter items by card name; the last match wins, and the index counts
					// adapter positions.
					row[0] = name.equals(((CardDetailInfo) list.getAdapter().getItem(i)).getCname()) ? i : row[0];
				}
				return row[0] >= 0;
			}
		});
		shadowOf(list).performItemClick(row[0]);
		CardDetailAct detail = next(home, CardDetailAct.class);
		click(detail, R.id.top_btn);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) pop.getContentView().findViewById(R.id.pop_list);
		// Row 1 of the card's menu opens the share grid. Targets 0 to 4 are used as WeChat, WeChat
		// Moments, QQ, Weibo and a friend in the app.
		shadowOf(menu).performItemClick(1);
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
		shadowOf(grid).performItemClick(target);
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	@Test
	public void shareACardToWeChatQQWeiboAndAFriend() throws Exception {
		final int friend = friends("13800000021", "13800000022");
		HomeActivity home = startApp();
		login(home, "13800000021");
		syncCards(2);
		backHome(home);
		int cid = 0;
		for (CardDetailInfo c : DB_Card.getInstance(context()).queryCard()) {
			cid = "王五".equals(c.getCname()) ? c.getCid() : cid;
		}
		final String shared = "\"cid\":" + cid;
		// The link carries the Base64 of "cid:" followed by the card id, with NO_WRAP so no line
		// break is inserted.
		String link = "http://card-share.example/share/card?c=" + android.util.Base64.encodeToString(("cid:" + cid).getBytes(), android.util.Base64.NO_WRAP);
		String[] platforms = { "Wechat", "WechatMoments", "QQ" };
		for (int i = 0; i < 3; i++) {
			shareFromHome(home, "王五", i);
			Map<String, Object> posted = ShareSDK.getPlatform(platforms[i]).lastShare;
			assertEquals("王五", posted.get("title"));
			assertEquals("经理\n星河科技", posted.get("text"));
			// QQ takes the link as titleUrl, the two WeChat targets as url.
			assertEquals(link, posted.get(i == 2 ? "titleUrl" : "url"));
		}
		CardDetailAct detail = shareFromHome(home, "王五", 3);
		ShadowActivity.IntentForResult weibo = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(link, weibo.intent.getStringExtra("share_url"));
		// The Weibo target starts an activity for a result; its result code is fed back to the
		// card screen, which answers with the success toast.
		SinaWeiboTools tools = Robolectric.buildActivity(SinaWeiboTools.class, weibo.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(detail).receiveResult(weibo.intent, shadowOf(tools).getResultCode(), null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		detail = shareFromHome(home, "王五", 4);
		ShowCardList pickFriend = next(detail, ShowCardList.class);
		final ListView friendsList = (ListView) pickFriend.findViewById(R.id.group_card_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The friend picker lists exactly one card, B's; the imported card does not appear
				// there.
				return friendsList.getAdapter().getCount() == 1;
			}
		});
		assertEquals("李四", ((CardDetailInfo) friendsList.getAdapter().getItem(0)).getCname());
		shadowOf(friendsList).performItemClick(0);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.dialog_message)).setText("推荐给你");
		pop.findViewById(R.id.ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String inbox = server.call(friend, "GET", "/msg/list?fcid=0&index=1&pagesize=30", null);
				// The recommendation reaches B's request inbox as msgtype 3, carrying the shared
				// card's id and the note.
				return inbox.contains("\"msgtype\":3") && inbox.contains(shared) && inbox.contains("推荐给你");
			}
		});
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendTheAppFromTheProfile() throws Exception {
		PersonAct person = login(startApp(), "13800000031");
		click(person, R.id.ll_person_share);
		ShareAppToFriendAct share = next(person, ShareAppToFriendAct.class);
		String link = "http://card-share.example/share/app";
		click(share, R.id.ll_share_message);
		// SMS opens an empty smsto: address with the app name prefixed to the link as body.
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("名片" + link, sms.getStringExtra("sms_body"));
		click(share, R.id.ll_share_email);
		// Email goes through a chooser, whose wrapped ACTION_SEND intent carries the same text.
		Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("名片" + link, mail.getStringExtra(Intent.EXTRA_TEXT));
		click(share, R.id.ll_share_qq);
		assertEquals(link, ShareSDK.getPlatform("QQ").lastShare.get("titleUrl"));
		click(share, R.id.ll_share_weixin);
		assertEquals(link, ShareSDK.getPlatform("Wechat").lastShare.get("url"));
		click(share, R.id.ll_share_weixincircle);
		assertEquals(link, ShareSDK.getPlatform("WechatMoments").lastShare.get("url"));
		assertEquals("名片分享", ShareSDK.getPlatform("WechatMoments").lastShare.get("title"));
		// After the share buttons, no dialog is left showing; back ends the screen with RESULT_OK.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(share, R.id.back_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
		click(person, R.id.ll_person_sharecardtofriend);
		next(person, PersonShareCardAct.class);
	}

	private String get(String url) throws Exception {
		// Reads the whole body as UTF-8. It throws ConnectException while nothing listens yet,
		// which the caller retries.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			c.disconnect();
		}
	}

	@Test
	public void sharedCardLinkOpensTheCardWhichCanBeSavedAndWithoutATokenOpensHome() throws Exception {
		int owner = server.addUser("13800000041", "pw123456");
		// The card id is cut out of the reply with a pattern; a reply without a cid makes parseInt
		// throw.
		final int cid = Integer.parseInt(server.call(owner, "POST", "/card/mine", form("cname", "赵六", "post", "总监",
				"corpname", "蓝海", "mobile1", "13800000041")).replaceAll(".*\"cid\":(\\d+).*", "$1"));
		startApp();
		Intent run;
		// Takes started services in order until the WebService start. If the queue runs out first,
		// getNextStartedService gives null and the loop throws NullPointerException.
		do {
			run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!WebService.class.getName().equals(run.getComponent().getClassName()));
		assertEquals("android.intent.action.RUN", run.getAction());
		// Creates the service and delivers its start intent with flags 0 and start id 1.
		ServiceController<WebService> web = Robolectric.buildService(WebService.class, run).create().startCommand(0, 1);
		try {
			String ver = null;
			// Retries up to 100 times, 50 ms apart, about five seconds, until the service accepts
			// connections.
			for (int i = 0; ver == null && i < 100; i++) {
				try {
					ver = get("http://127.0.0.1:12790/ver?callback=f");
				} catch (java.net.ConnectException e) {
					Thread.sleep(50);
				}
			}
			// With a callback parameter, /ver answers in JSONP form, wrapped in the callback name.
			assertEquals("f({\"rst\":1,\"ver\":\"1.0\"})", ver);
			String id = android.util.Base64.encodeToString(("cid:" + cid).getBytes(), android.util.Base64.NO_WRAP);
			// /app answers the same plain JSON with or without a callback, echoing the Base64 id.
			assertEquals("{\"rst\":1, \"id\":\"" + id + "\"}", get("http://127.0.0.1:12790/app?id=" + URLEncoder.encode(id, "UTF-8") + "&callback=f"));
			assertEquals("{\"rst\":1, \"id\":\"" + id + "\"}", get("http://127.0.0.1:12790/app?id=" + URLEncoder.encode(id, "UTF-8")));
		} finally {
			web.destroy();
		}
		// Takes the activity start the /app request caused; its intent opens the shared card in
		// OuterShareAct.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OuterShareAct outer = Robolectric.buildActivity(OuterShareAct.class, open).setup().get();
		final CardDetailAct card = next(outer, CardDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "赵六".equals(text(card, R.id.tvName));
			}
		});
		// Opened from a link, the card's top button saves it into the local store.
		assertEquals("保  存", text(card, R.id.top_btn));
		click(card, R.id.top_btn);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		boolean saved = false;
		for (CardDetailInfo c : DB_Card.getInstance(context()).queryCard()) {
			saved |= "赵六".equals(c.getCname()) && "蓝海".equals(c.getCorpname());
		}
		assertTrue(saved);
		// Without a link intent, OuterShareAct finishes at once.
		assertTrue(Robolectric.buildActivity(OuterShareAct.class).setup().get().isFinishing());
		// With no access token stored, the same link starts home instead and the screen finishes.
		prefs().edit().remove("access_token").commit();
		outer = Robolectric.buildActivity(OuterShareAct.class, open).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(outer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(outer.isFinishing());
	}

	/** Nothing in the app starts ShareAct; opened, it shares its link through the system chooser. */
	@Test
	public void shareActSharesItsLink() throws Exception {
		ShareAct share = Robolectric.buildActivity(ShareAct.class).setup().get();
		click(share, R.id.share_btn);
		AlertDialog ways = ShadowAlertDialog.getLatestAlertDialog();
		// The share button offers five ways; the fifth sends text containing the share link
		// through the system chooser.
		assertEquals(5, ways.getListView().getAdapter().getCount());
		shadowOf(ways).clickOnItem(4);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://card-share.example/share/s/"));
	}

	private void locate(double lat, double lng) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Only the shadow's last-known GPS fix is set; no location updates are delivered.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Waits for the tip popup a home entry shows, with this title, and taps its 创建/注册 button. */
	private void confirmTip(final String title) throws Exception {
		// The view slot lets the anonymous condition return the popup content. A popup counts only
		// while showing and only if its dialog_title matches the wanted title.
		final View[] tip = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				tip[0] = p == null || !p.isShowing() ? null : p.getContentView();
				return tip[0] != null && tip[0].findViewById(R.id.dialog_title) != null
						&& title.equals(((TextView) tip[0].findViewById(R.id.dialog_title)).getText().toString());
			}
		});
		// Pressing ok, then idling the main looper, runs the navigation the tip triggers.
		tip[0].findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutACardHomeEntriesLeadToNoMyCardAndTheFormChecksItsFields() throws Exception {
		HomeActivity home = startApp();
		// A temporary account gets the register tip; after login without a card, the same button
		// gets the create-card tip.
		click(home, R.id.change_btn);
		confirmTip("临时账户，请先注册");
		next(home, RegisterAct.class);
		login(home, "13800000051");
		backHome(home);
		click(home, R.id.change_btn);
		confirmTip("尚未创建个人名片，请先创建");
		next(home, NoMyCardAct.class);
		click(home, R.id.more_btn);
		ListView more = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_list);
		// Item 5 of the more menu also asks for a card first, and passes HttpUtils.TYPE_NEARBY as
		// type to NoMyCardAct.
		more.performItemClick(null, 5, 5);
		confirmTip("尚未创建个人名片，请先创建");
		NoMyCardAct none = next(home, NoMyCardAct.class);
		assertEquals(HttpUtils.TYPE_NEARBY, none.getIntent().getIntExtra("type", -1));
		click(none, R.id.make_card);
		MakeMyCardAct make = next(none, MakeMyCardAct.class);
		// Each case gives the name, the first number, the second number and the expected toast. An
		// empty name, a first number or second number of the wrong length, and a missing region
		// are refused in that order.
		String[][] cases = { { "", "13800000051", "", "姓名不能为空!" }, { "张三", "1380000", "", "手机号码1长度不对" },
				{ "张三", "13800000051", "1380", "手机号码2长度不对" }, { "张三", "13800000051", "", "请设置区域!" } };
		for (String[] c : cases) {
			type(make, R.id.card_name_lab, c[0]);
			type(make, R.id.card_tel_lab, c[1]);
			type(make, R.id.card_tel_lab1, c[2]);
			click(make, R.id.top_btn);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused saves reached the server: its /card/mine reply still carries
		// error_code 22.
		assertTrue(server.call(prefs().getInt("uid", 0), "GET", "/card/mine", null).contains("\"error_code\":22"));
		// Once a region is picked, the same fields save and lead to the profile.
		click(make, R.id.card_address_province);
		pick(2, 1);
		click(make, R.id.top_btn);
		next(make, PersonAct.class);
	}

	@Test
	public void galleryPictureGoesToTheCropAndAnEmptyPickIsRefused() throws Exception {
		MakeMyCardAct make = cardForm(startApp(), "13800000061");
		click(make, R.id.icon_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Intent gallery = shadowOf(make).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A gallery result with no data is refused with a toast and starts nothing.
		shadowOf(make).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertEquals("获取失败，请重新选择", ShadowToast.getTextOfLatestToast());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The supplier builds a new stream over the same JPEG bytes on each read, so the image can
		// be opened more than once.
		shadowOf(context().getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(jpeg.toByteArray());
			}
		});
		shadowOf(make).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(make).getNextStartedActivityForResult().intent;
		assertEquals(CropImageAct.class.getName(), crop.getComponent().getClassName());
		// The crop request points at a local file the form wrote from the picked image, so that
		// file must be non-empty.
		assertTrue(new java.io.File(crop.getData().getPath()).length() > 0);
	}
}
