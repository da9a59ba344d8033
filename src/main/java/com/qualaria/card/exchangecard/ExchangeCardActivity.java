/*
 * Polls a server every 3000 ms for exchangeable cards near the device's location and shows them in
 * a list, where the user can request or agree to an exchange. onResume starts an ExchangeThread
 * that posts MESSAGE_GET_EXCHANGE_CARD to mHandler, so findExchangable runs on the handler's
 * thread. Its server callback replaces currentCardList, marks cards already stored locally, and
 * posts a message that refreshes the adapter. exchangeFlag stops polling, and exitHandled stops
 * exitExchange from running again once onStop or exitExchange has run; onResume resets both.
 */
package com.qualaria.card.exchangecard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.HomeActivity;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parser.BaseParser;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ExchangeCardActivity extends BaseAct implements
		ExchangeCardAdapter.ExchangeListener {

	private static final String TAG = ExchangeCardActivity.class
			.getSimpleName();

	private TextView topnameTextView;
	private Button backButton;
	private ListView exchangeListView;
	private ExchangeCardAdapter adapter;
	private UserLoginInfo loginInfo = new UserLoginInfo();
	private UserAccountInfo userAccountInfo = new UserAccountInfo();
	private SharedPreferences sharedpreferences;
	private List<ExchangeCard> currentCardList = new ArrayList<ExchangeCard>();

	private Animation animation;
	private ImageView searchImageView;
	/**
	 * Written on the main thread and read by the poll thread, hence volatile; false ends the poll
	 * loop, and if exitHandled is still false the next findExchangable callback calls
	 * exitExchange.
	 */
	private volatile boolean exchangeFlag = true;
	/**
	 * Each onResume replaces this with a new thread; an older thread ends its loop once it sees it
	 * is no longer the current one.
	 */
	private volatile ExchangeThread exchangeThread;
	/**
	 * Set true by onStop and exitExchange and reset by onResume, so a late server callback does
	 * not start a second exit.
	 */
	private boolean exitHandled = false;
	/**
	 * Locally stored cards from DB_Card, loaded in loadViewLayout; filterFriendCard matches server
	 * cards against their cid.
	 */
	List<CardDetailInfo> listData;

	public static final int MESSAGE_GET_EXCHANGE_SUCCEED = 1;
	public static final int MESSAGE_GET_EXCHANGE_CARD = 2;
	public static final int MESSAGE_GET_EXCHANGE_NO_CARD = 3;
	/**
	 * Created by the activity, so it handles messages on that thread's looper; the poll thread and
	 * server callbacks reach the list and adapter only through it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_EXCHANGE_SUCCEED:
				adapter.updateData(currentCardList);
				break;
			case MESSAGE_GET_EXCHANGE_CARD:
				findExchangable();
				break;
			case MESSAGE_GET_EXCHANGE_NO_CARD:
				// Empties the list object in place before the adapter refresh, so the screen shows
				// no cards when the server reports Count 0.
				currentCardList.clear();
				adapter.updateData(currentCardList);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts a poll request every 3000 ms. It stops only at the first check after exchangeFlag
	 * turns false or a newer thread replaces it, which can be up to one sleep later.
	 */
	class ExchangeThread extends Thread {
		@Override
		public void run() {
			// Checked once per pass, so a stop takes effect only after the current 3000 ms sleep.
			while (exchangeFlag && exchangeThread == this) {
				Message message = new Message();
				message.what = MESSAGE_GET_EXCHANGE_CARD;
				mHandler.sendMessage(message);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps running until the condition
					// fails.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void showProgressDialog() {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void loadViewLayout() {
		// Window features must be requested before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_card);
		// Fills the shared loginInfo object in place; the adapter later gets this same object, so
		// it sees the stored token.
		getUserLoginInfo();
		listData = DB_Card.getInstance(context).queryCard();
	}

	@Override
	protected void findViewById() {
		searchImageView = (ImageView) this.findViewById(R.id.nearby_btn_anim3);
		topnameTextView = (TextView) this.findViewById(R.id.top_name);
		backButton = (Button) this.findViewById(R.id.back_btn);
		exchangeListView = (ListView) this
				.findViewById(R.id.listView_exchange_card);
		topnameTextView.setText("交换名片");
		backButton.setOnClickListener(this);

		animation = AnimationUtils.loadAnimation(this,
				R.anim.find_exchangable_card);
		animation.setStartOffset(0);
		searchImageView.setAnimation(animation);

		adapter = new ExchangeCardAdapter(this, currentCardList, loginInfo);
		exchangeListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts a fresh poll thread on every resume; assigning exchangeThread also retires any
		// thread left from an earlier resume.
		exchangeFlag = true;
		exitHandled = false;
		exchangeThread = new ExchangeThread();
		exchangeThread.start();
		animation = AnimationUtils.loadAnimation(this,
				R.anim.find_exchangable_card);
		animation.setStartOffset(0);
		searchImageView.setAnimation(animation);

		// A new adapter is built on each resume around the current currentCardList.
		adapter = new ExchangeCardAdapter(this, currentCardList, loginInfo);
		exchangeListView.setAdapter(adapter);

		DemoApplication.startLocationClient();
		DemoApplication.requestLocation();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animation.startNow();
			}
		}, 3000);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Setting exitHandled here keeps a callback that arrives after the screen stops from
		// calling exitExchange and starting HomeActivity.
		exchangeFlag = false;
		exitHandled = true;
		DemoApplication.stopLocationClient();
		animation.cancel();
		searchImageView.clearAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			exitExchange();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs exitExchange; every key returns false without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitExchange();
		}
		return false;
	}

	/**
	 * 获取登陆〈令牌、用户id、用户名〉
	 */
	private void getUserLoginInfo() {

		// Reads the token and user fields from the "CardShareInfo" preferences; missing entries
		// default to empty strings and uid 0.
		sharedpreferences = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences.getString("access_token", ""));
		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}

	private void findExchangable() {
		// Double.MIN_VALUE in either coordinate is treated as no location: polling stops and the
		// user is prompted, and no request is sent on this pass.
		if (DemoApplication.getLatitude() == Double.MIN_VALUE
				|| DemoApplication.getLongitude() == Double.MIN_VALUE) {
			// 定位不可用，提示用户开启定位
			exchangeFlag = false;
			Util.isLocationCanUse(this, backButton); // 自定义的一个判断Gps是否可用工具

		} else if (DemoApplication.getLatitude() == 0
				&& DemoApplication.getLongitude() == 0) {
			Log.e(TAG, "获取位置信息失败！");

		} else {

			Log.d(TAG, "纬度为： " + DemoApplication.getLatitude() + "\n经度为："
					+ DemoApplication.getLongitude());

			RequestHttpsVo reqVo = new RequestHttpsVo();
			reqVo.requestHost = R.string.test_app_host;
			reqVo.requestUrl = R.string.test_exchanging_card;
			reqVo.context = this.context;
			reqVo.requestMethod = 0;
			reqVo.jsonParser = new ExchangeCard();

			HashMap<String, String> mapHeader = new HashMap<String, String>();
			mapHeader.put("Authorization",
					"Bearer " + loginInfo.getAccess_token());

			HashMap<String, String> mapData = new HashMap<String, String>();

			// The URL is host plus path plus the query, e.g. longitude 116.3 and latitude 39.9
			// append "lng=116.3&lat=39.9".
			String url = new String(getString(reqVo.requestHost).concat(
					getString(reqVo.requestUrl)).concat(
					"lng=" + DemoApplication.getLongitude())).concat("&lat="
					+ DemoApplication.getLatitude());
			mapData.put("url", url);
			Log.d(TAG, "请求地址为：" + url);

			reqVo.headers = mapHeader;
			reqVo.requestDataMap = mapData;
			super.getDataFromServer(reqVo, new DataCallback<Map<String, Object>>() {
						@SuppressWarnings("unchecked")
						@Override
						public void processData(Map<String, Object> result,
								boolean paramBoolean) {
							
							if (result != null) {
								// The result is expected to carry an Integer under "Count" and the
								// card list under "Data".
								int count = (Integer) result.get("Count");
								if (count > 0) {

									// Replaces the list reference with the server's list; the
									// adapter only receives it through the
									// MESSAGE_GET_EXCHANGE_SUCCEED refresh.
									currentCardList = (List<ExchangeCard>) result
											.get("Data");
									Log.d(TAG, "当前的可交换名片列表为："
											+ currentCardList.toString());
									filterFriendCard();
									// A refresh is posted only when the list is non-empty;
									// otherwise the adapter keeps showing its previous data.
									if (currentCardList.size() > 0) {
										Message msg = new Message();
										msg.what = MESSAGE_GET_EXCHANGE_SUCCEED;
										mHandler.sendMessage(msg);
									}

								} else {
									Message msg = new Message();
									msg.what = MESSAGE_GET_EXCHANGE_NO_CARD;
									mHandler.sendMessage(msg);
									Log.d(TAG, "没有搜索到名片数据");
								}
							} else {
								Log.d(TAG, "获取名片列表失败");
							}

							// 判断是否退出名片交换界面
							if (!exchangeFlag && !exitHandled) {
								exitExchange();
							}
						}
					});
		}

	}
	
	/**
	 * For each server card, scans the local cards and sets messageStatus to 1 on the first cid
	 * match; no card is removed. E.g. server cids [5, 8] and local [8] mark only card 8.
	 */
	private void filterFriendCard(){
		for(int i = 0;i < currentCardList.size() ;i++){
			for(CardDetailInfo info :listData){
				if(info.getCid() == currentCardList.get(i).getCid()){
					currentCardList.get(i).setMessageStatus(1);
					break;
				}
			}
		}
	}

	/**
	 * 请求交换名片
	 * 
	 * @param uid
	 *            请求交换名片用户的id
	 * @param cid
	 *            请求交换名片的id
	 * @throws JSONException
	 */
	@Override
	public void requestExchanging(int uid, int cid) throws JSONException {
		Log.d("Exchange", "请求交换名片uid：" + uid + "   cid：" + cid);

		RequestHttpsVo reqVo = new RequestHttpsVo();
		reqVo.requestHost = R.string.test_app_host;
		reqVo.requestUrl = R.string.test_exchange;
		reqVo.context = this;
		reqVo.requestMethod = 1;
		// Reports success only when getError_code() is 201; any other code yields false.
		reqVo.jsonParser = new BaseParser<Boolean>() {
			@Override
			public Boolean parseJSON(String json) throws JSONException {
				boolean isParseSuccess = false;
				Log.d(TAG,
						"返回的Post错误代码"
								+ Integer.toString(getError_code()));
				switch (getError_code()) {
				case 201: {
					Log.d("Exchange", "发送请求成功");
					isParseSuccess = true;
					break;
				}
				default:
					break;
				}

				return isParseSuccess;
			}
		};

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());

		HashMap<String, String> mapData = new HashMap<String, String>();
		// uid,cid用于存储用户id和名片id键值对的json对象
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid", uid);
		jsonObject.put("cid", cid);
		// uids是一个包含json对象的数组
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(jsonObject);
		Log.d(TAG, "请求交换名片uids为：" + jsonArray.toString());
		mapData.put("uids", jsonArray.toString());
		mapData.put("msgcontent", "请求交换名片........");
		mapData.put("msgtype", "1");

		reqVo.headers = mapHeader;
		reqVo.requestDataMap = mapData;
		// The callback does nothing, so the screen shows no result of the request.
		super.getDataFromServer(reqVo, new DataCallback() {
			public void processData(Object result, boolean paramBoolean) {

			}
		});
	}

	/**
	 * 同意交换名片
	 * 
	 * @param recuid
	 *            请求交换名片用户的id
	 * @param msgid
	 *            交换请求消息的id
	 */
	@Override
	public void agreeExchange(int recuid, int msgid) {
		Log.d(TAG, "同意交换名片");
		RequestHttpsVo reqVo = new RequestHttpsVo();
		reqVo.requestHost = R.string.test_app_host;
		reqVo.requestUrl = R.string.test_confirmation;
		reqVo.context = this;
		reqVo.requestMethod = 1;
		// The parser returns null, so the response body is not used.
		reqVo.jsonParser = new BaseParser<Void>() {
			@Override
			public Void parseJSON(String json) throws JSONException {

				return null;
			}
		};

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());

		// recuid and msgid are sent as decimal strings, with type and msgtype fixed at "1" and an
		// empty msgcontent.
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("msgcontent", "");
		mapData.put("type", "1");
		mapData.put("recuid", Integer.toString(recuid));
		mapData.put("msgid", Integer.toString(msgid));
		mapData.put("msgtype", "1");

		reqVo.headers = mapHeader;
		reqVo.requestDataMap = mapData;
		super.getDataFromServer(reqVo, new DataCallback() {
			public void processData(Object result, boolean paramBoolean) {

			}
		});
	}
	

	/**
	 * 退出名片交换界面
	 */
	private void exitExchange() {
		// Both flags are set before anything else, so the poll thread stops and a pending
		// findExchangable callback does not call this method again.
		exchangeFlag = false;
		exitHandled = true;
		Log.d(TAG, "退出名片交换!");
		RequestHttpsVo reqVo = new RequestHttpsVo();
		reqVo.requestHost = R.string.test_app_host;
		reqVo.requestUrl = R.string.test_exchange_stat;
		reqVo.context = this;
		reqVo.requestMethod = 2;
		reqVo.jsonParser = new BaseParser<Boolean>() {
			@Override
			public Boolean parseJSON(String json) throws JSONException {

				return null;
			}

		};

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		// The URL is host plus path plus "Stat=off", passed in url_PUT with requestMethod 2 and an
		// empty data map.
		String url = new String(getString(reqVo.requestHost).concat(
				getString(reqVo.requestUrl)).concat("Stat=off"));

		HashMap<String, String> mapData = new HashMap<String, String>();
		reqVo.url_PUT = url;
		Log.d(TAG, "请求地址为：" + url);

		reqVo.headers = mapHeader;
		reqVo.requestDataMap = mapData;
		// The response is ignored, and navigation below goes ahead at once without waiting for it.
		super.getDataFromServer(reqVo, new DataCallback() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
			}
		});

		// 返回主界面
		Intent homeIntent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP removes any activities above an existing HomeActivity in the task, this screen
		// among them.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
	}

}
