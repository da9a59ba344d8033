/*
 * Feeds the five rows of the share panel from two parallel arrays of resource ids, so position n
 * shows ICONS[n] beside TITLES[n]. The row count comes from ICONS alone, so both arrays must keep
 * the same length and order.
 */
package com.qualaria.card.ShareSDK;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaria.card.R;

/**
 * 分享面板的五个分享目标，顺序与 ShareTool.share(position) 一致：
 * 微信好友、朋友圈、QQ、新浪微博、应用内好友。
 */
public class ShareAdapter extends BaseAdapter {
	/**
	 * The index order is what callers rely on, so adding or moving an entry here shifts every
	 * later position in both arrays.
	 */
	private static final int[] ICONS = { R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon,
			R.drawable.sns_qqfriends_icon, R.drawable.sns_sina_icon, R.drawable.sns_qualaria_icon };
	private static final int[] TITLES = { R.string.wechat, R.string.wechatmoments, R.string.qq,
			R.string.sinaweibo, R.string.app_name };
	private Context context;

	public ShareAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the resolved title text rather than the resource id.
		return context.getString(TITLES[position]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as it is; only its icon and title are rewritten below for
			// the new position.
			convertView = LayoutInflater.from(context).inflate(R.layout.share_item, null);
		}
		((ImageView) convertView.findViewById(R.id.share_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.share_title)).setText(TITLES[position]);
		return convertView;
	}
}
