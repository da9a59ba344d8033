/*
 * Drives card editing, manual add, the usage lists and the auto and custom groups through the UI,
 * checking both the local DB_Card rows and the stub server's copy of the account. Cards are put on
 * the server with seed() and pulled into the app by syncUntil, which keeps asking the background
 * GetDataFromServer threads for a full pass until a condition holds; local changes reach the
 * server the same way. Popups are read through the application's latest PopupWindow, and list
 * content is compared as text built by shown(), so expected strings follow each adapter's row
 * order.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.cardui.AddCardByManual;
import com.qualaria.card.cardui.AddCardToGroup;
import com.qualaria.card.cardui.AutoGroupManage;
import com.qualaria.card.cardui.CardDetailAct;
import com.qualaria.card.cardui.CustomDefineGroupCardList;
import com.qualaria.card.cardui.CustomDefinedGroupManage;
import com.qualaria.card.cardui.GetDataFromServer;
import com.qualaria.card.cardui.ModCard;
import com.qualaria.card.cardui.ShowCardList;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.multilistview.DoubleListView;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.GroupInfo;

/** Card edit and manual add, recent and most-used lists, auto and custom groups. */
public class CardsGroupsTest extends AppTest {

	/**
	 * Runs only the main-looper messages already queued; unlike waitFor it gives worker threads no
	 * time.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * TextView covers both the edit fields and the picker labels the tests fill.
	 */
	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The account the app is acting as, 0 when the preferences hold none; the server helpers pass
	 * it so they see that account's data.
	 */
	private int uid() {
		return prefs().getInt("uid", 0);
	}

	private List<CardDetailInfo> cards() {
		return DB_Card.getInstance(context()).queryCard();
	}

	/**
	 * Returns the first local card whose name matches exactly, or null when there is none.
	 */
	private CardDetailInfo card(String name) {
		for (CardDetailInfo c : cards()) {
			if (c.getCname().equals(name)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The server's own card list for this account, as raw response text, so checks are substring
	 * matches.
	 */
	private String serverCards() {
		return server.call(uid(), "GET", "/card/list?gid=0&total=0", null);
	}

	private String serverGroups() {
		return server.call(uid(), "GET", "/group/list?type=0", null);
	}

	/** A card added on the server, as another phone of this account uploads it. */
	private void seed(String name, String mobile, String city, String dist, String corp, String indu, String induname) {
		// Fields go into a HashMap, so their order in the JSON is not fixed; the server is
		// expected to read them by name.
		Map<String, String> f = new HashMap<String, String>();
		String[] kv = { "cname", name, "mobile1", mobile, "cityname", city, "distcode", dist, "corpname", corp, "inducode", indu,
				"induname", induname };
		for (int i = 0; i < kv.length; i += 2) {
			f.put(kv[i], kv[i + 1]);
		}
		// The import takes a JSON array, so the single card is wrapped as a one-element list.
		server.call(uid(), "POST", "/card/import", Collections.singletonMap("data", "[" + new Gson().toJson(f) + "]"));
	}

	/** Asks the app's background sync for a full pass (as a new login does) until done holds. */
	private void syncUntil(final Callable<Boolean> done) throws Exception {
		// Each poll first checks done, then asks for a pass only when fresh_now reads false;
		// interrupting only right after setting the flag keeps a pass already asked for from being
		// interrupted again on every 20 ms poll.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (done.call()) {
					return true;
				}
				if (!prefs().getBoolean("fresh_now", false)) {
					prefs().edit().putBoolean("fresh_now", true).commit();
					// Every live thread is scanned, and only GetDataFromServer threads are
					// interrupted, to wake a sync thread that is waiting.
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

	/** As next(), keeping the controller so the test can bring the screen back to the front. */
	private <T extends Activity> ActivityController<T> open(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// The controller is kept after setup so a test can call pause().resume() to make the
		// screen reload its lists.
		return Robolectric.buildActivity(expected, started[0]).setup();
	}

	private View popup() {
		// Callers read this right after the click that shows the popup, so the latest one is the
		// one wanted.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	private void item(ListView lv, int pos) {
		// The position doubles as the id, and no row view is passed.
		lv.performItemClick(null, pos, pos);
		idle();
	}

	private View row(ListView lv, int pos) {
		// Builds a new row from the adapter with no convertView, so taps on it reach whatever
		// listeners getView sets, not a row on screen.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private void longPress(ListView lv, int pos) {
		// Calls the long-click listener directly with a freshly built row, as a press on that row
		// would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), pos, pos);
		idle();
	}

	/** The rows a list shows: group name:count or card name. */
	private String shown(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Group rows read as name:count and card rows as the name, for example "广州市:2" or
			// "王五".
			b.append(o instanceof GroupInfo ? ((GroupInfo) o).getGname() + ":" + ((GroupInfo) o).getNum()
					: ((CardDetailInfo) o).getCname()).append(' ');
		}
		return b.toString().trim();
	}

	private void waitRows(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == n;
			}
		});
	}

	private int find(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A trailing ":count" is stripped before comparing, so "广州市:2" matches "广州市"; rows are
			// found by splitting shown() on spaces.
			if (shown(lv).split(" ")[i].replaceAll(":\\d+$", "").equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + shown(lv));
	}

	/** Taps a row of home's "more" popup. */
	private void more(HomeActivity home, int row) {
		click(home, R.id.more_btn);
		item((ListView) popup().findViewById(R.id.pop_list), row);
	}

	/** Opens a region/industry picker; taps left row p (or none when -1) and right row s. */
	private void pick(Activity a, int id, int p, int s) throws Exception {
		// The dialog shown before the click is remembered, so the wait needs a new dialog that has
		// the right-hand list.
		final Dialog before = ShadowDialog.getLatestDialog();
		click(a, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.isShowing() && d.findViewById(R.id.sublistview) != null;
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		// -1 leaves the left list as it opened and taps only the right one.
		if (p >= 0) {
			item((DoubleListView) d.findViewById(R.id.parentlistView), p);
		}
		item((DoubleListView) d.findViewById(R.id.sublistview), s);
		// Tapping a right-hand row is expected to close the picker.
		assertFalse(d.isShowing());
	}

	/** Home's list once the sync has brought n cards. */
	private ListView homeWith(HomeActivity home, final int n) throws Exception {
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cards().size() == n;
			}
		});
		// The list is read only after the local DB already has n cards, then waitRows waits for
		// the adapter to show them.
		click(home, R.id.card_btn);
		ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
		waitRows(list, n);
		return list;
	}

	private CardDetailAct openCard(HomeActivity home, ListView list, String name) throws Exception {
		item(list, find(list, name));
		final CardDetailAct detail = next(home, CardDetailAct.class);
		// The detail fills its views after it starts, so the name being non-empty marks it as
		// loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.tvName)).getText().length() > 0;
			}
		});
		return detail;
	}

	/**
	 * Two cards share 广州市 and two share 星河科技; Alice has industry code "0" and no industry name,
	 * which the industry test expects under "其他".
	 */
	private void seedThree() {
		seed("王五", "13900000001", "广州市", "440100", "星河科技", "101", "软件开发");
		seed("赵六", "13900000002", "广州市", "440100", "蓝海", "201", "银行");
		seed("Alice", "13900000003", "深圳市", "440300", "星河科技", "0", "");
	}

	@Test
	public void addCardByHandWithPickersReachesServer() throws Exception {
		HomeActivity home = startApp();
		more(home, 1);
		AddCardByManual add = next(home, AddCardByManual.class);
		type(add, R.id.card_name_lab, "张三");
		type(add, R.id.card_tel_lab01, "13800000001");
		type(add, R.id.card_unit_lab, "星河科技");
		// The test expects these picker rows to give 深圳市 and 互联网, checked on the labels and then
		// as the card's codes.
		pick(add, R.id.card_address_province, 2, 1);
		pick(add, R.id.card_industry_first, 1, 1);
		assertEquals("深圳市", ((TextView) add.findViewById(R.id.card_address_province)).getText().toString());
		assertEquals("互联网", ((TextView) add.findViewById(R.id.card_industry_first)).getText().toString());
		click(add, R.id.top_btn);
		assertEquals(6667, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		CardDetailInfo c = card("张三");
		assertEquals(440300, c.getDistcode());
		assertEquals(102, c.getInducode());
		assertEquals("星河科技", c.getCorpname());
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The card counts as uploaded once it has a server cid and store status 0; only
				// then is it read back from the server.
				return card("张三") != null && card("张三").getCid() > 0 && card("张三").getStoreStauts() == 0;
			}
		});
		String onServer = server.call(uid(), "GET", "/card/" + card("张三").getCid(), null);
		assertTrue(onServer, onServer.contains("\"cname\":\"张三\"") && onServer.contains("\"distcode\":440300")
				&& onServer.contains("\"inducode\":102") && onServer.contains("\"mobile1\":\"13800000001\""));
		// The upload must not leave a second local copy of the card.
		assertEquals(1, cards().size());
	}

	@Test
	public void editCardReachesServer() throws Exception {
		HomeActivity home = startApp();
		seed("王五", "13900000001", "广州市", "440100", "星河科技", "101", "软件开发");
		CardDetailAct detail = openCard(home, homeWith(home, 1), "王五");
		click(detail, R.id.top_btn);
		// Row 0 of the detail's popup is the edit entry that opens ModCard.
		item((ListView) popup().findViewById(R.id.pop_list), 0);
		ModCard mod = next(detail, ModCard.class);
		assertEquals("王五", ((TextView) mod.findViewById(R.id.card_name_lab)).getText().toString());
		assertEquals("广州市", ((TextView) mod.findViewById(R.id.card_address_province)).getText().toString());
		type(mod, R.id.card_job_lab, "经理");
		// The test expects row 3 and sub-row 0 to give 杭州市, which the server check below confirms.
		pick(mod, R.id.card_address_province, 3, 0);
		click(mod, R.id.top_btn);
		assertEquals("修改成功", toast());
		assertEquals(6667, shadowOf(mod).getResultCode());
		CardDetailInfo c = card("王五");
		assertEquals("经理", c.getPost());
		assertEquals(330100, c.getDistcode());
		// Right after a local edit the store status is 3, and the sync below must bring it back to
		// 0.
		assertEquals(3, c.getStoreStauts());
		final int cid = c.getCid();
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				return card("王五").getStoreStauts() == 0;
			}
		});
		String onServer = server.call(uid(), "GET", "/card/" + cid, null);
		assertTrue(onServer, onServer.contains("\"post\":\"经理\"") && onServer.contains("\"cityname\":\"杭州市\"")
				&& onServer.contains("\"distcode\":330100") && onServer.contains("\"inducode\":101"));
	}

	@Test
	public void requiredFieldsAndDuplicateCheck() throws Exception {
		HomeActivity home = startApp();
		more(home, 1);
		AddCardByManual add = next(home, AddCardByManual.class);
		// Each save shows only the first missing field, in the order name, phone, region, then
		// email format.
		click(add, R.id.top_btn);
		assertEquals("姓名不能为空!", toast());
		type(add, R.id.card_name_lab, "张三");
		click(add, R.id.top_btn);
		assertEquals("手机号不能为空!", toast());
		type(add, R.id.card_tel_lab01, "13800000001");
		click(add, R.id.top_btn);
		assertEquals("请设置区域!", toast());
		// Only the right list is tapped, so its first row under the default left row gives 北京市.
		pick(add, R.id.card_address_province, -1, 0);
		assertEquals("北京市", ((TextView) add.findViewById(R.id.card_address_province)).getText().toString());
		type(add, R.id.card_mailbox_lab, "zhang@");
		click(add, R.id.top_btn);
		assertEquals("请输入正确的邮箱！", toast());
		assertFalse(add.isFinishing());
		type(add, R.id.card_mailbox_lab, "zhang@example.com");
		click(add, R.id.top_btn);
		assertTrue(add.isFinishing());
		assertEquals(110000, card("张三").getDistcode());

		// The same name and phone are rejected a second time, leaving one card.
		more(home, 1);
		AddCardByManual again = next(home, AddCardByManual.class);
		type(again, R.id.card_name_lab, "张三");
		type(again, R.id.card_tel_lab01, "13800000001");
		type(again, R.id.card_mailbox_lab, "zhang@example.com");
		pick(again, R.id.card_address_province, 0, 0);
		click(again, R.id.top_btn);
		assertEquals("名片已存在", toast());
		assertEquals(1, cards().size());

		click(home, R.id.card_btn);
		ListView list = (ListView) home.findViewById(R.id.country_lvcountry);
		waitRows(list, 1);
		CardDetailAct detail = openCard(home, list, "张三");
		click(detail, R.id.top_btn);
		item((ListView) popup().findViewById(R.id.pop_list), 0);
		ModCard mod = next(detail, ModCard.class);
		// Saving the edit screen unchanged also hits the duplicate check, and the test expects the
		// existing-card toast.
		click(mod, R.id.top_btn);
		assertEquals("名片已存在", toast());
		// An empty name is refused and the stored name stays as it was.
		type(mod, R.id.card_name_lab, "");
		click(mod, R.id.top_btn);
		assertEquals("名字不能为空", toast());
		assertEquals("张三", card("张三").getCname());
	}

	@Test
	public void recentAndMostUsedFollowOpenedCards() throws Exception {
		HomeActivity home = startApp();
		seedThree();
		ListView list = homeWith(home, 3);
		// 赵六 is opened twice, 王五 once and Alice never, so the recent list shows two cards and the
		// most-used order is 赵六, 王五, Alice.
		openCard(home, list, "赵六").finish();
		openCard(home, list, "王五").finish();
		openCard(home, list, "赵六").finish();
		// Lets the finished detail screens hand control back before home is clicked.
		idle();
		click(home, R.id.tvLastUse);
		ShowCardList recent = next(home, ShowCardList.class);
		assertEquals("最近使用", ((TextView) recent.findViewById(R.id.top_name)).getText().toString());
		ListView r = (ListView) recent.findViewById(R.id.group_card_list);
		waitRows(r, 2);
		assertFalse(shown(r).contains("Alice"));
		more(home, 0);
		ShowCardList most = next(home, ShowCardList.class);
		assertEquals("使用最多", ((TextView) most.findViewById(R.id.top_name)).getText().toString());
		ListView m = (ListView) most.findViewById(R.id.group_card_list);
		waitRows(m, 3);
		assertEquals("赵六 王五 Alice", shown(m));
		assertEquals(2, card("赵六").getViewcount());
	}

	/** Opens an auto group screen from the drawer; returns its groups and the cards of one group. */
	private String autoGroup(HomeActivity home, int item, String group) throws Exception {
		click(home, item);
		AutoGroupManage auto = next(home, AutoGroupManage.class);
		final ListView groups = (ListView) auto.findViewById(R.id.group_city_list);
		final ListView list = (ListView) auto.findViewById(R.id.group_card_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isShown waits for the group list view itself to be on screen, not just filled.
				return groups.getAdapter().getCount() > 0 && groups.isShown();
			}
		});
		String out = shown(groups);
		item(groups, find(groups, group));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Groups and cards are joined by " | ", so each test checks both in one string.
		return out + " | " + shown(list);
	}

	@Test
	public void autoGroupsByCityCompanyIndustry() throws Exception {
		HomeActivity home = startApp();
		seedThree();
		homeWith(home, 3);
		// Groups are listed 深圳市:1 then 广州市:2, and tapping 广州市 shows its two cards.
		assertEquals("深圳市:1 广州市:2 | 王五 赵六", autoGroup(home, R.id.tvGroupCity, "广州市"));
		assertEquals("蓝海:1 星河科技:2 | Alice 王五", autoGroup(home, R.id.tvGroupCompany, "星河科技"));
		assertEquals("银行:1 软件开发:1 其他:1 | Alice", autoGroup(home, R.id.tvGroupBusiness, "其他"));
	}

	@Test
	public void otherGroupsAndDeleteFromGroup() throws Exception {
		HomeActivity home = startApp();
		seedThree();
		// Empty city and company, with codes "0", put this card under "其他" in both the city and
		// company groups.
		seed("孙七", "13900000004", "", "0", "", "0", "");
		homeWith(home, 4);
		assertEquals("深圳市:1 广州市:2 其他:1 | 孙七", autoGroup(home, R.id.tvGroupCity, "其他"));
		click(home, R.id.tvGroupCompany);
		AutoGroupManage auto = next(home, AutoGroupManage.class);
		final ListView groups = (ListView) auto.findViewById(R.id.group_city_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three company groups are expected: 蓝海, 星河科技 and "其他" for the card without a
				// company.
				return groups.isShown() && groups.getAdapter().getCount() == 3;
			}
		});
		item(groups, find(groups, "其他"));
		final ListView list = (ListView) auto.findViewById(R.id.group_card_list);
		waitRows(list, 1);
		longPress(list, 0);
		// Deleting from the long-press popup removes the card locally at once; the server copy
		// follows by sync.
		tap(popup(), R.id.btnDel);
		assertNull(card("孙七"));
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !serverCards().contains("孙七");
			}
		});
		click(auto, R.id.back_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Back on the group list, the emptied "其他" group is gone and two remain.
				return groups.isShown() && groups.getAdapter().getCount() == 2;
			}
		});
		assertEquals("蓝海:1 星河科技:2", shown(groups));
	}

	@Test
	public void cardWithoutCompanyIsInOtherAndCanBeDeleted() throws Exception {
		HomeActivity home = startApp();
		seed("王五", "13900000001", "广州市", "440100", "星河科技", "101", "软件开发");
		homeWith(home, 1);
		// The card is written straight into the DB with a null company, bypassing the server, to
		// check that null still lands in "其他".
		CardDetailInfo c = new CardDetailInfo();
		c.setCname("孙七");
		c.setCorpname(null);
		c.setCid(5101);
		DB_Card.getInstance(context()).addCard(c);
		click(home, R.id.tvGroupCompany);
		AutoGroupManage auto = next(home, AutoGroupManage.class);
		final ListView groups = (ListView) auto.findViewById(R.id.group_city_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return groups.isShown() && groups.getAdapter().getCount() == 2;
			}
		});
		item(groups, find(groups, "其他"));
		ListView list = (ListView) auto.findViewById(R.id.group_card_list);
		waitRows(list, 1);
		assertEquals("孙七", shown(list));
		longPress(list, 0);
		tap(popup(), R.id.btnDel);
		waitRows(list, 0);
	}

	@Test
	public void customGroupsReachServer() throws Exception {
		HomeActivity home = startApp();
		seed("王五", "13900000001", "广州市", "440100", "星河科技", "101", "软件开发");
		seed("赵六", "13900000002", "广州市", "440100", "蓝海", "201", "银行");
		homeWith(home, 2);
		click(home, R.id.tvGroupManage);
		// The controller is kept so this screen can be paused and resumed later to reload its
		// groups.
		ActivityController<CustomDefinedGroupManage> manageC = open(home, CustomDefinedGroupManage.class);
		CustomDefinedGroupManage manage = manageC.get();
		click(manage, R.id.top_btn);
		((TextView) popup().findViewById(R.id.edtNewGroupName)).setText("客户");
		tap(popup(), R.id.btnNewGroup);
		assertEquals("创建成功", toast());
		final ListView groups = (ListView) manage.findViewById(R.id.group_city_list);
		waitRows(groups, 1);
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The server must hold exactly one group, named 客户, with no members.
				return serverGroups().matches("\\[\\{\"gid\":\\d+,\"gname\":\"客户\",\"num\":0}]");
			}
		});

		item(groups, 0);
		ActivityController<CustomDefineGroupCardList> membersC = open(manage, CustomDefineGroupCardList.class);
		CustomDefineGroupCardList members = membersC.get();
		assertEquals("客户", ((TextView) members.findViewById(R.id.top_name)).getText().toString());
		click(members, R.id.top_btn);
		AddCardToGroup add = next(members, AddCardToGroup.class);
		ListView pick = (ListView) add.findViewById(R.id.group_card_list);
		assertEquals(2, pick.getAdapter().getCount());
		// Taps the check buttons on freshly built rows for both cards.
		tap(row(pick, 0), R.id.btnCheck);
		tap(row(pick, 1), R.id.btnCheck);
		click(add, R.id.top_btn);
		assertTrue(add.isFinishing());
		// Pausing and resuming makes the member list reload after the add screen finished.
		membersC.pause().resume();
		ListView memberList = (ListView) members.findViewById(R.id.group_card_list);
		waitRows(memberList, 2);
		assertEquals("王五 赵六", shown(memberList));
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				return serverGroups().contains("\"num\":2");
			}
		});

		// Removes the second member, 赵六, leaving 王五.
		longPress(memberList, 1);
		tap(popup(), R.id.btnDel);
		waitRows(memberList, 1);
		click(members, R.id.back_btn);
		manageC.pause().resume();
		waitRows(groups, 1);
		longPress(groups, 0);
		tap(popup(), R.id.btnModifyGroupName);
		((TextView) popup().findViewById(R.id.dialog_message)).setText("老客户");
		tap(popup(), R.id.ok);
		manageC.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(groups).equals("老客户:1");
			}
		});
		item(groups, 0);
		CustomDefineGroupCardList renamed = next(manage, CustomDefineGroupCardList.class);
		final ListView renamedList = (ListView) renamed.findViewById(R.id.group_card_list);
		waitRows(renamedList, 1);
		assertEquals("王五", shown(renamedList));
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				return serverGroups().contains("\"gname\":\"老客户\",\"num\":1");
			}
		});
		// The group list starts with the gid, so the first run of digits is taken: [{"gid":7,...}]
		// gives 7.
		int gid = Integer.parseInt(serverGroups().replaceAll("\\D*(\\d+).*", "$1"));
		String inGroup = server.call(uid(), "GET", "/card/list?gid=" + gid + "&total=0", null);
		assertTrue(inGroup, inGroup.contains("王五") && !inGroup.contains("赵六"));
		manageC.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(groups).equals("老客户:1");
			}
		});

		longPress(groups, 0);
		tap(popup(), R.id.btnDel);
		// Deleting a group needs a second confirm in the popup.
		tap(popup(), R.id.btnDelOk);
		waitRows(groups, 0);
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				return serverGroups().equals("[]");
			}
		});
	}

	@Test
	public void groupNameRulesAndNewGroupWithCards() throws Exception {
		HomeActivity home = startApp();
		seed("王五", "13900000001", "广州市", "440100", "星河科技", "101", "软件开发");
		homeWith(home, 1);
		click(home, R.id.tvGroupManage);
		CustomDefinedGroupManage manage = next(home, CustomDefinedGroupManage.class);
		ListView groups = (ListView) manage.findViewById(R.id.group_city_list);
		click(manage, R.id.top_btn);
		// An empty name is refused before any group is made.
		tap(popup(), R.id.btnNewGroup);
		assertEquals("分组名称不能为空", toast());
		((TextView) popup().findViewById(R.id.edtNewGroupName)).setText("客户");
		tap(popup(), R.id.btnNewGroup);
		waitRows(groups, 1);
		click(manage, R.id.top_btn);
		((TextView) popup().findViewById(R.id.edtNewGroupName)).setText("客户");
		// The create-and-add button also checks for an existing name.
		tap(popup(), R.id.btnAddCard);
		assertEquals("分组名称已存在", toast());
		((TextView) popup().findViewById(R.id.edtNewGroupName)).setText("同事");
		tap(popup(), R.id.btnAddCard);
		AddCardToGroup add = next(manage, AddCardToGroup.class);
		// Saving with nothing selected shows the select-cards toast and keeps the screen open.
		click(add, R.id.top_btn);
		assertEquals("请选择要添加的名片", toast());
		assertFalse(add.isFinishing());
		// Check-all selects the only card, 王五, for the new group.
		click(add, R.id.btnCheckAll);
		click(add, R.id.top_btn);
		assertTrue(add.isFinishing());

		longPress(groups, find(groups, "同事"));
		tap(popup(), R.id.btnModifyGroupName);
		((TextView) popup().findViewById(R.id.dialog_message)).setText("客户");
		tap(popup(), R.id.ok);
		assertEquals("分组名称已存在", toast());
		syncUntil(new Callable<Boolean>() {
			public Boolean call() {
				String g = serverGroups();
				// On the server 客户 stays empty and 同事 holds the one card, so the refused rename
				// changed nothing.
				return g.contains("\"gname\":\"客户\",\"num\":0") && g.contains("\"gname\":\"同事\",\"num\":1");
			}
		});
	}
}
