package com.qualaria.card;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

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
}
