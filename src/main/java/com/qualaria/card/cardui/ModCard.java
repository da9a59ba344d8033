/*
 * An Android screen that edits one business card, loaded by the `_id` extra either from the local
 * card database (manual mode) or from a stored recognition result (recognize mode).
 * `loadViewLayout` reads the extras, the login token and the image options. `findViewById` builds
 * and fills the form from those values, so it has to run after them. Saving copies the form into
 * `cardInfo`. In manual mode the local row is updated only when no stored card matches all
 * compared fields. In recognize mode the card is posted to the server, the card list is fetched
 * back, its first entry is stored locally, and `mHandler` removes the recognition record and opens
 * the result screen. The region and industry pickers wait on a worker thread for shared lookup
 * tables, then `MyHandler` opens a two-level list dialog whose choice sets `disCode` or
 * `businessCode`.
 */
package com.qualaria.card.cardui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.multilistview.DoubleListView;
import com.qualaria.card.multilistview.ParentAdapter;
import com.qualaria.card.multilistview.SubAdapter;
import com.qualaria.card.parser.CardListParser;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.recognize.FileUtil;
import com.qualaria.card.recognize.RecognizeInfo;
import com.qualaria.card.recognize.RecognizeInfoDAO;
import com.qualaria.card.recognize.RecognizeResultActivity;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModCard extends BaseAct {

	/**
	 * Values of the `INTENT_MODE` extra: manual loads a `DB_Card` row by `_id`, recognize loads a
	 * `RecognizeInfo` by `_id` and shows the photo buttons.
	 */
	public static final int MODE_MANUAL = 0x00;
	public static final int MODE_RECOGNIZE = 0x01;
	public static final String INTENT_MODE = "mode";
	public static final String INTENT_ID = "_id";

	/**
	 * Set to the latest created instance and cleared in onDestroy while it still points at it.
	 */
	public static ModCard instance = null;

	Button list_back_btn, list_back_btn1;
	/**
	 * Result returned by the take-photo button after the recognition record and its files are
	 * deleted.
	 */
	public static int RECOGNIZE_RESULT_CODE = 30583;
	public static int RECOGNIZE_REQUEST_CODE = 30584;

	Button btnSave, btnDelPhoto, btnTackPhoto;

	EditText edtQQ, edtFax, edtEmail, edtTeliphone, edtMobile01, edtMobile02,
			edtMobile03, edtName, edtPosition, edtDepartment, edtVillages,
			edtCity; // 编辑信息
	TextView edtProvice, edtBusinessFirst; // 编辑信息
	EditText edtMainBusiness;
	/**
	 * Add and reduce buttons toggle `mycard_l1` and `mycard_l2`, the rows holding the second and
	 * third mobile inputs; the clicks in `onClick` keep the buttons consistent with which rows are
	 * visible.
	 */
	Button btnAddMobile01, btnAddMobile02, btnReduceMobile01, btnReduceMobile02; // 编辑信息中的添加按钮和减去按钮
	LinearLayout mycard_l1, mycard_l2;

	View viewShow;
	View viewEdit;
	Button btnBack;
	TextView top_name;
	ImageView imgPhoto;
	private final String strTile = "修改名片";
	LinearLayout layoutRecognizeBtn;
	private final String strTopLeftBtn = "保存";
	private final String strTopLeftBtn2 = "编辑";
	/**
	 * Arguments for `setMobileViewShowStatu`; only `TWO_MOBILEPHONE` and `THREE_MOBILEPHONE`
	 * change any view there.
	 */
	private final int NO_MOBILEPHONE = 0;
	private final int ONE_MOBILEPHONE = 1;
	private final int TWO_MOBILEPHONE = 2;
	private final int THREE_MOBILEPHONE = 3;
	/**
	 * Arguments for `switchEditOrShow`; `InitView` always passes `EDIT`.
	 */
	private final int SHOW = 1;
	private final int EDIT = 0;
	private final String TAG = "ModCard";
	SharedPreferences sharedpreferences;
	private int mode = MODE_MANUAL;
	/**
	 * Stays true unless a manual save finds no identical stored card and updates the row; if still
	 * true after the save, a "card exists" toast is shown.
	 */
	private boolean flag = true;
	private int count;

	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	/**
	 * Key from the intent: a `DB_Card` row id in manual mode, a `RecognizeInfo` id in recognize
	 * mode; also used when deleting the recognition record.
	 */
	int _id;
	// 界面选择
	private DoubleListView parentlistView;
	private DoubleListView subListView;
	private ParentAdapter parentAdapter;
	private SubAdapter subAdapter;

	/**
	 * `MSG_HAVE_CITYINFO` and `MSG_HAVE_JOBINFO` double as the `type` argument of
	 * `getCityAndJobInfo` and as `arg1` of the timeout message, which is how the timeout toast
	 * tells region from industry.
	 */
	private int MSG_HAVE_CITYINFO = 4;
	private int MSG_HAVE_JOBINFO = 5;
	private int MSG_OVERTIME = 6; // 超时消息

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread building the
	 * activity; messages posted from the picker worker thread are handled there.
	 */
	MyHandler handler = new MyHandler();

	DisplayImageOptions options;
	/**
	 * Posted to `mHandler` once a recognized card has been stored locally.
	 */
	private static final int MSG_SAVE_SUCCESS = 111;

	DB_Card dbCard = null;

	/**
	 * Replaced in `initEditData` by the loaded card; `saveEdit` writes the form into it and the
	 * server requests read from it.
	 */
	CardDetailInfo cardInfo = new CardDetailInfo();
	/**
	 * Both codes start from the loaded card and are overwritten by picker selections; `saveEdit`
	 * and the requests send these fields, not values parsed from the label text.
	 */
	int businessCode = 0;
	int disCode = 0;
	String picPath = null;

	// 网络请求实体
	UserLoginInfo loginInfo = new UserLoginInfo();
	UserAccountInfo userAccountInfo = new UserAccountInfo();
	/**
	 * Replaced by the list returned from the card-list request.
	 */
	List<CardDetailInfo> sourceDateList = new ArrayList<CardDetailInfo>();

	/**
	 * Kept so the dialog back button can dismiss them; each is set to null after a selection or
	 * dismissal.
	 */
	Dialog MinUpdateDialog; // 自定义对话框
	Dialog IndustryDialog;

	/**
	 * Returned on back navigation. It starts as -1, the value of `Activity.RESULT_OK`, and is
	 * changed to 6667 after a manual save.
	 */
	int resultCode = -1;

	@Override
	protected void loadViewLayout() {
		// The launching intent must carry extras, because `bundle` is dereferenced directly;
		// `getInt` yields 0 for a missing key, so a missing mode means `MODE_MANUAL`.
		setContentView(R.layout.act_add_card_manual);

		ExitManager.getInstance().addActivity(this);
		// Publishes this activity through the static `instance` field; `onDestroy` clears it only
		// while it still points here.
		instance = this;
		sharedpreferences = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		// Loads the access token used in the Authorization header of every request below.
		getUserLoginInfo();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		_id = bundle.getInt(INTENT_ID);
		mode = bundle.getInt(INTENT_MODE);
		Log.d(TAG, "模式为：" + mode + "   id值为:" + _id);

		this.imageLoader = DemoApplication.getImageLoader();
		this.animateFirstListener = new AnimateFirstDisplayListener();
		// The user icon is shown while loading, for an empty URI and on failure; results are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_user_icon)
				.showImageForEmptyUri(R.drawable.common_user_icon)
				.showImageOnFail(R.drawable.common_user_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	protected void findViewById() {
		InitView();
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Reveals the second mobile row and swaps the first add button for the second add button
		// and its reduce button.
		case R.id.card_tel_addbtn01: {
			mycard_l1.setVisibility(View.VISIBLE);
			btnAddMobile01.setVisibility(View.GONE);
			btnAddMobile02.setVisibility(View.VISIBLE);
			btnReduceMobile02.setVisibility(View.VISIBLE);
			break;
		}

		// Hides both extra rows and clears their text, so `saveEdit` sees empty second and third
		// numbers.
		case R.id.reduce_tel_btn01: {
			mycard_l1.setVisibility(View.GONE);
			mycard_l2.setVisibility(View.GONE);
			btnAddMobile01.setVisibility(View.VISIBLE);
			edtMobile02.setText("");
			edtMobile03.setText("");

			break;
		}

		// Reveals the third row; with all three rows shown, only the second reduce button remains.
		case R.id.card_tel_addbtn02: {
			mycard_l2.setVisibility(View.VISIBLE);
			btnAddMobile01.setVisibility(View.GONE);
			btnAddMobile02.setVisibility(View.GONE);
			btnReduceMobile01.setVisibility(View.GONE);
			btnReduceMobile02.setVisibility(View.VISIBLE);

			break;
		}

		// Removes the third row and clears it, restoring the two-row state: add-second and
		// reduce-first visible.
		case R.id.reduce_tel_btn02: {
			mycard_l2.setVisibility(View.GONE);
			btnAddMobile01.setVisibility(View.GONE);
			edtMobile03.setText("");
			btnAddMobile02.setVisibility(View.VISIBLE);
			btnReduceMobile01.setVisibility(View.VISIBLE);
			break;
		}

		case R.id.card_address_province: {
			getCityAndJobInfo(MSG_HAVE_CITYINFO);
			break;
		}

		case R.id.card_industry_first: {
			getCityAndJobInfo(MSG_HAVE_JOBINFO);
			break;
		}

		// Deletes the recognition record and its files before finishing with
		// `RECOGNIZE_RESULT_CODE`.
		case R.id.btnTakephoto:

			deletePicture(_id);
			setResult(RECOGNIZE_RESULT_CODE);
			finish();

			break;

		case R.id.btnDelPhoto:
			delRecognizePhoto(v);
			break;
		// Returns `resultCode` unchanged, which is -1 unless a manual save set it.
		case R.id.back_btn: {
			setResult(resultCode);
			finish();
			break;
		}

		case R.id.top_btn: {
			// A region must be chosen before any other validation; `saveEdit` checks the remaining
			// fields.
			if (TextUtils.isEmpty(edtProvice.getText().toString())) {
				Toast.makeText(this, "请设置区域!", Toast.LENGTH_SHORT).show();
			} else {
				saveEdit();
			}

			break;
		}

		case R.id.list_back_btn: {
			// `list_back_btn` and `list_back_btn1` share this id, so either dialog's back button
			// lands here and closes whichever dialog is open.
			if (MinUpdateDialog != null) {
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}
			if (IndustryDialog != null) {
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}

			break;
		}
		}
	}

	private void delRecognizePhoto(View view) {
		// Shows a full-screen confirmation popup centred over the clicked view; OK deletes the
		// record and finishes with `RESULT_OK`, cancel only dismisses the popup.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPop = inflater.inflate(R.layout.verify_diaolog, null);
		final PopupWindow pop = new PopupWindow(vPop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Button btnCancel = (Button) vPop.findViewById(R.id.cancel);
		Button btnOk = (Button) vPop.findViewById(R.id.ok);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				deletePicture(_id);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 摄像终止 删除数据库和本地资源
	 * 
	 * @param id
	 */
	private void deletePicture(int id) {

		// Assumes a record exists for `id`. The original photo is deleted only when its path lies
		// under `AppContance.PICTURE_PATH`. The recognized image path is deleted in every case,
		// and the database row is removed last.
		RecognizeInfo info = RecognizeInfoDAO.get(ModCard.this, id);
		String path = info.getPath();
		Log.i(TAG, path);
		if (path.contains(AppContance.PICTURE_PATH)) {
			FileUtil.deleteFile(path);
		}
		FileUtil.deleteFile(info.getResult().getRegPath());

		RecognizeInfoDAO.delete(ModCard.this, info.getId());
	}

	private void cancelEdit() {
		// Confirmation dialog: the positive button finishes with `RESULT_OK`; the negative button
		// only closes the dialog.
		new AlertDialog.Builder(ModCard.this)
				.setTitle("返回将舍弃您所编辑的内容！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								setResult(Activity.RESULT_OK);
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

	}

	/**
	 * Returns false with a toast on the first failed check: name empty, first mobile empty, or
	 * non-empty email rejected by `isEmail`; otherwise returns true after the mode-specific save
	 * has been started.
	 */
	private boolean saveEdit() {
		String strName = edtName.getText().toString();
		if (strName.equals("")) {
			Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			cardInfo.setCname(strName);

			String mobile1 = edtMobile01.getText().toString();
			String mobile2 = edtMobile02.getText().toString();
			String mobile3 = edtMobile03.getText().toString();
			if (mobile1.equals("")) {
				Toast.makeText(this, "第一个手机号码不能为空！", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				cardInfo.setMobile1(mobile1);

				// Compacts the optional numbers. For example, second empty and third "139" gives
				// `mobile2` = "139" and `mobile3` = "", so no gap is left between stored numbers.
				if (!mobile2.equals("")) {
					cardInfo.setMobile2(mobile2);
					if (!mobile3.equals("")) {
						cardInfo.setMobile3(mobile3);
					} else {
						cardInfo.setMobile3("");
					}
				} else {
					if (!mobile3.equals("")) {
						cardInfo.setMobile2(mobile3);
						cardInfo.setMobile3("");
					} else {
						cardInfo.setMobile2("");
						cardInfo.setMobile3("");
					}
				}
			}

			cardInfo.setPost(edtPosition.getText().toString());

			// An empty email is accepted and stored as "".
			final String strEmail = edtEmail.getText().toString();
			if (!strEmail.equals("") && !isEmail(strEmail)) {
				Toast.makeText(this, "请输入正确的邮箱！", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				cardInfo.setEmail(strEmail);
				cardInfo.setTel(edtTeliphone.getText().toString());
				cardInfo.setFax(edtFax.getText().toString());
				cardInfo.setCorpname(edtDepartment.getText().toString());
				cardInfo.setCorpaddress(edtVillages.getText().toString());
				cardInfo.setInducode(businessCode);
				cardInfo.setInduname(edtBusinessFirst.getText().toString());
				cardInfo.setMainbusiness(edtMainBusiness.getText().toString());
				cardInfo.setDistcode(disCode);
				cardInfo.setCityname(edtProvice.getText().toString());
				// Picture id, picture path, source and registration flag get fixed values here;
				// store status starts at 1 and may be changed below.
				cardInfo.setPicid(0);
				cardInfo.setPicpath("");
				cardInfo.setSource(1);
				cardInfo.setIsreg(0);
				cardInfo.setQq(edtQQ.getText().toString());
				cardInfo.setBelongGroup("");
				cardInfo.setViewcount(0);
				cardInfo.setLastUseTime("");
				cardInfo.setLocalPicPath(picPath);
				cardInfo.setStoreStauts(1);
				//比较修改前后的数据
				DB_Card db = DB_Card.getInstance(context);
				if (mode == MODE_MANUAL) {
					Log.d(TAG, " cardinfo = " + cardInfo.toString());
					// Both branches run the same duplicate check on every stored card; only the
					// branch for a positive stored cid sets store status 3 before updating.
					CardDetailInfo cardInfoTemp = dbCard.queryCard(_id);
					if (cardInfoTemp.getCid() > 0) {
						// `isNew[i]` is true when stored card `i` differs from `cardInfo` in at
						// least one of the fourteen compared fields. The local `count` shadows the
						// field of the same name.
						boolean isNew[] = new boolean[db.queryCard().size()];
						int count = 0;

						for (int i = 0; i < db.queryCard().size(); i++) {
							if (cardInfo.getCname().equals(
									db.queryCard().get(i).getCname())
									&& cardInfo.getMobile1().equals(
											db.queryCard().get(i).getMobile1())
									&& cardInfo.getMobile2().equals(
											db.queryCard().get(i).getMobile2())
									&& cardInfo.getMobile3().equals(
											db.queryCard().get(i).getMobile3())
									&& cardInfo.getTel().equals(
											db.queryCard().get(i).getTel())
									&& cardInfo.getFax().equals(
											db.queryCard().get(i).getFax())
									&& cardInfo.getQq().equals(
											db.queryCard().get(i).getQq())
									&& cardInfo.getEmail().equals(
											db.queryCard().get(i).getEmail())
									&& cardInfo.getPost().equals(
											db.queryCard().get(i).getPost())
									&& cardInfo.getCorpname().equals(
											db.queryCard().get(i).getCorpname())
									&& cardInfo.getCityname().equals(
											db.queryCard().get(i).getCityname())
									&& cardInfo.getInduname().equals(
											db.queryCard().get(i).getInduname())
									&& cardInfo.getMainbusiness().equals(
											db.queryCard().get(i).getMainbusiness())
									&& cardInfo.getCorpaddress().equals(
										db.queryCard().get(i).getCorpaddress())) {
								isNew[i] = false;
							} else {
								isNew[i] = true;
							}
						}						
						//判断数据库中是否存在相同的数据
						for (int i = 0; i < isNew.length; i++) {							
							// The row is updated only when `count` reaches the table size, meaning
							// every stored card differs. For example, with 3 cards and one
							// identical, `count` ends at 2, nothing is written and `flag` stays
							// true. Saving with no edits matches the card's own row in the same
							// way.
							if(isNew[i] == true){
								
								count ++;
								if (count == db.queryCard().size()) {
									cardInfo.setStoreStauts(3);
									dbCard.updateCard(cardInfo, 2, _id);
									flag = false;
									Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}else{
						// Same comparison as the branch above, except store status keeps the value
						// 1 set before the check.
						boolean isNew[] = new boolean[db.queryCard().size()];
						int count = 0;

						for (int i = 0; i < db.queryCard().size(); i++) {
							if (cardInfo.getCname().equals(
									db.queryCard().get(i).getCname())
									&& cardInfo.getMobile1().equals(
											db.queryCard().get(i).getMobile1())
									&& cardInfo.getMobile2().equals(
											db.queryCard().get(i).getMobile2())
									&& cardInfo.getMobile3().equals(
											db.queryCard().get(i).getMobile3())
									&& cardInfo.getTel().equals(
											db.queryCard().get(i).getTel())
									&& cardInfo.getFax().equals(
											db.queryCard().get(i).getFax())
									&& cardInfo.getQq().equals(
											db.queryCard().get(i).getQq())
									&& cardInfo.getEmail().equals(
											db.queryCard().get(i).getEmail())
									&& cardInfo.getPost().equals(
											db.queryCard().get(i).getPost())
									&& cardInfo.getCorpname().equals(
											db.queryCard().get(i).getCorpname())
									&& cardInfo.getCityname().equals(
											db.queryCard().get(i).getCityname())
									&& cardInfo.getInduname().equals(
											db.queryCard().get(i).getInduname())
									&& cardInfo.getMainbusiness().equals(
											db.queryCard().get(i).getMainbusiness())
									&& cardInfo.getCorpaddress().equals(
										db.queryCard().get(i).getCorpaddress())) {
								isNew[i] = false;
							} else {
								isNew[i] = true;
							}
						}						
						//判断数据库中是否存在相同的数据
						for (int i = 0; i < isNew.length; i++) {							
							if(isNew[i] == true){
								
								count ++;
								if (count == db.queryCard().size()) {
									dbCard.updateCard(cardInfo, 2, _id);
									flag = false;
									Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					Log.d(TAG, "修改名片成功！");

					// Clicking back sets this result and finishes the activity; the toast below
					// still appears when no update happened.
					resultCode = 6667;
					btnBack.performClick();
					finish();
					if(flag){
						 Toast.makeText(this, "名片已存在", Toast.LENGTH_SHORT).show();
					}
				} else if (mode == MODE_RECOGNIZE) {
					// 服务器保存该名片
					addCardToServer();
				}

				return true;

			}
		}

	}

	public boolean isEmail(String email) {
		// Null and empty input return false before the pattern runs.
		if (null == email || "".equals(email))
			return false;
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 复杂匹配
		Matcher m = p.matcher(email);
		return m.matches();
	}

	private void InitView() {
		// `dbCard` must be assigned before `initEditData`, which queries it in manual mode.
		viewShow = findViewById(R.id.show_status);
		viewEdit = findViewById(R.id.edit_status);
		btnBack = (Button) findViewById(R.id.back_btn);
		btnSave = (Button) findViewById(R.id.top_btn);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(strTile);
		btnSave.setText(strTopLeftBtn);

		edtName = (EditText) findViewById(R.id.card_name_lab);
		edtPosition = (EditText) findViewById(R.id.card_job_lab);
		edtDepartment = (EditText) findViewById(R.id.card_unit_lab);
		edtMobile01 = (EditText) findViewById(R.id.card_tel_lab01);
		edtMobile02 = (EditText) findViewById(R.id.card_tel_lab02);
		edtMobile03 = (EditText) findViewById(R.id.card_tel_lab03);
		edtTeliphone = (EditText) findViewById(R.id.card_phone_lab);
		edtEmail = (EditText) findViewById(R.id.card_mailbox_lab);
		edtFax = (EditText) findViewById(R.id.card_fax_lab);
		edtQQ = (EditText) findViewById(R.id.card_QQ_lab);
		edtProvice = (TextView) findViewById(R.id.card_address_province);
		edtCity = (EditText) findViewById(R.id.card_address_city);
		edtVillages = (EditText) findViewById(R.id.card_address_other);
		edtBusinessFirst = (TextView) findViewById(R.id.card_industry_first);
		edtMainBusiness = (EditText) findViewById(R.id.card_mainframe_lab);
		btnAddMobile01 = (Button) findViewById(R.id.card_tel_addbtn01);
		btnAddMobile02 = (Button) findViewById(R.id.card_tel_addbtn02);
		btnReduceMobile01 = (Button) findViewById(R.id.reduce_tel_btn01);
		btnReduceMobile02 = (Button) findViewById(R.id.reduce_tel_btn02);
		mycard_l1 = (LinearLayout) findViewById(R.id.mycard_l1);
		mycard_l2 = (LinearLayout) findViewById(R.id.mycard_l2);

		imgPhoto = (ImageView) findViewById(R.id.imageView1);
		layoutRecognizeBtn = (LinearLayout) findViewById(R.id.layoutRecognizeBtn);
		btnTackPhoto = (Button) findViewById(R.id.btnTakephoto);
		btnDelPhoto = (Button) findViewById(R.id.btnDelPhoto);
		layoutRecognizeBtn.setVisibility(View.GONE);
		btnDelPhoto.setOnClickListener(this);
		btnTackPhoto.setOnClickListener(this);
		btnAddMobile01.setOnClickListener(this);
		btnAddMobile02.setOnClickListener(this);
		btnReduceMobile01.setOnClickListener(this);
		btnReduceMobile02.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		edtBusinessFirst.setOnClickListener(this);
		edtProvice.setOnClickListener(this);

		// `ONE_MOBILEPHONE` falls to the default case, so the rows keep their layout visibility
		// until `initEditData` sets them.
		setMobileViewShowStatu(ONE_MOBILEPHONE);
		dbCard = DB_Card.getInstance(this);

		switchEditOrShow(EDIT);
		initEditData();
	}

	private void initEditData() {
		// Reads `mode`, `_id`, `imageLoader` and `options`, all assigned in `loadViewLayout`.
		Log.d(TAG, "初始化数据");
		if (mode == MODE_MANUAL) {
			Log.d(TAG, "查询名片信息");
			cardInfo = dbCard.queryCard(_id);
		} else if (mode == MODE_RECOGNIZE) {
			layoutRecognizeBtn.setVisibility(View.VISIBLE);
			Log.d(TAG, "查询识别信息 :" + _id);
			RecognizeInfo info = RecognizeInfoDAO.get(this, _id);
			Log.d(TAG, "获取到的识别信息为： " + info);
			// If no recognition record is found, `cardInfo` keeps its previous value, and the form
			// is filled from that.
			if (info != null) {
				cardInfo = info.getResult().toCardDetailInfo();
			}
		}
		if (cardInfo != null) {
			Log.d(TAG, "获取到的识别结果为： " + cardInfo.toString());
			edtName.setText(cardInfo.getCname());
			edtDepartment.setText(cardInfo.getCorpname());
			edtPosition.setText(cardInfo.getPost());
			edtMobile01.setText(cardInfo.getMobile1());
			// The second and third numbers must be non-null; a non-empty value shows its row and
			// hides the add buttons that would duplicate it.
			if (!cardInfo.getMobile2().equals("")) {
				btnAddMobile01.setVisibility(View.GONE);
				mycard_l1.setVisibility(View.VISIBLE);
				edtMobile02.setText(cardInfo.getMobile2());
			} else {
				mycard_l1.setVisibility(View.GONE);
			}
			if (!cardInfo.getMobile3().equals("")) {
				edtMobile03.setText(cardInfo.getMobile3());
				mycard_l2.setVisibility(View.VISIBLE);
				btnAddMobile01.setVisibility(View.GONE);
				btnAddMobile02.setVisibility(View.GONE);
				btnReduceMobile01.setVisibility(View.GONE);
			} else {
				mycard_l2.setVisibility(View.GONE);
			}
			edtTeliphone.setText(cardInfo.getTel());
			edtQQ.setText(cardInfo.getQq());
			edtEmail.setText(cardInfo.getEmail());
			edtFax.setText(cardInfo.getFax());
			edtMainBusiness.setText(cardInfo.getMainbusiness());
			edtBusinessFirst.setText(cardInfo.getInduname());
			edtProvice.setText(cardInfo.getCityname());
			edtVillages.setText((cardInfo.getCorpaddress()));
			// Codes are taken from the card so that a save without using the pickers resends the
			// stored values.
			this.disCode = cardInfo.getDistcode();
			this.businessCode = cardInfo.getInducode();

			int iconId = cardInfo.getIconid();

			// When the icon id is 0, the bundled user icon is requested first; the URL request
			// below is still issued on the same view.
			if (iconId == 0) {
				imageLoader
						.displayImage(
								"drawable://" + R.drawable.common_user_icon,
								imgPhoto, options, animateFirstListener);
			}
			String strhost = getResources().getString(R.string.test_image_host);
			String struserimage = getResources().getString(R.string.user_image);
			// The URL is host + `user_image` + "Type=8&Id=<iconId>&W=<img_width>&H=<img_width>";
			// for icon 42 the id part is "&Id=42".
			String strid = "&Id=" + iconId;
			String strwidth = "&W="
					+ getResources().getString(R.string.img_width);
			String strheight = "&H="
					+ getResources().getString(R.string.img_width);

			String strUserImgUrl = strhost + struserimage + "Type=8" + strid
					+ strwidth + strheight;
			Log.d("ImgUrl", "当前用户的头像请求地址为：" + strUserImgUrl);
			imageLoader.displayImage(strUserImgUrl, imgPhoto, options,
					animateFirstListener);

		}

	}

	private void setMobileViewShowStatu(int mNubmberShow) {
		// Only adds rows; no case here hides a row.
		switch (mNubmberShow) {

		case TWO_MOBILEPHONE: {
			mycard_l1.setVisibility(View.VISIBLE);
			break;
		}
		case THREE_MOBILEPHONE: {
			mycard_l1.setVisibility(View.VISIBLE);
			mycard_l2.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}

	private void switchEditOrShow(int mShownStatus) {

		// `EDIT` shows the edit view and labels the top button with the save text; `SHOW` does the
		// reverse and uses the edit text.
		switch (mShownStatus) {
		case EDIT: {
			viewShow.setVisibility(View.GONE);
			viewEdit.setVisibility(View.VISIBLE);
			btnSave.setText(strTopLeftBtn);
			break;
		}

		case SHOW: {
			viewShow.setVisibility(View.VISIBLE);
			viewEdit.setVisibility(View.GONE);
			btnSave.setText(strTopLeftBtn2);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		switch (keyCode) {
		// The back key returns `resultCode` and finishes, consuming the event; other keys go to
		// the superclass.
		case KeyEvent.KEYCODE_BACK:

			setResult(resultCode);
			finish();
			consumed = true;
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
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
		// A newer `ModCard` may already have replaced `instance`; clearing it only when it is this
		// activity keeps that newer reference.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI is loaded. The list is static and
	 * synchronized, so the record is shared by every listener in the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	private void getUserLoginInfo() {

		sharedpreferences = this.getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences.getString("access_token",
				""));

		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo
				.setUname(sharedpreferences.getString("username", ""));
	}

	private void getCityAndJobInfo(final int type) {
		// `type` picks the progress text and which message is sent once the tables are ready.
		final String showString;
		if (type == MSG_HAVE_CITYINFO) {
			showString = "正在获取区域信息中...";
		} else {
			showString = "正在获取行业信息中...";
		}
		final long startTime = Calendar.getInstance().getTimeInMillis();
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				showString, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both picker types wait on `DemoApplication.Parent`. The clock is checked before
				// each one-second sleep, so the first check after more than 5000 ms, about six
				// seconds in, times out. Sleep exceptions are swallowed and polling continues.
				while (DemoApplication.Parent == null
						|| DemoApplication.Parent.length == 0) {
					try {
						if ((Calendar.getInstance().getTimeInMillis() - startTime) > 5000) {
							progressDialog.dismiss(); // 超时
							Message msg = new Message();
							msg.what = MSG_OVERTIME;
							msg.arg1 = type;
							handler.sendMessage(msg);
							return;
						} else {
							Thread.sleep(1000);
						}
					} catch (Exception e) {
					}
				}
				// Re-checks the table after the loop ends, then hands off to `MyHandler` so the
				// dialog is built on the handler's thread.
				if (DemoApplication.Parent != null
						&& DemoApplication.Parent.length > 0) {
					progressDialog.dismiss();
					Message msg = new Message();
					if (type == MSG_HAVE_CITYINFO) {
						msg.what = MSG_HAVE_CITYINFO;
					} else {
						msg.what = MSG_HAVE_JOBINFO;
					}
					handler.sendMessage(msg);
				}

			}

		}).start();
	}

	/* 网络请求 */
	private void ModCardToServer() {
		// Sends a request with method code 2 to the host + "/card/" + cid URL, with the card
		// fields as parameters. A parsed reply goes to `StatusTools`. A null reply stores status 0
		// locally, sets `resultCode` and finishes.
		CommonParserInfo info = new CommonParserInfo(); // 通用类解析json字符串，可以获取errorcode
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_importcard;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = info;

		// 设置Header
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		// 设置URL_PUT请求参数
		HashMap<String, String> map = new HashMap<String, String>();
		// Null mobiles are sent as empty strings; the codes come from the fields, not from
		// `cardInfo`.
		map.put("cid", cardInfo.getCid() + "");
		map.put("cname", cardInfo.getCname());
		map.put("mobile1",
				cardInfo.getMobile1() == null ? "" : cardInfo.getMobile1());
		map.put("mobile2",
				cardInfo.getMobile2() == null ? "" : cardInfo.getMobile2());
		map.put("mobile3",
				cardInfo.getMobile3() == null ? "" : cardInfo.getMobile3());
		map.put("post", cardInfo.getPost());
		map.put("tel", cardInfo.getTel());
		map.put("fax", cardInfo.getFax());
		map.put("corpname", cardInfo.getCorpname());
		map.put("corpaddress", cardInfo.getCorpaddress());
		map.put("email", cardInfo.getEmail());
		map.put("inducode", String.valueOf(businessCode));
		map.put("induname", cardInfo.getInduname());
		map.put("mainbusiness", cardInfo.getMainbusiness());
		map.put("distcode", String.valueOf(disCode));
		map.put("cityname", cardInfo.getCityname());
		map.put("picid", String.valueOf(0));
		map.put("picpath", "");
		map.put("source", String.valueOf(1));
		map.put("qq", cardInfo.getQq());

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = map;
		ReqVo.url_PUT = this.getString(ReqVo.requestHost) + "/card/"
				+ cardInfo.getCid();
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo data, boolean paramBoolean) {
				if (data != null) {
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(data.getError_code());
				} else {
					String mSql = "update Table_Cards set storeStatus = 0 where _id = " + _id;
					cardInfo.setStoreStauts(0);
					dbCard.updateCard(cardInfo, 2, _id);
					Log.d(TAG, "修改名片成功！");

					resultCode = 6667;
					btnBack.performClick();
					finish();
				}
			}
		});

	}

	/* 获取名片总数量，获取名片列表 */
	private void getCardListFromService() {

		// Requests the card list with method code 0. The full URL, with lid 0, gid 0, empty
		// corpname, ordertype 0 and total 1, is passed as the "url" entry.
		int lid = 0;
		int gid = 0;
		String corpName = "";
		int orderType = 0;
		int total = 1;

		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_cardlist;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new CardListParser();

		// 设置Header
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		// 设置请求参数
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl)).concat("lid=" + lid)
				.concat("&gid=" + gid).concat("&corpname=" + corpName)
				.concat("&ordertype=" + orderType).concat("&total=" + total));

		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<Map<String, Object>>() {

			@Override
			public void processData(Map<String, Object> data,
					boolean paramBoolean) {
				// Only element 0 of the returned "Data" list is used, so the list must be
				// non-empty; `clear` empties the previous list before the reference is replaced.
				if (data != null) {
					Log.d(TAG, "CardList = " + data.toString());
					sourceDateList.clear();
					sourceDateList = (List<CardDetailInfo>) data.get("Data");
					Log.d(TAG, "sourceDateList.size() = " + sourceDateList.size());

					// Recognize mode inserts the card as a new local row and continues through
					// `mHandler`; manual mode updates the existing row instead. In both cases the
					// store status is 0.
					if(mode == MODE_RECOGNIZE){
						sourceDateList.get(0).setStoreStauts(0);
						dbCard.addCard(sourceDateList.get(0));
						Message message = new Message();
						message.what = MSG_SAVE_SUCCESS;
						mHandler.sendMessage(message);
					} else {
						sourceDateList.get(0).setStoreStauts(0);
						dbCard.updateCard(sourceDateList.get(0));
					}
					Toast.makeText(context, "保存名片成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ModCard.this, "获取名片列表信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HAVE_CITYINFO) {
				ShowProvinceDialog();
			} else if (msg.what == MSG_HAVE_JOBINFO) {
				ShowIndustryDialog();
			} else if (msg.what == MSG_OVERTIME) { // 超时
				int type = msg.arg1;
				if (type == MSG_HAVE_CITYINFO) {
					Toast.makeText(context, "获取区域信息失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, "获取行业信息失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

	}

	private void ShowProvinceDialog() {

		// Builds a translucent two-list dialog: provinces from `Province1` on the left, and cities
		// from `city1[location]` on the right for the tapped province.
		MinUpdateDialog = new Dialog(this,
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
		TextView list_top_name = (TextView) MinUpdateDialog
				.findViewById(R.id.list_top_name);
		list_top_name.setText("请选择区域");

		parentAdapter = new ParentAdapter(this, DemoApplication.Province1);
		parentlistView.setAdapter(parentAdapter);
		// Preselects province 0 and fills the city list before any tap; a parent tap later
		// replaces both the sub adapter and its click listener.
		selectDefult();
		parentlistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int location, long arg3) {

						parentAdapter.setSelectedPosition(location);
						parentAdapter.notifyDataSetInvalidated();
						subAdapter = new SubAdapter(getApplicationContext(),
								DemoApplication.city1, location);
						subListView.setAdapter(subAdapter);
						subAdapter.setSelectedPosition(0);
						subAdapter.notifyDataSetInvalidated();
						subListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int position, long arg3) {
										// An entry ending in "全部" selects the whole province:
										// `disCode` comes from `ProvinceToId1` and the label
										// becomes the province name plus "-全部". Other entries use
										// the city's name and its `CityToId1` id.
										if (DemoApplication.city1[location][position]
												.endsWith("全部")) {
											disCode = DemoApplication.ProvinceToId1
													.get(DemoApplication.Province1[location]);
											edtProvice
													.setText(DemoApplication.Province1[location]
															+ "-" + "全部");
										} else {
											edtProvice
													.setText(DemoApplication.city1[location][position]);
											disCode = DemoApplication.CityToId1
													.get(DemoApplication.city1[location][position]);
										}

										Log.d(TAG, "Distcode-->" + disCode);
										MinUpdateDialog.dismiss();
										MinUpdateDialog = null;
									}
								});
					}
				});
		MinUpdateDialog.show();
	}

	private void selectDefult() {
		// Default city list for province 0; a selection here always looks up `CityToId1`.
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(),
				DemoApplication.city1, 0);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				edtProvice.setText(DemoApplication.city1[0][position]);
				disCode = DemoApplication.CityToId1.get(DemoApplication.city1[0][position]);
				Log.d(TAG, "城市的Distcode-->" + disCode);
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}
		});
	}

	private void ShowIndustryDialog() {

		IndustryDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		IndustryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		IndustryDialog.setContentView(R.layout.double_list_dialog);

		list_back_btn1 = (Button) IndustryDialog
				.findViewById(R.id.list_back_btn);
		list_back_btn1.setOnClickListener(this);

		TextView list_top_name = (TextView) IndustryDialog
				.findViewById(R.id.list_top_name);
		list_top_name.setText("请选择行业");

		parentlistView = (DoubleListView) IndustryDialog
				.findViewById(R.id.parentlistView);
		subListView = (DoubleListView) IndustryDialog
				.findViewById(R.id.sublistview);

		parentAdapter = new ParentAdapter(this, DemoApplication.Parent);
		parentlistView.setAdapter(parentAdapter);
		IndustryselectDefult();

		parentlistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int location, long arg3) {
						parentAdapter.setSelectedPosition(location);
						parentAdapter.notifyDataSetInvalidated();
						subAdapter = new SubAdapter(getApplicationContext(),
								DemoApplication.child, location);
						subListView.setAdapter(subAdapter);
						subAdapter.setSelectedPosition(0);
						subAdapter.notifyDataSetInvalidated();
						subListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int position, long arg3) {
										// A duration of 0 is the value of `Toast.LENGTH_SHORT`.
										Toast.makeText(
												getApplicationContext(),
												DemoApplication.child[location][position],
												0).show();
										edtBusinessFirst
												.setText(DemoApplication.child[location][position]);
										businessCode = DemoApplication.ChildToId
												.get(DemoApplication.child[location][position]);
										Log.d(TAG, "行业inducode-->" + businessCode);
										IndustryDialog.dismiss();
										IndustryDialog = null;
									}
								});
					}
				});

		IndustryDialog.show();
	}

	/* 网络请求 */
	private void addCardToServer() {
		// Sends a request with method code 1 and no card id. The fields are serialized by Gson and
		// wrapped in brackets as a one-element JSON array, so {"cname":"A",...} is sent as
		// [{"cname":"A",...}] under "data".
		CommonParserInfo info = new CommonParserInfo(); // 通用类解析json字符串，可以获取errorcode
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_importcard;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = info;

		// 设置Header
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		// 设置URL_POST请求参数
		HashMap<String, String> mapData = new HashMap<String, String>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cname", cardInfo.getCname());
		map.put("mobile1",
				cardInfo.getMobile1() == null ? "" : cardInfo.getMobile1());
		map.put("mobile2",
				cardInfo.getMobile2() == null ? "" : cardInfo.getMobile2());
		map.put("mobile3",
				cardInfo.getMobile3() == null ? "" : cardInfo.getMobile3());
		map.put("post", cardInfo.getPost());
		map.put("tel", cardInfo.getTel());
		map.put("fax", cardInfo.getFax());
		map.put("corpname", cardInfo.getCorpname());
		map.put("corpaddress", cardInfo.getCorpaddress());
		map.put("email", cardInfo.getEmail());
		map.put("inducode", String.valueOf(businessCode));
		map.put("induname", cardInfo.getInduname());
		map.put("mainbusiness", cardInfo.getMainbusiness());
		map.put("distcode", String.valueOf(disCode));
		map.put("cityname", cardInfo.getCityname());
		map.put("picid", String.valueOf(0));
		map.put("picpath", "");
		map.put("source", String.valueOf(1));
		map.put("qq", cardInfo.getQq());

		// 如果是post网络请求，需要转化JSON格式
		Gson gson = new Gson();
		String gsonStr = gson.toJson(map);
		String str = "[" + gsonStr + "]";
		mapData.put("data", str);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		ReqVo.postStringText = null;

		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

			@Override
			public void processData(CommonParserInfo data, boolean paramBoolean) {
				// Error code 0 leads to `getCardListFromService`, which stores the card; a nonzero
				// code goes to `StatusTools`. A null reply is only logged and the screen stays
				// open.
				if (data != null) {
					if (data.getError_code() == 0) {
						Log.d(TAG, "AddOneCardParserInfo = " + data.toString());
						getCardListFromService();

					} else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(data.getError_code());
					}
				} else {
					Log.e(this.getClass().toString(),
							"getDataFromServer request error");

				}

			}
		});

	}

	private void IndustryselectDefult() {
		// Default industry list for parent 0, matching what `selectDefult` does for regions.
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(),
				DemoApplication.child, 0);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Toast.makeText(getApplicationContext(),
						DemoApplication.child[0][position], Toast.LENGTH_SHORT).show();
				edtBusinessFirst.setText(DemoApplication.child[0][position]);
				businessCode = DemoApplication.ChildToId
						.get(DemoApplication.child[0][position]);
				Log.d(TAG, "inducode-->" + businessCode);
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}
		});
	}
	
	/**
	 * Created during field initialisation like `handler`; it receives `MSG_SAVE_SUCCESS` posted
	 * from the card-list callback.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SAVE_SUCCESS:
				// Only the recognition database row is deleted here, by `_id`. The result screen
				// is then opened and this activity finishes.
				if (mode == MODE_RECOGNIZE) {
					// 删除本地识别数据库中该条数据
					RecognizeInfoDAO.delete(context, _id);
					Toast.makeText(context, "识别结果已保存", Toast.LENGTH_SHORT).show();
					Intent regResultIntent = new Intent(ModCard.this, RecognizeResultActivity.class);
					startActivity(regResultIntent);
					finish();
				}
				break;
			}
		}
		
	};
}
