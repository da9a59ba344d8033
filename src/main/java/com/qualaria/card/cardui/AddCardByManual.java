/*
 * Lets the user type in a new business card, check it, and store it in the local card database.
 * loadViewLayout loads the saved login, and InitView binds the form, wires clicks to onClick and
 * starts in edit mode. Tapping the region or industry field starts a worker thread. The thread
 * waits up to about five seconds for DemoApplication.Parent, then posts to MyHandler, which opens
 * a two-level picker dialog. The picker writes the chosen name into the form and its id into
 * distcode or inducode. Saving builds cardInfo from the form and inserts it unless an identical
 * card is already stored, then finishes with result 6667.
 */
package com.qualaria.card.cardui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddCardByManual extends BaseAct {
	/**
	 * Set in loadViewLayout, and cleared in onDestroy only while it still points at this object,
	 * so an older instance's teardown cannot wipe a newer one.
	 */
	public static AddCardByManual instance = null;
	private final String strTile = "新建名片";
	private final String strTopLeftBtn = "保存";
	private final String strTopLeftBtn2 = "编辑";
	
	/**
	 * Mobile counts for setMobileViewShowStatu; only TWO and THREE have cases there, so the others
	 * leave the rows as they are.
	 */
	private final int NO_MOBILEPHONE = 0;
	private final int ONE_MOBILEPHONE = 1;
	private final int TWO_MOBILEPHONE = 2;
	private final int THREE_MOBILEPHONE = 3; 
	
	/**
	 * The modes switchEditOrShow accepts; InitView only ever passes EDIT.
	 */
	private final int SHOW = 1;
	private final int EDIT = 0;

	private final String TAG = AddCardByManual.class.getSimpleName();
	/**
	 * MyHandler message codes; an MSG_OVERTIME message carries the requested type in arg1 so the
	 * toast can say which list failed.
	 */
	private int MSG_HAVE_CITYINFO = 4;
	private int MSG_HAVE_JOBINFO = 5;
	private int MSG_OVERTIME = 6;
	Button list_back_btn;
	Button list_back_btn1;
	Button btnSave, btnBack;
	int db_key;
	TextView top_name;
	/**
	 * Created with the no-argument Handler constructor as a field, so it binds to the thread that
	 * builds the activity, and worker-thread messages are handled there.
	 */
	MyHandler handler = new MyHandler();

	View viewShow, viewEdit;
	EditText edtName, edtPosition, edtDepartment, edtMobile01, edtMobile02, edtMobile03, edtTeliphone,
			edtEmail, edtFax, edtQQ, edtCity, edtVillages, edtMainBusiness;
	TextView edtProvice;
	TextView edtBusinessFirst;
	Button btnAddMobile01, btnAddMobile02, btnReduceMobile01,btnReduceMobile02;
	LinearLayout mycard_l1,mycard_l2;
	ImageView imgPhoto;
	TextView tvName_show, tvPosition_show, tvDepartment_show, tvMobile01_show,
			tvMobile02_show, tvMobile03_show, tvTeliphone_show, tvEmail_show, tvFax_show,
			tvQQ_show, tvVillages_show, tvBusinessFirst_show, tvMainBusiness_show;

	ImageView imgPhoto_show;
	
	DB_Card dbCard = null;
	/**
	 * cardInfo is filled by saveEdit and read by addCardToServer; cardInfoShow holds the card that
	 * initShowStatus displays.
	 */
	CardDetailInfo cardInfo = new CardDetailInfo();
	CardDetailInfo cardInfoShow = new CardDetailInfo();
	private DoubleListView parentlistView;
	private DoubleListView subListView;
	private ParentAdapter parentAdapter;
	private SubAdapter subAdapter;
	Dialog MinUpdateDialog;
	Dialog IndustryDialog;
	
	/**
	 * Both stay 0 until a picker item is chosen, and saveEdit stores whatever value they hold.
	 */
	int inducode = 0;
	int distcode = 0;
	String picPath = null;
	private int count;

	SharedPreferences sharedpreferences;
	/**
	 * Filled by getUserLoginInfo: the access token goes into the Authorization headers, and the
	 * uid is stamped on each new card.
	 */
	UserLoginInfo loginInfo = new UserLoginInfo();
	UserAccountInfo userAccountInfo = new UserAccountInfo();
	List<CardDetailInfo> sourceDateList = new ArrayList<CardDetailInfo>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_add_card_manual);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		sharedpreferences = getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		getUserLoginInfo();
	}

	@Override
	protected void findViewById() {
		InitView();
	}

	@Override
	protected void processLogic() {

	}

	/**
	 * Dispatches on msg.what: the city code opens the region picker, the job code opens the
	 * industry picker, and MSG_OVERTIME shows a failure toast.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_HAVE_CITYINFO) {
				ShowProvinceDialog();
			} else if (msg.what == MSG_HAVE_JOBINFO) {
				ShowIndustryDialog();
			} else if (msg.what == MSG_OVERTIME) {
				int type = msg.arg1;
				// arg1 is the type passed to getCityAndJobInfo; any value other than
				// MSG_HAVE_CITYINFO gets the industry failure text.
				if (type == MSG_HAVE_CITYINFO) {
					Toast.makeText(context, "获取区域信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "获取行业信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// mycard_l1 holds the second mobile and mycard_l2 the third; showing row one swaps the
		// first add button for the second add and remove buttons.
		case R.id.card_tel_addbtn01:
			mycard_l1.setVisibility(View.VISIBLE);
			btnAddMobile01.setVisibility(View.GONE);
			btnAddMobile02.setVisibility(View.VISIBLE);
			btnReduceMobile02.setVisibility(View.VISIBLE);
			break;
		// Removing from the first row collapses both extra rows and clears their text, so saveEdit
		// reads empty strings for mobiles two and three.
		case R.id.reduce_tel_btn01:
			mycard_l1.setVisibility(View.GONE);
			mycard_l2.setVisibility(View.GONE);
			btnAddMobile01.setVisibility(View.VISIBLE);
			edtMobile02.setText("");
			edtMobile03.setText("");
			break;
		// With the third row shown, both add buttons are hidden, which caps the form at three
		// numbers.
		case R.id.card_tel_addbtn02:
			mycard_l2.setVisibility(View.VISIBLE);
			btnAddMobile01.setVisibility(View.GONE);
			btnAddMobile02.setVisibility(View.GONE);
			btnReduceMobile01.setVisibility(View.GONE);
			btnReduceMobile02.setVisibility(View.VISIBLE);
			break;
		// Clears the third number so it is not saved, and restores the controls of the two-row
		// state.
		case R.id.reduce_tel_btn02:
			mycard_l2.setVisibility(View.GONE);
			btnAddMobile01.setVisibility(View.GONE);
			edtMobile03.setText("");
			btnAddMobile02.setVisibility(View.VISIBLE);
			btnReduceMobile01.setVisibility(View.VISIBLE);
			break;
		// The picker is not opened directly; getCityAndJobInfo first waits for the data, then
		// MyHandler opens it.
		case R.id.card_address_province:
			getCityAndJobInfo(MSG_HAVE_CITYINFO);
			break;
		case R.id.card_industry_first:
			getCityAndJobInfo(MSG_HAVE_JOBINFO);
			break;
		// Leaves without saving and without the discard prompt, reporting RESULT_OK.
		case R.id.back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_btn:
			// Checks the trimmed name, the trimmed first mobile and that a region was picked.
			// saveEdit checks again on untrimmed text, with apostrophes removed from the name.
			// Example: a name of "'" passes here, becomes "" in saveEdit, and fails there.
			if (TextUtils.isEmpty(edtName.getText().toString().trim())) {
				Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(edtMobile01.getText().toString().trim())) {
				Toast.makeText(this, "手机号不能为空!", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(edtProvice.getText().toString())) {
				Toast.makeText(this, "请设置区域!", Toast.LENGTH_SHORT).show();
			} else {
				saveEdit();
			}
			break;
		// Both pickers inflate the same layout, so this id is the back button of either dialog;
		// whichever is open is dismissed and its field is nulled.
		case R.id.list_back_btn:
			if(MinUpdateDialog != null){
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}
			if(IndustryDialog != null){
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}
			
			break;
		}
	}
	/**
	 * Opens a full-screen translucent dialog with parent rows from DemoApplication.Parent and
	 * child rows from the matching DemoApplication.child row. Picking a child puts its name in
	 * edtBusinessFirst, puts its ChildToId value in inducode, and closes the dialog.
	 */
	private void ShowIndustryDialog() {
		IndustryDialog = new Dialog(AddCardByManual.this, android.R.style.Theme_Translucent_NoTitleBar);
		IndustryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		IndustryDialog.setContentView(R.layout.double_list_dialog);
		list_back_btn1 = (Button) IndustryDialog.findViewById(R.id.list_back_btn);
		list_back_btn1.setOnClickListener(this);
		TextView list_top_name = (TextView) IndustryDialog.findViewById(R.id.list_top_name);
		list_top_name.setText("请选择行业");
		// These fields are reassigned each time a picker opens, so they always refer to the latest
		// dialog's lists.
		parentlistView = (DoubleListView) IndustryDialog.findViewById(R.id.parentlistView);
		subListView = (DoubleListView) IndustryDialog.findViewById(R.id.sublistview);
		parentAdapter = new ParentAdapter(this, DemoApplication.Parent);
		parentlistView.setAdapter(parentAdapter);
		// Preselects parent 0 before the parent click listener is attached.
		IndustryselectDefult();
		parentlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int location, long id) {
				parentAdapter.setSelectedPosition(location);
				parentAdapter.notifyDataSetInvalidated();
				subAdapter = new SubAdapter(getApplicationContext(), DemoApplication.child, location);
				subListView.setAdapter(subAdapter);
				// Each newly chosen parent resets the child highlight to its first entry.
				subAdapter.setSelectedPosition(0);
				subAdapter.notifyDataSetInvalidated();
				subListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						edtBusinessFirst.setText(DemoApplication.child[location][position]);
						// Looks up the id by the displayed child name and unboxes the map's value
						// into the int field.
						inducode = DemoApplication.ChildToId.get(DemoApplication.child[location][position]);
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
	 * Same wiring as a parent click but fixed to parent 0, so a child can be chosen without
	 * tapping the parent list.
	 */
	private void IndustryselectDefult() {
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(), DemoApplication.child, 0);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edtBusinessFirst.setText(DemoApplication.child[0][position]);
				inducode = DemoApplication.ChildToId.get(DemoApplication.child[0][position]);
				Log.d(TAG, "inducode-->" + inducode);
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}
		});
	}
	
	/**
	 * Mirror of ShowIndustryDialog that uses Province1 and city1 and fills edtProvice and distcode
	 * instead.
	 */
	private void ShowProvinceDialog() {
		MinUpdateDialog = new Dialog(AddCardByManual.this, android.R.style.Theme_Translucent_NoTitleBar);
        MinUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MinUpdateDialog.setContentView(R.layout.double_list_dialog);
        parentlistView = (DoubleListView) MinUpdateDialog.findViewById(R.id.parentlistView);
        subListView = (DoubleListView) MinUpdateDialog.findViewById(R.id.sublistview);
        list_back_btn = (Button) MinUpdateDialog.findViewById(R.id.list_back_btn);
        list_back_btn.setOnClickListener(this);
        TextView list_top_name = (TextView) MinUpdateDialog.findViewById(R.id.list_top_name);
        list_top_name.setText("请选择区域");
        parentAdapter = new ParentAdapter(this,DemoApplication.Province1);
		parentlistView.setAdapter(parentAdapter);
		selectDefult();
		parentlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int location, long id) {
				parentAdapter.setSelectedPosition(location);
				parentAdapter.notifyDataSetInvalidated();
				// Uses the city1 row at the tapped province index.
				subAdapter = new SubAdapter(getApplicationContext(), DemoApplication.city1, location);
				subListView.setAdapter(subAdapter);
				subAdapter.setSelectedPosition(0);
				subAdapter.notifyDataSetInvalidated();
				subListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// An entry ending in the whole-province marker takes its id from
						// ProvinceToId1 by province name and displays "province-marker". Example:
						// picking it under Province1[2] shows Province1[2] + "-全部". Any other
						// entry takes its id from CityToId1.
						if (DemoApplication.city1[location][position].endsWith("全部")) {
							distcode = DemoApplication.ProvinceToId1.get(DemoApplication.Province1[location]);
							edtProvice.setText(DemoApplication.Province1[location] + "-" + "全部");
						} else {
							edtProvice.setText(DemoApplication.city1[location][position]);
							distcode = DemoApplication.CityToId1.get(DemoApplication.city1[location][position]);
						}
						Log.d(TAG, "Distcode-->" + distcode);
						MinUpdateDialog.dismiss();
						MinUpdateDialog = null;
					}
				});
			}
		});
		MinUpdateDialog.show();
	}
	
	/**
	 * Preselects the first province and wires its city list, so a city can be picked without
	 * touching the left list. Whole-province entries are looked up in ProvinceToId1, others in CityToId1.
	 */
	private void selectDefult() {
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();
		subAdapter = new SubAdapter(getApplicationContext(), DemoApplication.city1, 0);
		subListView.setAdapter(subAdapter);
		subListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (DemoApplication.city1[0][position].endsWith("全部")) {
					distcode = DemoApplication.ProvinceToId1.get(DemoApplication.Province1[0]);
					edtProvice.setText(DemoApplication.Province1[0] + "-" + "全部");
				} else {
					edtProvice.setText(DemoApplication.city1[0][position]);
					distcode = DemoApplication.CityToId1.get(DemoApplication.city1[0][position]);
				}
				Log.d(TAG, "城市的Distcode-->" + distcode);
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}
		});
	}


	/**
	 * The positive button finishes with RESULT_OK and drops the edits; the negative button only
	 * closes the prompt.
	 */
	private void cancelEdit() {
		new AlertDialog.Builder(this).setTitle("返回将舍弃您所编辑的内容！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Returns false only when validation fails, leaving the screen open. Otherwise it finishes
	 * with result 6667 and returns true, whether or not a row was inserted.
	 */
	private boolean saveEdit() {
		// cid -1 and store status 1 are set before validation; the status is set again near the
		// end.
		cardInfo.setCid(-1);
		cardInfo.setStoreStauts(1);
		cardInfo.setUid(userAccountInfo.getUid());
		// 姓名
		String strName = edtName.getText().toString().replace("'", "");
		if (strName.equals("")) {
			Toast.makeText(this, "名字不能为空!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			cardInfo.setCname(strName);
		}

		// 手机1，2，3
		String strMobile01 = edtMobile01.getText().toString();
		String strMobile02 = edtMobile02.getText().toString();
		String strMobile03 = edtMobile03.getText().toString();
		// Numbers are packed forward: with mobiles "A", "" and "C", cardInfo gets mobile1 "A" and
		// mobile2 "C", and mobile3 is not set.
		if (strMobile01.equals("")) {
			Toast.makeText(this, "第一个手机号码不能为空!", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			cardInfo.setMobile1(strMobile01);
			if (!strMobile02.equals("")) {
				cardInfo.setMobile2(strMobile02);
				if (!strMobile03.equals("")) {
					cardInfo.setMobile3(strMobile03);
				}
			} else {
				if (!strMobile03.equals("")) {
					cardInfo.setMobile2(strMobile03);
				}
			}
		}
		// 职务
		String strPosition = edtPosition.getText().toString();
		cardInfo.setPost(strPosition);
		String strEmail = edtEmail.getText().toString();
		// Email is optional, but a non-empty value must pass isEmail or the save stops.
		if(!strEmail.equals("")) {
			if(!isEmail(strEmail)) {
				Toast.makeText(this, "请输入正确的邮箱！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		cardInfo.setEmail(strEmail);
		cardInfo.setTel(edtTeliphone.getText().toString());
		cardInfo.setFax(edtFax.getText().toString());
		cardInfo.setCorpname(edtDepartment.getText().toString());
		cardInfo.setCorpaddress(edtVillages.getText().toString());
		cardInfo.setCityname(edtProvice.getText().toString());
		cardInfo.setInducode(inducode);
		cardInfo.setInduname(edtBusinessFirst.getText().toString());
		cardInfo.setMainbusiness(edtMainBusiness.getText().toString());
		cardInfo.setDistcode(distcode);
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
		// Existing cards are read through cardDb, and the insert goes through the dbCard field set
		// in InitView.
		DB_Card cardDb = DB_Card.getInstance(AddCardByManual.this.context);
		boolean isFlag = true;
		if(cardDb.queryCard().size() != 0){
			// 与已有名片逐条比较，全部不同才新建
			boolean[] booleans = new boolean[cardDb.queryCard().size()];
			int n = 0;
			for(int j = 0;j < cardDb.queryCard().size();j++){
				if(cardInfo.getCname().equals(cardDb.queryCard().get(j).getCname())
						&& cardInfo.getMobile1().equals(cardDb.queryCard().get(j).getMobile1())
						&& cardInfo.getMobile2().equals(cardDb.queryCard().get(j).getMobile2())
						&& cardInfo.getMobile3().equals(cardDb.queryCard().get(j).getMobile3())
						&& cardInfo.getTel().equals(cardDb.queryCard().get(j).getTel())
						&& cardInfo.getFax().equals(cardDb.queryCard().get(j).getFax())
						&& cardInfo.getQq().equals(cardDb.queryCard().get(j).getQq())
						&& cardInfo.getEmail().equals(cardDb.queryCard().get(j).getEmail())
						&& cardInfo.getPost().equals(cardDb.queryCard().get(j).getPost())
						&& cardInfo.getCorpname().equals(cardDb.queryCard().get(j).getCorpname())
						&& cardInfo.getCityname().equals(cardDb.queryCard().get(j).getCityname())
						&& cardInfo.getInduname().equals(cardDb.queryCard().get(j).getInduname())
						&& cardInfo.getMainbusiness().equals(cardDb.queryCard().get(j).getMainbusiness())
						&& cardInfo.getCorpaddress().equals(cardDb.queryCard().get(j).getCorpaddress())){
					booleans[j] = false;
				}else{
					booleans[j] = true;
				}
			}
			// n counts the differing cards, and the insert runs only when n reaches the stored
			// count. Example: with three stored cards and one identical, n stops at 2, nothing is
			// added, and the "exists" toast shows.
			for(int h = 0;h < booleans.length;h++){
				if(booleans[h]){
					n++;
					if(n == cardDb.queryCard().size()){
						// db_key starts at 0 and is replaced by the value addCard returns.
						if(db_key != -1){
							db_key = dbCard.addCard(cardInfo);
							isFlag = false;
							Toast.makeText(this, "新建成功", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// isFlag is still true whenever no insert happened, including the case where db_key is
			// -1.
			if(isFlag){
				Toast.makeText(this, "名片已存在", Toast.LENGTH_SHORT).show();
			}
		}else{
			// With an empty table the card is inserted without comparison and without a toast.
			db_key = dbCard.addCard(cardInfo);
		}
		// 6667 is set on both paths so the caller can tell this screen finished through save.
		setResult(6667);
		finish();
		return true;
	}
	/*
	 * 用数据库中的名片填充展示界面
	 */
	private void initShowStatus() {
		cardInfoShow = dbCard.queryCard(3);
		if(cardInfoShow != null){
		// 姓名
		tvName_show.setText(cardInfoShow.getCname());
		// 职务
		tvPosition_show.setText(cardInfoShow.getPost());
		// 部门
		tvDepartment_show.setText(cardInfoShow.getCorpname());
		// All three mobile views are hidden first, then each is shown only when its value is
		// non-empty.
		tvMobile01_show.setVisibility(View.GONE);
		tvMobile02_show.setVisibility(View.GONE);
		tvMobile03_show.setVisibility(View.GONE);
		// 手机
		if (cardInfoShow.getMobile1().toString() != null && !cardInfoShow.getMobile1().equals("")) {
			tvMobile01_show.setVisibility(View.VISIBLE);
			tvMobile01_show.setText(cardInfoShow.getMobile1());
		}
		if (cardInfoShow.getMobile2().toString() != null && !cardInfoShow.getMobile2().equals("")) {
			tvMobile02_show.setVisibility(View.VISIBLE);
			tvMobile02_show.setText(cardInfoShow.getMobile2());
		}
		if (cardInfoShow.getMobile3().toString() != null && !cardInfoShow.getMobile3().equals("")) {
			tvMobile03_show.setVisibility(View.VISIBLE);
			tvMobile03_show.setText(cardInfoShow.getMobile3());
		}
		// 座机
		tvTeliphone_show.setText(cardInfoShow.getTel());
		// 邮件
		tvEmail_show.setText(cardInfoShow.getEmail());
		// 传真
		tvFax_show.setText(cardInfoShow.getFax());
		// QQ
		tvQQ_show.setText(cardInfoShow.getQq());

		// 办公地点
		tvVillages_show.setText(cardInfoShow.getCorpaddress());
		// 所属行业
		tvBusinessFirst_show.setText(cardInfoShow.getInduname());
		// 主营业务
		tvMainBusiness_show.setText(cardInfoShow.getMainbusiness());
		}
	}

	public boolean isEmail(String binding_email) {
        boolean flag = false;
        if (binding_email != null && !"".equals(binding_email)) {
            Pattern pattern = Pattern
                    .compile("^\\s*" +
                            "\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+" +
                            "\\s*$");
            Matcher matcher = pattern.matcher(binding_email);
            flag = matcher.matches();
        }
        return flag;
    }
	
	/**
	 * Shows a progress dialog, then a worker thread polls once a second. Both types test only
	 * DemoApplication.Parent: if it has data, the thread dismisses the dialog and posts the type.
	 * If it is still empty after 5000 ms, the thread posts MSG_OVERTIME with the type in arg1.
	 */
	private void getCityAndJobInfo(final int type) {
		final String tip;
		if (type == MSG_HAVE_CITYINFO) {
			tip = "正在获取区域信息中...";
		} else {
			tip = "正在获取行业信息中...";
		}

		// Taken before the thread starts; with no data the thread checks at roughly 0, 1 … 5 s and
		// gives up at the first check past 5000 ms, about five to six seconds in.
		final long startTime = Calendar.getInstance().getTimeInMillis();
		final ProgressDialog pd = ProgressDialog.show(this, null, tip, false);
		// 开启线程，最多等待5秒数据加载
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						if (DemoApplication.Parent == null
								|| DemoApplication.Parent.length == 0) {
							if (Calendar.getInstance().getTimeInMillis()
									- startTime <= 5 * 1000) {
								Thread.sleep(1000);
							} else {
								pd.dismiss();
								Message msg = new Message();
								msg.what = MSG_OVERTIME;
								msg.arg1 = type;
								handler.sendMessage(msg);
								return;
							}
						} else {
							pd.dismiss();
							Message msg = new Message();
							if (type == MSG_HAVE_CITYINFO)
								msg.what = MSG_HAVE_CITYINFO;
							else
								msg.what = MSG_HAVE_JOBINFO;
							handler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						continue;
					}
				}
			}
		}).start();
	}
	/**
	 * Binds the edit and show views, attaches this as click listener, and puts the screen in edit
	 * mode with the save label.
	 */
	private void InitView() {
		viewShow = findViewById(R.id.show_status);
		viewEdit = findViewById(R.id.edit_status);
		
		// 标题栏按钮
		btnBack = (Button) findViewById(R.id.back_btn);
		btnSave = (Button) findViewById(R.id.top_btn);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(strTile);
		btnSave.setText(strTopLeftBtn);
		// 编辑界面
		edtName = (EditText) findViewById(R.id.card_name_lab);
		edtPosition = (EditText) findViewById(R.id.card_job_lab);
		edtDepartment = (EditText) findViewById(R.id.card_unit_lab);
		// 手机1，2，3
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
		imgPhoto = (ImageView) findViewById(R.id.imageView1);
		// 展示界面
		tvName_show = (TextView) findViewById(R.id.card_name_lab_show);
		tvPosition_show = (TextView) findViewById(R.id.card_job_lab_show);
		tvDepartment_show = (TextView) findViewById(R.id.card_unit_lab_show);
		tvMobile01_show = (TextView) findViewById(R.id.card_tel_lab01_show);
		tvMobile02_show = (TextView) findViewById(R.id.card_tel_lab02_show);
		tvMobile03_show = (TextView) findViewById(R.id.card_tel_lab03_show);
		tvTeliphone_show = (TextView) findViewById(R.id.card_phone_lab_show);
		tvEmail_show = (TextView) findViewById(R.id.card_mailbox_lab_show);
		tvFax_show = (TextView) findViewById(R.id.card_fax_lab_show);
		tvQQ_show = (TextView) findViewById(R.id.card_QQ_lab_show);
		tvVillages_show = (TextView) findViewById(R.id.card_address_other_show);
		tvBusinessFirst_show = (TextView) findViewById(R.id.card_industry_first_show);
		tvMainBusiness_show = (TextView) findViewById(R.id.card_mainframe_lab_show);
		imgPhoto = (ImageView) findViewById(R.id.imageView1_show);
		
		btnAddMobile01.setOnClickListener(this);
		btnAddMobile02.setOnClickListener(this);
		btnReduceMobile01.setOnClickListener(this);
		btnReduceMobile02.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		edtProvice.setOnClickListener(this);
		edtBusinessFirst.setOnClickListener(this);

		// mycard_l1 and mycard_l2 are bound only at the end of this method, so only a count
		// without a case (NO or ONE) can be passed here without touching an unbound field.
		setMobileViewShowStatu(ONE_MOBILEPHONE);

		dbCard = DB_Card.getInstance(this);
		switchEditOrShow(EDIT);
		
		mycard_l1 = (LinearLayout)findViewById(R.id.mycard_l1);
		mycard_l2 = (LinearLayout)findViewById(R.id.mycard_l2);

	}

	/* 根据手机号数量选择显示布局 */
	private void setMobileViewShowStatu(final int status) {
		switch (status) {
		case TWO_MOBILEPHONE:
			mycard_l1.setVisibility(View.VISIBLE);
			break;
		case THREE_MOBILEPHONE:
			mycard_l1.setVisibility(View.VISIBLE);
			mycard_l2.setVisibility(View.VISIBLE);
			break;
		}
	}

	/*
	 * 切换显示状态
	 */
	private void switchEditOrShow(final int status) {
		switch (status) {
		case EDIT:
			viewShow.setVisibility(View.GONE);
			viewEdit.setVisibility(View.VISIBLE);
			btnSave.setText(strTopLeftBtn);
			break;
		case SHOW:
			viewShow.setVisibility(View.VISIBLE);
			viewEdit.setVisibility(View.GONE);
			btnSave.setText(strTopLeftBtn2);
			break;
		}
	}

	/**
	 * 监听后退：直接返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	// 获取用户登录信息
	private void getUserLoginInfo() {
		sharedpreferences = getSharedPreferences("CardShareInfo", Context.MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences.getString("access_token", ""));
		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}

	/**
	 * Sends cardInfo with the bearer token. On error_code 0 it reloads the card list; a non-zero
	 * code goes to StatusTools, and a null result is only logged.
	 */
	private void addCardToServer() {
		CommonParserInfo info = new CommonParserInfo();
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_importcard;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = info;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());

		HashMap<String, String> mapData = new HashMap<String, String>();
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("cname", cardInfo.getCname());
		// Empty strings replace nulls because saveEdit can leave mobile2 and mobile3 unset.
		map.put("mobile1", cardInfo.getMobile1() == null ? "" : cardInfo.getMobile1());
		map.put("mobile2", cardInfo.getMobile2() == null ? "" : cardInfo.getMobile2());
		map.put("mobile3", cardInfo.getMobile3() == null ? "" : cardInfo.getMobile3());
		map.put("post", cardInfo.getPost());
		map.put("tel", cardInfo.getTel());
		map.put("fax", cardInfo.getFax());
		map.put("corpname", cardInfo.getCorpname());
		map.put("corpaddress", cardInfo.getCorpaddress());
		map.put("email", cardInfo.getEmail());
		map.put("inducode", String.valueOf(inducode));
		map.put("induname", cardInfo.getInduname());
		map.put("mainbusiness", cardInfo.getMainbusiness());
		map.put("distcode", String.valueOf(distcode));
		map.put("cityname", cardInfo.getCityname());
		map.put("picid", String.valueOf(0));
		map.put("picpath", "");
		map.put("source", String.valueOf(1));
		map.put("qq", cardInfo.getQq());

		Gson gson1 = new Gson();
		// The map is sent as a one-element JSON array string, for example [{"cname":"…", …}],
		// under the key "data".
		mapData.put("data", "[" + gson1.toJson(map) + "]");

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		ReqVo.postStringText = null;

		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo data, boolean resultTag) {
				if (data != null) {
					if (data.getError_code() == 0) {
						Log.d(TAG, "AddOneCardParserInfo = " + data.toString());
						Toast.makeText(AddCardByManual.this, "添加名片成功", Toast.LENGTH_SHORT).show();
						getCardListFromService();
					} else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(data.getError_code());
					}
				} else {
					Log.e(getClass().toString(), "getDataFromServer request error");
				}
			}
		});
	}

	/**
	 * Fetches the card list with fixed query values and replaces the locally saved row with the
	 * server's list; it finishes with 6667 on success and failure alike.
	 */
	private void getCardListFromService() {
		int lid = 0, gid = 0, ordertype = 0, total = 1;
		String corpname = "";
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_cardlist;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new CardListParser();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());

		HashMap<String, String> mapData = new HashMap<String, String>();
		// With the fixed values the appended query is "lid=0&gid=0&corpname=&ordertype=0&total=1",
		// placed straight after the host and path strings.
		String url = new String(getString(ReqVo.requestHost).concat(getString(ReqVo.requestUrl))
				.concat("lid=" + lid).concat("&gid=" + gid).concat("&corpname=" + corpname)
				.concat("&ordertype=" + ordertype).concat("&total=" + total));

		mapData.put("url", url);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<Map<String, Object>>() {
			@Override
			public void processData(Map<String, Object> data, boolean resultTag) {
				if (data != null) {
					Log.d(TAG, "CardList = " + data.toString());
					sourceDateList.clear();
					sourceDateList = (List<CardDetailInfo>) data.get("Data");
					Toast.makeText(AddCardByManual.this, "获取名片数据成功", Toast.LENGTH_SHORT).show();
					Log.d(TAG, "sourceDateList.size() = " + sourceDateList.size());
					// The row saved under db_key is deleted first, and the server's cards are then
					// inserted in its place.
					dbCard.deleteCard(db_key);
					dbCard.addCard(sourceDateList);
				} else {
					Toast.makeText(AddCardByManual.this, "获取名片列表信息失败", Toast.LENGTH_SHORT).show();
				}
				setResult(6667);
				finish();
			}
		});
	}
}
