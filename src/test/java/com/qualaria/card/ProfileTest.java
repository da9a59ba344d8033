/*
 * Robolectric tests that drive the app's profile screens against the inherited test server. Each
 * test starts the app and logs in by phone or a third-party button, then clicks through screens
 * and checks shared preferences, widgets, toasts and the server's records. The helpers chain into
 * one path: phoneLogin walks home, register and login to the profile, and logout returns to home
 * and restarts it to bring up the choice dialog. weibo hands the tool activity's result back to
 * the login screen. Tests read the same preferences the app writes, so the click order in each
 * test matters.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qualaria.card.activity.*;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.share.SinaWeiboTools;
import com.qualaria.card.update.DownloadService;

public class ProfileTest extends AppTest {
	/**
	 * An existing mobile and a replacement one; changeMobileChecksNumbersAndCodes also registers
	 * NEW_PHONE to another user so that it counts as taken.
	 */
	static final String PHONE = "13900139000", NEW_PHONE = "13700137000";

	/**
	 * Sets the text directly on the EditText, with no key events; the id must name an EditText in
	 * a's layout or the cast throws.
	 */
	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads any TextView, EditText included, by id as a plain String.
	 */
	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Passes waitFor a check on the latest toast only, matched exactly, so a toast replaced by a
	 * later one before a poll is never seen.
	 */
	private void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Polls the shadow of from for the next activity it started and returns that intent;
	 * getNextStartedActivity removes what it returns, so a second call for the same start finds
	 * nothing.
	 */
	private Intent started(final Activity from) throws Exception {
		// A one-element array lets the anonymous Callable store the intent, since captured locals
		// must be final.
		final Intent[] i = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (i[0] = shadowOf(from).getNextStartedActivity()) != null;
			}
		});
		return i[0];
	}

	/**
	 * Walks the logged-out path: the person button on home opens the register screen, its
	 * existing-account link opens the login screen, and submitting phone and pwd must lead to
	 * PersonAct.
	 */
	private PersonAct phoneLogin(HomeActivity home, String phone, String pwd) throws Exception {
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		click(reg, R.id.login_haved_account);
		HavedAccountLoginAct login = next(reg, HavedAccountLoginAct.class);
		type(login, R.id.login_num_lab, phone);
		type(login, R.id.login_password_lab, pwd);
		click(login, R.id.login_loginbtn);
		return next(login, PersonAct.class);
	}

	/** Logout from a profile back to home, whose restart offers login, temp account or exit. */
	private Dialog logout(PersonAct person, HomeActivity home) throws Exception {
		click(person, R.id.btn_person_exit);
		// Exit must start HomeActivity again; IsLogin is read with default true, so a missing key
		// fails the check as well as a true one.
		Intent i = started(person);
		assertEquals(HomeActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(prefs().getBoolean("IsLogin", true));
		// Home is already built, so its restart is driven by hand through Instrumentation, and
		// whatever dialog was shown last is taken as the choice dialog.
		new Instrumentation().callActivityOnRestart(home);
		return ShadowDialog.getLatestDialog();
	}

	/** Weibo's tool screen runs for the login screen; its result goes back the way Android sends it. */
	private void weibo(Activity login) throws Exception {
		click(login, R.id.login_weibo_btn);
		Intent i = started(login);
		// The tool activity is built from the exact intent login started, so it gets the same
		// extras it would get on a device.
		final SinaWeiboTools tool = Robolectric.buildActivity(SinaWeiboTools.class, i).setup().get();
		// The tool's result code and intent are read only once it is finishing.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tool.isFinishing();
			}
		});
		// Passing the original intent lets the shadow look up the request code, so login receives
		// the result as onActivityResult would.
		shadowOf(login).receiveResult(i, shadowOf(tool).getResultCode(), shadowOf(tool).getResultIntent());
	}

	/**
	 * Checks that a third-party login left a consistent account: the stored OtherNum maps to a
	 * positive uid equal to the stored uid, and the server's user info names the method and the
	 * stored openId. lognmethod is matched as raw JSON, so "4" must appear unquoted as
	 * "lognmethod":4.
	 */
	private void assertThirdAccount(String lognmethod) {
		int uid = server.uidOf(prefs().getString("OtherNum", ""));
		assertTrue(uid > 0);
		assertEquals(uid, prefs().getInt("uid", 0));
		// info doubles as the assertion message, so a failure prints the whole response.
		String info = server.call(uid, "GET", "/user/info", null);
		assertTrue(info, info.contains("\"lognmethod\":" + lognmethod)
				&& info.contains("\"otherid\":\"" + prefs().getString("openId", "") + "\""));
		assertTrue(prefs().getBoolean("IsLogin", false));
		assertFalse(prefs().getBoolean("is_ordinary", true));
	}

	@Test
	public void changeMobileFromTheProfile() throws Exception {
		// The uid is kept to show that the number moves on the same account rather than to a new
		// one.
		int uid = server.addUser(PHONE, "secret1");
		PersonAct person = phoneLogin(startApp(), PHONE, "secret1");
		assertEquals(PHONE, text(person, R.id.tv_person_tel));
		click(person, R.id.ll_person_change_tel);
		final PersonChangeNumberAct change = next(person, PersonChangeNumberAct.class);
		assertEquals(PHONE, text(change, R.id.edt_old_tel));
		type(change, R.id.edt_new_tel, NEW_PHONE);
		click(change, R.id.btn_getcode);
		// The wait ends when the old number has an SMS and the code button is disabled; the new
		// number's code is read only afterwards.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastSms(PHONE) != null && !change.findViewById(R.id.btn_getcode).isEnabled();
			}
		});
		// Each number's code goes to its own field: the new number's to edt_new_code and the old
		// number's to edt_old_code.
		type(change, R.id.edt_new_code, server.lastSms(NEW_PHONE));
		type(change, R.id.edt_old_code, server.lastSms(PHONE));
		click(change, R.id.top_btn);
		PersonAct again = next(change, PersonAct.class);
		assertEquals(NEW_PHONE, prefs().getString("user_mobile", ""));
		assertEquals(NEW_PHONE, text(again, R.id.tv_person_tel));
		// The account must have moved: the new number resolves to the original uid and the old one
		// to 0, with no user.
		assertEquals(uid, server.uidOf(NEW_PHONE));
		assertEquals(0, server.uidOf(PHONE));
	}

	@Test
	public void changeMobileChecksNumbersAndCodes() throws Exception {
		server.addUser(PHONE, "secret1");
		server.addUser(NEW_PHONE, "other");
		PersonAct person = phoneLogin(startApp(), PHONE, "secret1");
		click(person, R.id.ll_person_change_tel);
		PersonChangeNumberAct change = next(person, PersonChangeNumberAct.class);
		// The new number equals the old one and the codes are dummies; this check ends in a toast
		// read at once with no wait, so it happens during the click.
		type(change, R.id.edt_new_tel, PHONE);
		type(change, R.id.edt_new_code, "1");
		type(change, R.id.edt_old_code, "1");
		click(change, R.id.top_btn);
		assertEquals("新旧手机号码不能相同！", ShadowToast.getTextOfLatestToast());
		type(change, R.id.edt_new_tel, NEW_PHONE);
		// NEW_PHONE belongs to another user, so the code request is refused and the old number
		// gets no SMS.
		click(change, R.id.btn_getcode);
		waitToast("手机号已被注册");
		assertNull(server.lastSms(PHONE));
		// A free number with the dummy codes typed earlier passes the local checks, and the server
		// rejects the codes; the stored mobile and the server account stay as they were.
		type(change, R.id.edt_new_tel, "13600136000");
		click(change, R.id.top_btn);
		waitToast("验证码错误");
		assertEquals(PHONE, prefs().getString("user_mobile", ""));
		assertTrue(server.uidOf(PHONE) > 0);
	}

	@Test
	public void profileRowsOpenTheirScreensAndLogoutThenExit() throws Exception {
		server.addUser(PHONE, "secret1");
		HomeActivity home = startApp();
		PersonAct person = phoneLogin(home, PHONE, "secret1");
		// rows and screens are parallel arrays: clicking rows[k] on the same PersonAct must start
		// screens[k].
		int[] rows = { R.id.ll_person_card, R.id.ll_person_new, R.id.ll_person_change_pwd, R.id.ll_person_change_tel,
				R.id.ll_person_share, R.id.ll_person_sharecardtofriend, R.id.btn_login_set };
		Class<?>[] screens = { AboutMyCardAct.class, AboutMyNewAct.class, ChangePwdAct.class, PersonChangeNumberAct.class,
				ShareAppToFriendAct.class, PersonShareCardAct.class, SettingAct.class };
		for (int k = 0; k < rows.length; k++) {
			click(person, rows[k]);
			next(person, screens[k].asSubclass(Activity.class));
		}
		// After logout the restarted home shows the choice dialog; its exit button records
		// out_login_and_exit and finishes home.
		Dialog choice = logout(person, home);
		assertTrue(choice.isShowing());
		choice.findViewById(R.id.exit_app).performClick();
		assertTrue(prefs().getBoolean("out_login_and_exit", false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void profileKindFollowsTheLastLogin() throws Exception {
		server.addUser(PHONE, "secret1");
		HomeActivity home = startApp();
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		// After a qq login the profile is ThirePersonAct, which has no change-password row, and
		// the person button now opens that screen.
		click(reg, R.id.login_qq_btn);
		ThirePersonAct third = next(reg, ThirePersonAct.class);
		assertNull(third.findViewById(R.id.ll_person_change_pwd));
		click(home, R.id.person_btn);
		assertEquals(ThirePersonAct.class.getName(), started(home).getComponent().getClassName());

		Dialog choice = logout(third, home);
		// ok on the choice dialog leads to the login screen; a phone login then sets is_ordinary,
		// and the person button switches to PersonAct.
		choice.findViewById(R.id.ok).performClick();
		HavedAccountLoginAct login = next(home, HavedAccountLoginAct.class);
		type(login, R.id.login_num_lab, PHONE);
		type(login, R.id.login_password_lab, "secret1");
		click(login, R.id.login_loginbtn);
		next(login, PersonAct.class);
		assertTrue(prefs().getBoolean("is_ordinary", false));
		click(home, R.id.person_btn);
		assertEquals(PersonAct.class.getName(), started(home).getComponent().getClassName());
	}

	/** With no photo the profile shows the bundled avatar, which the image loader decodes as the 64 px image it is. */
	@Test
	public void profileWithoutAPhotoShowsTheDefaultAvatar() throws Exception {
		server.addUser(PHONE, "secret1");
		final ImageView avatar = (ImageView) phoneLogin(startApp(), PHONE, "secret1").findViewById(R.id.iv_person_img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = avatar.getDrawable();
				return d instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri("drawable://" + R.drawable.common_user_icon,
						DemoApplication.getImageLoader().getMemoryCache()).contains(((BitmapDrawable) d).getBitmap());
			}
		});
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void settingsPushCacheUpdateAndInfoScreens() throws Exception {
		final int uid = server.addUser(PHONE, "secret1");
		PersonAct person = phoneLogin(startApp(), PHONE, "secret1");
		click(person, R.id.btn_login_set);
		final SettingAct set = next(person, SettingAct.class);

		// Turning updates off must clear both isUpdate and APKUpdata; each is read with default
		// true, so a missing key fails too.
		click(set, R.id.setting_update_togglebutton);
		assertFalse(prefs().getBoolean("isUpdate", true) || prefs().getBoolean("APKUpdata", true));
		// The wait ends when isNotifi turns false; the checkbox and the server's ispush setting
		// must then agree.
		click(set, R.id.setting_update_getNew);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !prefs().getBoolean("isNotifi", true);
			}
		});
		assertFalse(((CheckBox) set.findViewById(R.id.setting_update_getNew)).isChecked());
		assertTrue(server.call(uid, "GET", "/user/settings", null).contains("\"ispush\":false"));

		// getExternalCacheDir returns null unless external storage is mounted. Each of the three
		// cache dirs gets one file, so emptying can be checked dir by dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] dirs = { context().getCacheDir(), context().getExternalCacheDir(), new File(AppContance.CACHE_PATH) };
		for (File d : dirs) {
			d.mkdirs();
			new FileOutputStream(new File(d, "x.tmp")).close();
		}
		// The clear runs within the click: every dir must be empty and the toast shown as soon as
		// click returns.
		click(set, R.id.setting_remove_info);
		for (File d : dirs) {
			assertEquals(0, d.listFiles().length);
		}
		assertEquals("缓存清理完毕！", ShadowToast.getTextOfLatestToast());

		// The server advertises version code 5 named 5.0, newer than the installed app, whose
		// about screen shows 1.0.
		server.setAppVersion(5, "5.0");
		// The dialog showing before the check is remembered, so the wait can tell the new dialog
		// apart.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Started services are cleared, so the next one read is the one the version button starts,
		// and that first start carries no download URL.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		click(set, R.id.setting_version_update);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra(DownloadService.EXTRA_URL));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != before && d.isShowing();
			}
		});
		assertEquals("发现新版本 5.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Accepting starts a second DownloadService intent. The test runs that service itself, and
		// it then starts an ACTION_VIEW intent whose data is the downloaded file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Intent install = started(set);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The file must be a zip whose version.txt begins with code and name, which shows the
		// server's version 5 package was saved.
		ZipFile apk = new ZipFile(install.getData().getPath());
		assertEquals("5 5.0", new java.util.Scanner(apk.getInputStream(apk.getEntry("version.txt"))).nextLine());
		apk.close();

		// The remaining settings rows each open their screen; the about screen shows version 1.0.
		click(set, R.id.setting_responsibility);
		next(set, ResponsionAct.class);
		click(set, R.id.setting_about_us);
		AboutSoftwareAct about = next(set, AboutSoftwareAct.class);
		assertEquals("1.0", text(about, R.id.tv_apkversion));
	}

	@Test
	public void versionCheckWhenCurrentAndPushWhenServerFails() throws Exception {
		server.addUser(PHONE, "secret1");
		PersonAct person = phoneLogin(startApp(), PHONE, "secret1");
		click(person, R.id.btn_login_set);
		SettingAct set = next(person, SettingAct.class);
		// Version 1.0 on the server matches the app, so the check gives the up-to-date toast.
		server.setAppVersion(1, "1.0");
		click(set, R.id.setting_version_update);
		waitToast("当前已是最新版本");
		server.stop();
		// With the server stopped, toggling showpic must show some other toast. isNotifi stays
		// unwritten and push stays checked.
		click(set, R.id.setting_update_showpic);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && !"当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(prefs().contains("isNotifi"));
		assertTrue(((CheckBox) set.findViewById(R.id.setting_update_getNew)).isChecked());
		// The server is restarted so later tests find it running.
		server.start();
	}

	@Test
	public void thirdPartyLoginsRegisterAndOpenTheirProfile() throws Exception {
		HomeActivity home = startApp();
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		// The qq, weixin and weibo buttons each register a third-party account, with login methods
		// 4, 5 and 6.
		click(reg, R.id.login_qq_btn);
		ThirePersonAct third = next(reg, ThirePersonAct.class);
		assertThirdAccount("4");
		// The first OtherNum is kept: logging in with qq again must reuse it rather than create a
		// new account.
		String qq = prefs().getString("OtherNum", "");

		logout(third, home).findViewById(R.id.ok).performClick();
		HavedAccountLoginAct login = next(home, HavedAccountLoginAct.class);
		click(login, R.id.login_weixin_btn);
		third = next(login, ThirePersonAct.class);
		assertThirdAccount("5");

		logout(third, home).findViewById(R.id.ok).performClick();
		login = next(home, HavedAccountLoginAct.class);
		// weibo runs the tool activity and returns its result, so the next screen is taken from
		// login as with the other buttons.
		weibo(login);
		third = next(login, ThirePersonAct.class);
		assertThirdAccount("6");
		assertEquals("微博用户0001", text(third, R.id.tv_person_name));

		logout(third, home).findViewById(R.id.ok).performClick();
		login = next(home, HavedAccountLoginAct.class);
		click(login, R.id.login_qq_btn);
		next(login, ThirePersonAct.class);
		assertEquals(qq, prefs().getString("OtherNum", ""));
	}
}
