/*
 * Blocking account calls meant for worker threads. Each builds a RequestHttpsVo with newVo and
 * sends it through NetUtil. A reply counts as good only when netstatus is 200 and the parser's
 * error code is 0, and then its results are written to preferences. requestTempAccount stores the
 * username and password that tempAccountLogin sends, and login stores the tokens that getUserInfo
 * and changeToken read. So a new device goes temp account, then login, then user info.
 */
package com.qualaria.card.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaria.card.R;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.RequestTempAccountParser;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.vo.RequestHttpsVo;

import org.apache.commons.codec.binary.Base64;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Synchronous forms of HomeActivity's account requests (temp account, login, account info) and the
 * token refresh, for worker threads. Each writes the same preferences as HomeActivity.
 */
public class HttpsHelpers {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Every request starts with the test host, an Authorization header and an empty data map. In
	 * the calls below, method 0 goes with doGet and 1 with doPost.
	 */
	private static RequestHttpsVo newVo(Context context, int url, int method, String auth) {
		RequestHttpsVo vo = new RequestHttpsVo();
		vo.context = context;
		vo.requestHost = R.string.test_app_host;
		vo.requestUrl = url;
		vo.requestMethod = method;
		vo.headers = new HashMap<String, String>();
		vo.headers.put("Authorization", auth);
		vo.requestDataMap = new HashMap<String, String>();
		return vo;
	}

	/**
	 * HTTP Basic header: the Base64 form of the fixed client credential string, encoded with the
	 * platform's default charset.
	 */
	private static String basic() {
		return "Basic " + new String(Base64.encodeBase64("android:CLIENT_SECRET_PLACEHOLDER".getBytes()));
	}

	/** The parsed reply of a successful request, or null. */
	private static Object result(Map<String, Object> map) {
		// netstatus must be in the map, because it is unboxed for the comparison.
		return (Integer) map.get("netstatus") == 200 ? map.get("data") : null;
	}

	public static boolean requestTempAccount(Context context) {
		RequestHttpsVo vo = newVo(context, R.string.test_temp_user, 1, basic());
		// The temp-account request sends no form data.
		vo.requestDataMap = null;
		vo.jsonParser = new RequestTempAccountParser();
		RequestTempAccountParser account = (RequestTempAccountParser) result(NetUtil.doPost(vo));
		if (account == null || account.getError_code() != 0) {
			return false;
		}
		// These credentials are what tempAccountLogin sends later.
		prefs(context).edit().putBoolean("istemp_account", true)
				.putString("UserNumber", account.getUsername())
				.putString("UserPassword", account.getPassword()).commit();
		return true;
	}

	public static boolean tempAccountLogin(Context context) {
		RequestHttpsVo vo = newVo(context, R.string.test_login, 1, basic());
		vo.requestDataMap.put("grant_type", "password");
		vo.requestDataMap.put("username", prefs(context).getString("UserNumber", ""));
		vo.requestDataMap.put("password", prefs(context).getString("UserPassword", ""));
		return login(context, vo);
	}

	public static boolean getUserInfo(Context context) {
		RequestHttpsVo vo = newVo(context, R.string.test_get_userinfo, 0,
				"Bearer " + prefs(context).getString("access_token", ""));
		// The full request URL, host plus path, also goes into the data map under "url".
		vo.requestDataMap.put("url", context.getString(vo.requestHost) + context.getString(vo.requestUrl));
		vo.jsonParser = new UserAccountInfo();
		UserAccountInfo info = (UserAccountInfo) result(NetUtil.doGet(vo));
		if (info == null || info.getError_code() != 0) {
			return false;
		}
		prefs(context).edit().putInt("uid", info.getUid()).putString("username", info.getUname()).commit();
		// DB_Card gets the same uid that was just saved to preferences.
		DB_Card.getInstance(context).setUserid(info.getUid());
		return true;
	}

	/**
	 * Gets a new access token with the stored refresh token (OAuth2 refresh_token grant).
	 */
	public static boolean changeToken(Context context) {
		RequestHttpsVo vo = newVo(context, R.string.test_login, 1, basic());
		vo.requestDataMap.put("grant_type", "refresh_token");
		vo.requestDataMap.put("refresh_token", prefs(context).getString("refresh_token", ""));
		return login(context, vo);
	}

	/**
	 * Password login and token refresh both use this method and the same endpoint, and differ only
	 * in their grant fields.
	 */
	private static boolean login(Context context, RequestHttpsVo vo) {
		UserLoginInfo loginInfo = new UserLoginInfo();
		vo.jsonParser = loginInfo;
		// The status check uses the returned map, while the tokens are read from loginInfo, the
		// parser object handed to NetUtil.
		if (result(NetUtil.doPost(vo)) == null || loginInfo.getError_code() != 0) {
			return false;
		}
		// Both tokens are replaced together, along with expires_in and the time they were received
		// in milliseconds.
		prefs(context).edit().putString("access_token", loginInfo.getAccess_token())
				.putString("token_type", loginInfo.getToken_type())
				.putString("refresh_token", loginInfo.getRefresh_token())
				.putInt("expires_in", loginInfo.getExpires_in())
				.putLong("getTokenTime", Calendar.getInstance().getTimeInMillis()).commit();
		return true;
	}
}
