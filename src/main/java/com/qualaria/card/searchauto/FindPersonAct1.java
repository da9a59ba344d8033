/*
 * Drives a search screen whose suggestion list shows past searches, kept as one comma-separated
 * string under search_history in the CardShareInfo preferences. loadViewLayout sets the layout,
 * then findViewById wires every view through InitView. Each text change goes to
 * SearchAutoAdapter.performFiltering, which narrows the rows and decides whether the header and
 * footer show. Pressing the search button, or picking a row, saves the text at the front of the
 * history and reloads the adapter from preferences. Tapping the footer wipes the history both in
 * the adapter and in preferences.
 */
package com.qualaria.card.searchauto;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.widget.EditTextWithDel;

import java.util.ArrayList;
import java.util.Arrays;

public class FindPersonAct1 extends BaseAct {

	/** The top_search_btn. */
	Button top_search_btn;

	/** The search_edit. */
	EditTextWithDel search_edit;

	/** The back_btn. */
	Button back_btn;

	LinearLayout headview;
	View footView;
	TextView foot_btn;

	/** The m auto list view. */
	private ListView mAutoListView;

	/** The m search auto adapter. */
	private SearchAutoAdapter mSearchAutoAdapter;

	/**
	 * Points at the most recently created instance; set in loadViewLayout and cleared in onDestroy.
	 */
	public static FindPersonAct1 instance = null;

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.act_searchperson);
		ExitManager.getInstance().addActivity(this);
		instance = this;
		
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
		case R.id.back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.top_search_btn:
			Log.d("room", "top_search_btn");
			saveSearchHistory();
			// Reloads the adapter from the history just written, so the new entry comes first; the
			// list stays hidden until the text changes again.
			mSearchAutoAdapter.initSearchHistory();
			headview.setVisibility(View.GONE);
			footView.setVisibility(View.GONE);
			mAutoListView.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	private void InitView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		top_search_btn = (Button) findViewById(R.id.top_search_btn);
		top_search_btn.setOnClickListener(this);

		search_edit = (EditTextWithDel) findViewById(R.id.search_edit);
		// A maxMatch of -1 leaves the number of filtered rows uncapped in performFiltering.
		mSearchAutoAdapter = new SearchAutoAdapter(this, -1,
				FindPersonAct1.this);

		mAutoListView = (ListView) findViewById(R.id.auto_listview);
		headview = (LinearLayout) findViewById(R.id.headview);
		footView = inflater.inflate(R.layout.footview, null);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("room", "foot_btn");
				// 取消搜索记录历史
				CleanSearchHistory();
			}
		});
		// The footer is added before setAdapter, which older Android releases require for footer
		// views.
		mAutoListView.addFooterView(footView);
		mAutoListView.setAdapter(mSearchAutoAdapter);

		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// 点击历史项，点击搜索
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter
						.getItem(position);
				// setText fires the text watcher, which filters on the chosen text; the views are
				// then hidden, and performClick saves the text like a typed search.
				search_edit.setText(data.getContent());
				headview.setVisibility(View.GONE);
				footView.setVisibility(View.GONE);
				mAutoListView.setVisibility(View.GONE);
				mSearchAutoAdapter.setIsvisiby(false);
				search_edit.setSelection(data.getContent().length());
				top_search_btn.performClick();

			}
		});
		ListViewVisiby();

		InitSearchEdit();

	}

	/***
	 * 判断ListView要不要显示
	 */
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

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty text clears the adapter's visible flag, so the header and footer
				// hide while typing and return only when the field is empty and history exists;
				// the list itself shows either way.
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

			}
		});

	}

	/**
	 * 
	 * 保存搜索历史 注意：用逗号分开
	 * */
	private void saveSearchHistory() {
		int i;
		String text = search_edit.getText().toString().trim();
		// Blank or all-space input leaves the stored history untouched.
		if (text.length() < 1)
			return;

		SharedPreferences sp = getSharedPreferences("CardShareInfo",
				MODE_PRIVATE);

		String longhistory = sp.getString("search_history", "");

		// split drops trailing empty pieces, so the trailing comma each save leaves adds no entry:
		// "a,b," becomes [a, b].
		String[] tmpHistory = longhistory.split(",");

		ArrayList<String> history = new ArrayList<String>(
				Arrays.asList(tmpHistory));
		if (history.size() > 0) {
			// A repeat moves to the front instead of being stored twice: saving "b" over [a, b]
			// removes b, inserts it at 0 and stores "b,a,". The list is never trimmed here; the
			// adapter reads only the first five.
			for (i = 0; i < history.size(); i++) {
				if (text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
		}

		if (history.size() > 0) {
			StringBuilder tmpHistory1 = new StringBuilder();
			for (i = 0; i < history.size(); i++) {
				tmpHistory1.append(history.get(i) + ",");
			}
			sp.edit().putString("search_history", tmpHistory1.toString())
					.commit();
		} else {
			sp.edit().putString("search_history", text + ",").commit();
		}
	}

	/***
	 * 取消搜索，情况当前edit
	 */
	private void CleanSearchHistory() {
		// Clearing the text runs the watcher, which can show the old history again, so the hiding
		// and emptying must come after this line.
		search_edit.setText("");
		headview.setVisibility(View.GONE);

		// 重新加载适配器
		mSearchAutoAdapter.cleantemp();
		// cleantemp has dropped the rows, so this refresh leaves zero rows.
		mSearchAutoAdapter.notifyDataSetChanged();
		mAutoListView.setVisibility(View.GONE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back behaves like back_btn: it reports RESULT_OK and does not pass the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
		// Clearing only a reference that still points here keeps a newer instance from being lost
		// when an older one is destroyed.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

}
