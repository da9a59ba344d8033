/*
 * Searches for business cards by keyword, area and industry, shows the paged results with check
 * boxes, and sends an exchange request with a message for the checked cards. The search box keeps
 * a comma-separated history in the "CardShareInfo" preferences and shows it as suggestions.
 * Picking a suggestion or pressing search runs the top_search_btn path, which saves the history,
 * resets paging and calls FindPersonURL, while the load-more footer calls FindPersonNextURL with
 * the saved old_* criteria. The area and industry pickers wait on a background thread for the
 * lists held in DemoApplication, then MyHandler opens a two-level list dialog that sets distcode
 * or inducode. A temporary account gets a quick register dialog instead, which chains register,
 * password login, profile fetch and device binding, each started from the previous callback.
 */
package com.qualaria.card.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaria.card.R;
import com.qualaria.card.adapter.SeachResultAdapter;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.multilistview.DoubleListView;
import com.qualaria.card.multilistview.ParentAdapter;
import com.qualaria.card.multilistview.SubAdapter;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.SearchCardInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.searchauto.SearchAutoAdapter;
import com.qualaria.card.searchauto.SearchAutoData;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;
import com.qualaria.card.widget.EditTextWithDel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPersonAct extends BaseAct {

	/**
	 * Points at the latest created activity; onDestroy clears it only when it still points at the
	 * instance being destroyed.
	 */
	public static FindPersonAct instance = null;

	String TAG = "FindPersonAct";

	protected ImageLoader imageLoader;

	private DoubleListView parentlistView;
	private DoubleListView subListView;

	private SubAdapter subAdapter;
	private ParentAdapter parentAdapter;

	Button back_btn;
	private Button add_btn;

	Button top_search_btn;

	CheckBox all_select;

	/**
	 * MSG_HAVE_CITYINFO and MSG_HAVE_JOBINFO are both the request type passed to getCityAndJobInfo
	 * and the Handler message code; MSG_OVERTIEM carries the requested type in arg1 so MyHandler
	 * can pick the right failure toast.
	 */
	private static final int MSG_HAVE_CITYINFO = 1;
	private static final int MSG_HAVE_JOBINFO = 2;
	private static final int MSG_OVERTIEM = 3;

	Dialog MinUpdateDialog;
	Dialog IndustryDialog;
	Dialog ShowRegisterDialog;
	Button list_back_btn;
	Button list_back_btn1;

	private Button area_btn;
	private Button industry_btn;

	String cityname;
	String induname = "";

	/**
	 * Area code sent as distcode, where 0 means no area chosen; a search with a blank keyword is
	 * refused while both distcode and inducode are 0.
	 */
	int distcode = 0;

	/**
	 * Criteria of the last search that was run. FindPersonNextURL pages with these rather than the
	 * live fields, so editing the box or the pickers has no effect on the next page until search
	 * is pressed again.
	 */
	int old_distcode = 0;

	int inducode = 0;
	int old_inducode = 0;

	RelativeLayout list_head;

	/**
	 * Page number sent as index: set to 1 by each search and raised by one on each footer click.
	 * size is the number of rows asked for per page.
	 */
	int index = 1;
	int size = 20;

	private int nun = 0;
	private int count;

	View footerView;
	TextView foot_btn;

	private SeachResultAdapter seachreSultAdapter = null;

	private SearchAutoAdapter mSearchAutoAdapter;
	private ListView mAutoListView;

	private String PhoneNum = "";
	private String PassWord = "";

	/**
	 * SearchList is a scratch copy of one server page, SearchLists is that page without the user's
	 * own cards, and ALLSearchList collects every shown row across pages so that selected
	 * positions can index into it.
	 */
	List<SearchCardInfo> SearchList = null;
	List<SearchCardInfo> SearchLists = null;
	List<SearchCardInfo> ALLSearchList = null;

	LinearLayout foot;

	private ListView result_listview;
	FrameLayout result_frame;
	View footView;

	private boolean istemp_account;

	EditTextWithDel search_edit;
	String msgcontent;
	String token;

	EditText dialog_message;

	String keyword = "";
	String old_keyword = "";

	LinearLayout headview;

	SharedPreferences sharedPrefer;
	SharedPreferences.Editor editor;
	UserLoginInfo loginInfo = new UserLoginInfo();

	/**
	 * Adapter positions of the checked rows. ShowAddFirendURL reads each entry as an index into
	 * ALLSearchList.
	 */
	private List<Integer> positionlist;

	/**
	 * The user's own uid from the preferences, or -1 when it is not stored; result rows carrying
	 * this uid are dropped.
	 */
	int myuid = -1;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_searchperson);
		ExitManager.getInstance().addActivity(this);

		// The static field refers to the most recently created instance until it is destroyed.
		instance = this;

		imageLoader = DemoApplication.getImageLoader();

		// The same preferences file holds the token, the uid, the account flags and the search
		// history; this single editor does every write made by the login chain.
		sharedPrefer = this.getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		editor = sharedPrefer.edit();

	}

	@Override
	protected void findViewById() {

		InitView();
		InitSeachListView();

		// Lists and token are set up after the views. myuid is read last, from the same
		// preferences.
		initList();

		myuid = sharedPrefer.getInt("uid", -1);

	}

	@Override
	protected void processLogic() {

	}

	private void InitView() {

		LayoutInflater inflater = LayoutInflater.from(this);

		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		top_search_btn = (Button) findViewById(R.id.top_search_btn);
		top_search_btn.setOnClickListener(this);

		area_btn = (Button) findViewById(R.id.area_btn);
		area_btn.setOnClickListener(this);

		industry_btn = (Button) findViewById(R.id.industry_btn);
		industry_btn.setOnClickListener(this);

		search_edit = (EditTextWithDel) findViewById(R.id.search_edit);
		search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		mSearchAutoAdapter = new SearchAutoAdapter(this, -1, this);

		mAutoListView = (ListView) findViewById(R.id.auto_listview);

		headview = (LinearLayout) findViewById(R.id.headview);

		// Footer of the suggestion list. A click empties the box and the stored suggestions
		// through CleanSearchHistory.
		footView = inflater.inflate(R.layout.footview, null);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("room", "foot_btn");
				CleanSearchHistory();

			}
		});

		mAutoListView.addFooterView(footView);

		mAutoListView.setAdapter(mSearchAutoAdapter);

		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Picking a suggestion fills the box, hides the suggestion views and clicks the
				// search button, so it searches exactly as a manual search would.
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter
						.getItem(position);

				search_edit.setText(data.getContent());
				headview.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				mAutoListView.setVisibility(View.GONE);
				mSearchAutoAdapter.setIsvisiby(false);

				// Moves the cursor to the end of the inserted text.
				search_edit.setSelection(data.getContent().length());

				top_search_btn.performClick();

			}
		});

		// Sets the suggestion views to match the adapter's visibility flag before the edit
		// listeners are attached.
		ListViewVisiby();
		InitSearchEdit();

		list_head = (RelativeLayout) findViewById(R.id.list_head);

	}

	private void initList() {
		SearchList = new ArrayList<SearchCardInfo>();
		SearchLists = new ArrayList<SearchCardInfo>();
		ALLSearchList = new ArrayList<SearchCardInfo>();

		token = sharedPrefer.getString("access_token", "");

		positionlist = new ArrayList<Integer>();
	}

	private void ListViewVisiby() {

		if (mSearchAutoAdapter.isIsvisiby()) {
			headview.setVisibility(View.VISIBLE);
			footView.setVisibility(View.VISIBLE);
			mAutoListView.setVisibility(View.VISIBLE);
		} else {
			headview.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			mAutoListView.setVisibility(View.GONE);
		}

	}

	private void InitSearchEdit() {

		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Focusing the box empties the shown results and hides the result frame. This
				// relies on seachreSultAdapter and result_frame, which InitSeachListView creates
				// after InitView returns.
				if (search_edit.hasFocus()) {
					Log.d(TAG, "焦点时 动作");

					SearchList.clear();
					seachreSultAdapter.updteDatas(SearchList);
					result_frame.setVisibility(View.GONE);

				}
			}
		});

		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				// Only the IME search action is consumed: it hides the keyboard and reuses the
				// search button path. Any other action returns false so the default handling still
				// runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) search_edit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					Log.d(TAG, "top_search_btn");
					// Runs the search button's path, which also resets the page index, the old_*
					// values, ALLSearchList and the selection.
					top_search_btn.performClick();

					flag = true;
				}
				return flag;
			}

		});

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters the suggestions on every edit. The header and footer follow the
				// adapter's flag, but the list itself is made visible in either case.
				mSearchAutoAdapter.performFiltering(s);

				if (mSearchAutoAdapter.isIsvisiby()) {
					headview.setVisibility(View.VISIBLE);
					footView.setVisibility(View.VISIBLE);
				} else {
					headview.setVisibility(View.GONE);
					footView.setVisibility(View.GONE);
				}
				mAutoListView.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// keyword mirrors the box text without trimming. The search button trims it only
				// for the blank test, so the keyword that is sent keeps any surrounding spaces.
				keyword = String.valueOf(s);

			}
		});

	}

	/**
	 * Moves the trimmed box text to the front of the stored list with no duplicate. Example:
	 * stored "b,a," with text "a" splits to [b, a]; "a" is removed and reinserted at the front,
	 * giving [a, b], which is saved as "a,b,". A blank text leaves the history untouched.
	 */
	private void saveSearchHistory() {
		String text = search_edit.getText().toString().trim();
		if (text.length() < 1) {
			return;
		}
		SharedPreferences sp = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		String[] tmpHistory = sp.getString("search_history", "").split(",");
		ArrayList<String> history = new ArrayList<String>(
				Arrays.asList(tmpHistory));
		if (history.size() > 0) {
			int i = 0;
			// The search stops at the first equal entry, so only one earlier copy is removed
			// before the text is put at index 0.
			for (; i < history.size(); i++) {
				if (text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
		}

		if (history.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				sb.append(history.get(i) + ",");
			}
			sp.edit().putString("search_history", sb.toString()).commit();
		} else {
			sp.edit().putString("search_history", text + ",").commit();
		}
	}

	/**
	 * Empties the box, hides the header and list, and clears the adapter's held suggestions. The
	 * adapter is notified so the list redraws empty.
	 */
	private void CleanSearchHistory() {
		search_edit.setText("");
		headview.setVisibility(View.GONE);
		mSearchAutoAdapter.cleantemp();
		mSearchAutoAdapter.notifyDataSetChanged();
		mAutoListView.setVisibility(View.GONE);
	}

	private void InitSeachListView() {

		result_frame = (FrameLayout) findViewById(R.id.result_frame);

		result_listview = (ListView) findViewById(R.id.result_listview);

		all_select = (CheckBox) findViewById(R.id.all_select);
		all_select.setOnClickListener(this);

		add_btn = (Button) findViewById(R.id.add_btn);
		add_btn.setOnClickListener(this);

		// The result adapter owns the check map that row clicks and the all_select box update by
		// position.
		seachreSultAdapter = new SeachResultAdapter(this, SearchList, imageLoader);

		footerView = LayoutInflater.from(this).inflate(R.layout.load_layout,
				null);
		// The load-more footer starts hidden; the search callbacks show it only when the server's
		// isnext is 1.
		result_listview.addFooterView(footerView);

		foot = (LinearLayout) footerView.findViewById(R.id.foot);
		foot.setOnClickListener(this);
		footerView.setVisibility(View.GONE);

		result_listview.setAdapter(seachreSultAdapter);

		result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View itemLayout,
					int position, long arg3) {

				Log.d(TAG, "item-->position ==" + position);
				// Only rows tagged with the adapter's ViewHolder toggle, so taps on the footer row
				// do nothing here.
				if (itemLayout.getTag() instanceof SeachResultAdapter.ViewHolder) {
					SeachResultAdapter.ViewHolder holder = (SeachResultAdapter.ViewHolder) itemLayout.getTag();
					holder.cbCheck.toggle();
					// The check map entry for this position is written first, then read back to
					// choose whether to add or drop the position.
					seachreSultAdapter.getCheckMap().put(position, holder.cbCheck.isChecked());

					if (seachreSultAdapter.getCheckMap().get(position)) {
						Log.d(TAG, "aaaadd position->" + position);
						positionlist.add(position); // 如果是true，则添加到positionList中
					} else {
						Log.d(TAG,
								"cbCheck ss isChecked-->"
										+ seachreSultAdapter.getCheckMap().get(
												position));
						if (positionlist != null && positionlist.size() > 0) {
							Log.d(TAG, "cbCheck ss position-->" + position);
							// The cast makes this remove by value rather than by index: unchecking
							// position 3 removes the entry 3, wherever it sits in the list.
							positionlist.remove((Integer) position);
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_btn:
			this.setResult(Activity.RESULT_OK);
			finish();
			break;

		case R.id.top_search_btn:

			Log.d("room", "top_search_btn");

			// A blank keyword is allowed only when an area or an industry is set. With neither
			// set, a toast is shown and the search is skipped.
			if (keyword.trim().equals("")) {
				if (distcode == 0 && inducode == 0) {

					Toast.makeText(FindPersonAct.this, "请输入关键字或设置区域和行业搜索！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}

			// Every search starts again at page 1. The old_* values are updated only when the
			// keyword, area or industry differs from the last search.
			index = 1;
			if (!(keyword.equals(old_keyword)) || inducode != old_inducode
					|| distcode != old_distcode) {

				index = 1;
				old_keyword = keyword;
				old_distcode = distcode;
				old_inducode = inducode;

			}

			// The history is saved before initSearchHistory reloads the suggestions, so the new
			// term appears the next time the box is edited.
			saveSearchHistory();
			mSearchAutoAdapter.initSearchHistory();

			// ALLSearchList is emptied before the request, so the first page's rows start at index
			// 0 and line up with adapter positions.
			ALLSearchList.clear();

			FindPersonURL();

			headview.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			mAutoListView.setVisibility(View.GONE);
			// Clearing focus means that a later tap on the box fires the focus listener again,
			// which clears these results.
			search_edit.clearFocus();

			result_frame.setVisibility(View.VISIBLE);
			// Selection state is reset for the new result set: the label goes back to "全选" and no
			// positions are held.
			all_select.setChecked(false);
			all_select.setText("全选");
			positionlist.clear();

			break;

		case R.id.area_btn:
			Log.d(TAG, "area_btn");
			getCityAndJobInfo(MSG_HAVE_CITYINFO);
			break;
		case R.id.industry_btn:
			Log.d(TAG, "industry_btn");
			getCityAndJobInfo(MSG_HAVE_JOBINFO);
			break;

		case R.id.all_select:

			// The label text, not the check state, decides the action: "全选" checks every row and
			// relabels to "全不选", and any other label unchecks all rows and relabels back.
			if (all_select.getText().toString().trim().equals("全选")) {
				seachreSultAdapter.configCheckMap(true);
				seachreSultAdapter.notifyDataSetChanged();
				all_select.setChecked(true);

				int size = seachreSultAdapter.getCount();
				Log.d(TAG, "全部size-->" + size);
				positionlist.clear();

				// After configCheckMap(true), every position from 0 to getCount()-1 reads true, so
				// positionlist ends up as 0, 1, …, n-1.
				for (int i = 0; i < size; i++) {

					Log.d(TAG, "全部选中item-->Cname ==" + ALLSearchList.get(i).getCname());

					if (seachreSultAdapter.getCheckMap().get(i)) {
						Log.d(TAG, "aaaadd position->" + i);
						positionlist.add(i); // 如果是true，则添加到positionList中
					}
				}

				all_select.setText("全不选");
			} else {
				seachreSultAdapter.configCheckMap(false);
				seachreSultAdapter.notifyDataSetChanged();
				all_select.setChecked(false);
				all_select.setText("全选");
				positionlist.clear();
			}

			break;

		case R.id.add_btn:

			// The flag defaults to true when missing, so a user without a stored flag is shown the
			// register dialog instead of the send dialog.
			istemp_account = sharedPrefer.getBoolean("istemp_account", true);

			Log.d(TAG, "istemp_account-->" + istemp_account);
			if (istemp_account) {
				ShowRegisterDialog();
			} else {
				Log.d(TAG, "positionlist.size()-->" + positionlist.size());

				// Sending needs at least one checked card; with none, a toast is shown and no
				// dialog opens.
				if (positionlist.size() == 0) {

					Toast.makeText(this, "至少选择一张名片", Toast.LENGTH_SHORT).show();

					break;
				}

				ShowAddMessageDialog();
			}

			break;

		case R.id.list_back_btn:

			// Both picker dialogs use the same layout, so this single case closes whichever one is
			// open. The fields are nulled so no stale dialog stays referenced.
			if (MinUpdateDialog != null) {
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;
			}

			if (IndustryDialog != null) {
				IndustryDialog.dismiss();
				IndustryDialog = null;
			}

			break;

		case R.id.foot:
			// The page number is raised before the request, so FindPersonNextURL asks for the next
			// page with the old criteria.
			index = index + 1;
			FindPersonNextURL();
			break;

		default:
			break;
		}

	}

	/**
	 * Opens a local message dialog. OK stores the text in msgcontent before calling
	 * ShowAddFirendURL, which reads that field when it builds the request.
	 */
	private void ShowAddMessageDialog() {
		final Dialog ShowAddMessageDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		ShowAddMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShowAddMessageDialog.setContentView(R.layout.edit_dialog);

		dialog_message = (EditText) ShowAddMessageDialog
				.findViewById(R.id.dialog_message);
		dialog_message.setHint("说点什么吧！");

		Button cancel_btn = (Button) ShowAddMessageDialog
				.findViewById(R.id.cancel);

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowAddMessageDialog.dismiss();

			}
		});

		Button ok_btn = (Button) ShowAddMessageDialog.findViewById(R.id.ok);

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				msgcontent = dialog_message.getText().toString();

				ShowAddMessageDialog.dismiss();

				ShowAddFirendURL();

			}
		});

		ShowAddMessageDialog.show();
	}

	/**
	 * Quick register dialog for temporary accounts. Its first button requests a password for the
	 * phone number. OK takes the phone number and password and starts the register-then-login
	 * chain.
	 */
	private void ShowRegisterDialog() {
		ShowRegisterDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		ShowRegisterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShowRegisterDialog.setContentView(R.layout.act_quick_register_dialog);

		final EditText dialog_phonemessage = (EditText) ShowRegisterDialog
				.findViewById(R.id.dialog_message);

		Button getPasswordBtn = (Button) ShowRegisterDialog
				.findViewById(R.id.get_password);

		getPasswordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A phone number is accepted only when 10 < length < 16, that is 11 to 15
				// characters. A 13-character entry passes, while a 10-character one gets the
				// length toast.
				if (TextUtils
						.isEmpty(dialog_phonemessage.getText().toString())) {
					Toast.makeText(FindPersonAct.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();

				} else if (10 < dialog_phonemessage.getText().toString()
						.length()
						&& dialog_phonemessage.getText().toString().length() < 16) {

					PhoneNum = dialog_phonemessage.getText().toString();

					// Asks the server to send a password to PhoneNum; the result is reported only
					// through a toast or StatusTools.
					getCodeInfo();

					Log.d("room", "PhoneNum==>" + PhoneNum);

				} else {
					Toast.makeText(FindPersonAct.this, "手机号码长度不对",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		final EditText dialog_passwordmessage = (EditText) ShowRegisterDialog
				.findViewById(R.id.set_password);
		Button cancel_btn = (Button) ShowRegisterDialog.findViewById(R.id.cancel);

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowRegisterDialog.dismiss();

			}
		});

		Button ok_btn = (Button) ShowRegisterDialog.findViewById(R.id.ok);

		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Runs the same phone checks as the password button, then requires a non-empty
				// password before anything is stored.
				if (TextUtils
						.isEmpty(dialog_phonemessage.getText().toString())) {
					Toast.makeText(FindPersonAct.this, "手机号码不能为空",
							Toast.LENGTH_SHORT).show();

				} else if (10 < dialog_phonemessage.getText().toString()
						.length()
						&& dialog_phonemessage.getText().toString().length() < 16) {

					if (TextUtils.isEmpty(dialog_passwordmessage.getText()
							.toString())) {
						Toast.makeText(FindPersonAct.this, "密码不能为空",
								Toast.LENGTH_SHORT).show();

					} else {

						PhoneNum = dialog_phonemessage.getText().toString();
						PassWord = dialog_passwordmessage.getText().toString();

						// PhoneNum and PassWord must be set before this call, because ShowRegister
						// and the later ShowLoginURL both read them.
						ShowRegister();
					}

				} else {
					Toast.makeText(FindPersonAct.this, "手机号码长度不对",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		ShowRegisterDialog.show();
	}

	/**
	 * Shows a non-cancelable progress dialog, then polls on a worker thread until
	 * DemoApplication.Parent is non-empty. The thread posts the requested type to handler, or
	 * MSG_OVERTIEM on timeout, so the dialog is opened on the handler's thread.
	 */
	private void getCityAndJobInfo(final int type) {
		String tip;
		if (type == MSG_HAVE_CITYINFO) {
			tip = "正在获取区域信息中...";
		} else {
			tip = "正在获取行业信息中...";
		}

		final long startTime = Calendar.getInstance().getTimeInMillis();
		final ProgressDialog pd = ProgressDialog.show(FindPersonAct.this, null,
				tip, false);
		new Thread(new Runnable() {
			public void run() {

				// The wait checks only Parent, for both area and industry requests.
				while (DemoApplication.Parent == null
						|| DemoApplication.Parent.length == 0) {

					// Elapsed time is checked before each one-second sleep, so the timeout fires
					// on the first check made more than 5000 ms after the start, after about five
					// or six sleeps.
					try {
						// 如果超过5秒
						if (!(Calendar.getInstance().getTimeInMillis()
								- startTime <= 5 * 1000)) {
							// 关闭对话框
							pd.dismiss();

							// arg1 keeps the requested type so MyHandler can say whether area or
							// industry info failed.
							Message msg = new Message();
							msg.what = MSG_OVERTIEM;
							msg.arg1 = type;
							handler.sendMessage(msg);
							return;
						}

						Thread.sleep(1000);

					} catch (Exception e) {
					}

				}

				pd.dismiss();

				Message msg = new Message();
				if (type == MSG_HAVE_CITYINFO) {
					msg.what = MSG_HAVE_CITYINFO;
				} else if (type == MSG_HAVE_JOBINFO) {
					msg.what = MSG_HAVE_JOBINFO;
				}

				handler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * Two-level area picker. The left list shows DemoApplication.Province, and picking an entry
	 * refills the right list from DemoApplication.city for that index. Picking a city sets
	 * distcode, cityname and the area button text, then closes the dialog.
	 */
	private void ShowProvinceDialog() {

		MinUpdateDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		MinUpdateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MinUpdateDialog.setContentView(R.layout.double_list_dialog);

		parentlistView = (DoubleListView) MinUpdateDialog
				.findViewById(R.id.parentlistView);

		subListView = (DoubleListView) MinUpdateDialog
				.findViewById(R.id.sublistview);

		list_back_btn = (Button) MinUpdateDialog.findViewById(R.id.list_back_btn);
		list_back_btn.setOnClickListener(this);

		TextView list_top_name = (TextView) MinUpdateDialog
				.findViewById(R.id.list_top_name);

		list_top_name.setText("请选择区域");

		parentAdapter = new ParentAdapter(this, DemoApplication.Province);

		parentlistView.setAdapter(parentAdapter);

		// Preselects the first province so the right list is filled before any left-hand tap.
		selectDefult();

		parentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Copied to a final local so the nested listener can index city[location] after
				// the outer call returns.
				final int location = position;
				parentAdapter.setSelectedPosition(position);
				parentAdapter.notifyDataSetInvalidated();

				subAdapter = new SubAdapter(getApplicationContext(),
						DemoApplication.city, location);
				subListView.setAdapter(subAdapter);

				subAdapter.setSelectedPosition(0);
				subAdapter.notifyDataSetInvalidated();

				subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// A city entry ending in "全部" selects the whole province, so distcode
						// comes from ProvinceToId and the button shows "province-全部". Any other
						// entry maps through CityToId.
						if (DemoApplication.city[location][position]
								.endsWith("全部")) {
							distcode = DemoApplication.ProvinceToId.get(DemoApplication.Province[location]);
							area_btn.setText(DemoApplication.Province[location]
									+ "-" + "全部");
							cityname = "全部";

						} else {
							area_btn.setText(DemoApplication.city[location][position]);
							cityname = DemoApplication.city[location][position];
							distcode = DemoApplication.CityToId.get(DemoApplication.city[location][position]);

						}

						Log.d(TAG, "Distcode-->" + distcode);

						// Nulled after dismissal so the list_back_btn case does not dismiss it
						// again.
						MinUpdateDialog.dismiss();
						MinUpdateDialog = null;

					}
				});

			}
		});

		MinUpdateDialog.show();

	}

	/**
	 * Selects province 0 and lists its cities. A pick made before any province tap is resolved
	 * against city[0] through CityToId.
	 */
	private void selectDefult() {
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();

		subAdapter = new SubAdapter(getApplicationContext(), DemoApplication.city,
				0);
		subListView.setAdapter(subAdapter);

		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				area_btn.setText(DemoApplication.city[0][position]);
				cityname = DemoApplication.city[0][position];
				distcode = DemoApplication.CityToId.get(DemoApplication.city[0][position]);
				Log.d(TAG, "城市的Distcode-->" + distcode);
				MinUpdateDialog.dismiss();
				MinUpdateDialog = null;

			}
		});

	}

	/**
	 * Two-level industry picker built the same way as the area picker, from DemoApplication.Parent
	 * and DemoApplication.child. Picking a child sets inducode through ChildToId, sets induname
	 * and the button text, then closes the dialog.
	 */
	private void ShowIndustryDialog() {

		IndustryDialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		IndustryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		IndustryDialog.setContentView(R.layout.double_list_dialog);

		list_back_btn1 = (Button) IndustryDialog.findViewById(R.id.list_back_btn);
		list_back_btn1.setOnClickListener(this);

		TextView list_top_name = (TextView) IndustryDialog
				.findViewById(R.id.list_top_name);

		list_top_name.setText("请选择行业");

		parentlistView = (DoubleListView) IndustryDialog
				.findViewById(R.id.parentlistView);

		subListView = (DoubleListView) IndustryDialog.findViewById(R.id.sublistview);

		parentAdapter = new ParentAdapter(this, DemoApplication.Parent);

		parentlistView.setAdapter(parentAdapter);

		IndustryselectDefult();

		parentlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				final int location = position;
				parentAdapter.setSelectedPosition(position);
				parentAdapter.notifyDataSetInvalidated();

				subAdapter = new SubAdapter(getApplicationContext(),
						DemoApplication.child, location);
				subListView.setAdapter(subAdapter);

				subAdapter.setSelectedPosition(0);
				subAdapter.notifyDataSetInvalidated();

				subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						industry_btn.setText(DemoApplication.child[location][position]);
						induname = DemoApplication.child[location][position];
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
	 * Selects parent 0 and lists its children. A pick made before any parent tap sets inducode
	 * from child[0], without setting induname.
	 */
	private void IndustryselectDefult() {
		parentAdapter.setSelectedPosition(0);
		parentAdapter.notifyDataSetInvalidated();

		subAdapter = new SubAdapter(getApplicationContext(), DemoApplication.child,
				0);
		subListView.setAdapter(subAdapter);

		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				industry_btn.setText(DemoApplication.child[0][position]);
				inducode = DemoApplication.ChildToId.get(DemoApplication.child[0][position]);
				Log.d(TAG, "inducode-->" + inducode);
				IndustryDialog.dismiss();
				IndustryDialog = null;

			}
		});

	}

	/**
	 * Requests page index of the search with the live criteria. The callback replaces the adapter
	 * rows with the page, minus the user's own cards, resets every check box to unchecked and
	 * appends the rows to ALLSearchList.
	 */
	private void FindPersonURL() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_searchengine;
		ReqVo.context = this.context;
		// With requestMethod 0 the full URL, query included, is passed through the "url" entry of
		// requestDataMap.
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new SearchCardInfo();

		HashMap<String, String> mapData = new HashMap<String, String>();

		Log.d(TAG, "keyword-->" + keyword);

		// the keyword is encoded so it cannot add or break query parameters
		String encodedKeyword;
		try {
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedKeyword = keyword;
		}

		// Example: keyword "a b", distcode 12, inducode 0 on the first page gives
		// "?keyword=a+b&distcode=12&inducode=0&index=1&size=20".
		String data = "?keyword=" + encodedKeyword + "&distcode=" + distcode
				+ "&inducode=" + inducode + "&index=" + index + "&size=" + size;

		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl)).concat(data));

		mapData.put("url", url);
		Log.d(TAG, "url-->" + url);

		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<SearchCardInfo>() {
			@Override
			public void processData(SearchCardInfo paramObject,
					boolean paramBoolean) {

				if (paramObject != null) {

					// A non-null result replaces whatever the adapter showed. ALLSearchList was
					// already emptied by the search button.
					SearchList.clear();
					SearchLists.clear();

					seachreSultAdapter.clearData();

					Log.d(TAG, "区域信息成功=====");

					SearchList.addAll(paramObject.getSearchList());

					// Rows whose uid equals myuid are skipped. With myuid at -1, only rows with
					// uid -1 would be dropped.
					for (SearchCardInfo info : SearchList) {
						if (myuid != info.getUid()) {
							SearchLists.add(info);
						}
					}
					SearchList.clear();
					
					seachreSultAdapter.updteDatas(SearchLists);
					// The check map is rebuilt unchecked for the new rows, matching the emptied
					// positionlist.
					seachreSultAdapter.configCheckMap(false);
					
					
					ALLSearchList.addAll(SearchLists);

					if (SearchLists.size() > 0) {
						list_head.setVisibility(View.VISIBLE);
					} else {
						list_head.setVisibility(View.GONE);
						Toast.makeText(FindPersonAct.this, "没有搜索到该数据",
								Toast.LENGTH_SHORT).show();
					}

					// An isnext of 1 shows the load-more footer; any other value hides it.
					int isnext = Integer.valueOf(paramObject.getIsnext());
					Log.d(TAG, "isnext = " + isnext);

					if (isnext == 1) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						footerView.setVisibility(View.GONE);
					}

				}
			}
		});

	}

	/**
	 * Fetches the next page of the last search. Unlike FindPersonURL, this callback does not reset
	 * the check map, and it appends the page to ALLSearchList, so earlier pages stay at their
	 * indexes.
	 */
	private void FindPersonNextURL() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_searchengine;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new SearchCardInfo();

		HashMap<String, String> mapData = new HashMap<String, String>();

		Log.d(TAG, "keyword-->" + keyword);

		// the keyword is encoded so it cannot add or break query parameters
		String encodedKeyword;
		try {
			encodedKeyword = URLEncoder.encode(old_keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedKeyword = old_keyword;
		}

		// Same criteria as the last search. The index has already been raised by the footer click.
		String data = "?keyword=" + encodedKeyword + "&distcode=" + old_distcode
				+ "&inducode=" + old_inducode + "&index=" + index + "&size=" + size;

		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl)).concat(data));

		mapData.put("url", url);
		Log.d(TAG, "url-->" + url);

		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<SearchCardInfo>() {
			@Override
			public void processData(SearchCardInfo paramObject,
					boolean paramBoolean) {

				if (paramObject != null) {

					SearchList.clear();
					SearchLists.clear();

					SearchList.addAll(paramObject.getSearchList());

					Log.d(TAG, "区域信息成功Next =====" + SearchList.size());


					for (SearchCardInfo info : SearchList) {
						if (myuid != info.getUid()) {
							SearchLists.add(info);
						}
					}
					
					SearchList.clear();

					seachreSultAdapter.updteDatas(SearchLists);
					
					ALLSearchList.addAll(SearchLists);

					if (SearchLists.size() > 0) {
						list_head.setVisibility(View.VISIBLE);
					} else {
						list_head.setVisibility(View.GONE);
						Toast.makeText(FindPersonAct.this, "没有搜索到该数据",
								Toast.LENGTH_SHORT).show();
					}

					int isnext = Integer.valueOf(paramObject.getIsnext());
					Log.d(TAG, "isnext = " + isnext);

					if (isnext == 1) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						// A reply with isnext other than 1 marks the last page: a toast is shown
						// and the footer hidden.
						Toast.makeText(context, "最后一页", Toast.LENGTH_SHORT).show();
						footerView.setVisibility(View.GONE);
					}

				}
			}
		});

	}

	/**
	 * Sends one exchange request for all checked cards. Each entry in positionlist picks a row of
	 * ALLSearchList, whose cid and uid go into a JSON array posted as "uids" with message type "4"
	 * and the text from the message dialog.
	 */
	private void ShowAddFirendURL() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_exchange;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// The bearer token is the one read at start-up, or the one the login chain stored in the
		// token field.
		mapHeader.put("Authorization", "Bearer " + token);

		Log.d(TAG, "positionlist-->" + positionlist.size());
		int z;

		JSONArray jsonArray = new JSONArray();
		// Example: positionlist [0, 2] yields a two-element array built from ALLSearchList entries
		// 0 and 2, in the order the rows were checked.
		for (int i = 0; i < positionlist.size(); i++) {
			z = positionlist.get(i);
			Log.d(TAG, "z-->" + z);
			Log.d(TAG, "item-->Cname ==" + ALLSearchList.get(z).getCname() + "cid== "
					+ ALLSearchList.get(z).getCid() + " Uid=="
					+ ALLSearchList.get(z).getUid());

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cid", ALLSearchList.get(z).getCid());
				jsonObject.put("uid", ALLSearchList.get(z).getUid());
				jsonArray.put(jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String str = jsonArray.toString();
		Log.d(TAG, "jsonArray-->" + str);

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("uids", str);
		mapData.put("msgtype", "4");
		mapData.put("msgcontent", msgcontent);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {

				if (paramObject == null) {
					return;
				}
				// An error code of 0 shows the success toast; any other code is handed to
				// StatusTools.
				if (paramObject.getError_code() == 0) {
					Toast.makeText(FindPersonAct.this, "发送请求成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Log.d(TAG, "paramObject==" + paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}

			}
		});

	}

	/**
	 * Posts the phone number with typecode "1", using the Basic client header instead of the user
	 * token. The callback toasts on code 0 and passes every other code to StatusTools.
	 */
	private void getCodeInfo() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_get_userpassword;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		// The Basic header value is the Base64 encoding of the client id and secret pair.
		mapHeader.put("Authorization",
				"Basic "
						+ new String(Base64
								.encodeBase64("CLIENT_ID:CLIENT_SECRET"
										.getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("mobile", PhoneNum);
		mapData.put("typecode", "1");

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {

				if (paramObject != null) {

					if (paramObject.getError_code() == 0) {
						Toast.makeText(FindPersonAct.this, "密码已发送到注册手机号！",
								Toast.LENGTH_SHORT).show();
					} else if (paramObject.getError_code() == 700) {
						Log.d(TAG, "paramObject.getError_code()-->"
								+ paramObject.getError_code());
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					} else {
						Log.d(TAG, "paramObject.getError_code()-->"
								+ paramObject.getError_code());
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}

				}
			}
		});

	}

	/**
	 * Posts the phone and password with the current bearer token. A null parsed result continues
	 * to ShowLoginURL; a non-null one has its error code passed to StatusTools.
	 */
	private void ShowRegister() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_accountupdata;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("mobile", PhoneNum);
		mapData.put("password", PassWord);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		Log.d(TAG, "ShowRegister");

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {

				if (paramObject == null) {

					Log.d(TAG, "注册成功");

					ShowLoginURL();
				} else {
					Log.d(TAG, "注册不成功");
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}

			}
		});

	}

	/**
	 * Logs in with the password grant using PhoneNum and PassWord. The parsed result lands in the
	 * shared loginInfo object.
	 */
	private void ShowLoginURL() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_login;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 1;
		ReqVo.jsonParser = loginInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization",
				"Basic "
						+ new String(Base64
								.encodeBase64("CLIENT_ID:CLIENT_SECRET"
										.getBytes())));

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("grant_type", "password");
		mapData.put("username", PhoneNum);
		mapData.put("password", PassWord);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<UserLoginInfo>() {
			@Override
			public void processData(UserLoginInfo paramObject,
					boolean paramBoolean) {

				if (paramObject != null) {

					if (paramObject.getError_code() == 0) {

						// On code 0 the account flag, credentials and token set are written in one
						// commit before the profile request starts.
						editor.putBoolean("istemp_account", false);
						editor.putString("UserNumber", PhoneNum);
						editor.putString("UserPassword", PassWord);
						editor.putString("user_mobile", PhoneNum);
						// The token field is updated as well, since ShowPersonURL and BindDevice
						// build their bearer headers from it.
						token = paramObject.getAccess_token();
						editor.putString("access_token",
								paramObject.getAccess_token());
						editor.putString("refresh_token",
								paramObject.getRefresh_token());
						Log.d(TAG, "paramObject.getExpires_in()-->"
								+ paramObject.getExpires_in());

						editor.putInt("expires_in", paramObject.getExpires_in());
						editor.putString("token_type",
								paramObject.getToken_type());

						editor.commit();

						ShowPersonURL();
					} else {
						Log.d("room", "paramObject.getError_code()-->"
								+ paramObject.getError_code());
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}

				} else {
					Toast.makeText(FindPersonAct.this, "登录请求失败", Toast.LENGTH_SHORT)
							.show();

					Log.d(TAG, "登录请求失败");
				}

			}
		});

	}

	/**
	 * Fetches the user profile with the new token. On code 0 it starts BindDevice and stores the
	 * profile uid in DB_Card; any other code goes to StatusTools.
	 */
	private void ShowPersonURL() {

		UserAccountInfo userAccountInfo = new UserAccountInfo();

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_puser;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = userAccountInfo;

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);

		HashMap<String, String> mapData = new HashMap<String, String>();
		String url = new String(getString(ReqVo.requestHost)
				.concat(getString(ReqVo.requestUrl)));

		Log.d("room", "url-->" + url);
		mapData.put("url", url);

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<UserAccountInfo>() {
			@Override
			public void processData(UserAccountInfo paramObject,
					boolean paramBoolean) {

				if (paramObject != null) {

					if (paramObject.getError_code() == 0) {

						BindDevice();

						boolean isIsreg = paramObject.isIsreg();

						Log.d(TAG, "isIsreg-->" + isIsreg);

						DB_Card db = DB_Card.getInstance(FindPersonAct.this);
						db.setUserid(paramObject.getUid());

					} else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}

				}

			}
		});

	}

	/**
	 * Last step of the register chain. It registers the device cid with fixed push and location
	 * values. A null parsed result closes the register dialog and commits the account flags;
	 * otherwise StatusTools handles the code.
	 */
	private void BindDevice() {

		RequestHttpsVo ReqVo = new RequestHttpsVo();

		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_device;
		ReqVo.context = this.context;
		ReqVo.requestMethod = 2;
		ReqVo.jsonParser = new CommonParserInfo();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);

		Log.d(TAG, "DemoApplication.strCid -->" + DemoApplication.strCid);

		HashMap<String, String> mapData = new HashMap<String, String>();
		mapData.put("devctype", "1");
		mapData.put("devcid", DemoApplication.strCid);
		mapData.put("ispush", "1");
		mapData.put("lat", "0");
		mapData.put("lng", "0");

		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		// 解析的业务逻辑
		super.getDataFromServer(ReqVo, new BaseAct.DataCallback<CommonParserInfo>() {
			@Override
			public void processData(CommonParserInfo paramObject,
					boolean paramBoolean) {

				if (paramObject == null) {

					Toast.makeText(FindPersonAct.this, "注册成功", Toast.LENGTH_SHORT)
							.show();
					ShowRegisterDialog.dismiss();

					editor.putBoolean("istemp_account", false);
					editor.putBoolean("IsLogin", true);

					editor.putBoolean("is_ordinary", true);
					editor.commit();

				} else {
					Log.d(TAG, "paramObject==" + paramObject.getError_code());
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(paramObject.getError_code());
				}

			}
		});

	}

	/**
	 * Created with the activity on the main thread, so messages from the polling thread in
	 * getCityAndJobInfo are handled there.
	 */
	MyHandler handler = new MyHandler();

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Success codes open the matching picker dialog; a timeout shows a toast for the type
			// carried in arg1.
			if (msg.what == MSG_HAVE_CITYINFO) {
				ShowProvinceDialog();
			} else if (msg.what == MSG_HAVE_JOBINFO) {
				ShowIndustryDialog();
			} else if (msg.what == MSG_OVERTIEM) {

				int type = msg.arg1;

				if (type == MSG_HAVE_CITYINFO) {
					Toast.makeText(context, "获取区域信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "获取行业信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is handled like back_btn: the result is set to RESULT_OK and the activity finishes.
		// Returning true consumes the key, while every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			this.setResult(Activity.RESULT_OK);
			finish();
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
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

	private static Timer timer;
	private static int nTimeCount = 180;
	private static TimerTask task;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance from being cleared when an older one is destroyed after
		// it.
		if (instance == this) {
			instance = null;
		}
	}

}
