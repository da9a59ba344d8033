/*
 * Lists cards to choose for a group, one row per CheckedDataInfo with name, company, position,
 * avatar and a check button whose background follows isbIsChecked. Selection is not changed here:
 * a tap on the button is passed, with its row position, to the OnCardItemClickListener the caller
 * registered. The drawn state therefore changes only after the caller updates the item and calls
 * refreshList or updateListView. Avatars load through the application-wide ImageLoader with
 * memory- and disk-cached options and a shared first-display fade.
 */
package com.qualaria.card.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.cardui.AddCardToGroup;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectCardAdapter extends BaseAdapter implements SectionIndexer {
	private List<AddCardToGroup.CheckedDataInfo> list = null;
	private Context mContext;

	protected ImageLoader imageLoader; // 声明图片加载类
	DisplayImageOptions options;// 参数封装类，可以设置多种设置，比如：是否允许缓存等
	private ImageLoadingListener animateFirstListener;

	public SelectCardAdapter(Context mContext, List<AddCardToGroup.CheckedDataInfo> list) {
		this.mContext = mContext;
		// The list is kept by reference, and both refresh methods only notify the view, so each
		// redraw shows whatever this list holds at that moment.
		this.list = list;
		imageLoader = DemoApplication.getImageLoader();
		animateFirstListener = new AnimateFirstDisplayListener();

		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_user_icon) // 加载期间显示图片
				.showImageForEmptyUri(R.drawable.common_user_icon) // 请求url为空显示图片
				.showImageOnFail(R.drawable.common_user_icon) // 请求失败显示图片
				.cacheInMemory(true)// 是否缓存到内存
				.cacheOnDisk(true)// 是否缓存到本地
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new SimpleBitmapDisplayer()) // 普通方式显示图片
				.build();// 创建参数
	}

	/**
	 * 更新列表
	 * @param dataForList
	 */
	public void updateListView(List<AddCardToGroup.CheckedDataInfo> dataForList) {
		notifyDataSetChanged();
	}

	public void refreshList() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {

		ViewHolder viewHolder = null;
		AddCardToGroup.CheckedDataInfo mContent = list.get(position);

		if (view == null) {

			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item2, null);

			viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
			viewHolder.imgUserPhoto = (ImageView) view
					.findViewById(R.id.imgUserPhoto);
			viewHolder.tvCompany = (TextView) view.findViewById(R.id.tvCompany);
			viewHolder.tvPosition = (TextView) view
					.findViewById(R.id.tvPosition);
			viewHolder.btnChecked = (Button) view.findViewById(R.id.btnCheck);
			viewHolder.viewDivide = view.findViewById(R.id.divide_line);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Both branches set a background because a recycled row keeps the previous row's drawable.
		if (list.get(position).isbIsChecked()) {
			viewHolder.btnChecked.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.common_btn_chose_press));

		} else {

			viewHolder.btnChecked.setBackgroundDrawable(mContext.getResources()
					.getDrawable(R.drawable.common_btn_chose_nor));
		}

		// memname is shown when it is non-null, non-empty and not the literal text "null";
		// otherwise the plain name is used. For example, memname "null" with name "Card A" shows
		// "Card A".
		if (list.get(position).getMemname() != null
				&& !list.get(position).getMemname().equals("")
				&& !list.get(position).getMemname().equals("null")) {

			viewHolder.tvName.setText(list.get(position).getMemname());

		} else {
			viewHolder.tvName.setText(list.get(position).getName());
		}

		viewHolder.tvCompany.setText(list.get(position).getCompany());
		viewHolder.tvPosition.setText(list.get(position).getPosition());

		int iconId = list.get(position).getIconId();
		// 请求列表图片

		// icon设置
		if (iconId == 0) {
			String imgUrl = "drawable://" + R.drawable.common_user_icon;// 请求url
			imageLoader.displayImage(imgUrl, viewHolder.imgUserPhoto, options,
					animateFirstListener);
		} else {
			String url = mContext.getResources().getString(
					R.string.test_image_host);
			String user_host = mContext.getResources().getString(
					R.string.user_image);
			String user_id = "&Id=" + iconId;
			String user_w = "&W="
					+ mContext.getResources().getString(R.string.img_width);
			String user_h = "&H="
					+ mContext.getResources().getString(R.string.img_width);
			// Built like the search list URL: host, user path, then Type=8, the icon id, and a
			// width and height that both come from img_width.
			String imgUrl = url + user_host + "Type=" + 8 + user_id + user_w
					+ user_h;
			imageLoader.displayImage(imgUrl, viewHolder.imgUserPhoto, options,
					animateFirstListener);

		}

		// A new listener is created per bind so it carries the current position; it replaces the
		// recycled button's listener, which holds the old position.
		CardItemOnClickListener myListener = new CardItemOnClickListener(
				position);
		viewHolder.btnChecked.setOnClickListener(myListener);

		return view;
	}

	public class CardItemOnClickListener implements View.OnClickListener {
		int position;

		CardItemOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btnCheck:

				// Always reports type 0. cardItemListener is called without a null check, so it
				// must be set before the first tap.
				cardItemListener.OnCardItemClick(v, 0, position);
				break;


			default:
				break;
			}
		}

	}

	// 接口定义
	public interface OnCardItemClickListener {
		public void OnCardItemClick(View v, int type, int position);
	}

	OnCardItemClickListener cardItemListener = null;

	public void setOnCardItemClickListener(OnCardItemClickListener listener) {
		this.cardItemListener = listener;
	}

	/**
	 * Every position maps to section 0, and section 0 starts at position 0, so the indexer reports
	 * a single section.
	 */
	@Override
	public int getPositionForSection(int section) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {

		return 0;
	}

	@Override
	public Object[] getSections() {

		return null;
	}

	public class ViewHolder {
		TextView tvName;
		ImageView imgUserPhoto;
		TextView tvPosition;
		TextView tvCompany;

		Button btnChecked;
		View viewDivide;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every instance of this listener shares one record of shown URIs; each URI
		 * fades in over 500 ms only on its first display.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
