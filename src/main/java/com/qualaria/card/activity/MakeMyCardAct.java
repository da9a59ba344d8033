/*
 * Lets the user fill in and submit a new business card, pick an area and an industry from
 * two-level lists, and set an avatar picture. Saved preferences fill in the form when the mode
 * extra is 1 and supply the bearer token, icon id and image path. The avatar comes from a stored
 * bitmap or is downloaded on a worker thread, then handed to MyHandler, which draws it on the main
 * thread. The area and industry dialogs open only after a polling thread sees the shared lists in
 * DemoApplication filled; their selections set distcode, cityname and inducode, which CreateCard
 * sends with the text fields. Picking a photo runs the camera or gallery, then the crop screen,
 * then stores, uploads and shows the result, and both the back key and the back button leave
 * through exit.
 */
package com.qualaria.card.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.multilistview.DoubleListView;
import com.qualaria.card.multilistview.ParentAdapter;
import com.qualaria.card.multilistview.SubAdapter;
import com.qualaria.card.parser.MapParser;
import com.qualaria.card.parserinfo.MakeCardInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.picUtil.CropImageAct;
import com.qualaria.card.picUtil.CropUtil;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;
import com.qualaria.card.vo.UploadBitmapVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MakeMyCardAct extends BaseAct {

	private static final String TAG = MakeMyCardAct.class.getSimpleName();
	/**
	 * Static handle to the live screen, set in loadViewLayout and cleared in onDestroy only while
	 * it still points to this object, so a newer instance that replaced it is not wiped.
	 */
	public static MakeMyCardAct instance = null;

	Button back_btn, top_btn, add_btn, reduct_btn1, reduct_btn2, add_btn1;
	TextView top_name;
	EditText card_name_lab, card_job_lab,card_unit_lab, card_tel_lab, card_tel_lab1,
			card_tel_lab2, card_phone_lab, card_mailbox_lab, card_fax_lab,
			card_address_other, card_qq_lab, card_mainframe_lab;
	TextView card_address_province, card_industry_first;
	LinearLayout mycard_l1, mycard_l2;
	private DoubleListView subListView;
	Dialog MinUpdateDialog, IndustryDialog;
	private DoubleListView parentlistView;
	private ParentAdapter parentAdapter;
	private SubAdapter subAdapter;
	Button list_back_btn, list_back_btn1;
	private String access_token = "";
	ImageView icon_image;
	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	/**
	 * Area and industry ids sent with the card; both stay 0 until a list entry is picked, and
	 * CreateCard sends 0 in that case.
	 */
	int distcode = 0, inducode = 0;
	/**
	 * Sent as cityname; it is set only when a specific city is chosen, so choosing a province's
	 * all-entry keeps any city picked earlier, or null if none was.
	 */
	String cityname;
	String PicMerpath;
	/**
	 * Avatar bitmap shared between the download threads and MyHandler; a worker assigns it and the
	 * handler reads it after message 1.
	 */
	Bitmap Merbmp;
	private MyHandler myHandler;
	/**
	 * Request codes that route onActivityResult: camera capture, gallery pick, and crop result.
	 */
	private static final int MCAMERA_WITH_DATA = 5000;
	private static final int MPHOTO_PICKED_WITH_DATA = 5001;
	private static final int MPHOTO_CROP_DATA = 5002;
	/**
	 * Static name of the capture target file, so onActivityResult can rebuild the path the camera
	 * wrote to; a gallery pick replaces it with a fresh time-stamped name.
	 */
	private static String picName;
	/**
	 * These values double as the type argument of getCityAndJobInfo (onClick passes 4 and 5) and
	 * as MyHandler message codes; 1 and 2 are used as plain codes for avatar success and fallback,
	 * so new codes must avoid them.
	 */
	private final int MSG_HAVE_CITYINFO = 4, MSG_HAVE_JOBINFO = 5,
			MSG_OVERTIME = 6;// 5秒以上没获取到数据判定为failture
	boolean ISORDINARY = false;// 是普通用户。第三方则直接跳到第三方界面
	private int mode ;// 0:主界面点击新建名片的方式过来.1:无名片界面点击新建名片

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_alter_mycard);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		// The preference file and editor must exist before findViewById runs, since InitView and
		// setText read from them.
		sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPrefer.edit();
		// Created on the thread running this callback, the main thread, so messages posted by
		// worker threads are handled there and may touch views.
		myHandler = new MyHandler();
		// Read with default 0; exit and the create callback branch on this value.
		mode = getIntent().getIntExtra("mode", 0);
	}

	@Override
	protected void findViewById() {
		InitView();
		// Reads the same extra with default -1; only the value 1 triggers prefilling, so a missing
		// extra behaves like mode 0.
		if(getIntent().getIntExtra("mode", -1)==1){
			setText();
		}
		// The token must be loaded before ShowPersonURL, which puts it in the Authorization
		// header; CreateCard reads it later too.
		access_token = sharedPrefer.getString("access_token", "");
		ISORDINARY = sharedPrefer.getBoolean("is_ordinary", false);
		// Fetches the user record to learn the current icon id and refresh the avatar, possibly
		// after InitView already started its own download.
		ShowPersonURL();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			exit();
			break;
		case R.id.top_btn:// 确定
			// Validation runs top to bottom and stops at the first failure with a toast: name
			// required, first mobile required and 11 to 20 characters long, second and third
			// mobiles optional but held to the same length when filled.
			if (TextUtils.isEmpty(card_name_lab.getText().toString())) {
				Toast.makeText(MakeMyCardAct.this, "姓名不能为空!", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				Log.d(TAG, "R.id.top_btn1");
				if (TextUtils.isEmpty(card_tel_lab.getText().toString())) {
					Toast.makeText(MakeMyCardAct.this, "手机号码不能为空!",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Log.d(TAG, "R.id.top_btn2");					
					// Bounds are exclusive: 10 < length < 21 accepts 11 to 20 characters, so an
					// 11-digit number passes and a 10-digit one shows the length toast.
					if (10 < card_tel_lab.getText().toString().length()
							&& card_tel_lab.getText().toString().length() < 21) {
						Log.d(TAG, "R.id.top_btn3");
						// An empty extra number skips the check; reduct_btn1 and reduct_btn2 clear
						// the fields they hide, so a hidden row never blocks submission.
						if (TextUtils.isEmpty(card_tel_lab1.getText()
								.toString())) {
						} else {
							if (10 < card_tel_lab1.getText().toString()
									.length()
									&& card_tel_lab1.getText().toString()
											.length() < 21) {
							} else {
								Toast.makeText(MakeMyCardAct.this, "手机号码2长度不对",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						Log.d(TAG, "R.id.top_btn4");
						if (TextUtils.isEmpty(card_tel_lab2.getText()
								.toString())) {
						} else {
							if (10 < card_tel_lab2.getText().toString()
									.length()
									&& card_tel_lab2.getText().toString()
											.length() < 21) {
							} else {
								Toast.makeText(MakeMyCardAct.this, "手机号码3长度不对",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						Log.d(TAG, "R.id.top_btn5");
						// The area selection is checked inside CreateCard, not here.
						CreateCard();
					} else {
						Toast.makeText(MakeMyCardAct.this, "手机号码1长度不对",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// Three-step phone row control: add_btn shows the first extra row, add_btn1 the second,
		// and each reduct button hides rows and clears their text.
		case R.id.add_btn:
			mycard_l1.setVisibility(View.VISIBLE);
			add_btn.setVisibility(View.GONE);
			add_btn1.setVisibility(View.VISIBLE);
			reduct_btn1.setVisibility(View.VISIBLE);
			break;
		// Both dialogs wire their back button to this listener under the same view id, so one case
		// closes whichever dialog is open and drops the reference.
		case R.id.list_back_btn:
			if (MinUpdateDialog != null) {
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}
			if (IndustryDialog != null) {
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}
			break;
		case R.id.card_address_province:
			Log.d(TAG, "区域");
			// Passes 4 (MSG_HAVE_CITYINFO); the area dialog opens only once the area list is
			// loaded.
			getCityAndJobInfo(4);
			break;
		case R.id.card_industry_first:
			Log.d(TAG, "行业");
			// Passes 5 (MSG_HAVE_JOBINFO); the industry dialog opens only once the industry list
			// is loaded.
			getCityAndJobInfo(5);
			break;
		case R.id.icon_image:
			ShowEditeDialog();
			break;
		case R.id.reduct_btn1:
			// Hides both extra rows and empties both fields, even if only the first was showing.
			mycard_l1.setVisibility(View.GONE);
			mycard_l2.setVisibility(View.GONE);
			add_btn.setVisibility(View.VISIBLE);
			card_tel_lab1.setText("");
			card_tel_lab2.setText("");
			break;
		case R.id.add_btn1:
			mycard_l2.setVisibility(View.VISIBLE);
			add_btn.setVisibility(View.GONE);
			add_btn1.setVisibility(View.GONE);
			reduct_btn1.setVisibility(View.GONE);
			reduct_btn2.setVisibility(View.VISIBLE);
			break;
		case R.id.reduct_btn2:
			// Returns to the one-extra-row state: the first extra row stays visible, with add_btn1
			// and reduct_btn1 shown again.
			mycard_l2.setVisibility(View.GONE);
			add_btn.setVisibility(View.GONE);
			card_tel_lab2.setText("");
			add_btn1.setVisibility(View.VISIBLE);
			reduct_btn1.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Leaves the screen by mode: mode 1 starts NoMyCardAct with FLAG_ACTIVITY_CLEAR_TOP and does
	 * not call finish here, so this screen is cleared only if NoMyCardAct sits below it in the
	 * task; any other mode opens PersonAct for ordinary users or ThirePersonAct otherwise,
	 * finishes, and plays the zoom animation.
	 */
	private void exit(){
		if (mode == 1) {
			Intent intents = new Intent(MakeMyCardAct.this, NoMyCardAct.class);
			intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intents);
		}else{
			if (ISORDINARY) {//普通用户直接跳到个人界面
				ShowsAct(PersonAct.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			}else{//第三方用户直接跳转到第三方界面
				ShowsAct(ThirePersonAct.class);
				finish();
				overridePendingTransition(R.anim.zoomleftoright,
						R.anim.zoomrighttoright);
			}
		}
		
	}

	/**
	 * Binds every view, routes clicks to onClick, and starts the avatar display.
	 */
	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setOnClickListener(this);
		top_btn.setText("确定");
		
		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(MakeMyCardAct.this);
		add_btn1 = (Button) findViewById(R.id.add_btn1);
		add_btn1.setOnClickListener(MakeMyCardAct.this);
		reduct_btn1 = (Button) findViewById(R.id.reduct_btn1);
		reduct_btn1.setOnClickListener(MakeMyCardAct.this);
		reduct_btn2 = (Button) findViewById(R.id.reduct_btn2);
		reduct_btn2.setOnClickListener(MakeMyCardAct.this);

		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText("新建名片");
		mycard_l1 = (LinearLayout) findViewById(R.id.mycard_l1);
		mycard_l2 = (LinearLayout) findViewById(R.id.mycard_l2);

		card_name_lab = (EditText) findViewById(R.id.card_name_lab);
		card_job_lab = (EditText) findViewById(R.id.card_job_lab);
		card_unit_lab = (EditText) findViewById(R.id.card_unit_lab);
		card_tel_lab = (EditText) findViewById(R.id.card_tel_lab);
		card_tel_lab1 = (EditText) findViewById(R.id.card_tel_lab1);
		card_tel_lab2 = (EditText) findViewById(R.id.card_tel_lab2);
		card_phone_lab = (EditText) findViewById(R.id.card_phone_lab);
		card_mailbox_lab = (EditText) findViewById(R.id.card_mailbox_lab);
		card_fax_lab = (EditText) findViewById(R.id.card_fax_lab);
		card_address_province = (TextView) findViewById(R.id.card_address_province);
		card_address_province.setOnClickListener(MakeMyCardAct.this);
		card_qq_lab = (EditText) findViewById(R.id.card_qq_lab);
		card_address_other = (EditText) findViewById(R.id.card_address_other);
		card_industry_first = (TextView) findViewById(R.id.card_industry_first);
		card_industry_first.setOnClickListener(MakeMyCardAct.this);
		card_mainframe_lab = (EditText) findViewById(R.id.card_mainframe_lab);
		icon_image = (ImageView) findViewById(R.id.icon_image);
		icon_image.setOnClickListener(MakeMyCardAct.this);
		// A bitmap restored from the user_img preference is shown at once with 10-pixel rounded
		// corners; if none comes back, the avatar is downloaded instead.
		String imageString = sharedPrefer.getString("user_img", "");
		Merbmp = Util.getBitmapToSharedPreferences(MakeMyCardAct.this,
				imageString);
		Log.d(TAG, "Merbmp-->" + Merbmp);
		if (Merbmp != null) {
			BitmapDrawable newbmp = new BitmapDrawable(
					toRoundCorner(Merbmp, 10));
			Bitmap bitmap = newbmp.getBitmap();
			icon_image.setImageBitmap(bitmap);
		} else {
			Log.d(TAG, "网络上获取头像");
			// Icon id 0 is used when none has been stored yet; the URL joins the image host
			// resource with the icon id and fixed width and height parameters.
			int IconId = sharedPrefer.getInt("iconid", 0);
			final String urls = getResources().getString(
					R.string.test_image_host)
					+ "/DownloadPicture.ashx?Type=8&Id="
					+ IconId
					+ "&W=200&H=200";
			Log.d(TAG, "urlss-->" + urls);
			// Network work runs off the main thread; the view is updated only through myHandler.
			new Thread() {
				public void run() {
					HttpURLConnection conn = null;
					try {
						// 创建URL对象
						URL url = new URL(urls);
						// 根据URL对象打开链接
						conn = (HttpURLConnection) url
								.openConnection();
						conn.setDoInput(true);
						conn.connect();
						InputStream inputStream = conn.getInputStream();
						// The decoded bitmap is cached through Util before message 1 is posted;
						// decodeStream returns null on data it cannot decode.
						Merbmp = BitmapFactory.decodeStream(inputStream);
						Util.saveBitmapToSharedPreferences(MakeMyCardAct.this,
								Merbmp);
						// Message 1 is sent even when decoding gave null; MyHandler then skips
						// drawing and message 2 below sets the default icon.
						Message msg = myHandler.obtainMessage();
						msg.what = 1;
						myHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
					// Covers both a null decode and any exception before decoding, such as a
					// failed connection, by falling back to the default icon.
					if (Merbmp == null) {
						Message msg = new Message();
						msg.what = 2;
						myHandler.sendMessage(msg);
					}
				};
			}.start();

		}
	}
	/**
	 * Prefills the form from saved profile preferences for mode 1; missing keys give empty text.
	 */
	private void setText() {
		if (card_name_lab!=null) {
			card_name_lab.setText(sharedPrefer.getString("username", ""));
		}
		if (card_job_lab!=null) {
			card_job_lab.setText(sharedPrefer.getString("user_post", ""));
		}
		if (card_unit_lab!=null) {
			card_unit_lab.setText(sharedPrefer.getString("user_corpname", ""));
		}
		if (card_tel_lab!=null) {
			card_tel_lab.setText(sharedPrefer.getString("user_mobile1", ""));
		}
		if (card_phone_lab!=null) {
			card_phone_lab.setText(sharedPrefer.getString("user_tel", ""));
		}
		if (card_mailbox_lab!=null) {
			card_mailbox_lab.setText(sharedPrefer.getString("user_email", ""));
		}
		if (card_fax_lab!=null) {
			card_fax_lab.setText(sharedPrefer.getString("user_fax", ""));
		}
		if (card_qq_lab!=null) {
			card_qq_lab.setText(sharedPrefer.getString("user_qq", ""));
		}
		if (card_address_other!=null) {
			card_address_other.setText(sharedPrefer.getString("user_address", ""));
		}
		if (icon_image!=null) {
			// Here user_img is treated as a local file path and loaded asynchronously at the
			// Image_Width by Image_Height dimension size; on success the unrounded bitmap replaces
			// the avatar.
			DemoApplication.getImageLoader().loadImage("file://"+sharedPrefer.getString("user_img", ""), new ImageSize(getResources().getDimensionPixelSize(R.dimen.Image_Width) , getResources().getDimensionPixelSize(R.dimen.Image_Height)),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							super.onLoadingComplete(arg0, arg1, arg2);
							icon_image.setImageDrawable(new BitmapDrawable(arg2));
						}
					});
		}
	}
	/**
	 * Submits the form: it requires an area label, then gathers every field, sends them with the
	 * bearer token, and reacts to the server's error code.
	 */
	private void CreateCard() {
		if (TextUtils.isEmpty(card_address_province.getText().toString())) {
			Toast.makeText(MakeMyCardAct.this, "请设置区域!", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {
			String cname = card_name_lab.getText().toString();
			String mobile1 = card_tel_lab.getText().toString();
			String mobile2 = card_tel_lab1.getText().toString();
			String mobile3 = card_tel_lab2.getText().toString();
			String post = card_job_lab.getText().toString();
			String email = card_mailbox_lab.getText().toString();
			String tel = card_phone_lab.getText().toString();
			String fax = card_fax_lab.getText().toString();
			String corpname = card_unit_lab.getText().toString();
			String corpaddress = card_address_other.getText().toString();
			String induname = card_industry_first.getText().toString();
			String mainbusiness = card_mainframe_lab.getText().toString();
			// No picture id or path is sent with the card, and source is fixed at 1; the avatar
			// goes up separately through processUploadPic.
			String picid = "";
			String picpath = "";
			int source = 1;
			String qq = card_qq_lab.getText().toString();

			RequestHttpsVo ReqVo = new RequestHttpsVo();
			ReqVo.requestHost = R.string.test_app_host;
			ReqVo.requestUrl = R.string.test_insertpcard;
			ReqVo.context = context;
			ReqVo.requestMethod = 1;
			ReqVo.jsonParser = new MakeCardInfo();
			HashMap<String, String> mapHeader = new HashMap<String, String>();
			mapHeader.put("Authorization", "Bearer " + access_token);
			HashMap<String, String> mapData = new HashMap<String, String>();

			// The full endpoint is the host string plus the path string from resources, passed
			// inside the data map under url next to the form fields.
			String url = new String(getString(ReqVo.requestHost)
					.concat(getString(ReqVo.requestUrl)));
			mapData.put("url", url);
			Log.d("room", "url-->" + url);

			mapData.put("cname", cname);
			mapData.put("post", post);
			mapData.put("corpname", corpname);
			mapData.put("mobile1", mobile1);
			mapData.put("mobile2", mobile2);
			mapData.put("mobile3", mobile3);
			mapData.put("tel", tel);
			mapData.put("email", email);
			mapData.put("qq", qq);
			mapData.put("fax", fax);
			mapData.put("corpaddress", corpaddress);
			// Numbers are sent as decimal strings; with no selection, distcode and inducode go as
			// "0".
			mapData.put("distcode", String.valueOf(distcode));
			mapData.put("inducode", String.valueOf(inducode));
			mapData.put("induname", induname);
			mapData.put("mainbusiness", mainbusiness);
			mapData.put("cityname", cityname);
			mapData.put("picid", picid);
			mapData.put("picpath", picpath);
			mapData.put("source", String.valueOf(source));

			ReqVo.headers = mapHeader;
			ReqVo.requestDataMap = mapData;
			// The callback receives the parsed MakeCardInfo; a null result leads to no action.
			super.getDataFromServer(ReqVo,
					new DataCallback<MakeCardInfo>() {

						@Override
						public void processData(MakeCardInfo info, boolean paramBoolean) {
							if (info != null) {
								// Error code 0 means success: record that a card exists and its
								// cid, then consume the one-shot jumpToNewCard flag by reading it
								// and writing false in the same commit.
								if (0 == info.getError_code()) {
									Log.d("room", "paramObject = null");
									Toast.makeText(MakeMyCardAct.this, "创建名片成功",
											Toast.LENGTH_SHORT).show();
									editor.putBoolean("IsHavedCard", true);
									editor.putInt("cid", info.getCid());
									// Read from sharedPrefer, which still holds the stored value
									// because the editor changes above are not committed yet.
									boolean jumpToNewCard = sharedPrefer.getBoolean(
											"jumpToNewCard", false);
									editor.putBoolean("jumpToNewCard", false);
									editor.commit();
									// With the flag set and a mode other than 1, clicking back_btn
									// runs exit() and returns to the main screen; in every other
									// case AboutMyCardAct opens.
									if (jumpToNewCard) {
										if (mode!=1) {//跳转到主页面则直接返回主页面
											back_btn.performClick();
										}else{
											ShowsAct(AboutMyCardAct.class);
										}
										
									} else {
										ShowsAct(AboutMyCardAct.class);
									}
								} else {
									Log.d(TAG, "其他错误");
									// Any non-zero code is passed to StatusTools.checkStatus.
									StatusTools statusTool = new StatusTools(
											context);
									statusTool.checkStatus(info.getError_code());
								}

							}
						}

					});

		}
	}

	/**
	 * Shows a chooser with camera, gallery and cancel buttons; each button closes the dialog, the
	 * first two after starting their action.
	 */
	private void ShowEditeDialog() {
		final Dialog showEditeDialog = new Dialog(MakeMyCardAct.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		showEditeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		showEditeDialog.setContentView(R.layout.comm_dialog1);
		TextView dialog_title = (TextView) showEditeDialog
				.findViewById(R.id.dialog_title);
		dialog_title.setText("选择图片从...");
		Button cancel = (Button) showEditeDialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showEditeDialog.dismiss();
			}
		});
		Button takephoto = (Button) showEditeDialog.findViewById(R.id.takephoto);
		takephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getPicByTakePhoto();
				showEditeDialog.dismiss();
			}
		});
		Button Ok = (Button) showEditeDialog.findViewById(R.id.ok);
		Ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getPicFromGallery();
				showEditeDialog.dismiss();

			}
		});
		showEditeDialog.show();
	}

	/**
	 * 拍照返回图片
	 */
	private void getPicByTakePhoto() {
		try {
			// The time-stamped name keeps captures distinct, and the cache directory is created
			// first because the camera writes straight to this file through EXTRA_OUTPUT; that is
			// why onActivityResult rebuilds the path rather than reading image data from the
			// result Intent.
			picName = System.currentTimeMillis() + ".jpg";
			String cameraPath = AppContance.CACHE_PATH;
			File file = new File(cameraPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File mImageFile = new File(cameraPath, picName);
			Uri mImageUri = Uri.fromFile(mImageFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, MCAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any failure here, including no app that handles the capture Intent, ends in a toast.
			Toast.makeText(this, "拍照异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册获取图片
	 */
	private void getPicFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, MPHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "读取相册异常", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Three stages share this method: camera and gallery results go to cropPhoto, and the crop
		// result is saved, uploaded and shown.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == MCAMERA_WITH_DATA) {
			String cachePath = AppContance.CACHE_PATH + "/" + picName;
			// Camera images pass true as the last argument and gallery images false; cropPhoto
			// forwards this flag to CropUtil.makeTempFile.
			cropPhoto(Uri.fromFile(new File(cachePath)), cachePath, true);
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == MPHOTO_PICKED_WITH_DATA) {
			Uri picUri = data.getData();

			if (picUri != null) {
				// Gallery picks get their own cache file name, and the directory is created here
				// since getPicByTakePhoto may never have run.
				picName = System.currentTimeMillis() + ".jpg";
				new File(AppContance.CACHE_PATH).mkdirs();
				String cachePath = AppContance.CACHE_PATH + "/" + picName;
				cropPhoto(picUri, cachePath, false);
			} else {
				Toast.makeText(this, "获取失败，请重新选择", Toast.LENGTH_SHORT).show();
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == MPHOTO_CROP_DATA) {
			// The crop screen returns the final file path under cachePath; saving it as user_img
			// lets setText load this picture later.
			String photoPath = data.getExtras().getString("cachePath");
			PicMerpath = photoPath;
			editor.putString("user_img", PicMerpath);
			editor.commit();
			// The file is decoded once and used twice: compressed into a stream for upload and
			// rounded for display.
			Bitmap bmp = BitmapFactory.decodeFile(PicMerpath);
			// 将bmp转换为io流
			InputStream bmpis = bmpTois(bmp);
			// 上传头像给服务器
			processUploadPic(bmpis);
			// 将头像显示出来
			BitmapDrawable newbmp = new BitmapDrawable(
					toRoundCorner(bmp, 10));
			Bitmap bitmap = newbmp.getBitmap();
			icon_image.setImageBitmap(bitmap);
			Log.d(TAG, PicMerpath);
		}
	}

	/**
	 * Copies the source into a temp file and opens CropImageAct on it with a circular 1:1 crop and
	 * the target cachePath; the crop screen replies under MPHOTO_CROP_DATA. A missing temp file
	 * ends in a retry toast.
	 */
	private void cropPhoto(Uri uri, String cachePath, boolean isRoate) {
		File file = CropUtil.makeTempFile(MakeMyCardAct.this, uri, cachePath,
				isRoate);
		if (null != file && file.exists()) {
			Intent intent = new Intent(MakeMyCardAct.this, CropImageAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("circleCrop", "true");
			bundle.putInt("aspectX", 1);
			bundle.putString("cachePath", cachePath);
			bundle.putInt("aspectY", 1);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			intent.putExtras(bundle);
			startActivityForResult(intent, MPHOTO_CROP_DATA);
		} else {
			Toast.makeText(MakeMyCardAct.this, "获取失败请重新选择!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 从bmp到is的转化 bmp参数为传修改的bitmap
	 */
	private InputStream bmpTois(Bitmap bmp) {
		// The whole image is compressed in memory; PNG is lossless, so the quality argument 100
		// has no effect.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * 上传头像
	 * 
	 * @param is
	 */
	private void processUploadPic(InputStream is) {
		// Upload needs a non-empty refresh token and a non-null stream; otherwise the method
		// returns without any request or message.
		String refresh_token = sharedPrefer.getString("refresh_token", "");
		int uid = sharedPrefer.getInt("uid", 0);
		if (!TextUtils.isEmpty(refresh_token)) {
			if (is != null) {
				try {
					// For the ByteArrayInputStream built by bmpTois, available() is the full byte
					// count, so this serves as the upload length.
					int length = is.available();
					UploadBitmapVo uploadVo = new UploadBitmapVo();
					uploadVo.context = context;
					uploadVo.requestUrl = R.string.app_imageupload;
					uploadVo.is = is;
					uploadVo.jsonParser = new MapParser();
					uploadVo.headers = new ArrayList<String>();
					// Header values form a positional list: the fixed first entry, then byte
					// length, refresh token and user id (0 if none is stored).
					uploadVo.headers.add("8");
					uploadVo.headers.add(String.valueOf(length));
					uploadVo.headers.add(refresh_token);
					uploadVo.headers.add(String.valueOf(uid));
					super.getDataFromServer(uploadVo,
							new DataCallback<Map<String, Object>>() {

								@Override
								public void processData(Map<String, Object> info,
										boolean paramBoolean) {
									if (info != null) {
										// The cast requires MapParser to give Status as a Double;
										// 0 shows the success toast, any other value the failure
										// toast.
										int nStatus = ((Double) info
												.get("Status")).intValue();

										if (0 == nStatus) {
											Toast.makeText(MakeMyCardAct.this.context,
													"成功上传", Toast.LENGTH_SHORT)
													.show();

										} else {
											Toast.makeText(MakeMyCardAct.this.context,
													"上传失败", Toast.LENGTH_SHORT)
													.show();
										}

									}
								}

							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns a new ARGB_8888 bitmap the same size as the input with its corners cut to a radius
	 * of pixels: an opaque rounded rectangle is drawn as a mask, then SRC_IN keeps source pixels
	 * only where the mask is. For a 200 by 200 avatar and pixels 10, each corner loses a quarter
	 * circle of radius 10, which stays transparent. The input bitmap is only read.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		// Starts from fully transparent pixels so the cut corners have zero alpha.
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this color matters for the mask, since SRC_IN replaces its color with
		// the source bitmap.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Builds the area dialog: provinces on the left from Province1, their cities on the right from
	 * city1 indexed by the province row.
	 */
	private void ShowProvinceDialog() {
		MinUpdateDialog = new Dialog(MakeMyCardAct.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		MinUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MinUpdateDialog.setContentView(R.layout.double_list_dialog);

		parentlistView = (DoubleListView) MinUpdateDialog
				.findViewById(R.id.parentlistView);
		subListView = (DoubleListView) MinUpdateDialog
				.findViewById(R.id.sublistview);
		list_back_btn = (Button) MinUpdateDialog
				.findViewById(R.id.list_back_btn);
		list_back_btn.setOnClickListener(this);
		TextView tv = (TextView) MinUpdateDialog
				.findViewById(R.id.list_top_name);
		tv.setText("请选择区域");

		parentAdapter = new ParentAdapter(MakeMyCardAct.this,
				DemoApplication.Province1);
		parentlistView.setAdapter(parentAdapter);
		// Preselects the first province and wires its city list, so a city can be picked without
		// touching the left list first.
		selectDefult();
		parentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// location keeps the province row, since the inner listener's own position
				// parameter is the city row.
				final int location = position;
				parentAdapter.setSelectedPosition(location);
				parentAdapter.notifyDataSetInvalidated();
				// A new SubAdapter and click listener replace the previous ones each time a
				// province is tapped.
				subAdapter = new SubAdapter(MakeMyCardAct.this.getApplicationContext(),
						DemoApplication.city1, position);
				subListView.setAdapter(subAdapter);
				subAdapter.setSelectedPosition(0);
				subAdapter.notifyDataSetInvalidated();
				// 添加点击事件
				subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// An entry ending in the all-marker selects the whole province: distcode
						// comes from ProvinceToId1 and the label shows the province plus that
						// marker; any other entry takes its id from CityToId1 and also records
						// cityname.
						if (DemoApplication.city1[location][position]
								.endsWith("全部")) {
							distcode = DemoApplication.ProvinceToId1
									.get(DemoApplication.Province1[location]);
							card_address_province
									.setText(DemoApplication.Province1[location]
											+ "-" + "全部");
						} else {
							card_address_province
									.setText(DemoApplication.city1[location][position]);
							cityname = DemoApplication.city1[location][position];
							distcode = DemoApplication.CityToId1
									.get(DemoApplication.city1[location][position]);
						}
						Log.d(TAG, "Distcode-->" + distcode);
						// Dismissing and clearing the reference matches the list_back_btn case, so
						// the next open builds a fresh dialog.
						MinUpdateDialog.dismiss();
						MinUpdateDialog = null;
					}
				});
			}
		});
		MinUpdateDialog.show();
	}

	/**
	 * Same selection logic as the province listener in ShowProvinceDialog, fixed to province row
	 * 0.
	 */
	private void selectDefult() {
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(MakeMyCardAct.this.getApplicationContext(),
				DemoApplication.city1, 0);
		subListView.setAdapter(subAdapter);
		// 添加点击事件
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (DemoApplication.city1[0][position].endsWith("全部")) {
					distcode = DemoApplication.ProvinceToId1
							.get(DemoApplication.Province1[0]);
					card_address_province
							.setText(DemoApplication.Province1[0] + "-" + "全部");
				} else {
					card_address_province
							.setText(DemoApplication.city1[0][position]);
					distcode = DemoApplication.CityToId1
							.get(DemoApplication.city1[0][position]);
					cityname = DemoApplication.city1[0][position];
				}
				Log.d(TAG, "城市的Distcode-->" + distcode);
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}
		});
	}

	/**
	 * The industry dialog reuses the double-list layout and the same parentlistView, subListView
	 * and adapter fields as the area dialog, so opening one dialog replaces the other's
	 * references.
	 */
	private void ShowIndustryDialog() {
		IndustryDialog = new Dialog(MakeMyCardAct.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		IndustryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		IndustryDialog.setContentView(R.layout.double_list_dialog);

		parentlistView = (DoubleListView) IndustryDialog
				.findViewById(R.id.parentlistView);
		subListView = (DoubleListView) IndustryDialog
				.findViewById(R.id.sublistview);
		list_back_btn1 = (Button) IndustryDialog
				.findViewById(R.id.list_back_btn);
		// This button has the same view id as the area dialog's back button, so onClick handles it
		// under R.id.list_back_btn.
		list_back_btn1.setOnClickListener(this);
		TextView tv = (TextView) IndustryDialog.findViewById(R.id.list_top_name);
		tv.setText("请选择行业");

		parentAdapter = new ParentAdapter(MakeMyCardAct.this,
				DemoApplication.Parent);
		parentlistView.setAdapter(parentAdapter);
		IndustryselectDefult();

		parentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final int location = position;
				parentAdapter.setSelectedPosition(position);
				parentAdapter.notifyDataSetInvalidated();
				subAdapter = new SubAdapter(MakeMyCardAct.this.getApplicationContext(),
						DemoApplication.child, position);
				subListView.setAdapter(subAdapter);
				subAdapter.setSelectedPosition(0);
				subAdapter.notifyDataSetInvalidated();

				// 添加点击事件
				subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Toast.makeText(MakeMyCardAct.this.getApplicationContext(),
								DemoApplication.child[location][position],
								Toast.LENGTH_SHORT).show();
						// The chosen child name becomes the label and its id from ChildToId
						// becomes inducode; unlike areas, there is no all-entry case.
						card_industry_first
								.setText(DemoApplication.child[location][position]);
						inducode = DemoApplication.ChildToId
								.get(DemoApplication.child[location][position]);
						Log.d(TAG, "行业inducode-->" + inducode);
						IndustryDialog.dismiss();
						IndustryDialog = null;
					}
				});
			}
		});
		IndustryDialog.show();
	}

	/**
	 * Preselects industry row 0 and wires its children, mirroring selectDefult.
	 */
	private void IndustryselectDefult() {
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(MakeMyCardAct.this.getApplicationContext(),
				DemoApplication.child, 0);
		subListView.setAdapter(subAdapter);
		// 添加点击事件
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Toast.makeText(MakeMyCardAct.this.getApplicationContext(),
						DemoApplication.child[0][position], Toast.LENGTH_SHORT)
						.show();
				card_industry_first
						.setText(DemoApplication.child[0][position]);
				inducode = DemoApplication.ChildToId
						.get(DemoApplication.child[0][position]);
				Log.d(TAG, "inducode-->" + inducode);
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}
		});
	}

	/**
	 * 获取区域和行业信息
	 */
	private void getCityAndJobInfo(final int type) {
		final String tip;
		// type must be MSG_HAVE_CITYINFO for areas; any other value is treated as industry.
		if (type == MSG_HAVE_CITYINFO) {
			tip = "正在获取区域信息中...";
		} else {
			tip = "正在获取行业信息中...";
		}
		final long startTime = Calendar.getInstance().getTimeInMillis();// 记录当前毫秒数
		// The progress dialog stays up until the loop below dismisses it on success or timeout.
		final ProgressDialog pd = ProgressDialog.show(MakeMyCardAct.this, null,
				tip, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Polls the shared list about once per second until it is non-empty, then posts
				// the matching open-dialog message. Once more than 5000 ms have passed since
				// startTime, MSG_OVERTIME goes out with type in arg1 so the handler picks the
				// right failure text. For a list that arrives after 2.5 s, the check near 3 s
				// succeeds.
				while (true) {
					try {
						Object[] data = type == MSG_HAVE_CITYINFO ? DemoApplication.Province1
								: DemoApplication.Parent;
						if (data != null
								&& data.length != 0) {
							pd.dismiss();
							Message msg = new Message();
							if (type == MSG_HAVE_CITYINFO) {
								msg.what = MSG_HAVE_CITYINFO;
							} else {
								msg.what = MSG_HAVE_JOBINFO;
							}
							myHandler.sendMessage(msg);
							break;
						} else {
							if (Calendar.getInstance().getTimeInMillis()
									- startTime > 5000) {// 如果超过了5秒钟未获取到则显示失败
								pd.dismiss();
								Message msg = new Message();
								msg.what = MSG_OVERTIME;
								msg.arg1 = type;
								myHandler.sendMessage(msg);
								break;
							} else {
								// An interrupted sleep or any other exception is swallowed by the
								// empty catch and the loop checks again.
								Thread.sleep(1000);
							}
						}

					} catch (Exception e) {

					}
				}
			}
		}).start();
	}

	/**
	 * Fetches the user record with the bearer token (requestMethod 0 here, 1 in CreateCard) to
	 * refresh the stored icon id and the avatar.
	 */
	private void ShowPersonURL() {
		UserAccountInfo hostInfo = new UserAccountInfo();
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_puser;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = hostInfo;
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + access_token);
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl)));
		Log.d("room", "url-->" + url);
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		super.getDataFromServer(ReqVo, new DataCallback<UserAccountInfo>() {

			@Override
			public void processData(UserAccountInfo info, boolean paramBoolean) {
				if (info != null) {
					if (info.getError_code() == 0) {
						// The icon id is saved first, so InitView uses it on the next launch when
						// no bitmap is cached.
						editor.putInt("iconid", info.getIconid()).commit();
						// Id 0 means no uploaded icon, so the bundled default is shown without a
						// download.
						if(0 == info.getIconid()){
							icon_image.setImageResource(R.drawable.common_user_icon);
						}else{
						final String urls = getResources().getString(
								R.string.test_image_host)
								+ "/DownloadPicture.ashx?Type=8&Id="
								+ info.getIconid()
								+ "&W=200&H=200";
						Log.d(TAG, "urlss-->" + urls);
						// Same download as in InitView, driven by the fresh id: success caches the
						// bitmap and posts message 1, and a null bitmap afterwards posts message
						// 2.
						new Thread() {
							public void run() {
								HttpURLConnection conn = null;
								try {
									// 创建URL对象
									URL url = new URL(urls);
									// 根据URL对象打开链接
									conn = (HttpURLConnection) url
											.openConnection();
									conn.setDoInput(true);
									conn.connect();
									InputStream inputStream = conn
											.getInputStream();
									Merbmp = BitmapFactory
											.decodeStream(inputStream);
									Util.saveBitmapToSharedPreferences(
											MakeMyCardAct.this, Merbmp);
									Message msg = myHandler.obtainMessage();
									msg.what = 1;
									myHandler.sendMessage(msg);

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (conn != null) {
										conn.disconnect();
									}
								}
								if (Merbmp == null) {
									Message msg = new Message();
									msg.what = 2;
									myHandler.sendMessage(msg);
								}
							};
						}.start();
						}
					}
				}

			}

		});
	}
	/**
	 * Runs on the main thread and applies results from worker threads: 1 draws Merbmp rounded, 2
	 * shows the default icon, 4 and 5 open the area or industry dialog, and 6 shows the timeout
	 * toast chosen by arg1.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.d(TAG, "mHandler-->1");
				// 解码失败时由消息2显示默认头像
				if (Merbmp == null) {
					break;
				}
				BitmapDrawable newbmp = new BitmapDrawable(
						toRoundCorner(Merbmp, 10));
				Bitmap bitmap = newbmp.getBitmap();
				icon_image.setImageBitmap(bitmap);
				break;
			case 2:
				icon_image.setImageResource(R.drawable.common_user_icon);
				break;
			case MSG_HAVE_CITYINFO:
				ShowProvinceDialog();
				break;
			case MSG_HAVE_JOBINFO:
				ShowIndustryDialog();
				break;
			case MSG_OVERTIME:
				if (msg.arg1 == MSG_HAVE_CITYINFO) {
					Toast.makeText(context,
							"获取区域信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							"获取行业信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	}
	
	/**
	 * The back key goes through exit() like back_btn and is consumed; other keys keep the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
