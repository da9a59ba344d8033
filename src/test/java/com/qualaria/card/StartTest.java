/*
 * Each test drives start-up through AppTest's helpers and stub server, then checks the outcome in
 * the app's shared preferences. On a first start the app leaves a temporary account, and the
 * server maps its UserNumber to the stored uid. A second start keeps that uid but logs in again.
 * With the server stopped, start-up raises the no-network dialog instead.
 */
package com.qualaria.card;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.qualaria.card.activity.HomeActivity;

public class StartTest extends AppTest {

	@Test
	public void firstRunGetsTempAccountGuideThenHome() throws Exception {
		HomeActivity home = startApp();
		assertFalse(prefs().getBoolean("isFirstIn", true));
		assertTrue(prefs().getBoolean("istemp_account", false));
		assertTrue(server.uidOf(prefs().getString("UserNumber", "")) > 0);
		assertEquals(server.uidOf(prefs().getString("UserNumber", "")), prefs().getInt("uid", 0));
		assertNotNull(home);
	}

	@Test
	public void laterStartOpensHomeAsTheSameAccount() throws Exception {
		startApp();
		int uid = prefs().getInt("uid", 0);
		// This is the getTokenTime from the first login; the wait below passes only once the
		// second start stores a later one.
		final long firstLogin = prefs().getLong("getTokenTime", 0);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		next(start, HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs().getLong("getTokenTime", 0) > firstLogin;
			}
		});
		assertEquals(uid, prefs().getInt("uid", 0));
		assertEquals(uid, server.uidOf(prefs().getString("UserNumber", "")));
	}

	@Test
	public void firstStartWithTheServerDownShowsNoNetwork() throws Exception {
		server.stop();
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("没有可用的网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		server.start();
	}
}
