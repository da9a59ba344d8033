/*
 * Feeds a list view with group rows, each showing a group's name and its member count in
 * parentheses. The rows come from a list of GroupInfo that updateData can swap out. Each row is
 * inflated once, and its views are cached in a ViewHolder stored as the view's tag. Recycled rows
 * reuse that holder, so only the two texts are rebound for each position.
 */
package com.qualaria.card.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.parserinfo.GroupInfo;

import java.util.List;

public class HomeGroupListAdapter extends BaseAdapter {
	// 数据源
	List<GroupInfo> listData = null;
	Context mContext;
	final String TAG = "GroupListAdapter";

	public HomeGroupListAdapter(Context context, List<GroupInfo> groupList) {
		listData = groupList;
		mContext = context;
	}

	@Override
	public int getCount() {

		// A null list counts as zero rows, so the adapter can be built before any data has loaded.
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void updateData(List<GroupInfo> groupList) {

		this.listData = groupList;

		// Passing null stores null without notifying the view; the next redraw then sees zero rows
		// through getCount.
		if (listData != null) {
			Log.d(TAG, "this.listData.size()=" + listData.size());
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		ViewHolder holder = null;

		// Visibility is set only when a row is first inflated; it is the same for every position,
		// so recycled rows need no reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_home_group_list, null);
			holder = new ViewHolder();
			holder.tvGroupName = (TextView) convertView
					.findViewById(R.id.tvGroupName);
			holder.tvGroupNum = (TextView) convertView
					.findViewById(R.id.tvGroupNum);
			holder.viewDivLine = (View) convertView
					.findViewById(R.id.viewDivLine);

			holder.tvGroupName01 = (TextView) convertView
					.findViewById(R.id.tvGroupName01);
			holder.tvGroupNum01 = (TextView) convertView
					.findViewById(R.id.tvGroupNum01);

			// 只显示 01 系列的名称和数量
			holder.tvGroupName01.setVisibility(View.VISIBLE);
			holder.tvGroupNum01.setVisibility(View.VISIBLE);
			holder.tvGroupNum.setVisibility(View.GONE);
			holder.tvGroupName.setVisibility(View.GONE);
			holder.viewDivLine.setVisibility(View.GONE);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvGroupName01.setText(listData.get(position).getGname());
		// A num of 12 is shown as " (12)"; the leading space separates it from the name shown in
		// the neighbouring view.
		holder.tvGroupNum01.setText(" (" + listData.get(position).getNum()
				+ ")");

		return convertView;

	}

	private class ViewHolder {

		TextView tvGroupName;
		TextView tvGroupNum;
		View viewDivLine;
		TextView tvGroupName01;
		TextView tvGroupNum01;
	}
}
