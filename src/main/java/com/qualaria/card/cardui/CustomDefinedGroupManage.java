/*
 * Keeps the user's custom card groups in the local Table_GroupUserDefine table and lets the user
 * list, create, rename and delete them, or open one to see its cards. Every list refresh goes
 * through getGroupInfoFromDatabase, which queries on a worker thread and posts the rows to
 * MyHandler; MyHandler swaps them into groupInfo and pushes them to the adapter. A long click
 * stores the row index in position, and the rename and delete dialogs opened from its menu read
 * the group at that index. Local writes set storeStatus to 1 on create, 3 on rename and 2 on
 * delete by id; a confirmed server create sets it to 0.
 */
package com.qualaria.card.cardui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.GroupListAdapter;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.ComParserInfo;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.GroupInfo;
import com.qualaria.card.parserinfo.ReturnOneItemParserInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.HashMap;
import java.util.List;

/**
 * onClick is the shared listener for the title bar buttons and for most popup buttons; each
 * popup's cancel button and the delete confirm button use their own inline listeners.
 */
public class CustomDefinedGroupManage extends BaseAct {
	/**
	 * The only message value MyHandler acts on; any other value falls through its switch and is
	 * ignored.
	 */
	static final int MSG_GET_GROUP = 0x6666;
	final String TAG = "CustomDefinedGroupManage";
	final String TITLE = "分组管理";
	final String BTN_NAME = "新建";
	/**
	 * Used for both child screens; onActivityResult ignores their results, and the list is
	 * reloaded in onResume when the user comes back.
	 */
	final int REQUEST_CODE = 6666;
	final int RESULT_CODE = 6667;
	Button btnBack;
	Button btnTopRight;
	TextView tvTitle;
	TextView tvTip;
	ListView lvGroupList;
	GroupListAdapter groupListAdapter;
	/**
	 * Holds the long-click menu first, then the rename dialog that replaces it, so the OK branch
	 * dismisses whichever was shown last.
	 */
	private PopupWindow pop = null;
	/**
	 * Built on the first tap of the top button and reused afterwards; edtGroupName comes from this
	 * popup, so the add branches rely on it having been built.
	 */
	private PopupWindow popNewGroup = null;
	private PopupWindow popDelGroup = null;
	EditText edtGroupName = null;
	UserLoginInfo loginInfo = new UserLoginInfo();
	UserAccountInfo userAccountInfo = new UserAccountInfo();
	SharedPreferences sharedpreferences;
	ReturnOneItemParserInfo addGroupParser = new ReturnOneItemParserInfo();
	DB_Card db = DB_Card.getInstance(this);
	MyHandler myHandler;
	/**
	 * Backs the adapter's list; getGroupInfo also passes this object as the JSON parser, so a
	 * server reply fills the same instance.
	 */
	GroupInfo groupInfo = new GroupInfo();
	/**
	 * Row index of the last long click; stays -1 until a long click, and the rename, delete and
	 * modGroupToServer paths all read the list at this index.
	 */
	int position = -1;
	/**
	 * Filled on every keystroke by the rename dialog's watcher, already trimmed, so the OK branch
	 * never reads the EditText itself.
	 */
	String modifyName = "";
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.customdefine_groups_act);
	}

	@Override
	protected void findViewById() {
		// Preferences must load before any click can reach the add branches or a refresh, since
		// those read the uid from sharedpreferences.
		getUserLoginInfo();
		initView();

	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.back_btn);
		btnTopRight = (Button) findViewById(R.id.top_btn);
		btnTopRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_group_selector));
		btnTopRight.setText(BTN_NAME);
		// The two paddings are converted from dp so the button keeps the same size across screen
		// densities.
		int padding_h_r = Util.dip2px(context, 10);
		int padding_v = Util.dip2px(context, 8);
		btnTopRight.setPadding(padding_h_r, padding_v, padding_h_r, padding_v);
		btnTopRight.setTextColor(getResources().getColor(R.color.white));
		tvTitle = (TextView) findViewById(R.id.top_name);
		tvTitle.setText(TITLE);
		tvTip = (TextView) findViewById(R.id.tv_tip);
		lvGroupList = (ListView) findViewById(R.id.group_city_list);
		groupListAdapter = new GroupListAdapter(this, groupInfo.getListData());
		lvGroupList.setAdapter(groupListAdapter);
		lvGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				intent.setClass(CustomDefinedGroupManage.this, CustomDefineGroupCardList.class);
				Bundle bundle = new Bundle();
				// Name and id come from the list in memory; after the add-card path a new row
				// still has the default id until the list is reloaded.
				bundle.putString("gname", groupInfo.getListData().get(arg2).getGname());
				bundle.putInt("gid", groupInfo.getListData().get(arg2).getGid());
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		lvGroupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
				Log.d(TAG, "Long click");
				// A new menu popup is inflated on every long click; its two buttons route to
				// onClick by id.
				View pop_modigy_group_layout = View.inflate(CustomDefinedGroupManage.this, R.layout.pop_modify_group, null);
				pop = new PopupWindow(pop_modigy_group_layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				Button btnDel = (Button) pop_modigy_group_layout.findViewById(R.id.btnDel);
				Button btnModify = (Button) pop_modigy_group_layout.findViewById(R.id.btnModifyGroupName);
				btnDel.setOnClickListener(CustomDefinedGroupManage.this);
				btnModify.setOnClickListener(CustomDefinedGroupManage.this);

				pop.setFocusable(true);
				pop.setOutsideTouchable(true);
				Log.d(TAG, "arg2 = " + arg2);
				position = arg2;
				pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_alert_chose_bg));
				// The y offset uses integer division before scaling: for the second row (arg2 = 1)
				// with top 100 and bottom 200, 200 / 2 = 100, times 0.7 gives 70, so the menu
				// opens at y = 170.
				pop.showAtLocation(v, Gravity.NO_GRAVITY, v.getWidth() / 2, v.getTop() + (int)(v.getBottom() / (arg2 + 1) * 0.7));
				return true;
			}
		});
		btnBack.setOnClickListener(this);
		btnTopRight.setOnClickListener(this);
		// The handler is created here, so a refresh started before initView has run would have no
		// handler to post to.
		myHandler = new MyHandler();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn:
			// The result code is set here, but onActivityResult in this class ignores all results.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.top_btn:
			Log.d(TAG, "Add group");
			if (popNewGroup == null) {
				View popView = View.inflate(this, R.layout.act_newgroups_dialog, null);
				popNewGroup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popNewGroup.setFocusable(true);
				popNewGroup.setOutsideTouchable(true);
				Button btnAddGroup = (Button) popView.findViewById(R.id.btnNewGroup);
				Button btnAddCard = (Button) popView.findViewById(R.id.btnAddCard);
				Button btnCancel = (Button) popView.findViewById(R.id.btnNewCancel);
				edtGroupName = (EditText) popView.findViewById(R.id.edtNewGroupName);
				edtGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				edtGroupName.addTextChangedListener(mTextWatcher);
				

				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popNewGroup.dismiss();
					}
				});
				btnAddGroup.setOnClickListener(this);
				btnAddCard.setOnClickListener(this);
			} else {
				// When the popup already exists, the old name is cleared and the popup is
				// dismissed so that the show below starts from an empty field.
				edtGroupName.setText("");
				popNewGroup.dismiss();
			}
			popNewGroup.showAtLocation(lvGroupList, Gravity.CENTER, 0, 0);
			break;
		case R.id.ok:
			// An empty modifyName means nothing was typed, or only spaces, since the watcher
			// trims.
			if(modifyName.equals(""))
			{
				Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean bFlage = false;
			// Duplicates are found by exact, case-sensitive comparison with the names in the list,
			// not with the table.
			for(int i = 0;i < groupInfo.getListData().size();i ++)
			{
				if(groupInfo.getListData().get(i).getGname().equals(modifyName))
				{
					bFlage = true;
					break;
				}
			}
			if(bFlage) 
			{
				Toast.makeText(this, "分组名称已存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// The success toast appears here, before the update runs; a failed update shows its
			// own toast later from the worker thread.
			pop.dismiss();
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			modifyName = modifyName.replace("'", "");
			new Thread(new Runnable() {
				// These field initializers run when the Runnable is built on the UI thread, so the
				// old name, new name and SQL are fixed before position or modifyName can change.
				String name = groupInfo.getListData().get(position).getGname().replace("'", "");
				String newName = modifyName;
				// sqlEscapeString wraps each name in single quotes and doubles any quote inside
				// it.
				String sql = "update Table_GroupUserDefine set groupname=" 
				+ DatabaseUtils.sqlEscapeString(modifyName) + ",storeStatus = 3 where groupname = " + DatabaseUtils.sqlEscapeString(name) + ";";
				@Override
				public void run() {
					// Member rows take the new name first and keep their own pending add or
					// removal; the statement below then marks only the group row renamed.
					db.updateGroup("update Table_GroupUserDefine set groupname = ? where groupname = ? and groupFlage = 0", newName, name);
					Log.d(TAG, "sql = " + sql);
					if(db.updateGroup(sql)) {
					// getGroupInfoFromDatabase starts its own thread, so the reload does not block
					// this one.
					getGroupInfoFromDatabase();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustomDefinedGroupManage.this, "修改组名失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
			break;
		case R.id.btnAddCard:
			// The name is trimmed and stripped of single quotes before the empty and duplicate
			// checks, so input made only of quotes counts as empty.
			String groupName = edtGroupName.getText().toString().trim().replace("'", "");
			if(groupName.equals(""))
			{
				Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			bFlage = false;
			for(int i = 0;i < groupInfo.getListData().size();i ++)
			{
				if(groupInfo.getListData().get(i).getGname().equals(groupName))
				{
					bFlage = true;
					break;
				}
			}
			if(bFlage) 
			{
				Toast.makeText(this, "分组名称已存在", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (popNewGroup != null) {
				popNewGroup.dismiss();
			}
			CardDetailInfo card = new CardDetailInfo();
			card.setGroupname(groupName);
			card.setUid(sharedpreferences.getInt("uid", 0));
			// groupFlage 1 and storeStatus 1 are the values that both create branches write for a
			// new group.
			card.setGroupFlage(1);
			card.setStoreStauts(1);
			db.addGroup(card);
			GroupInfo info = new GroupInfo();
			info.setGname(groupName);
			// The new entry is appended to the list in memory without a reload, and its id keeps
			// the default value.
			groupInfo.getListData().add(info);
			groupListAdapter.updateData(groupInfo.getListData());
			// Passes id 0 because no server id exists yet for the group just created.
			addCardToGroup(groupName, 0);
			break;
		case R.id.btnNewGroup:
			groupName = edtGroupName.getText().toString().trim().replace("'", "");
			if(groupName.equals(""))
			{
				Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.d(TAG, "edtGroupName = " + groupName);
			bFlage = false;
			for(int i = 0;i < groupInfo.getListData().size();i ++)
			{
				Log.d(TAG, "groupInfo.getListData().get(i).getGname()= " + groupInfo.getListData().get(i).getGname());
				if(groupInfo.getListData().get(i).getGname().equals(groupName))
				{
					bFlage = true;
					break;
				}
			}
			if(bFlage) 
			{
				Toast.makeText(this, "分组名称已存在", Toast.LENGTH_SHORT).show();
				return;
			}
			if (popNewGroup != null) {
				popNewGroup.dismiss();
			}
			CardDetailInfo card1 = new CardDetailInfo();
			groupName = groupName.replace("'", "");
			card1.setGroupname(groupName);
			card1.setUid(sharedpreferences.getInt("uid", 0));
			card1.setGroupFlage(1);
			card1.setStoreStauts(1);
			db.addGroup(card1);
			Toast.makeText(context, "创建成功", Toast.LENGTH_SHORT).show();
			// Unlike the add-card path, this branch reloads from the table, so the count shown
			// comes from the query.
			getGroupInfoFromDatabase();
			break;

		case R.id.btnModifyGroupName:
			// pop ==》 modify
			Log.d(TAG, "modify");
			// The menu popup is dismissed before pop is reassigned to the rename dialog, since the
			// old reference is lost after that.
			pop.dismiss();
			View popView = View.inflate(this, R.layout.pop_edit_dialog, null);
			pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			TextView tvTitle = (TextView) popView.findViewById(R.id.dialog_title);
			tvTitle.setText("修改组名");
			final EditText edtName = (EditText) popView.findViewById(R.id.dialog_message);
			edtName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			edtName.setHint("请输入组名（不超过10字）");
			Button btnCancel = (Button) popView.findViewById(R.id.cancel);
			Button btnOK = (Button) popView.findViewById(R.id.ok);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			edtName.addTextChangedListener(new TextWatcher() {	
				// 记录change时光标的位置 两个值相等时则没进行change操作 change后值不相等
				private int editStart, editEnd;
				private CharSequence temp;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					 // Every edit, including the deletions the watcher itself makes, refreshes
					 // modifyName with the trimmed text.
					 modifyName = s.toString().trim();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					temp = s;
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 记录change光标位置
					editStart = edtName.getSelectionStart();
					// 记录change后光标位置
					editEnd = edtName.getSelectionEnd();

					// 删除刚输入的单引号
					if (editStart != 0 && String.valueOf(temp.charAt(editStart - 1)).equals("'")) {
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;

						edtName.setSelection(tempSelection);
					}
				}
			});
			// OK routes to the R.id.ok branch of onClick, which validates modifyName.
			btnOK.setOnClickListener(this);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.showAtLocation(lvGroupList, Gravity.CENTER, 0, 0);
			break;

		case R.id.btnDel:
			// Any earlier delete popup is discarded, so the block below rebuilds it each time and
			// the title names the group at the current position.
			if(pop != null)
			{
				pop.dismiss();
			}
			if (popDelGroup != null) {
				popDelGroup.dismiss();
				popDelGroup = null;
			}
			if (popDelGroup == null) {
				popView = View.inflate(this, R.layout.act_newgroups_dialog, null);
				popDelGroup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				popDelGroup.setFocusable(true);
				popDelGroup.setOutsideTouchable(true);
				tvTitle = (TextView) popView.findViewById(R.id.dialog_title);
				tvTitle.setText("确定删除分组《" + groupInfo.getListData().get(position).getGname() + "》？");
				Button btnDelGroup = (Button) popView.findViewById(R.id.btnDelOk);
				Button btnAddGroup = (Button) popView.findViewById(R.id.btnNewGroup);
				Button btnAddCard = (Button) popView.findViewById(R.id.btnAddCard);
				btnCancel = (Button) popView.findViewById(R.id.btnNewCancel);
				EditText edtTexgt = (EditText) popView.findViewById(R.id.edtNewGroupName);
				// The delete popup reuses the new-group layout, hiding the name field and both add
				// buttons and showing only the delete button.
				edtTexgt.setVisibility(View.GONE);
				btnAddCard.setVisibility(View.GONE);
				btnAddGroup.setVisibility(View.GONE);
				btnDelGroup.setVisibility(View.VISIBLE);
				btnDelGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popDelGroup.dismiss();
						int gid = groupInfo.getListData().get(position).getGid();
						String gname = groupInfo.getListData().get(position).getGname();
						
						// A positive id marks every row with that id as deleted (storeStatus 2),
						// which the refresh query filters out; otherwise the rows are removed
						// outright by name.
						if(gid > 0) {
							String sql = "update Table_GroupUserDefine set storeStatus = 2"
									+ " where groupid = " + gid;
							db.updateGroup(sql);
						} else {
							String sql = "delete from Table_GroupUserDefine where groupname = " + DatabaseUtils.sqlEscapeString(gname) + ";";
							db.updateGroup(sql);
						}
						getGroupInfoFromDatabase();
					}
				});
	
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popDelGroup.dismiss();
					}
				});
				btnAddGroup.setOnClickListener(this);
				btnAddCard.setOnClickListener(this);
			} else {
				popDelGroup.dismiss();
			}
			popDelGroup.showAtLocation(lvGroupList, Gravity.CENTER, 0, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void addCardToGroup(String gname,int gid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(context, AddCardToGroup.class);
		// An empty groupList string is sent along with the target group's name and id.
		bundle.putString("groupList", "");
		bundle.putString("gname", gname);
		bundle.putInt("gid", gid);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}

	private void getUserLoginInfo() {
		// Token and uid stay empty or 0 when the preference keys are missing, so a query then
		// matches loginUid = 0.
		sharedpreferences = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
		loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
		loginInfo.setAccess_token(sharedpreferences.getString("access_token", ""));
		userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
		userAccountInfo.setUname(sharedpreferences.getString("username", ""));
	}

	private void getGroupInfoFromDatabase() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The subquery keeps this user's rows and drops those marked deleted (storeStatus
				// 2).
				String subSql = "(select * from Table_GroupUserDefine where storeStatus <> 2"
						+ " and loginUid = " + sharedpreferences.getInt("uid", 0) + ")";
				// Rows are grouped by name only, so gid, loginUid and storeStatus come from one
				// row of each name, and num counts all of that name's rows.
				String sql = "select groupid as gid,groupname as gname,count(*) as num, loginUid,storeStatus" + " from " + subSql
						+ " group by groupname;";
				List<GroupInfo> listTmep = db.queryCostomDefinedGroup(sql);
				Message msg = new Message();
				msg.what = MSG_GET_GROUP;
				msg.obj = listTmep;
				// The list is sent to myHandler so that the list and views change on the thread
				// that created the handler in initView.
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	private void getGroupInfo() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		// Builds a request from the host and path resources with "type=0" appended and a bearer
		// token header; the reply is parsed into groupInfo and shown through the adapter.
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_groupinfo;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = groupInfo;
		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(getString(ReqVo.requestHost).concat(getString(ReqVo.requestUrl)).concat("type=0"));
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		// Both branches log the same success text; only a non-null result updates the adapter.
		super.getDataFromServer(ReqVo, new DataCallback<GroupInfo>() {
			@Override
			public void processData(GroupInfo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					Log.d(TAG, "get gropinfo success!");
					Log.d(TAG, " data: " + paramObject.getListData().toString());
					groupListAdapter.updateData(groupInfo.getListData());
				} else {
					Log.d(TAG, "get gropinfo success!");
				}
			}
		});
	}

	/**
	 * Sends groupname with the token; on error code 0 it writes the returned id into this name's
	 * rows, sets storeStatus to 0, and copies the id to the matching list entry.
	 */
	private void AddGroupToService(String groupname,int type) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_add_group;
		ReqVo.context = context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = addGroupParser;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("groupname", groupname);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 传入请求方式 请求数据对象{地址，meth,head,data},对接服务端回调类
		super.getDataFromServer(ReqVo, new DataCallback<ReturnOneItemParserInfo>() {
			@Override
			public void processData(ReturnOneItemParserInfo paramObject, boolean paramBoolean) {
				if ((paramObject != null)) {
					if (paramObject.getError_code() == 0) {
						Log.d(TAG, " groupid = : " + paramObject.getCid());
						
						// The update matches by name, so every local row with that group name
						// takes the server id.
						String sql = "update Table_GroupUserDefine set groupid = " + paramObject.getCid() 
										+ ",storeStatus=0"
										+" where groupname = " + DatabaseUtils.sqlEscapeString(groupname) +";";
						
						db.updateGroup(sql);
						for(int i = 0;i < groupInfo.getListData().size();i ++)
						{
							if(groupInfo.getListData().get(i).getGname().equals(groupname))
							{
								groupInfo.getListData().get(i).setGid(paramObject.getCid());
								break;
							}
						}
						groupListAdapter.updateData(groupInfo.getListData());	
						// With type 2 it also opens AddCardToGroup, taking the name from
						// edtGroupName rather than from groupname.
						if(type == 2)
						{
							addCardToGroup(edtGroupName.getText().toString(),paramObject.getCid());
						}
	
					} else {
						Log.d(TAG, "error code = " + paramObject.getError_code());
					}
				} else {
					Log.d(TAG, "addgroup to service error");
				}
			}
		});
	}
	
	
	
	/**
	 * The group id is appended as a path segment to the group URL; the local rows are deleted only
	 * in the branch where the parsed result is null.
	 */
	private void delGroupToService(final int gid) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_add_group;
		ReqVo.context = context;
		ReqVo.requestMethod = 3;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(getString(ReqVo.requestHost).concat(getString(ReqVo.requestUrl)).concat("/" + gid));
		mapData.put("url", url);
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;
		
		// 传入请求方式 请求数据对象{地址，meth,head,data},对接服务端回调类
		super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject, boolean paramBoolean) {
				if ((paramObject != null)) {
						Log.d(TAG, "error code = " + paramObject.getError_code());
						
				} else {
					Log.d(TAG, "success");
					// db del table
					String sql = "delete from Table_GroupUserDefine where groupid = " + gid + ";";
					db.updateGroup(sql);
					getGroupInfoFromDatabase();
				}
			}
		});
	}

	
	/**
	 * Sends the new name to host + "/group/" + the id of the row at position, so position must
	 * come from a long click.
	 */
	public void modGroupToServer(String gname) {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.context = context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new ComParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("groupname", gname);
		ReqVo.url_PUT = new StringBuilder(String.valueOf(context.getString(ReqVo.requestHost))).append("/group/").append(groupInfo.getListData().get(position).getGid()).toString();
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 传入请求方式 请求数据对象{地址，meth,head,data},对接服务端回调类
		super.getDataFromServer(ReqVo, new DataCallback<ComParserInfo>() {
			@Override
			public void processData(ComParserInfo paramObject, boolean paramBoolean) {
				// A non-null parsed object is reported as failure with its error code; a null one
				// shows the success toast.
				if ((paramObject != null)) {
					Toast.makeText(CustomDefinedGroupManage.this, "修改备注名失败！ error_code = " + paramObject.getError_code(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CustomDefinedGroupManage.this, "修改备注名成功！", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}
	/**
	 * Replaces the shared list with the queried rows and shows tvTip only when there are none.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_GROUP:
				if (groupInfo.getListData() != null &&  groupInfo.getListData().size() != 0) {
					// The previous list is cleared before the new one is set, so references to it
					// also see it empty.
					groupInfo.getListData().clear();
				}
				groupInfo.setListData((List<GroupInfo>)msg.obj);
				if (groupInfo.getListData().size() != 0) {
					tvTip.setVisibility(View.GONE);
					for (GroupInfo info : groupInfo.getListData()) {
						// One is subtracted from every count, so a group name with 4 matching rows
						// shows 3.
						info.setNum(info.getNum() - 1);
					}
					groupListAdapter.updateData(groupInfo.getListData());
				} else {
					tvTip.setVisibility(View.VISIBLE);
					groupListAdapter.updateData(groupInfo.getListData());
				}
				break;
			}
		}
	}
	
	 /**
	  * Attached only to edtGroupName, so it runs after the new-group popup has assigned that
	  * field.
	  */
	 TextWatcher mTextWatcher = new TextWatcher() {
		// 记录change时光标的位置 两个值相等时则没进行change操作 change后值不相等
		private int editStart, editEnd;
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 记录change光标位置
			editStart = edtGroupName.getSelectionStart();
			// 记录change后光标位置
			editEnd = edtGroupName.getSelectionEnd();
			Log.d(TAG, "afterTextChanged ---editStart==" + editStart);
			Log.d(TAG, "afterTextChanged ---editEnd==" + editEnd);
			// 删除刚输入的单引号
			if (editStart != 0 && String.valueOf(temp.charAt(editStart - 1)).equals("'")) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				Log.d(TAG, "afterTextChanged ---" + s.toString());
				edtGroupName.setSelection(tempSelection);
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume also refreshes the list after returning from either child
		// screen.
		getGroupInfoFromDatabase();
	}
}
