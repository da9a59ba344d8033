/*
 * Drives the account screens end to end against the stub server: password login, turning the temp
 * account into a phone account, forgotten and changed passwords, and the error toasts for wrong
 * input. Each test starts from startApp's home screen and moves between activities with next(),
 * typing into fields and clicking buttons. Results are checked three ways: the screen reached, the
 * CardShareInfo preferences, and what the server accepts through serverLogin. Toast waits follow
 * ShadowToast.reset() so a toast from an earlier step can't satisfy them.
 */
package com.qualaria.card;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaria.card.activity.ChangePwdAct;
import com.qualaria.card.activity.ForgetPwdAct;
import com.qualaria.card.activity.HavedAccountLoginAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.activity.PersonAct;
import com.qualaria.card.activity.RegisterAct;

public class AccountTest extends AppTest {
	/**
	 * One number shared by every test; each test's server starts fresh, so addUser can register it
	 * again.
	 */
	static final String PHONE = "13800138000";

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Polls until the latest toast equals text exactly; callers reset ShadowToast first, or an
	 * older identical toast would pass at once.
	 */
	private void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** From home's profile button (a temp account goes to register) to the login screen. */
	private HavedAccountLoginAct loginScreen(HomeActivity home) throws Exception {
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		click(reg, R.id.login_haved_account);
		return next(reg, HavedAccountLoginAct.class);
	}

	/**
	 * next() fails unless the login starts PersonAct, so a rejected login ends the test here.
	 */
	private PersonAct login(HavedAccountLoginAct login, String phone, String pwd) throws Exception {
		type(login, R.id.login_num_lab, phone);
		type(login, R.id.login_password_lab, pwd);
		click(login, R.id.login_loginbtn);
		return next(login, PersonAct.class);
	}

	@Test
	public void passwordLoginOpensProfile() throws Exception {
		final int uid = server.addUser(PHONE, "secret1");
		HomeActivity home = startApp();
		PersonAct person = login(loginScreen(home), PHONE, "secret1");
		assertEquals(PHONE, ((TextView) person.findViewById(R.id.tv_person_name)).getText().toString());
		// A password login marks the app logged in, drops the temp-account flag and stores the
		// server's uid and the phone number.
		assertTrue(prefs().getBoolean("IsLogin", false));
		assertFalse(prefs().getBoolean("istemp_account", true));
		assertEquals(uid, prefs().getInt("uid", 0));
		assertEquals(PHONE, prefs().getString("UserNumber", ""));
	}

	/** Whether the server accepts this login, as the app's login request sends it. */
	private boolean serverLogin(String user, String pwd) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("grant_type", "password");
		form.put("username", user);
		form.put("password", pwd);
		// Success is judged only by the response text containing an access_token field.
		return server.call(0, "POST", "/oauth/token", form).contains("access_token");
	}

	/**
	 * Any toast ends the wait, since the code request reports both success and refusal by toast;
	 * callers check which one came.
	 */
	private void sendCode(Activity a, int button) throws Exception {
		ShadowToast.reset();
		click(a, button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	@Test
	public void registerTurnsTheTempAccountIntoThePhoneAccount() throws Exception {
		HomeActivity home = startApp();
		// The uid startApp's temp account was given, before any phone number is attached.
		final int tempUid = prefs().getInt("uid", 0);
		click(home, R.id.person_btn);
		RegisterAct reg = next(home, RegisterAct.class);
		type(reg, R.id.login_number_lab, PHONE);
		sendCode(reg, R.id.login_getcode_btn);
		// The password row appears only after a code was sent.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.login_pw_r).getVisibility());
		// The SMS text is typed as the password, and serverLogin below accepts it as that.
		String pwd = server.lastSms(PHONE);
		type(reg, R.id.login_password_lab, pwd);
		click(reg, R.id.login_register_btn);
		PersonAct person = next(reg, PersonAct.class);
		assertEquals(PHONE, ((TextView) person.findViewById(R.id.tv_person_name)).getText().toString());
		// Registering keeps the temp account's uid rather than making a new account.
		assertEquals(tempUid, server.uidOf(PHONE));
		assertTrue(serverLogin(PHONE, pwd));
		assertTrue(prefs().getBoolean("IsLogin", false));
		assertEquals(tempUid, prefs().getInt("uid", 0));
	}

	@Test
	public void forgotPasswordSetsANewOneToLogInWith() throws Exception {
		int uid = server.addUser(PHONE, "old123");
		HavedAccountLoginAct login = loginScreen(startApp());
		click(login, R.id.login_forgetpw);
		ForgetPwdAct forget = next(login, ForgetPwdAct.class);
		type(forget, R.id.personal_logreg_forgetpwd_tel, PHONE);
		sendCode(forget, R.id.personal_logreg_forgetpwd_btn_getcode);
		type(forget, R.id.personal_logreg_forgetpwd_code, server.lastSms(PHONE));
		type(forget, R.id.personal_logreg_forgetpwd_newpwd, "new456");
		type(forget, R.id.personal_logreg_forgetpwd_newpwdagain, "new456");
		click(forget, R.id.top_btn);
		// After the reset, the login screen comes back with the phone number already filled in.
		HavedAccountLoginAct again = next(forget, HavedAccountLoginAct.class);
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.login_num_lab)).getText().toString());
		// The old password no longer logs in once the new one is set.
		assertFalse(serverLogin(PHONE, "old123"));
		login(again, PHONE, "new456");
		assertEquals(uid, prefs().getInt("uid", 0));
	}

	@Test
	public void changePasswordFromTheProfile() throws Exception {
		server.addUser(PHONE, "old123");
		PersonAct person = login(loginScreen(startApp()), PHONE, "old123");
		click(person, R.id.ll_person_change_pwd);
		ChangePwdAct change = next(person, ChangePwdAct.class);
		type(change, R.id.personal_person_set_chngpwd_oldpwd, "old123");
		type(change, R.id.personal_person_set_chngpwd_newpwd, "new456");
		type(change, R.id.personal_person_set_chngpwd_pwdsure, "new456");
		click(change, R.id.top_btn);
		next(change, PersonAct.class);
		// The stored password follows the change as well as the server.
		assertEquals("new456", prefs().getString("UserPassword", ""));
		assertFalse(serverLogin(PHONE, "old123"));
		assertTrue(serverLogin(PHONE, "new456"));
	}

	@Test
	public void wrongLoginAndRegisterInputShowTheAppsErrors() throws Exception {
		server.addUser(PHONE, "secret1");
		HavedAccountLoginAct login = loginScreen(startApp());
		type(login, R.id.login_num_lab, PHONE);
		type(login, R.id.login_password_lab, "wrong");
		ShadowToast.reset();
		click(login, R.id.login_loginbtn);
		waitToast("账号或密码错误");
		assertFalse(prefs().getBoolean("IsLogin", false));
		// A failed login starts no other screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		click(login, R.id.back_btn);
		RegisterAct reg = next(login, RegisterAct.class);
		type(reg, R.id.login_number_lab, PHONE);
		sendCode(reg, R.id.login_getcode_btn);
		// An already registered number gets the error toast and the password row stays hidden.
		assertEquals("手机号已被注册", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, reg.findViewById(R.id.login_pw_r).getVisibility());
		String other = "13900139000";
		type(reg, R.id.login_number_lab, other);
		sendCode(reg, R.id.login_getcode_btn);
		// Appending "9" turns the sent code into a wrong one.
		type(reg, R.id.login_password_lab, server.lastSms(other) + "9");
		ShadowToast.reset();
		click(reg, R.id.login_register_btn);
		waitToast("密码错误");
		// The test expects uidOf to give 0 for this number, so the failed register created no
		// account.
		assertEquals(0, server.uidOf(other));
		assertFalse(prefs().getBoolean("IsLogin", false));
	}

	@Test
	public void wrongCodeOrOldPasswordChangesNothing() throws Exception {
		server.addUser(PHONE, "old123");
		HavedAccountLoginAct login = loginScreen(startApp());
		click(login, R.id.login_forgetpw);
		ForgetPwdAct forget = next(login, ForgetPwdAct.class);
		type(forget, R.id.personal_logreg_forgetpwd_tel, PHONE);
		sendCode(forget, R.id.personal_logreg_forgetpwd_btn_getcode);
		final TextView getCode = (TextView) forget.findViewById(R.id.personal_logreg_forgetpwd_btn_getcode);
		// The button text is read before waiting so the wait ends only once the countdown has
		// changed it.
		final String before = getCode.getText().toString();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !before.equals(getCode.getText().toString());
			}
		});
		// the countdown goes on when the screen comes back after being hidden
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(forget);
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(forget);
		// Text as the screen comes back; the wait below passes only if it keeps changing after the
		// restart.
		final String hidden = getCode.getText().toString();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !hidden.equals(getCode.getText().toString());
			}
		});
		type(forget, R.id.personal_logreg_forgetpwd_code, server.lastSms(PHONE));
		type(forget, R.id.personal_logreg_forgetpwd_newpwd, "new456");
		// The trailing space makes the confirmation differ, so the mismatch error comes before the
		// code is checked.
		type(forget, R.id.personal_logreg_forgetpwd_newpwdagain, "new456 ");
		ShadowToast.reset();
		click(forget, R.id.top_btn);
		waitToast("两次输入的密码不一致，请重新输入！");
		// With the passwords matching again, a code with "9" appended gets the wrong-code error.
		type(forget, R.id.personal_logreg_forgetpwd_code, server.lastSms(PHONE) + "9");
		type(forget, R.id.personal_logreg_forgetpwd_newpwdagain, "new456");
		ShadowToast.reset();
		click(forget, R.id.top_btn);
		waitToast("验证码错误");
		click(forget, R.id.back_btn);

		// The first login screen is reused; the old password must still work after both failed
		// resets.
		PersonAct person = login(login, PHONE, "old123");
		click(person, R.id.ll_person_change_pwd);
		ChangePwdAct change = next(person, ChangePwdAct.class);
		type(change, R.id.personal_person_set_chngpwd_oldpwd, "bad000");
		type(change, R.id.personal_person_set_chngpwd_newpwd, "new456");
		type(change, R.id.personal_person_set_chngpwd_pwdsure, "new456");
		ShadowToast.reset();
		click(change, R.id.top_btn);
		waitToast("旧密码错误");
		assertTrue(serverLogin(PHONE, "old123"));
		// A wrong old password changes neither the server nor the stored password.
		assertEquals("old123", prefs().getString("UserPassword", ""));
	}
}
