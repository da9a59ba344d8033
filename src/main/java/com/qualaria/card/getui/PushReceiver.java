/*
 * Turns push broadcasts into stored state and visible notifications. onReceive reads the integer
 * "action" extra. One action carries a pipe-delimited payload, which is parsed into a PushMessage
 * and passed to showIntentActivityNotify unless its type is 1. The other action carries a client
 * id, which is stored in DemoApplication.strCid. showIntentActivityNotify fills the shared
 * DemoApplication.mBuilder, picks a target activity from the stored login flag and posts the
 * notification through DemoApplication.mNotificationManager. It reads the preferences that
 * onReceive loads, so it must only run after onReceive has set them.
 */
package com.qualaria.card.getui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.qualaria.card.R;
import com.qualaria.card.activity.HavedAccountLoginAct;
import com.qualaria.card.activity.JumpToNotifyDetailAct;
import com.qualaria.card.application.DemoApplication;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();
	public static final String PUSH_MESSAGE = "push_message";

	public static final int TYPE_MESSAGE_DEFAULT = 0;
	public static final int TYPE_MESSAGE_EXCHANGE = 1;
	public static final int TYPE_MESSAGE_PRAVITE = 2;
	public static final int TYPE_MESSAGE_SHARE = 3;
	public static final int TYPE_MESSAGE_ADD_FRIEND = 4;

	public static final int STATE_MESSAGE_DEFAULT = 0;
	public static final int STATE_MESSAGE_AGREE = 1;
	public static final int STATE_MESSAGE_REJECT = 2;

	SharedPreferences sharedpreferences;
	SharedPreferences.Editor editor;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "------------------个推接收器-----------------");
		Bundle bundle = intent.getExtras();
		sharedpreferences = context.getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		editor = sharedpreferences.edit();

		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

		// Action 10001 delivers payload bytes and 10002 delivers the client id; any other action
		// is only logged.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传（payload）数据
			Log.d(TAG, "正在接收透传消息：");
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// 数据格式为 msgid|cid|state|type|content
				String data = new String(payload);

				Log.d(TAG, "透传过来的数据为：" + data);
				//解析数据
				// A pipe or a newline separates the first four fields; the content keeps any pipes
				// or newlines it holds. "7|12|0|2|hi" gives 7, 12, 0, 2 and hi.
				String[] contents = data.split("[|\n]", 5);

				PushMessage pMsg = new PushMessage();
				// A short or non-numeric payload stops at the failing field and no notification is
				// shown for it.
				try {
					pMsg.setMsgid(Integer.parseInt(contents[0]));
					pMsg.setId(Integer.parseInt(contents[1]));
					pMsg.setState(Integer.parseInt(contents[2]));
					pMsg.setType(Integer.parseInt(contents[3]));
					pMsg.setContent(contents[4]);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				Log.d(TAG, "消息msgid为： " + pMsg.getMsgid());
				Log.d(TAG, "名片cid为： " + pMsg.getId());
				Log.d(TAG, "消息类型为： " + pMsg.getType());
				Log.d(TAG, "消息内容为： " + pMsg.getContent());
				Log.d(TAG, "消息处理状态为： " + pMsg.getState());

				// Messages of type 1 (TYPE_MESSAGE_EXCHANGE) are parsed and logged but raise no
				// notification.
				if (pMsg.getType() != 1) {
					showIntentActivityNotify(context,  pMsg.getMsgid(), pMsg.getId(), pMsg.getType(), pMsg.getContent(), pMsg.getState());
				}
			} else
				Log.d(TAG, "接受到的透传消息为空");
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			Log.d(TAG, "返回的clientid为 ： " + cid);
			// A null or empty client id leaves the stored value unchanged.
			if (cid != null && cid != "" && cid.length() != 0)
				DemoApplication.strCid = cid;

			break;
		default:
			break;
		}
	}

	public void showIntentActivityNotify(Context context,int msgid,int cid, int Type, String Content,int State) {
	    Log.d(TAG, "Type-->：xxx " + Type);
		String typename = "";
		Log.d(TAG, "msgid=" + msgid + "   cid=" + cid + "   Type=" + Type +  "  content=" + Content + " State= " + State);
		// Type 4 uses the same title as type 0, and any type outside 0, 2, 3 and 4 gets an empty
		// title and ticker.
		if (Type == 0) {
			typename = "系统消息";
		} else if (Type == 2) {
			typename = "私信";
		} else if (Type == 3) {
			typename = "分享";
		} else if (Type == 4) {
			Log.d(TAG, "typename-->sss");
			typename = "系统消息";
			Log.d(TAG, "typename-->" + typename);
		}
		Log.d(TAG, "typename-->" + typename);
		// The builder is one shared object, so each call overwrites the title, text and click
		// target left by the previous notification.
		DemoApplication.mBuilder.setAutoCancel(true)
				.setContentTitle(typename).setContentText(Content)
				.setSmallIcon(R.drawable.push).setTicker(typename);

		Log.d(TAG, "点击跳转");

		boolean isLogin = sharedpreferences.getBoolean("IsLogin", false);
		Log.d("islogin", "个推isLogin-->" + isLogin);
		Intent intent = null;
		// A logged-in user goes straight to the detail screen; otherwise the login screen receives
		// the same extras.
		if (isLogin) {
			intent = new Intent(context, JumpToNotifyDetailAct.class);
		} else {
			intent = new Intent(context, HavedAccountLoginAct.class);
		}

		Bundle bundle = new Bundle();
		bundle.putInt("notycid", cid);
		bundle.putInt("notymsgid", msgid);
		bundle.putInt("notyType", Type);
		bundle.putInt("notyState", State);
		bundle.putString("notyContent", Content);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(bundle);

		// Using msgid as the request code gives each message its own PendingIntent, and
		// FLAG_UPDATE_CURRENT makes a repeat of the same msgid replace the extras of the earlier
		// one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, msgid, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		DemoApplication.mBuilder.setContentIntent(contentIntent);
		Log.d(TAG, "点击跳转3");
		// Posting under msgid means a second message with msgid 7 replaces the visible entry for 7
		// instead of adding another.
		DemoApplication.mNotificationManager.notify(msgid, DemoApplication.mBuilder.build());
	}

}
