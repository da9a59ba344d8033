/*
 * Drives the card app's messaging screens end to end under Robolectric against the inherited test
 * server. accounts() registers two users with one card each, and login() walks from home through
 * the profile button to the profile. Each test then posts requests or private messages through
 * server.call as the other user and checks what the conversation list, message pages, detail and
 * compose screens show, and what the server and local card store hold afterwards. The fields me,
 * other, myCid and otherCid are set by accounts() and read by most helpers. Lists are read by
 * asking their adapters for row views, and asynchronous results are awaited through waitFor
 * conditions.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.card.activity.AboutMyNewAct;
import com.qualaria.card.activity.HavedAccountLoginAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.activity.JumpToNotifyDetailAct;
import com.qualaria.card.activity.MessageAllAct;
import com.qualaria.card.activity.NotifyDetailAct;
import com.qualaria.card.activity.PersonAct;
import com.qualaria.card.activity.RegisterAct;
import com.qualaria.card.activity.SendMessageAct;
import com.qualaria.card.cardui.CardDetailAct;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;

public class MessagesTest extends AppTest {
	/**
	 * Login numbers of the two accounts; ME is the one the app logs in as, OTHER is the party that
	 * messages it.
	 */
	static final String ME = "13900000001", OTHER = "13900000002";
	/**
	 * Server uid and card id of each account, filled by accounts(); me stays 0 until then, which
	 * login() uses to tell whether seeding has happened.
	 */
	int me, other, myCid, otherCid;
	/**
	 * Home activity of the latest login(); homeShows() replays its pause and resume.
	 */
	HomeActivity home;

	/**
	 * Pairs alternate arguments as key then value, e.g. form("a","1","b","2") gives {a=1, b=2}. An
	 * odd count throws ArrayIndexOutOfBoundsException when it reaches the last key, and a repeated
	 * key keeps its last value.
	 */
	private Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Reads the integer member cid of a JSON object reply; a reply that is not an object, or lacks
	 * cid, makes Gson throw.
	 */
	private int cid(String reply) {
		return com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("cid").getAsInt();
	}

	/** Two registered accounts on the server, each with its own card. */
	private void accounts() {
		me = server.addUser(ME, "123456");
		myCid = cid(server.call(me, "POST", "/card/mine", form("cname", "张三", "corpname", "甲公司", "mobile1", ME)));
		other = server.addUser(OTHER, "654321");
		otherCid = cid(server.call(other, "POST", "/card/mine",
				form("cname", "李四", "post", "经理", "corpname", "乙公司", "mobile1", OTHER, "email", "li@b.cn")));
	}

	/** The program's start, then the first account logs in through the profile button, up to the profile. */
	private PersonAct login() throws Exception {
		// Seeds the accounts only when me is still 0, so a test that already called accounts()
		// does not register the same numbers twice.
		if (me == 0) {
			accounts();
		}
		home = startApp();
		click(home, R.id.person_btn);
		// With nobody logged in, the profile button leads to registration, and its
		// existing-account link leads to the password login.
		RegisterAct reg = next(home, RegisterAct.class);
		click(reg, R.id.login_haved_account);
		HavedAccountLoginAct login = next(reg, HavedAccountLoginAct.class);
		((EditText) login.findViewById(R.id.login_num_lab)).setText(ME);
		((EditText) login.findViewById(R.id.login_password_lab)).setText("123456");
		click(login, R.id.login_loginbtn);
		return next(login, PersonAct.class);
	}

	/**
	 * Posts kv as a form on behalf of uid from and returns the raw reply body.
	 */
	private String send(int from, String path, String... kv) {
		return server.call(from, "POST", path, form(kv));
	}

	/**
	 * Builds a fresh row with no convertView, so the text reflects the adapter's data now rather
	 * than what is drawn. Positions include the header, so the first real row is 1.
	 */
	private String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The position of the row whose text view id shows name, or -1. */
	private int rowOf(ListView list, int id, String name) {
		// Scans every adapter position, header and footer included; a row without a view of this
		// id is skipped by the null check, and the first match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list).findViewById(id);
			if (v != null && name.equals(((TextView) v).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	/** Brings home back to the front, as when the screens above it close, and waits for the card to show. */
	private ListView homeShows(final String name) throws Exception {
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		// A pause followed by a resume replays home's return to the foreground on the same
		// instance instead of starting a new one.
		in.callActivityOnPause(home);
		in.callActivityOnResume(home);
		final ListView cards = (ListView) home.findViewById(R.id.country_lvcountry);
		// The condition rebuilds rows on each check, so it sees the card as soon as the adapter
		// holds it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowOf(cards, R.id.tvName, name) >= 0;
			}
		});
		return cards;
	}

	private boolean rowShows(ListView list, int position, int id) {
		// Throws NullPointerException if the row has no view with this id.
		return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger drags the list down from its top and lets go, as for pull to refresh. */
	private void pull(ListView list) {
		// All events share down time t. The moves run y from 60 to 610 in steps of 50, which is 12
		// events, each stamped y ms after the down. The up comes 700 ms after the down at y 610,
		// for a drag of 600 pixels from y 10.
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	/** Waits until the list holds this many rows besides its header and footer. */
	private void waitRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The two extra positions are the header and footer, so waitRows(list, 1) waits
				// for a count of 3. The test is exact equality, so a list that passes the wanted
				// size without stopping there never matches.
				return list.getAdapter().getCount() == rows + 2;
			}
		});
	}

	private <T extends android.app.Activity> T tap(android.app.Activity from, ListView list, int position, Class<T> cls)
			throws Exception {
		// The clicked view is a freshly built row, and both position and id are passed as the
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(from, cls);
	}

	private void longPressDelete(ListView list, int position) {
		// The long press is expected to open a popup; the application's latest popup is taken as
		// that one and its delete button pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, position);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnDel)
				.performClick();
	}

	private void loadMore(ListView list) {
		// The last adapter position is the footer. Clicking its row asks for the next page, and
		// idling the main looper runs the work this posts.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private String request() {
		// OTHER asks ME to exchange cards; uids is a JSON array naming ME's uid and card id, and
		// msgtype is 1.
		return send(other, "/msg/request", "uids", "[{\"uid\":" + me + ",\"cid\":" + myCid + "}]", "msgcontent",
				"请求交换名片", "msgtype", "1");
	}

	/** The broadcast the push SDK sends for a pass-through message; returns the intent its notification opens. */
	private Intent push(String payload) {
		// Builds by hand the broadcast the app receives: action extra 10001 and the payload as raw
		// bytes of the platform default charset.
		Intent i = new Intent("com.igexin.sdk.action.com.qualaria.card");
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes());
		context().sendBroadcast(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The notification id is the number before the first '|', e.g. payload "57|3|0|2|hi" looks
		// up notification 57. It returns null when no notification with that id was posted. A
		// payload without '|' throws StringIndexOutOfBoundsException.
		Notification n = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(Integer.parseInt(payload.substring(0, payload.indexOf('|'))));
		return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
	}

	private int lastMsgId(int uid, int fcid) {
		// Fetches the first page of up to 30 messages for card fcid and returns the id of element
		// 0 of data. The tests pass fcid 0 for request messages. An empty data array throws
		// IndexOutOfBoundsException.
		String list = server.call(uid, "GET", "/msg/list?fcid=" + fcid + "&index=1&pagesize=30", null);
		return com.google.gson.JsonParser.parseString(list).getAsJsonObject().getAsJsonArray("data").get(0)
				.getAsJsonObject().get("id").getAsInt();
	}

	private void write(SendMessageAct compose, String text) {
		((EditText) compose.findViewById(R.id.sendcontent)).setText(text);
		// The top button sends what was typed into sendcontent.
		click(compose, R.id.top_btn);
	}

	private void waitArrived(final int uid, final int fcid, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches a plain substring of the raw JSON, so the text must be distinctive. The
				// last test quotes "\"在\"" so that a single character matches only as a whole
				// string value.
				return server.call(uid, "GET", "/msg/list?fcid=" + fcid + "&index=1&pagesize=30", null).contains(text);
			}
		});
	}

	/**
	 * Posts a fresh request, then opens the news list, its first row, which is the system
	 * conversation, and that page's first request row. It returns once the detail shows the
	 * sender's card name.
	 */
	private NotifyDetailAct openRequest(PersonAct person) throws Exception {
		request();
		click(person, R.id.ll_person_new);
		AboutMyNewAct news = next(person, AboutMyNewAct.class);
		ListView list = (ListView) news.findViewById(R.id.message_list);
		waitRows(list, 1);
		MessageAllAct system = tap(news, list, 1, MessageAllAct.class);
		ListView rows = (ListView) system.findViewById(R.id.peraon_message_list);
		waitRows(rows, 1);
		final NotifyDetailAct detail = tap(system, rows, 1, NotifyDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "李四".equals(text(detail, R.id.card_uer_name));
			}
		});
		return detail;
	}

	@Test
	public void conversationListSystemFirstDotsRefreshAndDelete() throws Exception {
		PersonAct person = login();
		request();
		click(person, R.id.ll_person_new);
		AboutMyNewAct news = next(person, AboutMyNewAct.class);
		ListView list = (ListView) news.findViewById(R.id.message_list);
		// The request alone makes one conversation row.
		waitRows(list, 1);
		send(other, "/msg/private", "recvuid", "" + me, "msgcontent", "你好");
		// The private message sent after the list loaded appears only after a pull to refresh.
		pull(list);
		waitRows(list, 2);
		assertEquals("系统消息", rowText(list, 1, R.id.new_username));
		assertEquals("李四", rowText(list, 2, R.id.new_username));
		// Both rows show their tip dot, since neither conversation has been opened yet.
		assertTrue(rowShows(list, 1, R.id.tip) && rowShows(list, 2, R.id.tip));
		// Position 0 is the header; a long press there must open no popup.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		longPressDelete(list, 2);
		waitRows(list, 1);
		assertEquals("系统消息", rowText(list, 1, R.id.new_username));
		// Deleting the conversation removes it only from ME's side; OTHER still lists ME's card
		// name.
		assertFalse(server.call(me, "GET", "/msg/conversations?index=1&pagesize=30", null).contains("李四"));
		assertTrue(server.call(other, "GET", "/msg/conversations?index=1&pagesize=30", null).contains("张三"));
	}

	@Test
	public void conversationPagesLoadMoreDeleteClearAndOpen() throws Exception {
		PersonAct person = login();
		request();
		// 35 private messages are sent, five more than the 30-row page size the message page loads
		// first.
		for (int i = 1; i <= 35; i++) {
			send(other, "/msg/private", "recvuid", "" + me, "msgcontent", "第" + i + "条");
		}
		click(person, R.id.ll_person_new);
		AboutMyNewAct news = next(person, AboutMyNewAct.class);
		ListView list = (ListView) news.findViewById(R.id.message_list);
		waitRows(list, 2);
		MessageAllAct system = tap(news, list, 1, MessageAllAct.class);
		ListView rows = (ListView) system.findViewById(R.id.peraon_message_list);
		waitRows(rows, 1);
		assertEquals("未处理", rowText(rows, 1, R.id.chuli));
		assertEquals("清空", text(system, R.id.top_btn));
		// On the system message page the top button reads 清空; pressing it clears those messages
		// and returns to the news list with only OTHER's conversation.
		click(system, R.id.top_btn);
		news = next(system, AboutMyNewAct.class);
		list = (ListView) news.findViewById(R.id.message_list);
		waitRows(list, 1);
		assertEquals("李四", rowText(list, 1, R.id.new_username));

		MessageAllAct talk = tap(news, list, 1, MessageAllAct.class);
		rows = (ListView) talk.findViewById(R.id.peraon_message_list);
		// The first page holds 30 rows with the newest, 第35条, on top and marked as received.
		waitRows(rows, 30);
		assertEquals("接收", rowText(rows, 1, R.id.new_username));
		assertEquals("第35条", rowText(rows, 1, R.id.new_title));
		// One load more brings the remaining 5 for 35 rows in all, the oldest at the bottom. A
		// second load more only shows the last-page toast.
		loadMore(rows);
		waitRows(rows, 35);
		assertEquals("第1条", rowText(rows, 35, R.id.new_title));
		loadMore(rows);
		assertEquals("最后一页", ShadowToast.getTextOfLatestToast());

		longPressDelete(rows, 1);
		waitRows(rows, 34);
		assertEquals("第34条", rowText(rows, 1, R.id.new_title));
		// Deleting the top message lowers ME's count to 34 while OTHER's side still counts 35.
		assertTrue(server.call(me, "GET", "/msg/list?fcid=" + otherCid + "&index=1&pagesize=30", null).contains("\"count\":34"));
		assertTrue(server.call(other, "GET", "/msg/list?fcid=" + myCid + "&index=1&pagesize=30", null).contains("\"count\":35"));

		// The top row is now 第34条, so its detail must show that text and the sender's name.
		final NotifyDetailAct detail = tap(talk, rows, 1, NotifyDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "第34条".equals(text(detail, R.id.content));
			}
		});
		assertEquals("李四", text(detail, R.id.sendname));
		click(talk, R.id.top_btn);
		SendMessageAct compose = next(talk, SendMessageAct.class);
		assertEquals("李四", text(compose, R.id.sendname));
	}

	@Test
	public void acceptedRequestMakesFriendsAndShowsTheCardOnHome() throws Exception {
		NotifyDetailAct detail = openRequest(login());
		assertEquals("请求交换名片", text(detail, R.id.msgcontent));
		assertEquals("经理", text(detail, R.id.card_uer_job));
		assertEquals("乙公司", text(detail, R.id.card_uer_company));
		// An unhandled request shows both accept and reject buttons.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ok).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel).getVisibility());
		click(detail, R.id.ok);
		next(detail, MessageAllAct.class);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Accepting adds each card to the other user's server list and stores OTHER's card locally
		// under ME with OTHER's uid, before home is checked for it.
		assertTrue(server.call(me, "GET", "/card/list", null).contains("\"cid\":" + otherCid));
		assertTrue(server.call(other, "GET", "/card/list", null).contains("\"cid\":" + myCid));
		CardDetailInfo stored = DB_Card.getInstance(context()).queryCard(me, otherCid);
		assertEquals("李四", stored.getCname());
		assertEquals(other, stored.getUid());
		homeShows("李四");
	}

	@Test
	public void privateMessageFromACardAConversationAndAMessage() throws Exception {
		accounts();
		// A third account sends a request with msgtype 4, which ME confirms on the server with
		// type 1 before the app starts.
		int third = server.addUser("13900000003", "111111");
		final int thirdCid = cid(send(third, "/card/mine", "cname", "王五", "corpname", "丙公司"));
		send(third, "/msg/request", "uids", "[{\"uid\":" + me + ",\"cid\":" + myCid + "}]", "msgtype", "4");
		send(me, "/msg/confirm", "msgid", "" + lastMsgId(me, 0), "type", "1");
		send(other, "/msg/private", "recvuid", "" + me, "msgcontent", "你好");
		PersonAct person = login();
		// Login must pull the third user's card into the local store before home can show it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CardDetailInfo c = DB_Card.getInstance(context()).queryCard(me, thirdCid);
				return c != null && "王五".equals(c.getCname());
			}
		});
		ListView cards = homeShows("王五");
		CardDetailAct card = tap(home, cards, rowOf(cards, R.id.tvName, "王五"), CardDetailAct.class);
		click(card, R.id.top_btn);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_list);
		// Row 1 of the card's top-button menu opens compose addressed to that card's owner.
		final SendMessageAct fromCard = tap(card, menu, 1, SendMessageAct.class);
		assertEquals("王五", text(fromCard, R.id.sendname));
		write(fromCard, "王五你好");
		waitArrived(third, myCid, "王五你好");
		// A successful send finishes the compose screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fromCard.isFinishing();
			}
		});

		click(person, R.id.ll_person_new);
		AboutMyNewAct news = next(person, AboutMyNewAct.class);
		ListView list = (ListView) news.findViewById(R.id.message_list);
		// By now the list has three conversation rows; OTHER's is found by name, not position.
		waitRows(list, 3);
		MessageAllAct talk = tap(news, list, rowOf(list, R.id.new_username, "李四"), MessageAllAct.class);
		click(talk, R.id.top_btn);
		SendMessageAct compose = next(talk, SendMessageAct.class);
		write(compose, "李四你好");
		waitArrived(other, myCid, "李四你好");
		next(compose, MessageAllAct.class);

		send(third, "/msg/private", "recvuid", "" + me, "msgcontent", "在吗");
		// The payload carries the message id, sender card id, 0, type 2 and the text, separated by
		// '|'. The intent its notification opens starts the jump screen.
		JumpToNotifyDetailAct jump = Robolectric.buildActivity(JumpToNotifyDetailAct.class,
				push(lastMsgId(me, thirdCid) + "|" + thirdCid + "|0|2|在吗")).setup().get();
		final NotifyDetailAct detail = next(jump, NotifyDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "在吗".equals(text(detail, R.id.content));
			}
		});
		// Replying from a message opened through a notification addresses its sender.
		click(detail, R.id.top_btn);
		compose = next(detail, SendMessageAct.class);
		assertEquals("王五", text(compose, R.id.sendname));
		write(compose, "在");
		waitArrived(third, myCid, "\"在\"");
	}

	@Test
	public void pushShowsANotificationThatOpensTheMessageOrTheLoginScreen() throws Exception {
		PersonAct person = login();
		send(other, "/msg/private", "recvuid", "" + me, "msgcontent", "你好");
		int id = lastMsgId(me, otherCid);
		Intent open = push(id + "|" + otherCid + "|0|2|你好");
		Notification n = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
		// A type 2 push posts a notification titled 私信 with the message text.
		assertEquals("私信", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("你好", n.extras.getString(Notification.EXTRA_TEXT));
		JumpToNotifyDetailAct jump = Robolectric.buildActivity(JumpToNotifyDetailAct.class, open).setup().get();
		final NotifyDetailAct detail = next(jump, NotifyDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "你好".equals(text(detail, R.id.content));
			}
		});
		assertEquals("李四", text(detail, R.id.sendname));
		assertFalse(text(detail, R.id.time_data).isEmpty());
		// Opening the message through the notification leaves ME's conversation with no unread
		// count.
		assertTrue(server.call(me, "GET", "/msg/conversations?index=1&pagesize=30", null).contains("\"num\":0"));
		// A type 1 payload posts no notification, so push() returns null.
		assertNull(push((id + 1) + "|" + otherCid + "|0|1|请求交换名片"));
		// Text containing '|' and a newline comes through whole: everything after the fourth '|'
		// is kept.
		assertEquals("见面|明天\n见", push((id + 2) + "|" + otherCid + "|0|2|见面|明天\n见").getStringExtra("notyContent"));

		// After logging out, the same notification intent leads to the login screen, and a fresh
		// push's intent targets it directly.
		click(person, R.id.btn_person_exit);
		jump = Robolectric.buildActivity(JumpToNotifyDetailAct.class, open).setup().get();
		next(jump, HavedAccountLoginAct.class);
		assertEquals(HavedAccountLoginAct.class.getName(), push(id + "|" + otherCid + "|0|2|你好").getComponent().getClassName());
	}

	@Test
	public void rejectSendsTheReasonAndTheHandledRequestKeepsNoButtons() throws Exception {
		NotifyDetailAct detail = openRequest(login());
		click(detail, R.id.cancel);
		// Rejecting opens a dialog for the reason; its ok button sends the reason to the
		// requester's request inbox and adds no card.
		Dialog reason = ShadowDialog.getLatestDialog();
		assertEquals("拒绝请求", ((TextView) reason.findViewById(R.id.dialog_title)).getText().toString());
		((EditText) reason.findViewById(R.id.dialog_message)).setText("不认识");
		reason.findViewById(R.id.ok).performClick();
		MessageAllAct system = next(detail, MessageAllAct.class);
		waitArrived(other, 0, "不认识");
		assertFalse(server.call(me, "GET", "/card/list", null).contains("李四"));
		ListView rows = (ListView) system.findViewById(R.id.peraon_message_list);
		waitRows(rows, 1);
		// The handled request is listed as rejected, and reopening it shows the card frame without
		// the accept button or the button row.
		assertEquals("拒绝", rowText(rows, 1, R.id.new_status));
		final NotifyDetailAct again = tap(system, rows, 1, NotifyDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.frame).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, again.findViewById(R.id.ok).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.lt1).getVisibility());
	}

	@Test
	public void emptyListBlankMessageAndOwnMessageRepliesToTheOtherParty() throws Exception {
		PersonAct person = login();
		click(person, R.id.ll_person_new);
		AboutMyNewAct news = next(person, AboutMyNewAct.class);
		// With no messages at all, opening the list shows the nothing-found toast.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有搜索到该数据".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		send(other, "/msg/private", "recvuid", "" + me, "msgcontent", "你好");
		ListView list = (ListView) news.findViewById(R.id.message_list);
		pull(list);
		waitRows(list, 1);
		MessageAllAct talk = tap(news, list, 1, MessageAllAct.class);
		click(talk, R.id.top_btn);
		SendMessageAct compose = next(talk, SendMessageAct.class);
		// A message of only a space is refused with a toast, and compose stays open.
		write(compose, " ");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "非法请求".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(compose.isFinishing());
		write(compose, "好的");
		talk = next(compose, MessageAllAct.class);
		ListView rows = (ListView) talk.findViewById(R.id.peraon_message_list);
		waitRows(rows, 2);
		// ME's own reply is listed as sent; opening it and pressing reply addresses OTHER, not ME.
		assertEquals("发送", rowText(rows, 1, R.id.new_username));
		final NotifyDetailAct mine = tap(talk, rows, 1, NotifyDetailAct.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "好的".equals(text(mine, R.id.content));
			}
		});
		click(mine, R.id.top_btn);
		compose = next(mine, SendMessageAct.class);
		assertEquals("李四", text(compose, R.id.sendname));
		EditText box = (EditText) compose.findViewById(R.id.sendcontent);
		// new char[200] holds 200 '\0' characters; replacing them gives 200 copies of '字', the
		// box's full length.
		String full = new String(new char[200]).replace('\0', '字');
		box.setText(full);
		// With the cursor at the end and then at the start, committing one more character leaves
		// the text and the cursor where they were.
		for (int at : new int[] { 200, 0 }) {
			box.setSelection(at);
			box.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("多", 1);
			assertEquals(at, box.getSelectionStart());
			assertEquals(full, box.getText().toString());
		}
		write(compose, "再见");
		waitArrived(other, myCid, "再见");
	}
}
