/*
 * Sends HTTP requests with Apache HttpClient on behalf of request value objects and turns each
 * response into a small result map; one plain GET returns the parsed object directly, and a
 * separate method checks connectivity. Each request method builds a fresh DefaultHttpClient, adds
 * headers and a body from the value object, executes the request, and shuts the connection manager
 * down in a finally block. Result maps hold the parsed object under "data" and a status under
 * "netstatus": 200 for success, 204 for no content where handled, the HTTP code for rejected
 * replies, and 3000 when sending or reading fails. Parsing is handed to the value object's
 * jsonParser, and a JSON error still gives a success status with null data.
 */
package com.qualaria.card.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qualaria.card.R;
import com.qualaria.card.vo.RequestHttpsVo;
import com.qualaria.card.vo.RequestVo;
import com.qualaria.card.vo.UploadBitmapVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class NetUtil {

	/**
	 * Log tag used by most methods below, though several calls pass the same text as a literal
	 * instead.
	 */
	public static String TAG="Json";

	/**
	 * Uploads a stream to the URL formed by appending the requestUrl string resource to the
	 * test_image_host resource. vo.headers is read by position: 0 Type, 1 Len, 2 key, 3 Id, and 4
	 * Cid only when Type is "4" or "6". The list therefore needs four or five entries, or get
	 * throws IndexOutOfBoundsException.
	 */
	public static Map<String, Object> uploadBitmap(UploadBitmapVo vo){

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(vo.context.getString(R.string.test_image_host).concat(vo.context.getString(vo.requestUrl)));

		Log.d(TAG, "post-->"+vo.context.getString(R.string.test_image_host).concat(vo.context.getString(vo.requestUrl)));

		// These 10000 ms (10 second) timeouts go into a params object that is attached to the
		// request with post.setParams, not to the client.
		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		post.addHeader("Type", vo.headers.get(0));
		post.addHeader("Len", vo.headers.get(1));
		post.addHeader("key", vo.headers.get(2));
		post.addHeader("Id", vo.headers.get(3));

		// For example, Type "6" adds a Cid header from index 4, while Type "5" sends only the
		// first four headers.
		if (vo.headers.get(0).equals("4") || vo.headers.get(0).equals("6")) {
			post.addHeader("Cid", vo.headers.get(4));
		}

		post.setParams(httpParameters);
		try {
			// With no stream, the POST is sent without a body. The entity length comes from
			// available(), the byte count the stream reports as readable without blocking at this
			// moment.
			if (vo.is != null) {
				InputStreamEntity isEntity = new InputStreamEntity (vo.is, vo.is.available());
				post.setEntity(isEntity);
			}

			HttpResponse response = client.execute(post);
			// Only exactly 200 counts as success here. Any other code returns "" as data with that
			// code as netstatus, so a 404 gives data "" and netstatus 404.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d("Json", "ok,"+result);
				Object object = null;
				try {
					// A JSONException leaves object null, so the caller sees netstatus 200 with
					// null data and must check both values.
					object = vo.jsonParser.parseJSON(result);
				} catch (JSONException e) {
					Log.d(NetUtil.class.getSimpleName(), e.getLocalizedMessage());
					Log.d("Json", "ok,"+e.getLocalizedMessage());
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				return backObjectMap;
			}
			else {
				Map<String, Object> map = new HashMap<String, Object>();
				String jsonString = "";
				map.put("data", jsonString);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		catch (IOException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		finally {
			// Runs on every path, including after the returns above. The returned map is built
			// from a body already read into a String before the connection is released.
			client.getConnectionManager().shutdown();
		}
		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		// 3000 is not an HTTP status, so callers can tell a transport failure apart from any
		// server reply.
		return_map.put("netstatus", 3000);
		return return_map;
	}


	/**
	 * Deletes pictures by POSTing to a fixed endpoint with no body. vo.headers positions are 0
	 * Type, 1 Ids, 2 key, and 3 Cid only for Type "4" or "6", which is one index earlier than in
	 * uploadBitmap. The result map follows the same 200, code, or 3000 rule.
	 */
	public static Map<String, Object> DelBmp(UploadBitmapVo vo){

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://img.pictures.example/DelPicture.ashx");
		Log.d("Json", "删除图片操作"+post.toString());
		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		post.addHeader("Type", vo.headers.get(0));
		post.addHeader("Ids", vo.headers.get(1));
		post.addHeader("key", vo.headers.get(2));

		if (vo.headers.get(0).equals("4") || vo.headers.get(0).equals("6")) {
			post.addHeader("Cid", vo.headers.get(3));
		}

		post.setParams(httpParameters);

		Log.d("Json", "删除图片操作11111");
		try {
			Log.d("Json", "删除图片操作2222222");
			// Failures from execute are not caught locally; they fall to the outer catches and end
			// as the 3000 result.
			HttpResponse response = client.execute(post);
			Log.d("Json", "删除图片操作xxxxx");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("Json", "删除图片操作3333333333");
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d("Json", "ok,"+result);
				Object object = null;
				try {
					object = vo.jsonParser.parseJSON(result);
				} catch (JSONException e) {
					Log.d(NetUtil.class.getSimpleName(), e.getLocalizedMessage());
					Log.d("Json", "ok,"+e.getLocalizedMessage());
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				return backObjectMap;
			}
			else {
				Log.d("Json", "删除图片操作444444444444");
				Map<String, Object> map = new HashMap<String, Object>();
				String jsonString = "";
				map.put("data", jsonString);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		catch (IOException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}

		Log.d("Json", "删除图片操作555555");

		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		return_map.put("netstatus", 3000);
		return return_map;
	}

	/**
	 * Posts a URL-encoded form to a URL built by joining three string resources in order:
	 * requestHost, then requestType, then requestUrl. Unlike the upload methods, the 10-second
	 * timeouts are passed to the client constructor.
	 */
	public static Map<String, Object> post(RequestVo vo) {
		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(
				vo.context.getString(vo.requestHost)
				.concat(vo.context.getString(vo.requestType))
				.concat(vo.context.getString(vo.requestUrl)));

		try {
			Object object = null;
			// When requestDataMap is null, the POST carries no body. Each entry becomes one UTF-8
			// form field, and HashMap iteration order decides the field order.
			if (vo.requestDataMap != null) {
				HashMap<String, String> hashMap = vo.requestDataMap;
				Log.d("Json", "requestDataMap : "+vo.requestDataMap.size()+"");
				List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
				Iterator<Entry<String, String>> i = hashMap.entrySet().iterator();
				while(i.hasNext()){
					Entry<String, String> entry = i.next();
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
					formparams.add(basicNameValuePair);
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				post.setEntity(entity);
				Log.d("Json", "url:"
						+ vo.context.getString(vo.requestHost)
						.concat(vo.context.getString(vo.requestType))
						.concat(vo.context.getString(vo.requestUrl)));
			}

			HttpResponse response;
			// Any exception from execute, not only I/O, becomes the 3000 result here. The outer
			// catches then only see failures before or after the call, such as encoding the form
			// or reading the body.
			try {
				response = client.execute(post);
			}
			catch (Exception e) {
				e.printStackTrace();

				Log.d("Json", "发送请求异常！");
				Map<String, Object> return_map = new HashMap<String, Object>();
				String jsonStr = "";
				return_map.put("data", jsonStr);
				return_map.put("netstatus", 3000);
				return return_map;
			}
			Log.d("Json", "ok  "+response.getStatusLine().getStatusCode());
			// The same exact-200 rule as uploadBitmap applies. Other codes return "" as data with
			// the code as netstatus.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d("Json", "ok  "+result);
				try {
					object = vo.jsonParser.parseJSON(result);
				} catch (JSONException e) {
					Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
					Log.d("Json", "ok  "+e.getLocalizedMessage());
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				return backObjectMap;
			}
			else {
				Map<String, Object> map = new HashMap<String, Object>();
				String jsonString = "";
				map.put("data", jsonString);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		catch (IOException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		return_map.put("netstatus", 3000);
		return return_map;
	}

	/**
	 * Sends a plain GET to app_host plus requestUrl and returns the parsed object itself rather
	 * than a map. No timeouts are set, so client defaults apply. A non-200 code, a protocol or I/O
	 * failure, and a JSON parse error all give null, so callers cannot tell these cases apart.
	 */
	public static Object get(RequestVo vo) {
		DefaultHttpClient client = new DefaultHttpClient();

		HttpGet request = new HttpGet(vo.context.getString(R.string.app_host)
				.concat(vo.context.getString(vo.requestUrl)));
		try {
			Object object = null;
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.e(NetUtil.class.getSimpleName(), result);
				try {
					object = vo.jsonParser.parseJSON(result);
				} catch (JSONException e) {
					Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
				}
				return object;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			client.getConnectionManager().shutdown();
		}

		// Reached after the finally block whenever the status was not 200 or an exception was
		// caught.
		return null;
	}

	/**
	 * 判断是否有连网
	 */
	public static boolean hasNetwork(Context context) {
		// The result depends only on whether an active network exists and reports itself
		// available.
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean wifi = false;
		boolean internet = false;

		NetworkInfo workinfo = con.getActiveNetworkInfo();
		// ConnectivityManager returns null from getActiveNetworkInfo when no network is active,
		// and that gives false.
		if (workinfo == null || !workinfo.isAvailable()) {
			internet = false;
		} else {
			internet = true;
			if (workinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				wifi = true;
			} else if (workinfo.getType() == ConnectivityManager.TYPE_MOBILE)
				;
		}

		return internet;
	}


	/**
	 * Sends a PUT to vo.url_PUT, or to requestHost plus requestUrl when url_PUT is null or empty.
	 * Unlike post, this URL has no requestType segment. Entries in vo.headers are copied as
	 * request headers, and requestDataMap, if present, becomes a UTF-8 form body.
	 */
	public static Map<String, Object> doPut(RequestHttpsVo vo) {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		HttpPut post= null;
		// An empty url_PUT is treated the same as null and falls back to the resource URL.
		if(vo.url_PUT!=null&&!vo.url_PUT.equals("")){
			post=new HttpPut(vo.url_PUT);
		}else{
			post = new HttpPut(vo.context.getString(vo.requestHost)
					.concat(vo.context.getString(vo.requestUrl)));
		}

		try {
			if (vo.headers != null) {
				// Each map entry becomes one header. Only header names are logged, not their
				// values.
				Iterator i = vo.headers.entrySet().iterator();
				while (i.hasNext()) {
					Entry<String, String> entry = (Entry) i.next();
					post.addHeader(entry.getKey(), entry.getValue());
					Log.d(TAG, entry.getKey());
				}
			}

			Object object = null;
			if (vo.requestDataMap != null) {
				HashMap<String, String> hashMap = vo.requestDataMap;
				List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
				Iterator<Entry<String, String>> i = hashMap.entrySet().iterator();
				while(i.hasNext()){
					Entry<String, String> entry = i.next();
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
					formparams.add(basicNameValuePair);
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				post.setEntity(entity);
				if(vo.url_PUT!=null&&!vo.url_PUT.equals("")){
					Log.d("Json", "url:"+vo.url_PUT);
				}else{
					Log.d("Json", "url:"
							+ vo.context.getString(vo.requestHost)
							.concat(vo.context.getString(vo.requestUrl)));
				}


			}
			// The same timeouts are set again on the request, although the client already holds
			// them.
			post.setParams(httpParameters);
			HttpResponse response;
			try {
				response = client.execute(post);
			}
			catch (Exception e) {
				e.printStackTrace();

				Log.d(TAG, "发送请求异常！");
				Map<String, Object> return_map = new HashMap<String, Object>();
				String jsonStr = "";
				return_map.put("data", jsonStr);
				return_map.put("netstatus", 3000);
				return return_map;
			}
			Log.d(TAG, "ok  "+response.getStatusLine().getStatusCode());
			// Success is decided by StatusCode.checkStatus rather than an exact 200. Any accepted
			// code other than 204 is reported as netstatus 200, so an accepted 201 comes back as
			// 200.
			if (StatusCode.checkStatus(response.getStatusLine().getStatusCode())) {
				Log.d(TAG, "ok xx ");
				// A 204 returns before the entity is read, because a No Content reply has no body
				// to parse. Data is null.
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_NO_CONTENT) {
					Log.d(TAG, "code = "+response.getStatusLine().getStatusCode());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("data", null);
					map.put("netstatus", 204);
					return map;
				} 
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(TAG, "ok  "+result);
				try {
					// A null jsonParser is allowed and leaves data null with status 200.
					if (vo.jsonParser!=null) {
						object = vo.jsonParser.parseJSON(result);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				return backObjectMap;
			}
			else {
				// The error body is read only for logging. The map carries null data, unlike the
				// "" used for the 3000 result and for rejected codes in uploadBitmap, DelBmp and
				// post.
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(TAG, "status_code "+response.getStatusLine().getStatusCode()+"result = "+result);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("data", null);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		catch (IOException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		return_map.put("netstatus", 3000);
		return return_map;

	}
	/**
	 * Works like doPut but sends a POST to requestHost plus requestUrl, with no URL override. The
	 * body comes either from requestDataMap as a form or from postStringText as UTF-8 text.
	 */
	public static Map<String, Object> doPost(RequestHttpsVo vo) {

		HttpParams httpParameters = new BasicHttpParams();

		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		HttpPost post = new HttpPost(
				vo.context.getString(vo.requestHost)
				.concat(vo.context.getString(vo.requestUrl)));

		try {
			if (vo.headers != null) {
				Iterator i = vo.headers.entrySet().iterator();
				while (i.hasNext()) {
					Entry<String, String> entry = (Entry) i.next();
					post.addHeader(entry.getKey(), entry.getValue());
					// The URL is logged once for each header inside this loop.
					Log.d("Json", "url:"
							+ vo.context.getString(vo.requestHost)
							.concat(vo.context.getString(vo.requestUrl)));
					Log.d(TAG, entry.getKey());
				}
			}

			Object object = null;
			if (vo.requestDataMap != null) {
				HashMap<String, String> hashMap = vo.requestDataMap;
				List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
				Iterator<Entry<String, String>> i = hashMap.entrySet().iterator();
				while(i.hasNext()){
					Entry<String, String> entry = i.next();
					BasicNameValuePair basicNameValuePair = new BasicNameValuePair(entry.getKey(), entry.getValue());
					formparams.add(basicNameValuePair);
				}

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "UTF-8");
				post.setEntity(entity);
				Log.d("Json", "url:"
						+ vo.context.getString(vo.requestHost)
						.concat(vo.context.getString(vo.requestUrl)));
			}
			// This check runs after the form is built, so when both are set the raw text replaces
			// the form entity.
			if (vo.postStringText!=null) {
				StringEntity entity=new StringEntity(vo.postStringText,"UTF-8");
				post.setEntity(entity);
				Log.d(TAG, "postStringTest - body url :"
					+ vo.context.getString(vo.requestHost)
					.concat(vo.context.getString(vo.requestUrl)));
			}


			post.setParams(httpParameters);
			HttpResponse response;
			try {
				response = client.execute(post);
			}
			catch (Exception e) {
				e.printStackTrace();

				Log.d(TAG, "发送请求异常！");
				Map<String, Object> return_map = new HashMap<String, Object>();
				String jsonStr = "";
				return_map.put("data", jsonStr);
				return_map.put("netstatus", 3000);
				return return_map;
			}
			Log.d(TAG, "ok  "+response.getStatusLine().getStatusCode());
			// Uses the same success rule as doPut: checkStatus decides, 204 returns null data, and
			// any other accepted code is reported as 200.
			if (StatusCode.checkStatus(response.getStatusLine().getStatusCode())) {
				Log.d(TAG, "ok xx ");
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_NO_CONTENT) {
					Log.d(TAG, "code = "+response.getStatusLine().getStatusCode());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("data", null);
					map.put("netstatus", 204);
					return map;
				} 
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(TAG, "ok  "+result);
				try {
					if (vo.jsonParser!=null) {
						object = vo.jsonParser.parseJSON(result);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				return backObjectMap;
			}
			else {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(TAG, "status_code "+response.getStatusLine().getStatusCode()+"result = "+result);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("data", null);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		catch (IOException e) {
			Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		return_map.put("netstatus", 3000);
		return return_map;
	}

	/**
	 * Sends a GET to the URL held in requestDataMap under "url", so requestDataMap must be
	 * non-null. No timeouts are set, so client defaults apply. Status handling matches doPut,
	 * except that failures from execute go to the outer catches and still end as 3000.
	 */
	public static Map<String, Object> doGet(RequestHttpsVo vo){
		DefaultHttpClient client = new DefaultHttpClient();
		Log.d(TAG, "url_url = "+vo.requestDataMap.get("url"));
		HttpGet get = new HttpGet(vo.requestDataMap.get("url"));
		try {
			Object object = null;
			if (vo.headers != null) {
				Iterator i = vo.headers.entrySet().iterator();
				while (i.hasNext()) {
					Entry<String, String> entry = (Entry) i.next();
					get.addHeader(entry.getKey(), entry.getValue());
					Log.d(TAG, entry.getKey());
				}
			}
			HttpResponse response = client.execute(get);
			// Any accepted code other than 204 becomes netstatus 200; rejected codes keep their
			// own value.
			if (StatusCode.checkStatus(response.getStatusLine().getStatusCode())) {
				Log.d(TAG, "ok xx ");
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_NO_CONTENT) {
					Log.d(TAG, "code = "+response.getStatusLine().getStatusCode());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("data", null);
					map.put("netstatus", 204);
					return map;
				} 
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.d(TAG, "result = "+result);
				try {
					if (vo.jsonParser!=null) {
						object = vo.jsonParser.parseJSON(result);
					}

				} catch (JSONException e) {
					// A parse error leaves data null under status 200, as in the other methods.
					Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				return backObjectMap;
			}
			else {
				// The error body is consumed and logged. The map gets null data and the raw code.
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Map<String, Object> map = new HashMap<String, Object>();

				Log.d(TAG, "Status Code:" +response.getStatusLine().getStatusCode()+
						"\nresult = " +result);
				map.put("data", null);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			client.getConnectionManager().shutdown();
		}
		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		return_map.put("netstatus", 3000);
		return return_map;
	}

	/**
	 * Sends a DELETE to the "url" entry of requestDataMap, with headers from vo.headers. It
	 * follows the same result rules as doGet, so a 204 reply returns null data with netstatus 204.
	 */
	public static Map<String, Object> doDelete(RequestHttpsVo vo){
		DefaultHttpClient client = new DefaultHttpClient();
		Log.d(TAG, "delete_url = "+vo.requestDataMap.get("url"));
		HttpDelete get = new HttpDelete(vo.requestDataMap.get("url"));
		try {
			Object object = null;
			if (vo.headers != null) {
				Iterator i = vo.headers.entrySet().iterator();
				while (i.hasNext()) {
					Entry<String, String> entry = (Entry) i.next();
					get.addHeader(entry.getKey(), entry.getValue());
					Log.d(TAG, entry.getKey());
				}
			}
			HttpResponse response = client.execute(get);
			if (StatusCode.checkStatus(response.getStatusLine().getStatusCode())) {
				Log.d(TAG, "ok xx "+ "code = "+response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode()==HttpStatus.SC_NO_CONTENT) {
					Log.d(TAG, "code = "+response.getStatusLine().getStatusCode());
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("data", null);
					map.put("netstatus", 204);
					return map;
				} 
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Log.e(NetUtil.class.getSimpleName(), result);
				try {
					if (vo.jsonParser!=null) {
						object = vo.jsonParser.parseJSON(result);
					}

				} catch (JSONException e) {
					Log.e(NetUtil.class.getSimpleName(), e.getLocalizedMessage(), e);
				}
				Map<String, Object> backObjectMap = new HashMap<String, Object>();
				backObjectMap.put("data", object);
				backObjectMap.put("netstatus", 200);
				// The body is logged after the map is built, which leaves the returned map
				// unchanged.
				Log.d(TAG, "result = "+result);
				return backObjectMap;
			}
			else {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Map<String, Object> map = new HashMap<String, Object>();

				Log.d(TAG, "Status Code:" +response.getStatusLine().getStatusCode()+
						"\nresult = " +result);
				map.put("data", null);
				map.put("netstatus", response.getStatusLine().getStatusCode());
				return map;
			}
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// Releases the connection on every path, including the early 204 and error returns
			// above.
			client.getConnectionManager().shutdown();
		}
		Log.d("Json", "联网出错!");
		Map<String, Object> return_map = new HashMap<String, Object>();
		String jsonStr = "";
		return_map.put("data", jsonStr);
		return_map.put("netstatus", 3000);
		return return_map;
	}
}
