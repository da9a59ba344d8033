/*
 * Feeds the export screen's list with one row per card, showing its name, job title and company, a
 * picture loaded through the application's shared image loader, and a tick icon taken from the
 * Boolean array the activity passed in. The adapter only reads that array, while the activity
 * changes it and calls notifyDataSetChanged to redraw.
 */
package com.qualaria.card.recognize.exp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.parserinfo.CardDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class ExportCardAdapter extends BaseAdapter {
	private static final String TAG = ExportCardAdapter.class.getSimpleName();

	private Context mContext;
	private List<CardDetailInfo> infos;
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * The same array object the activity holds, indexed by list position.
	 */
	private Boolean[] isSelected;

	public List<CardDetailInfo> selectedList = new ArrayList<CardDetailInfo>();

	public ExportCardAdapter(Context context, List<CardDetailInfo> infos, Boolean[] isSelected) {
		this.mContext = context;
		this.infos = infos;
		this.isSelected = isSelected;
		options = new DisplayImageOptions.Builder().build();
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Rows are inflated once and their child views cached in a ViewHolder tag, and recycled
		// rows reuse that holder instead of looking the views up again.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_export_choose, null);
			viewHolder = new ViewHolder();
			viewHolder.cardImageView = (ImageView) convertView.findViewById(R.id.img_card_picture);
			viewHolder.cardNameTextView = (TextView) convertView.findViewById(R.id.textView_card_name);
			viewHolder.jobTitleTextView = (TextView) convertView.findViewById(R.id.textView_card_jobtitle);
			viewHolder.companyTextView = (TextView) convertView.findViewById(R.id.textView_card_company);
			viewHolder.imageButton = (ImageButton) convertView.findViewById(R.id.imgb_export_choose);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExportCardAdapter.ViewHolder) convertView.getTag();
		}
		viewHolder.cardNameTextView.setText(infos.get(position).getCname());
		viewHolder.jobTitleTextView.setText(infos.get(position).getPost());
		viewHolder.companyTextView.setText(infos.get(position).getCorpname());
		if (infos.get(position).getLocalPicPath().length() > 0) {
			String bitmap_path = infos.get(position).getLocalPicPath();
			if (bitmap_path != null)
				// 显示图片
				DemoApplication.getImageLoader().displayImage("file://" + bitmap_path, viewHolder.cardImageView, options);
		} else {
			// 没有图片时清空并取消旧的加载
			DemoApplication.getImageLoader().displayImage(null, viewHolder.cardImageView, options);
		}

		// When position runs past the array, the bounds check skips the update and leaves the icon
		// as the recycled view last had it.
		if ((position) < isSelected.length) {
			if (isSelected[position] == false) {
				viewHolder.imageButton.setImageResource(R.drawable.common_btn_chose_nor);
			} else {
				viewHolder.imageButton.setImageResource(R.drawable.common_btn_chose_press);
			}

		}

		return convertView;
	}

	static class ViewHolder {
		ImageView cardImageView;
		TextView cardNameTextView;
		TextView jobTitleTextView;
		TextView companyTextView;
		ImageButton imageButton;
	}
}
