package com.qualaria.card;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.qualaria.card.activity.HomeActivity;

public class StartTest extends AppTest {

	@Test
	public void firstRunGetsTempAccountGuideThenHome() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		GuidePageAct guide = next(start, GuidePageAct.class);
		click(guide, R.id.guide_button_ok);
		HomeActivity home = next(guide, HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(prefs().getString("access_token", ""));
			}
		});
		assertFalse(prefs().getBoolean("isFirstIn", true));
		assertNotNull(home);
	}
}
