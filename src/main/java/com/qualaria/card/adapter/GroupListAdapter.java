/*
 * Reuses the list and context held by HomeGroupListAdapter (listData, mContext) and replaces only
 * how each row is drawn.
 */
package com.qualaria.card.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.parserinfo.GroupInfo;

import java.util.List;

/**
 * Group list of the group screens: HomeGroupListAdapter's data handling, with the plain rows of
 * item_group_list (name and count).
 */
public class GroupListAdapter extends HomeGroupListAdapter {

	public GroupListAdapter(Context context, List<GroupInfo> groupList) {
		super(context, groupList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, null);
		}
		((TextView) convertView.findViewById(R.id.tvGroupName)).setText(listData.get(position).getGname());
		((TextView) convertView.findViewById(R.id.tvGroupNum)).setText(" (" + listData.get(position).getNum() + ")");
		return convertView;
	}
}
