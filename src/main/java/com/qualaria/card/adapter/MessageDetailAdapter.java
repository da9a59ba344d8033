/*
 * Shows the messages of one conversation in one of two row styles, chosen by fcid for the whole
 * list. With fcid 0 each row shows sender, content, time and a friend-request status; any other
 * value shows chat lines marked as received or sent. updteDatas stores fcid and SendCname before
 * appending rows and notifying, so every row is rebound under the new mode. Rows are inflated
 * once, and their child views are cached in a ShopHolderView stored as the view tag.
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
import com.qualaria.card.parserinfo.MessageDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends BaseAdapter{

	// 数据源
	private List<MessageDetailInfo> mDataSource;
	public Context mcontext;
	private ShopHolderView holder;
	private LayoutInflater mInflater;
	String TAG="MessageDetailAdapter";
	
	/**
	 * Starts at 0, so until updteDatas is called every row uses the system-message style.
	 */
	private int fcid = 0;
	/**
	 * Name compared with each row's sender in chat mode; it starts empty.
	 */
	private String SendCname = "";
	

	public MessageDetailAdapter(Context context, List<MessageDetailInfo> resList) {
		mcontext = context;
		if (resList != null && resList.size() > 0)
			mDataSource = resList;
		else
			mDataSource = new ArrayList<MessageDetailInfo>();
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fcid = MessageDetailAdapter.this.fcid;//0 为 系统消息 。。。1为普通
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

	
	
	public int getFcid() {
		return fcid;
	}

	public void setFcid(int fcid) {
		this.fcid = fcid;
	}

	public String getSendCname() {
		return SendCname;
	}

	public void setSendCname(String sendCname) {
		SendCname = sendCname;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			holder = (ShopHolderView) convertView.getTag();
		} else {
			convertView = mInflater.inflate(mcontext.getResources().getLayout(
					R.layout.act_list_new_time_item), parent, false);
			holder = new ShopHolderView();
			holder.new_username = (TextView) convertView.findViewById(R.id.new_username);
			holder.tip = (ImageView) convertView.findViewById(R.id.tip);
			holder.new_title = (TextView) convertView.findViewById(R.id.new_title);
			holder.new_data = (TextView) convertView.findViewById(R.id.new_data);
			holder.new_status = (TextView) convertView.findViewById(R.id.new_status);
			holder.chuli = (TextView) convertView.findViewById(R.id.chuli);
			holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);

			convertView.setTag(holder);
		}
		//系统消息已读状态
		if (mDataSource.get(position).getIsread() == 0) {
			holder.tip.setVisibility(View.VISIBLE);
		}else {
			holder.tip.setVisibility(View.GONE);
		}
		Log.d(TAG, "getFcid()-->"+getFcid());
		// fcid applies to every row rather than per item, so one list never mixes the two styles.
		if (getFcid() == 0 ) {
			holder.new_username.setText(mDataSource.get(position).getSendcname());
			holder.new_title.setText(mDataSource.get(position).getMsgcontent());
			holder.new_data.setText(mDataSource.get(position).getSendTime());
			//判断好友请求状态码
			if (mDataSource.get(position).getStatus() == 0) {                               //0 --- 未处理
				String Status = "未处理";
				holder.chuli.setVisibility(View.VISIBLE);				
				holder.new_status.setVisibility(View.GONE);
				holder.chuli.setText(Status);
			
			}else if(mDataSource.get(position).getStatus() == 1){                      //1 --- 同意
				String Status = "已同意";
				holder.new_status.setVisibility(View.VISIBLE);
				holder.chuli.setVisibility(View.GONE);
				holder.new_status.setText(Status);
			}else {                                                                   //2 --- 拒绝  
				String Status = "拒绝";
				holder.chuli.setVisibility(View.GONE);
				holder.new_status.setVisibility(View.VISIBLE);
				holder.new_status.setText(Status);
			}
			
		}else {
			// In chat mode both status views are hidden, send_status is shown, and new_username
			// holds a direction label instead of a name.
			holder.new_title.setText(mDataSource.get(position).getMsgcontent());
			holder.new_data.setText(mDataSource.get(position).getSendTime());
			holder.send_status.setVisibility(View.VISIBLE);
			holder.chuli.setVisibility(View.GONE);
			holder.new_status.setVisibility(View.GONE);
			// A sender equal to SendCname is labelled as received, and any other sender as sent.
			// equals is called on getSendcname, so that value must be non-null here.
			if (mDataSource.get(position).getSendcname().equals(getSendCname())) {
				holder.send_status.setBackgroundResource(R.drawable.content_icon_receive);
				holder.new_username.setText("接收");
			}else {
				holder.send_status.setBackgroundResource(R.drawable.content_icon_send);
				holder.new_username.setText("发送");
			}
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
	/**
	 * Rows are appended without clearing first, so replacing a conversation needs a clearData call
	 * before this one.
	 */
	public void updteDatas(List<MessageDetailInfo> foodList,int fcid,String SendCname) {		
		Log.d("room", "this.mDataSource-->" + mDataSource.size());
		setFcid(fcid);
		setSendCname(SendCname);
		mDataSource.addAll(foodList);
		notifyDataSetChanged();
	}

	class ShopHolderView {
		/**
		 * 新的朋友名字
		 */
		public TextView new_username;
		/**
		 * 消息内容
		 */
		public TextView new_title;
		/**
		 * 发送时间
		 */
		public TextView new_data;
		/**
		 * 申请状态
		 */
		public TextView new_status;
		/**
		 *  标记
		 */
		public ImageView tip;
		/**
		 * 接收发送状态
		 */
		public ImageView send_status;
		/**
		 * 系统消息处理
		 */
		public TextView chuli;
	}
}
