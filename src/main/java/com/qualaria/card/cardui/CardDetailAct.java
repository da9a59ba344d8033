/*
 * Shows one business card's details and acts on them: calling, texting, editing, renaming, sending
 * a private message, sharing, deleting, and saving a card opened from a share link. loadViewLayout
 * reads the launch extras and the login tokens from the "CardShareInfo" preferences. findViewById
 * then wires the views through initView and loads the card in one of two ways. Local cards come
 * from the database on a worker thread, which posts HANDLER_MSG so that myHandler runs freshUI.
 * Shared cards come from the server, whose callback calls freshUI. The fields cardDetailInfo, _id,
 * cardId, isReg, isShare and result_Code carry state between these steps. result_Code is what
 * setResult hands back when the back button finishes the screen.
 */
package com.qualaria.card.cardui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.ShareSDK.ShareModel;
import com.qualaria.card.ShareSDK.ShareTool;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.activity.SendMessageAct;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.ComParserInfo;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.pop.ListAdapter;
import com.qualaria.card.pop.LisviewPop;
import com.qualaria.card.recognize.HttpUtils;
import com.qualaria.card.share.SinaWeiboTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * An activity that also receives ShareSDK platform callbacks. The Handler.Callback implementation
 * lets UIHandler deliver those results to handleMessage.
 */
public class CardDetailAct extends BaseAct implements
		PlatformActionListener, android.os.Handler.Callback {

	// 返回按钮
	Button btnBack;

	// 右邻按钮
	Button btnTopRightMenu;

	// 标题
	TextView tvTitle;

	boolean bIsRegist;

	/**
	 * Right-menu labels for a formal account whose card has isReg other than 1. Their order must
	 * match the position switch in onItemClick: 0 edit, 1 share, 2 delete.
	 */
	String[] arrNoRegistRightMenu = { "编辑", "分享", "删除" };

	/**
	 * Right-menu labels used when isReg is 1. Positions in onItemClick are 0 memo name, 1 private
	 * message, 2 share, 3 delete.
	 */
	String[] arrRegistedRightMenu = { "修改备注名", "私信", "分享", "删除" };

	// 临时号管理时的权限
	String[] arrTempAccountMenu = { "编辑", "删除" };

	// 弹出框
	LisviewPop lstPop;

	/**
	 * The list inside lstPop. initView gives it one of the three label arrays once, based on the
	 * account type and isReg.
	 */
	ListView lstRightMenu;

	// 用户头像Image
	ImageView imgUserPhoto;

	// 用户状态
	ImageView imgCardStatus;

	// 名字
	TextView tvName;

	// 职位
	TextView tvPosition;

	// 公司名称
	TextView tvCompanySample;

	// 手机号码
	TextView tvMobile01;
	// 第二个手机号码
	TextView tvMobile02;
	// 第三个手机号码
	TextView tvMobile03;
	// 联系电话
	TextView tvTeliphone;
	// QQ
	TextView tvQQ;
	// 传真
	TextView tvFax;
	// 邮箱
	TextView tvEmail;

	// 发送短信电话
	Button btnMMSG01;
	Button btnMMSG02;
	Button btnMMSG03;
	/**
	 * The first three call buttons dial the three mobile numbers and btnCall04 dials the landline.
	 * freshUI hides the second and third mobile rows, and the landline button, when those numbers
	 * are missing.
	 */
	Button btnCall01;
	Button btnCall02;
	Button btnCall03;
	Button btnCall04;

	// 公司详情
	TextView tvCompanyDetail;

	// 公司地址
	TextView tvAddress;

	// 公司业务
	TextView tvBusiness;

	// 主营业务
	TextView tvMainBusiness;

	// 所属群组
	TextView tvGroupInfo;

	// 手机号码
	String strMobile01;
	String strMobile02;
	String strMobile03;

	// 座机号码
	String strTeliphone;

	// QQ
	String strQQ;
	// 传真
	String strFax;
	// 邮箱
	String strEmail;

	// cid
	int cardId;

	// 消息内容
	String msgContent = null;
	/**
	 * The private-message popup, built lazily by sendCloseMsg and reused on later calls.
	 */
	PopupWindow pop = null;
	/**
	 * Local database row id of the card. When it equals AppContance.NULL_UID,
	 * getCardDataFromDatabase looks the row up by uid and cardId and stores the row's real id
	 * here.
	 */
	int _id;
	/**
	 * Assigned only inside getCardDataFromDatabase's worker thread. In share mode it is never set,
	 * so the share-mode save goes through DB_Card.getInstance directly.
	 */
	DB_Card dbCard;

	// 名称
	String strName;

	// 用户头像路径
	String strUserPhotoPath;

	// 职位
	String strPosition;

	// 公司名称
	String strCompanySample;

	// 公司详情
	String strCompanyDetail;

	// 公司业务
	String strBusiness;

	// 主营业务
	String strMainBusiness;

	// 所属群组
	String strGroupInfo;

	// 备注名输入框
	EditText edtMemoName;

	// 备注名弹框
	PopupWindow popMemoName = null;

	// 备注名
	String strMemoName = null;

	// 从服务器取得的当前用户是否是注册用户的标识
	int isReg;

	final String TAG = "CardDetailAct";
	
	/**
	 * Title passed to ShowCardList when a card is shared inside the app.
	 */
	public static final String shareInApp = "站内分享";

	String strTitle = "名片详情";

	/**
	 * The card shown on screen. The database path replaces this object with the query result. The
	 * server path passes it as the request's jsonParser, and freshUI reads this field rather than
	 * the callback argument.
	 */
	CardDetailInfo cardDetailInfo = new CardDetailInfo();

	private ShareTool share;

	// 用户登录信息
	UserLoginInfo loginInfo = new UserLoginInfo();

	/**
	 * temp数据存放位置
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Editor for the same preferences. The private-message menu item uses it to hand the recipient
	 * uid and name to SendMessageAct.
	 */
	SharedPreferences.Editor editor;

	/**
	 * Fades an avatar in the first time its URI finishes loading. Later displays of the same URI
	 * appear without the animation.
	 */
	private ImageLoadingListener animateFirstListener;

	protected ImageLoader imageLoader;
	DisplayImageOptions options;

	/**
	 * Reads the launch extras, then the stored login tokens, and prepares image loading.
	 * findViewById depends on this running first, because it reads isShare and isReg.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.card_detail);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {
			// With no extras at all, isShare stays false and _id, cardId and isReg keep their
			// default of 0.
			isShare = bundle.getBoolean("isShare");
			if(isShare){
				if(bundle.getBoolean("isLogin")){
					// nCid is set only when both isShare and isLogin are true. Otherwise it stays
					// 0, and getCardDetailFormService requests card 0.
					nCid = bundle.getInt("cid");
					Log.d(TAG, "nCid = " + nCid);
				} 
			}
			else{
				_id = bundle.getInt("_id");
				cardId = bundle.getInt("cardId");
				isReg = bundle.getInt("isReg");
				Log.d(TAG, "_id = " + _id);
			}
		}

		// Private preferences holding the login tokens and the uid. Missing keys fall back to ""
		// and 0, which gives an empty bearer token.
		sharedPreferences = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		editor = sharedPreferences.edit();

		// 获取登录信息
		loginInfo.setAccess_token(sharedPreferences.getString("access_token",
				""));
		loginInfo.setToken_type(sharedPreferences.getString("token_type", ""));
		loginInfo.setRefresh_token(sharedPreferences.getString(
				"refresh_token", ""));
		loginInfo.setExpires_in(sharedPreferences.getInt("expires_in", 0));

		// Shared loader from the application object, so its memory and disk caches are common to
		// every screen that uses it.
		imageLoader = DemoApplication.getImageLoader();
		animateFirstListener = new AnimateFirstDisplayListener();

		// The default avatar is shown while loading, when the URI is empty and when loading fails.
		// considerExifParams applies the EXIF orientation. SimpleBitmapDisplayer shows the bitmap
		// at once; any fade comes from animateFirstListener.
		options = new DisplayImageOptions.Builder()
				// 加载中、URI为空、加载失败时显示的图片
				.showImageOnLoading(R.drawable.common_user_icon)
				.showImageForEmptyUri(R.drawable.common_user_icon)
				.showImageOnFail(R.drawable.common_user_icon)

				// 启用内存缓存
				.cacheInMemory(true)
				// 启用磁盘缓存
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();

	}

	/**
	 * A no-argument hook from BaseAct, separate from Activity.findViewById(int) used inside
	 * initView. It binds the views, then starts the local or remote load depending on isShare.
	 */
	@Override
	protected void findViewById() {

		// 初始化控件
		initView();
		// 初始化数据
		if(!isShare){
			getCardDataFromDatabase();
		}else{
			// Remote load for a card opened from a share link; freshUI runs from the request
			// callback.
			getCardDetailFormService(nCid);
		}
	}
	
	/**
	 * True when the screen was opened for a shared card. It switches the load to the server, turns
	 * the top-right button into a save button, and leaves the group line empty.
	 */
	boolean isShare;
	/**
	 * Server card id of a shared card, filled only in share mode when the user is logged in.
	 */
	int nCid;

	/**
	 * Binds every view and builds the right-hand popup menu and the share tool. Button clicks are
	 * routed to this activity's onClick.
	 */
	private void initView() {

		// 返回按钮
		btnBack = (Button) findViewById(R.id.back_btn);

		// 右邻按钮
		btnTopRightMenu = (Button) findViewById(R.id.top_btn);

		// The right button starts as an icon-only menu button; freshUI restyles it as a green save
		// button in share mode.
		btnTopRightMenu.setText("");
		btnTopRightMenu.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_right_menu_selecter));

		// 标题
		tvTitle = (TextView) findViewById(R.id.top_name);
		tvTitle.setText(strTitle);

		// 用户头像Image
		imgUserPhoto = (ImageView) findViewById(R.id.img_user_photo);

		// 用户状态
		imgCardStatus = (ImageView) findViewById(R.id.img_user_status);

		// 名字
		tvName = (TextView) findViewById(R.id.tvName);

		// 职位
		tvPosition = (TextView) findViewById(R.id.tvPosition);

		// 公司名称
		tvCompanySample = (TextView) findViewById(R.id.tvCompanySample);

		// 手机号码
		tvMobile01 = (TextView) findViewById(R.id.tvMobile01);
		// 第二个手机号码
		tvMobile02 = (TextView) findViewById(R.id.tvMobile02);
		// 第三个手机号码
		tvMobile03 = (TextView) findViewById(R.id.tvMobile03);
		// 联系电话
		tvTeliphone = (TextView) findViewById(R.id.tvTeliphone);
		// QQ
		tvQQ = (TextView) findViewById(R.id.tvQQ);
		// 传真
		tvFax = (TextView) findViewById(R.id.tvFax);
		// 邮箱
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		// 发送短信电话
		btnMMSG01 = (Button) findViewById(R.id.btnMMSG01);
		btnMMSG02 = (Button) findViewById(R.id.btnMMSG02);
		btnMMSG03 = (Button) findViewById(R.id.btnMMSG03);
		btnCall01 = (Button) findViewById(R.id.btnCall01);
		btnCall02 = (Button) findViewById(R.id.btnCall02);
		btnCall03 = (Button) findViewById(R.id.btnCall03);
		btnCall04 = (Button) findViewById(R.id.btnCall04);
		// 公司详情
		tvCompanyDetail = (TextView) findViewById(R.id.tvCompanyDetail);
		// 公司地址
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		// 公司业务
		tvBusiness = (TextView) findViewById(R.id.tvBusiness);
		// 主营业务
		tvMainBusiness = (TextView) findViewById(R.id.tvMainBusiness);
		// 所属群组
		tvGroupInfo = (TextView) findViewById(R.id.tvGroupInfo);

		// 弹框
		lstPop = new LisviewPop(this, R.layout.listview_pop);
		lstRightMenu = lstPop.getListView();

		// Restores the normal menu icon whenever the popup closes, including when it is closed by
		// touching outside it.
		lstPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Log.d("room", "onTouchEventxx");
				btnTopRightMenu
						.setBackgroundResource(R.drawable.home_icon_more_nor);
				lstPop.dismiss();
			}
		});

		// The menu choice is made once, from the account type check and the isReg value read in
		// loadViewLayout. onItemClick must repeat the same branching so that a position maps to
		// the same action as its label.
		ListAdapter ad = null;
		if (HttpUtils.checkAccountType(context)) {
			if (1 == isReg) {
				ad = new ListAdapter(this, arrRegistedRightMenu);
			} else {
				ad = new ListAdapter(this, arrNoRegistRightMenu);
			}
		} else {
			ad = new ListAdapter(this, arrTempAccountMenu);
		}

		lstRightMenu.setAdapter(ad);

		// Decodes position with the same account-type and isReg tests that chose the adapter.
		// Every branch resets the button icon before acting.
		lstRightMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (HttpUtils.checkAccountType(context)) {
					if (1 != isReg) {
						switch (position) {
						case 0:// 编辑
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);

							// Editing opens ModCard in mode 0 for this row's _id with request code
							// 6666. onActivityResult reloads the card when ModCard returns 6667.
							Intent intent = new Intent();
							intent.setClass(context, ModCard.class);
							Bundle bundle = new Bundle();
							bundle.putInt("_id", cardDetailInfo.get_id());
							bundle.putInt("mode", 0);
							intent.putExtras(bundle);

							startActivityForResult(intent, 6666);

							break;
						case 1:// 分享
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);
							// The SDK is initialised just before each share; onDestroy stops it.
							ShareSDK.initSDK(CardDetailAct.this);
							shareSdkTest();

							break;
						case 2:
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);
							// Deletion asks for confirmation first. Only the positive button calls
							// delLocal with the cardId field; cancel does nothing.
							new AlertDialog.Builder(CardDetailAct.this)
									.setTitle("删除")
									.setMessage("确定删除该名片？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													delLocal(cardId);
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();

							break;
						default:
							break;
						}
					} else {
						switch (position) {
						case 0:
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);
							// When this screen was started with the AutoGroupManage action,
							// result_Code becomes 6667 so that the back button reports the rename
							// to that caller.
							if (getIntent().getAction() != null
									&& getIntent()
											.getAction()
											.equals(AutoGroupManage.class
													.getSimpleName())) {
								Log.d(TAG, "come from AutoGroupManage");
								result_Code = 6667;
							}
							modMemoName();
							break;
						case 1:

							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);
							// The recipient's uid and name are committed to preferences before
							// SendMessageAct opens, for that screen to read.
							editor.putInt("senduid", cardDetailInfo.getUid());
							editor.putString("sendcname",
									cardDetailInfo.getCname());
							editor.commit();
							DemoApplication.ismain = true;
							ShowsAct(SendMessageAct.class);

							break;
						case 2:// 分享
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);
							ShareSDK.initSDK(CardDetailAct.this);
							shareSdkTest();
							break;
						case 3:
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_nor);
							new AlertDialog.Builder(CardDetailAct.this)
									.setTitle("删除")
									.setMessage("确定删除该名片？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													delLocal(cardId);
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();

							break;
						default:
							break;
						}

					}
				} else { // 临时用户权限菜单
					switch (position) {
					case 0:// 编辑
						btnTopRightMenu
								.setBackgroundResource(R.drawable.home_icon_more_nor);
						// The temporary-account menu has only edit and delete, at positions 0 and
						// 1, with the same behaviour as the formal-account items.
						Intent intent = new Intent();
						intent.setClass(context, ModCard.class);
						Bundle bundle = new Bundle();
						bundle.putInt("_id", cardDetailInfo.get_id());
						bundle.putInt("mode", 0);
						intent.putExtras(bundle);

						startActivityForResult(intent, 6666);
						break;

					case 1:// 删除
						btnTopRightMenu
								.setBackgroundResource(R.drawable.home_icon_more_nor);
						new AlertDialog.Builder(CardDetailAct.this)
								.setTitle("删除")
								.setMessage("确定删除该名片？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												delLocal(cardId);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
						break;
					default:
						break;
					}
				}

				// After any item is handled, the popup is closed if it is still open, resetting
				// the icon again.
				if (lstPop.isShowing()) {
					btnTopRightMenu
							.setBackgroundResource(R.drawable.home_icon_more_nor);
					lstPop.dismiss();
				}

			}
		});

		// 实例化分享工具类
		share = new ShareTool(this);
		// Callbacks for the two share targets that the share tool handles outside ShareSDK.
		share.setShareToolListener(new ShareTool.ShareToolListener() {

			@Override
			public void shareInApp() {
				// A cid of 0 or less means the card has no server id yet, so there is nothing to
				// share and the user is asked to retry later.
				if(cardDetailInfo.getCid()<=0){
					Toast.makeText(CardDetailAct.this, "网络异常，请稍后分享！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Log.d("CardDetailAct", "cid = " + cardDetailInfo.getCid());
				 Intent intent = new Intent();
				 Bundle bun = new Bundle();
				
				 // Opens ShowCardList as type 3 with the card's cid so a recipient can be picked
				 // inside the app.
				 intent.setClass(CardDetailAct.this,
						 ShowCardList.class);
				 bun.putInt("type", 3);
				 bun.putString("title", shareInApp);
				 bun.putInt("cid", cardDetailInfo.getCid());
				 intent.putExtras(bun);
				 startActivity(intent);
			}

			@Override
			public void shareInSinaWeibo() {
				// The share link is the share host plus the share path plus the Base64 of
				// "cid:<cid>". For cid 12, "cid:12" encodes to "Y2lkOjEy". shareSdkTest builds the
				// same link.
				String url = getString(R.string.url_share_host)
						+ getString(R.string.test_out_share);
				url += new String(Base64.encodeBase64(("cid:" + String.valueOf(cardDetailInfo.getCid()))
						.getBytes()));
				Log.d(TAG, "ThirePersonAct.MODE_SHARE_SINA_WEIBO");
				Intent intent = new Intent();
				intent.setClass(CardDetailAct.this, SinaWeiboTools.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 1); // 1 分享
				bundle.putString("company",
						cardDetailInfo.getCorpname());
				bundle.putString("image_url",
						getResources().getString(R.string.url_share_img));
				bundle.putString("name", cardDetailInfo.getCname());
				bundle.putString("position",
						cardDetailInfo.getPost());
				bundle.putString("share_url", url);
				intent.putExtras(bundle);
				// Request code 6 pairs with onActivityResult, where result 6 means shared and 7
				// means failed.
				startActivityForResult(intent, 6);
			}
		});
		// 设置监听
		btnBack.setOnClickListener(this);
		btnTopRightMenu.setOnClickListener(this);
		btnCall01.setOnClickListener(this);
		btnCall02.setOnClickListener(this);
		btnCall03.setOnClickListener(this);
		btnCall04.setOnClickListener(this);
		btnMMSG01.setOnClickListener(this);
		btnMMSG02.setOnClickListener(this);
		btnMMSG03.setOnClickListener(this);

	}



	/**
	 * Fetches a shared card. The URL is the app host, the card-info path, the cid and "?msgid=0",
	 * sent with the bearer access token.
	 */
	private void getCardDetailFormService(int cid) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_getcardinfo;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = cardDetailInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();

		// For cid 57 the URL ends in "57?msgid=0", appended straight after the card-info path.
		String url = new String(getString(ReqVo.requestHost).concat(
				getString(ReqVo.requestUrl)).concat("" + cid)
				.concat("?msgid=0"));
		mapData.put("url", url);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<CardDetailInfo>() {
			@Override
			public void processData(CardDetailInfo data, boolean arg1) {
				// Null data is treated as a deleted card. The top button is then hidden, so an
				// empty card cannot be saved.
				if (data != null) {
					Log.d("CardDetailAct", "userAccountInfo = "
							+ data.toString());
					Toast.makeText(CardDetailAct.this, "获取名片详情成功",
							Toast.LENGTH_SHORT).show();
					freshUI();
				} else {
					Toast.makeText(CardDetailAct.this, "该名片已经被删除",
							Toast.LENGTH_SHORT).show();
					btnTopRightMenu.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 留言窗口
	 * 
	 */
	private void sendCloseMsg() {
		// The popup is created on first use and kept in pop. Later calls clear the previous text
		// and dismiss before showing it again.
		if (pop == null) {
			// 获取自定义布局文件edit_dialog.xml的视图
			View popView = View.inflate(context, R.layout.edit_dialog, null);
			// 创建窗口对象
			pop = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			pop.setFocusable(true);
			pop.setTouchable(true);

			Button btnOk = (Button) popView.findViewById(R.id.ok);
			Button btnCancel = (Button) popView.findViewById(R.id.cancel);
			edtText = (EditText) popView.findViewById(R.id.dialog_message);
			// Input is capped at 20 characters, matching the hint text.
			edtText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			edtText.setHint("请输入留言（不超过20个字）");
			// 为ok按钮添加一个事件侦听器
			btnOk.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					msgContent = edtText.getText().toString();
					// An empty message is rejected with a toast and the popup stays open;
					// otherwise sendMsg runs and the popup closes.
					if (msgContent.equals("")) {
						Toast.makeText(context, "留言不能为空！", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					sendMsg();// 发送留言
					pop.dismiss();
				}
			});
			// 为cancel按钮添加事件侦听器
			btnCancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
				}
			});
		} else {
			// 清空原始内容
			edtText.setText("");
			// 关闭对话框
			pop.dismiss();
		}

		// Centred over the window, anchored to the title view.
		pop.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);

	}

	// 留言框
	EditText edtText;

	/**
	 * 修改备注名
	 * 
	 */
	private void modMemoName() {
		// Lazily builds the memo-name popup, like sendCloseMsg. On reuse it clears the old text
		// before showing it again.
		if (popMemoName == null) {
			// 获取自定义布局文件edit_dialog.xml的视图
			View popView = View.inflate(context, R.layout.edit_dialog, null);
			// 创建窗口对象
			popMemoName = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			popMemoName.setFocusable(true);
			popMemoName.setTouchable(true);

			TextView tvTile = (TextView) popView
					.findViewById(R.id.dialog_title);
			tvTile.setText("修改备注名");

			Button btnOk = (Button) popView.findViewById(R.id.ok);
			Button btnCancel = (Button) popView.findViewById(R.id.cancel);
			edtMemoName = (EditText) popView.findViewById(R.id.dialog_message);
			// Memo names are also capped at 20 characters.
			edtMemoName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			edtMemoName.setHint("请输入备注名");

			// After each change, if the character before the cursor in temp (the sequence captured
			// in beforeTextChanged) is a single quote, the range from that character to the
			// selection end is deleted and the cursor is repositioned.
			edtMemoName.addTextChangedListener(new TextWatcher() {

				private int editStart;
				private int editEnd;
				private CharSequence temp;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					Log.d("CardDetailAct", "onTextChanged ---" + s.toString());

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					temp = s;
					Log.d("CardDetailAct", "beforeTextChanged ---"
							+ s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {

					editStart = edtMemoName.getSelectionStart();
					editEnd = edtMemoName.getSelectionEnd();

					Log.d("CardDetailAct", "afterTextChanged ---editStart=="
							+ editStart);
					Log.d("CardDetailAct",
							"afterTextChanged ---editEnd==" + editEnd);

					// 判断字符中是否包含单引号，如果包含就从字符串中移除
					if (editStart != 0
							&& String.valueOf(temp.charAt(editStart - 1))
									.equals("'")) {

						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;

						Log.d("CardDetailAct", "afterTextChanged ---"
								+ s.toString());

						// 显示游标位置
						edtMemoName.setSelection(tempSelection);
					}
				}
			});

			// 为ok按钮添加一个事件侦听器
			btnOk.setOnClickListener(new Button.OnClickListener() {
				// An empty name is rejected. Otherwise the name is written to the local row and
				// shown at once as the card's name.
				public void onClick(View v) {
					// 获取备注名
					strMemoName = edtMemoName.getText().toString();

					if (strMemoName.equals("")) {
						Toast.makeText(context, "备注名不能为空！",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// 存入数据库（单引号转义）
						String sql = "update Table_Cards set " + "memoname = "
								+ "'" + strMemoName.replace("'", "''") + "'"
								+ ",storeStatus = 3 where CardId = " + cardId;
						// Single quotes are doubled so the name fits inside an SQL string literal,
						// so O'Neil is stored as 'O''Neil'. The row is matched by CardId and
						// marked storeStatus 3.
						dbCard.updateCard(sql);
						// 更新Ui名称

						tvName.setText(strMemoName);
						popMemoName.dismiss();
					}
				}
			});
			// 为cancel按钮添加事件侦听器
			btnCancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					popMemoName.dismiss();
				}
			});
		} else {
			// 清空原始内容
			edtMemoName.setText("");
			// 关闭对话框
			popMemoName.dismiss();
		}
		popMemoName.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);

	}

	/**
	 * 发送修改备注名请求
	 */
	private void sendModReq() {
		// Sends the memo name to the server as the "remark" field, to host + "/card/" + cardId +
		// "/remark", using request method 2.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new ComParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("remark", strMemoName);

		ReqVo.url_PUT = new StringBuilder(context.getString(ReqVo.requestHost))
				.append("/card/").append(cardId).append("/remark").toString();
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<ComParserInfo>() {
			@Override
			public void processData(ComParserInfo data, boolean arg1) {
				// The callback treats non-null data as a failure and shows its error code. Null
				// data counts as success and sets the row's storeStatus back to 0, matching the
				// row by _id.
				if (data != null) {
					Toast.makeText(CardDetailAct.this,
							"修改备注名失败！ error_code = " + data.getError_code(),
							Toast.LENGTH_SHORT).show();

				} else {
					// 修改备注名状态
					String sql = "update Table_Cards set " + "storeStatus = 0"
							+ " where _id = " + _id;
					dbCard.updateCard(sql);
					Toast.makeText(CardDetailAct.this, "修改备注名成功！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 发送消息
	 */
	private void sendMsg() {
		// Sends msgContent as a private message to the card owner's uid, using request method 1
		// and the bearer token.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_msg_privacy;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new ComParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("msgcontent", msgContent);
		mapData.put("recvuid", String.valueOf(cardDetailInfo.getUid()));

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<ComParserInfo>() {
			@Override
			public void processData(ComParserInfo data, boolean arg1) {
				// Success requires both non-null data and an error_code of 0; anything else shows
				// a failure toast.
				if (data != null) {
					if (data.getError_code() == 0) {
						Log.d("CardDetailAct", "userAccountInfo = "
								+ data.toString());
						Toast.makeText(CardDetailAct.this, "发送消息成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CardDetailAct.this,
								"发送消息失败 error_code = " + data.getError_code(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CardDetailAct.this, "发送消息失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 从数据库中获取名片信息
	 */
	private void getCardDataFromDatabase() {
		// Database reads and writes run on a new thread. The UI update is handed to myHandler,
		// because freshUI touches views.
		new Thread(new Runnable() {

			@Override
			public void run() {

				Log.d("CardDetailAct", "get card detail info from database");

				// The instance obtained here is the one stored in dbCard and used by the other
				// local-database methods.
				dbCard = DB_Card.getInstance(CardDetailAct.this);
				// A real _id selects the row directly. Otherwise the card is looked up by the
				// logged-in uid from preferences (default 0) together with cardId, and its row's
				// _id is kept for the writes below and for delLocal.
				if (_id != AppContance.NULL_UID) {
					cardDetailInfo = dbCard.queryCard(_id);
				} else {
					cardDetailInfo = dbCard.queryCard(
							sharedPreferences.getInt("uid", 0), cardId);
					_id = cardDetailInfo.get_id();
				}

				// The view count is bumped only while result_Code is still -1. A reload after
				// ModCard returns 6667 therefore does not count as a new view; for example, a
				// viewcount of 4 becomes useCount 5.
				if (result_Code == -1) {
					int useCount = cardDetailInfo.getViewcount() + 1;

					// 时间格式化
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					String lastUserTime = format.format(Calendar.getInstance()
							.getTime());
					// 更新数据库
					String sql = "update Table_Cards set " + "useCount = "
							+ useCount + ", lastUseTime = " + "'" + lastUserTime
							+ "'" + " where  _id = " + _id + ";";
					Log.d(TAG, "sql = " + sql);
					dbCard.updateCard(sql);
				}

				// Signals that cardDetailInfo has been reloaded; MyHandler answers with freshUI.
				Message msg = new Message();
				msg.what = HANDLER_MSG;
				myHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Copies cardDetailInfo into the views. It runs on the main thread from both load paths, and
	 * again after each reload.
	 */
	private void freshUI() {
		if(isShare){
			// A shared card always shows the default avatar, because iconid is forced to 0 before
			// the avatar step below.
			cardDetailInfo.setIconid(0);
			btnTopRightMenu.setText("保  存");
			btnTopRightMenu.setTextColor(getResources().getColor(R.color.white));
			btnTopRightMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_green_nor));
			btnTopRightMenu.setPadding(12, 10, 12, 10);
			LinearLayout.LayoutParams paramTest = (LinearLayout.LayoutParams) btnTopRightMenu
					.getLayoutParams();
			paramTest.rightMargin = 10;
			paramTest.leftMargin = 5;
			paramTest.topMargin = 5;
			paramTest.bottomMargin = 5;
			btnTopRightMenu.setLayoutParams(paramTest);
			
		}

		// 用户姓名
		Log.d(TAG, "memoname = " + cardDetailInfo.getMemoname());
		// The memo name is used only when it is non-null, non-empty and not the text "null";
		// otherwise the card name is shown.
		if (cardDetailInfo.getMemoname() != null
				&& !cardDetailInfo.getMemoname().equals("")
				&& !cardDetailInfo.getMemoname().equals("null")) {
			tvName.setText(cardDetailInfo.getMemoname());
		} else {
			tvName.setText(cardDetailInfo.getCname());
		}

		// 公司名称
		tvCompanySample.setText(cardDetailInfo.getCorpname());

		// 职位
		tvPosition.setText(cardDetailInfo.getPost());

		// 手机号码01
		tvMobile01.setText(cardDetailInfo.getMobile1());

		// 手机号码02
		if (cardDetailInfo.getMobile2() == null
				|| cardDetailInfo.getMobile2().equals("0")
				|| cardDetailInfo.getMobile2().equals("")) {
			// A second mobile that is null, empty or "0" hides its text together with both of its
			// buttons. A later reload can show them again.
			tvMobile02.setVisibility(View.GONE);
			btnCall02.setVisibility(View.GONE);
			btnMMSG02.setVisibility(View.GONE);
		} else {
			tvMobile02.setText(cardDetailInfo.getMobile2());
			tvMobile02.setVisibility(View.VISIBLE);
			btnCall02.setVisibility(View.VISIBLE);
			btnMMSG02.setVisibility(View.VISIBLE);
		}

		// 手机号码03
		if (cardDetailInfo.getMobile3() == null
				|| cardDetailInfo.getMobile3().equals("0")
				|| cardDetailInfo.getMobile3().equals("")) {
			// The third mobile follows the same null, empty or "0" rule as the second.
			tvMobile03.setVisibility(View.GONE);
			btnCall03.setVisibility(View.GONE);
			btnMMSG03.setVisibility(View.GONE);
		} else {
			tvMobile03.setText(cardDetailInfo.getMobile3());
			tvMobile03.setVisibility(View.VISIBLE);
			btnCall03.setVisibility(View.VISIBLE);
			btnMMSG03.setVisibility(View.VISIBLE);
		}

		// 联系电话
		tvTeliphone.setText(cardDetailInfo.getTel());
		// The landline's call button is hidden when the number is null or blank after trimming.
		// Nothing here makes it visible again.
		if (cardDetailInfo.getTel() == null
				|| cardDetailInfo.getTel().trim().equals("")) {
			btnCall04.setVisibility(View.GONE);
		}
		// QQ
		tvQQ.setText(cardDetailInfo.getQq());

		// 邮箱
		tvEmail.setText(cardDetailInfo.getEmail());

		// 传真
		tvFax.setText(cardDetailInfo.getFax());

		// 公司详情
		tvCompanyDetail.setText(cardDetailInfo.getCorpname());

		// 主营业务
		tvMainBusiness.setText(cardDetailInfo.getMainbusiness());

		// 公司业务
		tvBusiness.setText(cardDetailInfo.getInduname());

		// 所在群组
		if (!isShare) {
			// Groups are looked up only for local cards with a server cid. Otherwise, or when no
			// groups are found, the stored belongGroup is shown.
			if (cardDetailInfo.getCid() > 0) {
				// Each group adds " name,". For groups A and B this gives " A, B,", and the last
				// comma is cut to show " A, B".
				String groupNames = "";
				String sql = "select * from Table_GroupUserDefine " + "where  "
						+ "CardId = " + cardDetailInfo.getCid();

				List<CardDetailInfo> listTemp = dbCard.queryCustomDefinGroupInfo(sql);
				Log.d(TAG, "listTemp = " + listTemp.toString());

				for (int i = 0; i < listTemp.size(); i++) {
					groupNames += (" " + listTemp.get(i).getGroupname() + ",");
				}

				Log.d(TAG, "groupNames = " + groupNames);
				if (!groupNames.equals("")) {
					tvGroupInfo.setText(groupNames.substring(0,
							groupNames.length() - 1));
				} else {
					tvGroupInfo.setText(cardDetailInfo.getBelongGroup());
				}
			} else {
				tvGroupInfo.setText(cardDetailInfo.getBelongGroup());
			}
		} else
			tvGroupInfo.setText("");

		// 地址
		tvAddress.setText(new StringBuilder().append(
				cardDetailInfo.getCityname()).append(
				cardDetailInfo.getCorpaddress()).toString());

		// 用户头像
		int iconId = cardDetailInfo.getIconid();
		// An icon id of 0 loads the bundled default avatar through the same loader and options.
		if (iconId == 0) {
			imageLoader.displayImage("drawable://" + R.drawable.common_user_icon, imgUserPhoto, options,
					animateFirstListener);
		} else {
			String imageHost = getResources().getString(R.string.test_image_host);
			String userImagePath = getResources().getString(R.string.user_image);

			// The avatar URL is the image host, the user-image path, "Type=8", then Id, W and H. W
			// and H both come from R.string.img_width, so the requested size is square.
			String idParam = "&Id=" + iconId;
			String widthParam = "&W=" + getResources().getString(R.string.img_width);
			String heightParam = "&H=" + getResources().getString(R.string.img_width);

			String strUrl = imageHost + userImagePath + "Type=8" + idParam
					+ widthParam + heightParam;
			Log.d("ImgUrl", "当前用户的头像请求地址为：" + strUrl);
			imageLoader.displayImage(strUrl, imgUserPhoto, options,
					animateFirstListener);
		}
	}

	@Override
	protected void processLogic() {
	}

	/**
	 * Handles the back button, the top-right button, and the call and SMS buttons.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			// The caller receives result_Code: -1 by default, or 6667 after an edit or a rename
			// that started from AutoGroupManage.
			setResult(result_Code);
			finish();
			break;

		case R.id.top_btn:// 名片详情------右邻按钮
			// Outside share mode the button toggles the menu popup and swaps the pressed and
			// normal icons. In share mode it saves the card locally.
			if(!isShare){
					if (lstPop != null) {
						if (lstPop.isShowing()) {
							btnTopRightMenu
							.setBackgroundResource(R.drawable.home_icon_more_nor);
							lstPop.dismiss();
						} else {
							btnTopRightMenu
									.setBackgroundResource(R.drawable.home_icon_more_press);
							lstPop.showAsDropDown(view);
						}
					}
				}else{
					saveDatabase();
				}
			
			break;
		case R.id.btnCall01:// 名片详情------手机号码拔打
			// The type codes follow systemCallAndMsg: 0 to 2 open SMS for mobiles 1 to 3, 3 to 5
			// dial them, and 6 dials the landline.
			systemCallAndMsg(tvMobile01.getText().toString().trim(), 3);
			break;
		case R.id.btnMMSG01:// 名片详情------发送短信
			systemCallAndMsg(tvMobile01.getText().toString().trim(), 0);
			break;

		case R.id.btnCall02:// 名片详情------第二个手机号码拔打
			systemCallAndMsg(tvMobile02.getText().toString().trim(), 4);
			break;
		case R.id.btnMMSG02:// 名片详情------发送短信
			systemCallAndMsg(tvMobile02.getText().toString().trim(), 1);
			break;

		case R.id.btnCall03:// 名片详情------第三个手机号码拔打
			systemCallAndMsg(tvMobile03.getText().toString().trim(), 5);
			break;
		case R.id.btnMMSG03:// 名片详情------发送短信
			systemCallAndMsg(tvMobile03.getText().toString().trim(), 2);
			break;

		case R.id.btnCall04:// 名片详情------联系电话拔打
			systemCallAndMsg(tvTeliphone.getText().toString().trim(), 6);
			break;

		default:
			break;

		}
	}
	
	/**
	 * Prevents a second insert of the same shared card while this screen instance is alive.
	 */
	boolean isHaveSaveed = false;
	
	/**
	 * Stores a shared card as a new local row with storeStatus 1, cid -1 and isreg 0. A repeat
	 * press only shows a toast.
	 */
	private void saveDatabase(){
		DB_Card.getInstance(context).queryCard();
		if(!isHaveSaveed){
			cardDetailInfo.setStoreStauts(1);
			cardDetailInfo.setCid(-1);
			cardDetailInfo.setIsreg(0);
			DB_Card.getInstance(context).addCard(cardDetailInfo);
			isHaveSaveed = true;
			Toast.makeText(context, "保存成功！", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(context, "你已收藏该名片！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从本地删除名片
	 * 
	 * @param cardId
	 */
	private void delLocal(int cardId) {
		// The parameter shadows the field. For a cardId of 0 or more, the row picked by this._id
		// is marked storeStatus 2 and the card is removed from its groups. A negative cardId
		// deletes the row by _id. Both paths then leave through the back button.
		if (cardId >= 0) {
			// 修改本地数据库名片同步状态
			String sql = "update Table_Cards set " + "storeStatus =2"
					+ " where _id = " + this._id + ";";
			dbCard.updateCard(sql);
			// 同时在本地数据库的分组表中删除
			dbCard.delCardFromGroup(cardId, 0);
		} else {
			dbCard.deleteCard(_id);
		}

		btnBack.performClick();

			
	}

	/**
	 * 名片删除接口
	 */
	private void delCard(int cardId) {
		// Asks the server to delete the card, using request method 3 and the URL host + delete
		// path + cardId.
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_delete_card;
		ReqVo.context = context;
		ReqVo.requestMethod = 3;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		// Logs only whether a token exists, never the token itself.
		Log.d("CardDetailAct", "loginInfo.getAccess_token() = "
				+ (TextUtils.isEmpty(loginInfo.getAccess_token()) ? "absent" : "present"));
		HashMap<String, String> mapData = new HashMap<String, String>();

		String url = new String(getString(ReqVo.requestHost).concat(
				getString(ReqVo.requestUrl)).concat("" + cardId));
		mapData.put("url", url);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo,
				new DataCallback<CommonParserInfo>() {

					@Override
					public void processData(CommonParserInfo data, boolean arg1) {
						 if (data != null) {
							Log.d("CardDetailAct", "CardList = "
									+ data.toString());

							// Error 21 means the server no longer has the card, so the local row
							// is deleted anyway. Other error codes leave local data untouched.
							if (data.getError_code() == 21) {// 该名片已被删除

								Toast.makeText(context, "名片不存在或已被删除",
										Toast.LENGTH_SHORT).show();

								// 删除本地数据库中相关名片
								String sql = "delete from Table_Cards "
										+ "where " + "CardId=" + cardId + ";";
								dbCard.deleteCard(sql);

							} else {
								Toast.makeText(context, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							// Null data means success: the row is deleted by CardId and removed
							// from groups. Every outcome ends with the back button.
							Toast.makeText(context, "删除名片成功！",
									Toast.LENGTH_SHORT).show();
							// 1.数据库删除该名片
							String sql = "delete from Table_Cards "
									+ "where " + "CardId=" + cardId + ";";
							dbCard.deleteCard(sql);
							// 2.分组表中删除该名片
							dbCard.delCardFromGroup(cardId, 0);

						}
						btnBack.performClick();
					}
				});
	}

	/**
	 * Starts at -1. Besides being returned to the caller, it is the flag getCardDataFromDatabase
	 * checks before counting a view.
	 */
	int result_Code = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CardDetailAct", "requestCode = " + requestCode + "   "
				+ "resultCode = " + resultCode);
		// Request code 6 is the Weibo share; result 6 means success and 7 means failure. Other
		// results show nothing.
		if (requestCode == 6 && resultCode == 6) { // 分享成功
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		} else if (requestCode == 6 && resultCode == 7) { // 分享失败
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		} else if (requestCode == 6666 && resultCode == 6667) {
			// Setting 6667 before reloading keeps the reload from counting as a view and passes
			// the edit back to this screen's caller.
			result_Code = 6667;
			getCardDataFromDatabase();
		}

	}

	/**
	 * 系统拔打功能
	 * 
	 * @param number
	 *            电话号码
	 * @param type
	 *            0 01短信 1 02短信 2 03短信 3 01号码 4 02号码 5 03号码 6 04号码
	 */
	private void systemCallAndMsg(String number, int type) {
		// SMS types open the messaging app addressed to the number with an empty body. Dial types
		// only open the dialer and do not place the call. Any other type does nothing.
		if (type >= 0 && type <= 2) {
			// 调用短信
			Uri uri = Uri.parse("smsto:" + number);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", "");
			startActivity(it);
		} else if (type >= 3 && type <= 6) {
			// 调用电话拔打
			Intent intent = new Intent(
					Intent.ACTION_DIAL, Uri.parse("tel:" + number));
			startActivity(intent);
		}
	}

	/**
	 * The what code of the message that tells MyHandler the database load has finished.
	 */
	private final int HANDLER_MSG = 0x6666;

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HANDLER_MSG) {
				freshUI();
			}
		}
	};

	/**
	 * Created while the activity object is built on the main thread, so freshUI runs on the main
	 * thread.
	 */
	private MyHandler myHandler = new MyHandler();

	// 分享SDK
	@Override
	public void onCancel(Platform paramPlatform, int paramInt) {
		// A cancel is posted with what 0, which handleMessage treats as closing the share window
		// without a toast.
		Message localMessage = new Message();
		localMessage.what = 0;
		Log.d("Logg", "onCancel");
		UIHandler.sendMessage(localMessage, this);

	}

	@Override
	public void onComplete(Platform paramPlatform, int paramInt,
			HashMap<String, Object> paramHashMap) {
		// what stays at its default of 0, so a completed share is handled like a cancel: the
		// window closes and no toast appears.
		Message localMessage = new Message();
		localMessage.arg1 = 1;
		localMessage.arg2 = paramInt;
		localMessage.obj = paramPlatform;
		Log.d("Logg", "onComplete");
		UIHandler.sendMessage(localMessage, this);

	}

	@Override
	public void onError(Platform paramPlatform, int paramInt,
			Throwable paramThrowable) {
		Message localMessage = new Message();
		// Only errors use what 1, which is the one case where handleMessage shows the failure
		// toast.
		localMessage.what = 1;
		Log.d("Logg", "onError");
		UIHandler.sendMessage(localMessage, this);

	}

	/**
	 * Runs on the UI thread through UIHandler. Every message closes the share window, and
	 * returning false does not claim the message as handled.
	 */
	@Override
	public boolean handleMessage(Message paramMessage) {
		if (paramMessage.what == 1) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}

		if (share != null)
			share.dismiss();
		return false;

	}

	private void shareSdkTest() {

		// A local that shadows the nCid field. Cards with no server cid (0 or less) cannot be
		// shared.
		int nCid = cardDetailInfo.getCid();

		if (nCid <= 0) {

			Toast.makeText(context, "该名片未上传服务端，请稍后再试！", Toast.LENGTH_SHORT)
					.show();
			return;

		}

		// Shared text is the position and the company on two lines, with the card name as title
		// and the same cid link used for Weibo.
		String text = cardDetailInfo.getPost() + "\n"
				+ cardDetailInfo.getCorpname();
		String image = getResources().getString(R.string.url_share_img);
		String title = cardDetailInfo.getCname();

		String url = getString(R.string.url_share_host)
				+ getString(R.string.test_out_share);
		url += new String(Base64.encodeBase64(("cid:" + String.valueOf(nCid))
				.getBytes()));

		Log.d("CardDetailAct", "share url = " + url);

		// Makes this activity receive the ShareSDK platform results handled above.
		share.setPlatformActionListener(this);

		ShareModel model = new ShareModel();
		model.setImageUrl(image);
		model.setText(text);
		model.setTitle(title);
		model.setUrl(url);

		// 分享时附带职位和公司
		model.setPost(cardDetailInfo.getPost());
		model.setCompany(cardDetailInfo.getCorpname());

		share.initShareParams(model);
		share.showShareWindow();
		// Set when the share window opens and cleared again in onResume.
		bIsTakeToast = true;
	}

	boolean bIsTakeToast = false;

	/**
	 * Returning to this screen, for example from a share target's app, closes any share window
	 * still open.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (share != null) {
			share.dismiss();
		}
		bIsTakeToast = false;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Pairs with the ShareSDK.initSDK calls made before each share.
		ShareSDK.stopSDK(this);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the set of already-shown avatar URIs is shared by every instance and lasts as
		 * long as the class is loaded. A synchronized wrapper serialises access to it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade lasts 500 ms and happens only the first time a URI completes with a
				// bitmap; failed loads are not recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
