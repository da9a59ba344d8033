/*
 * Handles broadcasts from the push SDK, branching on the integer "action" extra. For action 10001
 * it acknowledges the message to the SDK, splits the payload into fields, and starts an activity
 * with an order id and a flag. Action 10002 stores the client id in DemoApplication.strCid.
 */
package com.qualaria.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.qualaria.card.application.DemoApplication;

public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		switch (bundle.getInt("action")) {

		case 10001:
			Log.d("PushDemoReceiver", bundle.toString());
			// 获取透传数据
			String appid = bundle.getString("appid");
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			Log.d("PushDemoReceiver", "appid==" + appid + ";" + "payload=="
					+ payload + ";" + "taskid==" + taskid + ";"
					+ "messageid==" + messageid);
			// sdk接口，收到消息反馈
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
		
			Log.d("PushDemoReceiver", "第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			if (payload != null) {
				String data = new String(payload);
				// Turning "|" into newlines first lets a single split handle both separators; for
				// example "1|4|37|text" yields four fields.
				String[] sp = data.replace("|", "\n").split("\n");

				for (String str : sp) {
					Log.d("PushDemoReceiver", str);
				}
				// A field that fails to parse, or is missing, keeps its 0, so a short or
				// non-numeric payload still leads to a launch with 0 in those fields.
				int returnType = 0, id = 0;

				try {
					returnType = Integer.parseInt(sp[0]);
					returnType = Integer.parseInt(sp[1]);
					id = Integer.parseInt(sp[2]); // 订单ID
					String desc = sp[3]; // 信息
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				int type = 0;
		
				// returnType ends up holding the second field; 4 maps to flag 1 and any other
				// value to 0, so "1|4|37|text" gives oid 37 and flag 1.
				if (returnType == 4) {
					type = 1;
				} else if (returnType == 5) {
					type = 0;
				} 
					Bundle b = new Bundle();		
		            b.putInt("oid", id); // 订单id
		            b.putInt("flag", type);
					b.putBoolean("isShare", false);
					Intent in = new Intent();
					in.putExtras(b);
					// NEW_TASK is required because a receiver's context is not an activity.
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
							
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");

			Log.d("PushDemoReceiver", "CID= " + cid);

			// A null or empty id is ignored, so an earlier stored cid is kept.
			if (cid != null && cid != "" && cid.length() != 0) {
				DemoApplication.strCid = cid;
			}

			break;

		default:
			break;
		}
	}



}
