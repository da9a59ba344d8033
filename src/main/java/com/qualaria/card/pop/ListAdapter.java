/*
 * Shows a string array in a list, one row per string, with each row inflated from pop_list_item
 * and its item TextView set to that string. A null or empty array leaves adapterList null, so the
 * count is 0 and getItem returns null.
 */
package com.qualaria.card.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.card.R;

public class ListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] adapterList;
	private LayoutInflater inflater;

	public ListAdapter(Context context, String[] list) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (null != list && list.length > 0) {
			adapterList = list;
		}
	}

	@Override
	public int getCount() {
		return (adapterList != null && adapterList.length > 0) ? adapterList.length : 0;
	}

	@Override
	public Object getItem(int position) {

		return (adapterList != null && position < adapterList.length) ? adapterList[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable if the array changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View layout = inflater.inflate(R.layout.pop_list_item, null);
		TextView item = (TextView) layout.findViewById(R.id.item);
		// adapterList is indexed directly here, which relies on getCount being 0 when it is null.
		item.setText(adapterList[position]);
		return layout;
	}

}
