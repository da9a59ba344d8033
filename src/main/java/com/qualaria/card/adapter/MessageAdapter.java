/*
 * Lists conversations, one row per NessageMangeInfo, showing a name and an unread marker. Rows are
 * inflated once, and their two child views are cached in a ShopHolderView stored as the view tag.
 * updteDatas replaces the backing list's contents in place and then notifies the view.
 */
package com.qualaria.card.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaria.card.R;
import com.qualaria.card.parserinfo.NessageMangeInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter{

	// 数据源
	private List<NessageMangeInfo> mDataSource;
	public Context mcontext;
	private ShopHolderView holder;
	private LayoutInflater mInflater;

	public MessageAdapter(Context context, List<NessageMangeInfo> resList) {
		mcontext = context;
		// Null or empty input gets a fresh ArrayList, so mDataSource is non-null after
		// construction and clear and addAll in updteDatas need no null check.
		if (resList != null && resList.size() > 0)
			mDataSource = resList;
		else
			mDataSource = new ArrayList<NessageMangeInfo>();  
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return (mDataSource != null && position < getCount()) ? mDataSource
				.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// holder is a field, not a local; it is reassigned at the start of every call, so it only
		// refers to the row currently being bound.
		if (convertView != null) {
			holder = (ShopHolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(mcontext.getResources().getLayout(
					R.layout.act_list_new_item), parent, false);
			holder = new ShopHolderView();
			holder.new_username = (TextView) convertView.findViewById(R.id.new_username);
			holder.tip = (ImageView) convertView.findViewById(R.id.tip);

			convertView.setTag(holder);
		}
		//有未读消息显示小绿点
		if (mDataSource.get(position).getNum()>0) {
			holder.tip.setVisibility(View.VISIBLE);
		}else {
			holder.tip.setVisibility(View.GONE);
		}
		//cid 为 0 时显示为系统消息
		if (mDataSource.get(position).getCid() == 0) {
			holder.new_username.setText("系统消息");
		}else {
			holder.new_username.setText(mDataSource.get(position).getCname());
		}
		
		
		return convertView;
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		if (mDataSource != null) {
			mDataSource.clear();
			this.notifyDataSetChanged();
		}
	}
	public void updteDatas(List<NessageMangeInfo> foodList) {		
		Log.d("room", "this.mDataSource-->" + mDataSource.size());
		// Existing rows are cleared before foodList is copied in, so this replaces the shown rows
		// rather than appending to them.
		if (mDataSource.size() != 0) {
			mDataSource.clear();
		}
		mDataSource.addAll(foodList);
		notifyDataSetChanged();
	}

	class ShopHolderView {
		/**
		 * 新的朋友名字
		 */
		public TextView new_username;
		/**
		 *  标记
		 */
		public ImageView tip;
	}
}
