/*
 * Shows a screen with a share button and sends a share of fixed shop details in one of five ways.
 * Tapping the button first stamps the current time into `ftime`, then opens a dialog listing the
 * `share_ways` resource array. Items 0 to 3 get a title, a description and a link from
 * `getShareStr1` and hand them to the share methods of `BaseShareAct`. Item 4 sends one plain-text
 * string from `getShareStr` through the system chooser. Both builders append to the `shareurl`
 * resource a token made from JSON of type, id and `ftime`, encrypted by `CryptoTools`,
 * URL-encoded, with each '%' changed to '/'.
 */
package com.qualaria.card.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.qualaria.card.R;
import com.qualaria.card.encrypt.CryptoTools;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAct extends BaseShareAct {

	Button sharebtn;

	/**
	 * Empty until `setShareTime` runs; `processShare` sets it before opening the dialog, so the
	 * token carries the time of the tap and not of the item choice.
	 */
	private String ftime = "";
	/**
	 * Fixed values placed into every share; `processShare` passes `mId` explicitly, and the `mId`
	 * parameter of both builders hides this field.
	 */
	private int mId = 15566332;
	private String strName = "lailai";
	private String strAddress = "lailai";
	private String strPhone = "113456";

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_share);
	}

	@Override
	protected void findViewById() {
		sharebtn = (Button) findViewById(R.id.share_btn);
		sharebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processShare();
			}
		});
	}

	/**
	 * 生成分享时间 (yyyy-MM-dd HH:mm:ss)
	 */
	private void setShareTime() {
		// The date part comes from `SimpleDateFormat` with a trailing space, and the time is
		// padded by hand, so 9:05:07 becomes "09:05:07" after that space.
		Calendar c;
		c = Calendar.getInstance();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd ");
		String strHour;
		// `HOUR_OF_DAY` runs 0 to 23, so a zero hour becomes "00" rather than "12".
		int i = c.get(Calendar.HOUR_OF_DAY);
		if (i < 10) {
			strHour = "0" + i;
		} else {
			strHour = "" + i;
		}
		String strMinute;
		i = c.get(Calendar.MINUTE);
		if (i < 10) {
			strMinute = "0" + i;
		} else {
			strMinute = "" + i;
		}

		String strSecond;
		i = c.get(Calendar.SECOND);
		if (i < 10) {
			strSecond = "0" + i;
		} else {
			strSecond = "" + i;
		}

		ftime = sdf1.format(c.getTime()) + strHour + ":" + strMinute + ":"
				+ strSecond;
	}

	@Override
	protected void processLogic() {
	}

	private void processShare() {
		setShareTime();
		new AlertDialog.Builder(this)
				.setTitle("选择分享方式")
				.setItems(getResources().getStringArray(R.array.share_ways),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								HashMap<String, String> map;
								// `which` follows the order of the `share_ways` array; any index
								// other than 0 to 4 does nothing.
								switch (which) {
								case 0:
									// The cast holds because `getShareStr1` builds its result as a
									// `HashMap`.
									map = (HashMap) getShareStr1(1, mId);
									shareTOwxhy(map.get("Title"),
											map.get("Description"),
											map.get("webpageUrl"));
									break;
								case 1:
									map = (HashMap) getShareStr1(1, mId);
									shareTOCb(map.get("Title"),
											map.get("Description"),
											map.get("webpageUrl"));
									break;
								case 2:
									map = (HashMap) getShareStr1(1, mId);
									shareToQQhy(map.get("Title"),
											map.get("Description"),
											map.get("webpageUrl"));
									break;
								case 3:
									map = (HashMap) getShareStr1(1, mId);
									shareToQQZone(map.get("Title"),
											map.get("Description"),
											map.get("webpageUrl"));
									break;
								case 4:
									// Unlike items 0 to 3, the name, address, phone and link all
									// go into the single `EXTRA_TEXT` string.
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent.putExtra(Intent.EXTRA_TEXT,
											getShareStr(1, mId));
									sendIntent.setType("text/plain");
									startActivity(Intent.createChooser(
											sendIntent, "分享到......"));
									break;
								}
							}
						}).show();

	}

	/**
	 * The description puts name, address and phone on three lines. If building the JSON or the
	 * encryption throws, the exception is only printed and `webpageUrl` is the bare `shareurl`
	 * value without a token.
	 */
	protected Map<String, String> getShareStr1(int type, int mId) {
		String strTitle = "分享店铺 ";
		String strDescription = strName + "\n" + strAddress + "\n" + strPhone;

		String strShare = getResources().getString(R.string.shareurl);

		Log.d("openShare", "getShareStr1" + type + ";" + mId);
		Log.d("shareMessage", type + ";" + mId + ";" + ftime + ";");

		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("id", mId);
			json.put("ftime", ftime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = json.toString();
		try {
			CryptoTools des = new CryptoTools();

			// `URLEncoder` turns characters needing escape into %XX forms; the replace then makes,
			// for example, "%2B" into "/2B", so the appended token holds no percent signs.
			String urlcode = URLEncoder.encode(des.encode(data), "utf-8");

			Log.d("Log", "urlcode " + urlcode);
			urlcode = urlcode.replace('%', '/');

			strShare += urlcode;
			Log.d("Log", "加密：" + urlcode);
			// Logs the decryption of a second encryption of the same JSON, not of the token that
			// was sent.
			Log.d("Log", "解密后的字符：" + des.decode(des.encode(data)));

		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("Title", strTitle);
		map.put("Description", strDescription);
		map.put("webpageUrl", strShare);

		return map;
	}

	/**
	 * Builds name, address and phone on separate lines, then the link with its token and a fixed
	 * suffix. On an encryption failure the text ends at the bare `shareurl`, without the suffix.
	 */
	protected String getShareStr(int type, int mId) {
		String strShare = strName + "\n" + strAddress + "\n" + strPhone + "\n";
		strShare += getResources().getString(R.string.shareurl);
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("id", mId);
			json.put("ftime", ftime);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String data = json.toString();
		try {
			CryptoTools des = new CryptoTools();
			String urlcode = URLEncoder.encode(des.encode(data), "utf-8");
			urlcode = urlcode.replace('%', '/');

			strShare += urlcode;
			strShare += " 【有味】";
			Log.d("Log", "加密：" + urlcode);
			Log.d("Log", "解密后的字符：" + des.decode(des.encode(data)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strShare;
	}

}
