/*
 * Runs a small HTTP request handler inside the app that answers three kinds of request from the
 * URL alone, after URL-decoding the whole request URI. A "/ver?callback=" request gets a
 * JavaScript reply that calls the named function with the app's version name. An "/app?id="
 * request opens OuterShareAct in a new task, passing the id, and gets a JSON reply. Any other path
 * is echoed back as plain text. The private loadUrl decodes an encrypted payload and starts an
 * activity chosen by its "type".
 */
package com.qualaria.card.share.httpservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualaria.card.encrypt.CryptoTools;
import com.qualaria.card.share.OuterShareAct;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class HttpFileHandler implements HttpRequestHandler {
	/**
	 * Context used to look up package info, start activities and read shared preferences.
	 */
	private Context mcontext;

	public HttpFileHandler(Context context) {
		super();
		this.mcontext = context;
	}

	@Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        Log.d("HttpFileHandler", request.toString());
        // 截取请求的目标
        String target = URLDecoder.decode(request.getRequestLine().getUri(), "UTF-8");
        Log.d("HttpFileHandler", "target==" + target);
        // If the package lookup fails, these defaults stay, so "/ver" reports an empty version.
        String versionname = "";
        int versionCode = 0;
        try {
            PackageInfo packInfo = mcontext.getPackageManager().getPackageInfo("com.qualaria.card", 0);
            versionname = packInfo.versionName;
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Matching runs on the decoded URI, so a client's percent-encoded "?" or "=" still reaches
        // these branches.
        if (target.startsWith("/ver?callback=")) {
            String[] sa = target.split("=");
            String ver = versionname;
            Log.d("verson", "/ver?callback=" + ver);
            response.setStatusCode(HttpStatus.SC_OK);
            StringBuffer sb = new StringBuffer();
            // Only the text between the first and second "=" becomes the function name, with
            // everything but letters, digits, "_", "$" and "." removed; e.g. "cb1&_=123" splits to
            // "cb1&_" and becomes "cb1_".
            sb.append(sa[1].replaceAll("[^A-Za-z0-9_$.]", ""));
            sb.append("({\"rst\":1,\"ver\":\"" + jsonEscape(ver) + "\"})");
            HttpEntity entity = new StringEntity(sb.toString(), "UTF-8");
            // The body is a function call such as cb1_({"rst":1,"ver":"1.0"}), so it is labelled
            // as JavaScript.
            response.setHeader("Content-Type", "application/javascript; charset=UTF-8");
            response.setEntity(entity);
        } else if (target.startsWith("/app?id=")) {
            Log.d("openShare", "target:" + target);
            // 8 is the length of "/app?id=", so the id starts right after the prefix.
            String id = target.substring(8);
            // The last "&callback" and everything after it are cut off; e.g.
            // "/app?id=abc&callback=cb" gives "abc", and with no "&callback" the whole rest is
            // kept.
            int end = id.lastIndexOf("&callback");
            if (end >= 0) {
                id = id.substring(0, end);
            }
            Log.d("openShare", "id:" + id);
            Intent intent = new Intent();
            intent.setClass(mcontext, OuterShareAct.class);
            intent.putExtra("HtmlData", id);
            Log.d("openShare", id);
            // 启动一个新的task
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mcontext.startActivity(intent);
            Log.d("Log", "startActivity");

            // This reply is plain JSON; any callback name is dropped and never wraps the reply.
            response.setStatusCode(HttpStatus.SC_OK);
            StringBuffer sb = new StringBuffer();
            sb.append("{\"rst\":1, \"id\":\"");
            sb.append(jsonEscape(id));
            sb.append("\"}");
            HttpEntity entity = new StringEntity(sb.toString(), "UTF-8");
            response.setHeader("Content-Type", "application/json; charset=UTF-8");
            response.setEntity(entity);
        } else {
            // 响应设置;
            response.setStatusCode(HttpStatus.SC_OK);
            StringBuffer sb = new StringBuffer();
            // The decoded URI is returned as is, e.g. "/hello" gives the body "/hello".
            sb.append(target);
            HttpEntity entity = new StringEntity(sb.toString(), "UTF-8");
            response.setHeader("Content-Type", "text/plain; charset=UTF-8");
            response.setEntity(entity);
        }
    }

	private static String jsonEscape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20
					|| c == '\u2028' || c == '\u2029') {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Uses a stored non-empty "strKey" as a sign of login; without it, shows a login prompt and
	 * starts an intent with src=2. Otherwise it decodes the URL into a JSON map and starts an
	 * intent whose extras depend on "type".
	 */
	private void loadUrl(String strUrl) {

		SharedPreferences preferences = mcontext.getSharedPreferences("log",
				Context.MODE_PRIVATE);
		String strKey = preferences.getString("strKey", "");
		if (strKey.equals("")) {
			Toast.makeText(mcontext, "请登录个人账号", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("src", 2);
			intent.putExtras(bundle);
			mcontext.startActivity(intent);
		} else {
			String strData = strUrl;
			// Each "/" becomes "%", so the path carries percent-escapes, e.g. "/41/42" decodes to
			// "AB".
			strData = strData.replace('/', '%');
			Log.d("Log", "strData:" + strData);
			try {
				strData = URLDecoder.decode(strData, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				CryptoTools des = new CryptoTools();
				// The URL-decoded text is passed to CryptoTools.decode, and its result is parsed
				// as JSON.
				strData = des.decode(strData);
				Log.d("HtmlData", "strData:" + strData);

				Gson gson = new Gson();
				Map<String, Object> resMap = new HashMap<String, Object>();
				resMap = gson.fromJson(strData,
						new TypeToken<Map<String, Object>>() {
						}.getType());
				// Gson reads untyped JSON numbers as Double, hence the cast before intValue; a
				// missing "id" or "type" throws here and is caught below.
				int id = ((Double) resMap.get("id")).intValue();
				int type = ((Double) resMap.get("type")).intValue();

				Bundle bundle;
				Intent intent;
				// Types 1 to 5 each put the id under a different extra key (1 also adds type=3, 2
				// adds type=0); any other type starts nothing.
				switch (type) {
				case 1:
					bundle = new Bundle();
					bundle.putInt("type", 3);
					bundle.putInt("cardid", id);
					intent = new Intent();
					// 启动一个新的task
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
					break;
				case 2:
					bundle = new Bundle();
					bundle.putInt("type", 0);
					bundle.putInt("Id", id);
					intent = new Intent();
					// 启动一个新的task
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
					break;
				case 3:
					bundle = new Bundle();
					bundle.putInt("shareid", id);
					intent = new Intent();
					// 启动一个新的task
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
					break;
				case 4:
					bundle = new Bundle();
					bundle.putInt("shareId", id);
					intent = new Intent();
					// 启动一个新的task
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);

					break;
				case 5:
					bundle = new Bundle();
					bundle.putInt("mid", id);
					intent = new Intent();
					// 启动一个新的task
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					mcontext.startActivity(intent);
					break;

				}

			} catch (Exception e) {
				// Any failure in decrypting, parsing or starting the activity ends here with an
				// error toast.
				Toast.makeText(mcontext, "地址解析出错!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}
	
}
