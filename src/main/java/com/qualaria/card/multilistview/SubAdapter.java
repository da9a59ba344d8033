package com.qualaria.card.multilistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.card.R;

/**
 * 二级选择框右侧列表，显示 items[parentIndex]，选中行高亮。
 */
public class SubAdapter extends BaseAdapter {
	private Context mContext;
	private String[] items;
	private int selectedPosition = -1;

	public SubAdapter(Context context, String[][] items, int parentIndex) {
		mContext = context;
		this.items = items[parentIndex];
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item5, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_text);
		text.setText(items[position]);
		convertView.findViewById(R.id.colorlayout).setBackgroundColor(
				mContext.getResources().getColor(R.color.white));
		text.setTextColor(mContext.getResources().getColor(
				position == selectedPosition ? R.color.common_blue : R.color.black));
		return convertView;
	}
}
