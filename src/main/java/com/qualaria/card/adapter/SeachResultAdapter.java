/*
 * Shows search results as card rows with name, job, company, an avatar and a checkbox, and records
 * which rows are ticked. Check state lives in isCheckMap, keyed by row position. The constructor
 * seeds each current position with false, getView binds each checkbox from the map and writes
 * toggles back into it, and callers read the result through getCheckMap. Avatars load through the
 * given ImageLoader with rounded, memory- and disk-cached display options. A shared listener fades
 * an image in only the first time its URI is shown.
 */
package com.qualaria.card.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.R;
import com.qualaria.card.parserinfo.SearchCardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SeachResultAdapter extends BaseAdapter {
	private String TAG = "SeachResultAdapter";
	private Context context = null;
	private List<SearchCardInfo> datas = null; // 名片数据集列表
	/**
	 * Keys are list positions, not item identities. Rows appended later by updteDatas get no
	 * seeded entry and are filled with false in getView.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>(); // checkBox的选中map
	private List<Integer> positionlist = new ArrayList<Integer>();
	private ImageLoadingListener animateFirstListener;
	protected ImageLoader imageLoader;
	DisplayImageOptions options;// 参数封装类，可以设置多种设置，比如：是否允许缓存等

	public SeachResultAdapter(Context context, List<SearchCardInfo> datas,
			ImageLoader imageLoader) {

		// A non-empty list is kept by reference; otherwise a new list is used, so datas is never
		// null and updteDatas can call addAll directly.
		if (datas != null && datas.size() > 0)
			this.datas = datas;
		else
			this.datas = new ArrayList<SearchCardInfo>();
		this.context = context;
		// This runs after datas is set, so every initial position from 0 to size-1 starts
		// unchecked.
		configCheckMap(false);

		animateFirstListener = new AnimateFirstDisplayListener();
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.common_user_icon) // 加载期间显示图片
				.showImageForEmptyUri(R.drawable.common_user_icon) // 请求url为空显示图片
				.showImageOnFail(R.drawable.common_user_icon) // 请求失败显示图片
				.cacheInMemory(true)// 是否缓存到内存
				.cacheOnDisk(true)// 是否缓存到本地
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
				.build();// 创建参数
	}

	/**
	 * Sets each position from 0 to datas.size()-1 to the given value, for example true to select
	 * all. Map entries at positions past the list size keep their old value.
	 */
	public void configCheckMap(boolean bool) {
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				isCheckMap.put(i, bool);
			}
		} else {
			return;
		}
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parentView) {
		ViewHolder holder = null;
		View layout = null;
		if (convertView == null) {
			holder = new ViewHolder();
			layout = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.act_list_item_checkbox, parentView, false);

			holder.user_name = (TextView) (layout.findViewById(R.id.user_name));
			holder.user_job = (TextView) (layout.findViewById(R.id.user_job));
			holder.user_company = (TextView) (layout
					.findViewById(R.id.user_company));
			holder.user_img = (ImageView) (layout.findViewById(R.id.user_img));
			holder.cbCheck = (CheckBox) (layout.findViewById(R.id.checkbox));
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}
		// 当期item数据
		SearchCardInfo bean = datas.get(position);
		// text设置
		holder.user_name.setText(bean.getCname());
		holder.user_job.setText(bean.getPost());
		holder.user_company.setText(bean.getCorpname());
		// icon设置
		int iconId = bean.getIconid();
		// An iconId of 0 skips the server request and loads a fixed local URI instead.
		if (iconId == 0) {
			String imgUrl = "dramable://2130837573";// 请求url
			imageLoader.displayImage(imgUrl, holder.user_img, options,
					animateFirstListener);
		} else {
		String url = context.getResources().getString(
				R.string.test_image_host);
		String user_host = context.getResources().getString(
				R.string.user_image);
		String user_id = "&Id=" + iconId;
		String user_w = "&W="
				+ context.getResources().getString(R.string.img_width);
		String user_h = "&H="
				+ context.getResources().getString(R.string.img_width);
		// With iconId 57 the URL is host + user path + "Type=8&Id=57&W=" + width + "&H=" + width;
		// the height also comes from the img_width resource.
		String imgUrl = url + user_host + "Type=" + 8 + user_id + user_w
				+ user_h;
		Log.d(TAG, "imgUrl="+imgUrl);
		imageLoader.displayImage(imgUrl, holder.user_img, options,
				animateFirstListener);
		}
		// A new listener is attached on each bind, replacing the one that captured a recycled
		// row's old position. It is attached before setChecked below, so restoring the state fires
		// it with this position and writes back the same value it just read.
		holder.cbCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.d(TAG, "cbCheck id true_position->" + position);
						isCheckMap.put(position, isChecked);
					}
				});
		// 设置CheckBox
		holder.cbCheck.setVisibility(View.VISIBLE);
		// Positions with no entry, such as rows added after construction, default to unchecked.
		// Without this, passing the map's null Boolean to setChecked would throw when it is
		// unboxed.
		if (isCheckMap.get(position) == null) {
			isCheckMap.put(position, false);
		}
		holder.cbCheck.setChecked(isCheckMap.get(position));

		return layout;
	}

	/**
	 * Replaces the map wholesale, so getView then reads and writes the caller's map, whose keys
	 * must be row positions.
	 */
	public void setIsCheckMap(Map<Integer, Boolean> isCheckMap) {
		this.isCheckMap = isCheckMap;
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	public List<Integer> getPositionlist() {
		return positionlist;
	}

	public List<SearchCardInfo> getDatas() {
		return datas;
	}

	/**
	 * isCheckMap is left untouched, so after reloading rows, configCheckMap(false) resets the
	 * check state of reused positions.
	 */
	public void clearData() {
		if (datas != null) {
			datas.clear();
			this.notifyDataSetChanged();
		}
	}

	public void updteDatas(List<SearchCardInfo> foodList) {
		datas.addAll(foodList);
		notifyDataSetChanged();
	}

	/**
	 * displayedImages is static, so the first-display record is shared by all instances of this
	 * listener for the life of the process. Each URI fades in over 500 ms once, and later displays
	 * of it appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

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

	public static class ViewHolder {
		public TextView user_name = null;
		public TextView user_job = null;
		public TextView user_company = null;
		public ImageView user_img = null;
		public CheckBox cbCheck = null;// 选择框
		// 列表项的实体数据数据
		public Object data = null;
	}
}
