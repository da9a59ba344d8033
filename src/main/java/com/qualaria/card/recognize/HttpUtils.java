/*
 * Helpers for the card app's screens: they build an image request URL from string resources, read
 * the login flag from the "CardShareInfo" preferences, show a registration prompt, and ask the
 * server whether the user has a personal card. checkCardInfo passes a RequestHttpsVo to
 * BaseAct.getDataFromServer. In the callback it either stores the returned cid and opens the
 * screen picked by the type constants, or shows a popup that leads to card creation. The methods
 * that cast the Context to BaseAct need it to be a BaseAct activity.
 */
package com.qualaria.card.recognize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.NoMyCardAct;
import com.qualaria.card.activity.RegisterAct;
import com.qualaria.card.cardui.NearCard;
import com.qualaria.card.cardui.RecommendCard;
import com.qualaria.card.exchangecard.ExchangeCardActivity;
import com.qualaria.card.parserinfo.MyCardInfo;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;

/**
 * http请求相关的功能
 */
public class HttpUtils {
	private static final String TAG = HttpUtils.class.getSimpleName();

	/**
	 * Values for checkCardInfo's type. TYPE_SEARCH opens nothing when a card already exists; it
	 * only affects the creation popup.
	 */
	public static final int TYPE_EXCHANGE = 0;
	public static final int TYPE_NEARBY = 1;
	public static final int TYPE_SEARCH = 2;
	public static final int TYPE_RECOMMEND = 3;

	/**
	 * 拼接http请求的字符串
	 * @param context
	 * @param iconId
	 * @param width
	 * @param height
	 * @return
	 */
	public static String buildImageUri(Context context,int iconId,int width,int height){
		// Stays null when iconId is 0, so callers must handle a null URI.
		String picUri = null;
		if (iconId == 0) {
			Log.e(TAG, "未获取正确的iconId");
		}else{
			String hostStr =  context.getResources().getString(R.string.test_image_host);

			String type = context.getResources().getString(R.string.user_image);
			String picId = "&Id="+iconId;
			String picWidth = "&W="+width;
			String picHeight = "&H="+height;
			// For iconId 42, width 80 and height 60 the tail is "Type=8&Id=42&W=80&H=60". It is
			// appended straight after the user_image string, with no separator added between them.
			picUri = hostStr+type+"Type=8"+picId+picWidth+picHeight;
			Log.d(TAG, "当前用户的头像请求地址为："+picUri);

		}
		return picUri;
	}

	/**
	 * 检测用户是否为临时账号
	 * @param context
	 * @return true为正式账号，false为临时账号
	 */
	public static boolean checkAccountType(Context context){
		boolean checkType = false;
		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"CardShareInfo", Context.MODE_PRIVATE);
		// A missing key reads as false, so a user whose preferences were never written counts as a
		// temporary account.
		checkType = sharedpreferences.getBoolean("IsLogin", false);
		return checkType;
	}

	/**
	 * 显示注册提示
	 * @param context
	 */
	public static void showRegisTip(final Context context,View v){

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.verify_diaolog, null);
		// The popup fills the parent in both directions. It is shown centered in the window that
		// holds v; v serves only as the anchor for that window.
		final PopupWindow verifyPop = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		Button cancleBtn = (Button) layout.findViewById(R.id.cancel);
		Button okBtn = (Button) layout.findViewById(R.id.ok);
		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
		dialog_message.setVisibility(View.VISIBLE);
		dialog_title.setText("临时账户，请先注册");
		dialog_message.setText("临时账户，请先注册");
		cancleBtn.setText("返回");
		okBtn.setText("注册");

		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verifyPop.dismiss();			}
		});

		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the popup first, then asks the hosting BaseAct to open RegisterAct.
				verifyPop.dismiss();


				((BaseAct) context).ShowsAct(RegisterAct.class);

			}
		});

		verifyPop.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/**
	 * http请求，检测当前用户是否有个人名片
	 * @param context
	 * @param token
	 * @param v
	 * @param type 跳转类型（附加功能）
	 */
	public static void checkCardInfo(final Context context, String token, final View v,final int type){
		//http请求用户的个人名片
		RequestHttpsVo reqVo = new RequestHttpsVo();
		//设置服务器地址
		reqVo.requestHost = R.string.test_app_host;
		reqVo.requestUrl = R.string.test_getpcard;
		reqVo.context = context;
		reqVo.requestMethod = 0;
		reqVo.jsonParser = new MyCardInfo();
		// The token goes in a Bearer Authorization header. The full URL is the host resource
		// followed by the path resource, and it is handed over in requestDataMap under "url".
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + token);
		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		String url = new String(context.getString(reqVo.requestHost).concat(context.getString(reqVo.requestUrl)));
		requestDataMap.put("url", url);

		Log.d(TAG, "GetCardInfo url = "+url);

		reqVo.headers = headers;
		reqVo.requestDataMap = requestDataMap;

		((BaseAct)context).getDataFromServer(reqVo, new BaseAct.DataCallback<MyCardInfo>() {
			@Override
			public void processData(MyCardInfo paramObject, boolean paramBoolean) {
				// A null result is ignored: nothing is stored, shown or opened.
				if(null!=paramObject){
					SharedPreferences sharedpreferences = context.getSharedPreferences(
							"CardShareInfo", Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sharedpreferences.edit();
					// error_code 0 means the card exists. The cid is committed before any
					// navigation.
					if (paramObject.getError_code() == 0) {//已创建个人名片
						editor.putInt("cid", paramObject.getCid());
						editor.commit();
											// EXCHANGE and NEARBY open their screens only when
											// Util.isLocationCanUse returns true for v. RECOMMEND
											// opens without that check. SEARCH and unknown types
											// do nothing here.
											if (type == TYPE_EXCHANGE) {
								//检测地理位置，判断是否进行跳转
								if (Util.isLocationCanUse(context, v)) {
									((BaseAct)context).ShowsAct(ExchangeCardActivity.class);
								}
							}else if (type == TYPE_NEARBY) {
								//检测地理位置，判断是否进行跳转
								if (Util.isLocationCanUse(context, v)) {
									((BaseAct)context).ShowsAct(NearCard.class);
								}
							}else if (type == TYPE_RECOMMEND) {
								//进入推荐名片
								((BaseAct)context).ShowsAct(RecommendCard.class);
							}

					}else{//创建个人名片
						// Any nonzero error_code is treated as having no card. It shows the same
						// popup layout as showRegisTip, with a create button.
						LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.verify_diaolog, null);
						final PopupWindow verifyPop = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

						Button cancleBtn = (Button) layout.findViewById(R.id.cancel);
						Button okBtn = (Button) layout.findViewById(R.id.ok);
						TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
						TextView dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
						dialog_message.setVisibility(View.VISIBLE);
						// Every listed type gets the same title and message. An unknown type keeps
						// the layout's own text.
						switch (type) {
						case HttpUtils.TYPE_EXCHANGE:
							dialog_title.setText("尚未创建个人名片，请先创建");
							dialog_message.setText("尚未创建个人名片，请先创建");
							break;
						case HttpUtils.TYPE_NEARBY:
							dialog_title.setText("尚未创建个人名片，请先创建");
							dialog_message.setText("尚未创建个人名片，请先创建");
							break;
						case HttpUtils.TYPE_SEARCH:
							dialog_title.setText("尚未创建个人名片，请先创建");
							dialog_message.setText("尚未创建个人名片，请先创建");
							break;
						case HttpUtils.TYPE_RECOMMEND:
							dialog_title.setText("尚未创建个人名片，请先创建");
							dialog_message.setText("尚未创建个人名片，请先创建");
							break;

						default:
							break;
						}
						cancleBtn.setText("返回");
						okBtn.setText("创建");

						cancleBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								verifyPop.dismiss();			}
						});

						okBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								verifyPop.dismiss();
								// The Intent carries type in a Bundle. EXCHANGE opens NoMyCardAct
								// through ShowsAct and so does not pass type on; NEARBY, SEARCH
								// and RECOMMEND start this Intent directly.
								Intent CreateCard = new Intent();
								CreateCard.setClass(context, NoMyCardAct.class);
								Bundle bundle = new Bundle();
								bundle.putInt("type", type);
								CreateCard.putExtras(bundle);
								// jumpToNewCard is committed as true before the switch, whatever
								// the type is.
								editor.putBoolean("jumpToNewCard", true);
								editor.commit();
								switch (type) {
								case HttpUtils.TYPE_EXCHANGE:
									((BaseAct)context).ShowsAct(NoMyCardAct.class);
									break;
								case HttpUtils.TYPE_NEARBY:
									((BaseAct)context).startActivity(CreateCard);
									break;
								case HttpUtils.TYPE_SEARCH:
									((BaseAct)context).startActivity(CreateCard);
									break;
								case HttpUtils.TYPE_RECOMMEND:
									((BaseAct)context).startActivity(CreateCard);
									break;

								default:
									break;
								}
							}
						});

						verifyPop.showAtLocation(v, Gravity.CENTER, 0, 0);
					}
				}
			}
		});
	}
}
