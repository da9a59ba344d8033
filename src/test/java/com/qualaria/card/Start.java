/*
 * Runs the app headlessly from a plain main method. JUnitCore executes the nested Run test under
 * RobolectricTestRunner, and that run's outcome becomes the process exit code. Run registers
 * Screens before it builds the first activity. It then loops: it drains the main looper, builds
 * whichever activity the current one started, and taps through GuidePageAct. The loop ends at
 * HomeActivity once DemoApplication.Province and Parent are both filled, or after 30 seconds.
 */
package com.qualaria.card;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.application.DemoApplication;

import server.StubServer;

/**
 * The program's start: brings the stub server up and launches StartActivity in Robolectric (the host),
 * following the screens the app opens and printing each one, up to home and its first sync.
 */
public class Start {

	public static void main(String[] args) {
		// Makes Robolectric instrument the Android framework jars itself instead of using its
		// pre-instrumented ones; it is set before the run so the runner sees it.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result r = new JUnitCore().run(Run.class);
		for (org.junit.runner.notification.Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			StubServer server = new StubServer(AppTest.PORT);
			server.start();
			// Registered before StartActivity is built, so the first screen is printed too.
			RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Screens());
			Activity current = Robolectric.buildActivity(StartActivity.class).setup().get();
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end && !(current instanceof HomeActivity && DemoApplication.Province != null && DemoApplication.Parent != null)) {
				// Runs the tasks queued on the main looper, which delivers callbacks that were
				// posted since the last pass.
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(current).getNextStartedActivity();
				if (next != null) {
					// The intent is passed along so the new activity sees its extras. setup takes
					// the activity through create, start and resume, and the resume is what makes
					// Screens print it.
					current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					if (current instanceof GuidePageAct) {
						current.findViewById(R.id.guide_button_ok).performClick();
					}
				}
				// Gives other threads time to make progress between passes.
				Thread.sleep(20);
			}
			System.out.println(DemoApplication.Province == null || DemoApplication.Parent == null ? "no region or industry table" : "region table: " + DemoApplication.Province.length + " provinces, industries: " + DemoApplication.Parent.length);
			server.stop();
		}
	}

	static class Screens implements Application.ActivityLifecycleCallbacks {
		public void onActivityResumed(Activity a) {
			System.out.println("screen: " + a.getClass().getSimpleName() + " " + a.getTitle());
		}
		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {}
	}
}
