/*
 * Supplies the rows of the search-history list, read from the comma-separated search_history
 * string in CardShareInfo preferences. initSearchHistory loads up to five entries into
 * mOriginalValues. performFiltering points mObjects, the list actually shown, either back at those
 * entries or at a fresh list of matches, and records the lowercased prefix that getView
 * highlights. Both methods set isvisiby, which the activity reads to show or hide the header and
 * footer; cleantemp wipes the rows and the stored string.
 */
package com.qualaria.card.searchauto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.card.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAutoAdapter extends BaseAdapter {

	private Context mContext;

	private View.OnClickListener mOnClickListener;

	/** 所有的内容 */
	private ArrayList<SearchAutoData> mOriginalValues;

	/** 经过过滤的内容 */
	private List<SearchAutoData> mObjects;

	/** The m lock. */
	private final Object mLock = new Object();

	/** 前缀内容 */
	private String prefixString;

	/** 最大提示 */
	private int mMaxMatch = 10;

	/** 是否显示 */
	private boolean isvisiby;


	public SearchAutoAdapter(Context context, int maxMatch,
			View.OnClickListener clickListener) {

		mContext = context;
		// Zero or less means filtering collects any number of matches.
		mMaxMatch = maxMatch;
		mOnClickListener = clickListener;
		// 获取搜索历史
		initSearchHistory();
		// Both fields hold the same list object until filtering runs.
		mObjects = mOriginalValues;

	}

	@Override
	public int getCount() {
		Log.i("room", "getCount");
		// mObjects is null after cleantemp, which counts as zero rows.
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects == null ? 0 : mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AutoHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.auto_seach_list_item, parent, false);
			holder = new AutoHolder();
			holder.content = (TextView) convertView
					.findViewById(R.id.auto_content);
			convertView.setTag(holder);
		} else {
			holder = (AutoHolder) convertView.getTag();
		}

		SearchAutoData data = mObjects.get(position);

		// prefixString is lowercase, but the replace below is case-sensitive on the original
		// content, so only an exact-case occurrence turns red: prefix "ab" on "abc d" renders a
		// red "ab" followed by "c d".
		if (!TextUtils.isEmpty(prefixString)) {
			String valueText = data.getContent().toLowerCase();
			// 判读有没有
			if (valueText.contains(prefixString)) {
				Spanned str = Html.fromHtml(data.getContent().replace(
						prefixString, "<font color='#cc0000'>" + prefixString
								+ "</font>"));
				holder.content.setText(str);
			}
		} else {
			Log.d("room", "prefixString=null");
			holder.content.setText(data.getContent());
		}
		return convertView;
	}

	public void initSearchHistory() {

		SharedPreferences sp = mContext.getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("search_history", "");
		// A new list replaces the old one; mObjects still holds the previous list until
		// performFiltering gets an empty prefix.
		mOriginalValues = new ArrayList<SearchAutoData>();
		if (!TextUtils.isEmpty(longhistory)) {

			String[] hisArrays = longhistory.split(",");

			// A string of only commas splits to an empty array and counts as no history.
			if (hisArrays.length == 0) {

				setIsvisiby(false);
			} else {
				Log.d("room", "setIsvisiby");
				setIsvisiby(true);
				int maxcount = 5;
				// Entries keep stored order, newest first, capped at five.
				for (int i = 0; i < hisArrays.length && i < maxcount; i++) {
					Log.d("rom", "i-->" + i);
					mOriginalValues.add(new SearchAutoData()
							.setContent(hisArrays[i]));
				}

			}
		} else {
			setIsvisiby(false);
		}
	}

	public void performFiltering(CharSequence prefix) {

		// Empty text restores the full history and shows the header and footer only if the stored
		// string is non-empty.
		if (prefix == null || prefix.length() == 0) {
			synchronized (mLock) {
				mObjects = mOriginalValues;
				prefixString = null;
				SharedPreferences sp = mContext.getSharedPreferences(
						"CardShareInfo", Context.MODE_PRIVATE);
				String longhistory = sp.getString("search_history", "");
				if (!TextUtils.isEmpty(longhistory)) {
					setIsvisiby(true);
				} else {
					setIsvisiby(false);
				}
			}

		} else {

			// 过滤字符串
			prefixString = prefix.toString().toLowerCase();

			final List<SearchAutoData> values = mOriginalValues;

			final int count = values.size();

			final int max = mMaxMatch;

			final ArrayList<SearchAutoData> newValues = new ArrayList<SearchAutoData>(
					count);

			for (int i = 0; i < count; i++) {
				SearchAutoData value = values.get(i);

				String valueText = value.getContent().toLowerCase();
				valueText.contains(prefixString);

				if (valueText.startsWith(prefixString)) {
					// A match at the start or on a later word keeps the original case.
					newValues.add(new SearchAutoData().setContent(value
							.getContent()));
				} else {
					// Otherwise each space-separated word is tried: prefix "jo" matches "Mary
					// Jones" through the word "jones".
					final String[] words = valueText.split(" ");
					final int wordCount = words.length;

					// Start at index 0, in case valueText starts with space(s)
					for (int k = 0; k < wordCount; k++) {
						if (words[k].startsWith(prefixString)) {
							newValues.add(new SearchAutoData().setContent(value
									.getContent()));
							break;
						}
					}
				}

				// With a positive max the loop stops once max matches are collected, so with 10 it
				// ends after the tenth; the -1 from the activity never stops it.
				if (!(max <= 0 || newValues.size() <= max - 1))
					break;
			}
			mObjects = newValues;
			setIsvisiby(false);
		}

		notifyDataSetChanged();
	}

	// 清空缓存记录
	public void cleantemp() {

		if (!TextUtils.isEmpty(prefixString)) {
			prefixString = null;
			Log.d("room", "prefixString=null");
		}

		// mObjects may be the same list as mOriginalValues, so it is dropped rather than cleared
		// before the history list is emptied in place.
		if (!mObjects.isEmpty()) {
			mObjects = null;
			Log.d("room", "mObjects = null");
		}

		if (!mOriginalValues.isEmpty()) {
			mOriginalValues.clear();
			Log.d("room", "mOriginalValues= null");
		}

		SharedPreferences sp = mContext.getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("search_history", "");

		if (!TextUtils.isEmpty(longhistory)) {
			Log.d("room", "longhistory==null");

			// The empty string makes later reads report no history.
			sp.edit().putString("search_history", "").commit();
		}
	}

	private class AutoHolder {

		TextView content;

	}

	public boolean isIsvisiby() {
		return isvisiby;
	}

	public void setIsvisiby(boolean isvisiby) {
		this.isvisiby = isvisiby;
	}

}
