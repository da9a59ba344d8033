/*
 * Binds card-recognition records to list rows and picks one of two row layouts from each record's
 * status. It also loads the card picture through the application's image loader. Rows with status
 * 1 or 2 show a state text and a delete button. Rows with status 3 show name, job title and
 * company, open ModCard on tap and carry their own delete button. Both delete buttons open a
 * full-screen confirm popup whose OK action removes the picture files, the database row and the
 * list entry, then refreshes the list. The list is the very object handed in by
 * RecognizeResultActivity or updateData, so changes the activity makes to it appear after the next
 * refresh.
 */
package com.qualaria.card.recognize;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.cardui.ModCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecognizeInfoAdapter extends BaseAdapter {
	private static final String TAG = RecognizeInfoAdapter.class
			.getSimpleName();
	/**
	 * Host activity: it is the inflater context and also the caller of startActivityForResult, so
	 * ModCard's reply reaches RecognizeResultActivity.onActivityResult.
	 */
	private RecognizeResultActivity mContext;
	/**
	 * Rows in display order, indexed by list position; the constructor replaces this empty list,
	 * and deletePicture removes entries from it directly.
	 */
	private List<RecognizeInfo> infos = new ArrayList<RecognizeInfo>();
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * Every image state (empty URI, failure, loading) shows the default user icon; decoded bitmaps
	 * go to the memory cache and EXIF rotation is applied.
	 */
	private DisplayImageOptions options;
	private ImageSize imageSize;

	public RecognizeInfoAdapter(RecognizeResultActivity context,
								List<RecognizeInfo> infos) {
		this.mContext = context;
		this.infos = infos;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.common_user_icon) // 设置图片Uri为空时显示的图片
				.showImageOnFail(R.drawable.common_user_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnLoading(R.drawable.common_user_icon)
				.cacheInMemory(true)
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		// Pixel size taken from the Image_Width and Image_Height dimension resources.
		imageSize = new ImageSize(context.getResources().getDimensionPixelSize(R.dimen.Image_Width), context.getResources().getDimensionPixelSize(R.dimen.Image_Height));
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
		// The position doubles as the id, so ids of later rows shift down by one after a delete.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e(TAG, "getView()" + position);
		// mPosition and info are captured by the click listeners below; rows with status 1, 2 or 3
		// get fresh listeners on every bind, so a recycled view acts on the record it currently
		// shows.
		final int mPosition = position;
		final RecognizeInfo info = infos.get(mPosition);
		Log.i(TAG, info.toString());
		ViewHolder holder;
		// Views are inflated and looked up only when no recycled view is offered; the ViewHolder
		// stored as the tag spares findViewById on later binds.
		if (convertView == null) {
			Log.i(TAG, "重新创建视图");
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_recognizeresult, null);
			holder.cardImageView = (ImageView) convertView
					.findViewById(R.id.img_item_result);
			holder.succeedRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_recognize_succeed);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.textView_data_name);
			holder.jobtitleTextView = (TextView) convertView
					.findViewById(R.id.textView_data_jobtitle);
			holder.companyTextView = (TextView) convertView
					.findViewById(R.id.textView_data_company);

			holder.failedRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_recognize_failed);
			holder.stateTextView = (TextView) convertView
					.findViewById(R.id.state_item_recognizeresult);
			holder.deleteButton = (ImageButton) convertView
					.findViewById(R.id.delete_item_btn_result);
			holder.deleteButton1 = (ImageButton) convertView
					.findViewById(R.id.delete_item_btn_result0);
			convertView.setTag(holder);
		} else {
			Log.i(TAG, "使用旧视图");
			holder = (ViewHolder) convertView.getTag();
		}

		// A status other than 1, 2 or 3 hides both layouts, so a recycled view shows nothing of
		// the previous row.
		Log.d(TAG, "识别状态为：" + info.getStatus());
		// 状态：1 识别中，2 识别失败，3 识别成功
		if (info.getStatus() == 2
				|| info.getStatus() == 1) {
			Log.d(TAG, "识别失败或者正在识别中。。。。。。");
			holder.succeedRelativeLayout.setVisibility(View.GONE);
			holder.failedRelativeLayout.setVisibility(View.VISIBLE);
			holder.stateTextView
					.setText(info.getStatus() == 2 ? "识别不成功"
							: "正在识别中.......");
			// Each click builds a new popup over the whole screen from verify_diaolog; cancel only
			// dismisses, while OK dismisses first and then deletes.
			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewt = inflater.inflate(R.layout.verify_diaolog, null);
					final PopupWindow pop = new PopupWindow(viewt,
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					Button cancelButton = (Button) viewt
							.findViewById(R.id.cancel);
					Button okButton = (Button) viewt.findViewById(R.id.ok);
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
							deletePicture(info, mPosition);
						}
					});
					// The popup is anchored to the clicked button's window, centred with zero
					// offset.
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			});
		} else if (info.getStatus() == 3) {
			Log.d(TAG, "识别正确");
			holder.succeedRelativeLayout.setVisibility(View.VISIBLE);
			holder.failedRelativeLayout.setVisibility(View.GONE);
			holder.nameTextView.setText(info.getResult().getName());
			holder.jobtitleTextView.setText(info.getResult().getJobtitle());
			holder.companyTextView.setText(info.getResult().getCompany());
			// A tap sends the record id as "_id" with mode 1; the result comes back to the host
			// activity under RECOGNIZE_REQUEST_CODE.
			holder.succeedRelativeLayout
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast.makeText(mContext, "识别信息详情", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent(mContext, ModCard.class);
							Bundle bundle = new Bundle();
							bundle.putInt("_id", info.getId());
							bundle.putInt("mode", 1);
							intent.putExtras(bundle);
							mContext.startActivityForResult(intent,
									ModCard.RECOGNIZE_REQUEST_CODE);
						}
					});
			// Same confirm-then-delete flow as the failed-row button, wired to the second delete
			// button inside the success layout.
			holder.deleteButton1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View viewt = inflater.inflate(R.layout.verify_diaolog, null);
					final PopupWindow pop = new PopupWindow(viewt,
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					Button cancelButton = (Button) viewt
							.findViewById(R.id.cancel);
					Button okButton = (Button) viewt.findViewById(R.id.ok);
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
					okButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
							deletePicture(info,mPosition);
						}
					});
					pop.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			});
		} else {
			holder.succeedRelativeLayout.setVisibility(View.GONE);
			holder.failedRelativeLayout.setVisibility(View.GONE);
		}

		// getResult() must be non-null here for every status, including rows still being
		// recognized.
		String imageUrl = "";

		// 有识别后的图片路径时优先显示，否则显示原图
		if (null == info.getResult().getRegPath()
				|| info.getResult().getRegPath().length() == 0) {
			imageUrl = info.getPath();
		} else if (info.getResult().getRegPath().length() > 0) {
			imageUrl = info.getResult().getRegPath();
		}
		// 本地文件Uri前边要加上file://
		imageUrl = "file://" + imageUrl;
		DemoApplication.getImageLoader().displayImage(imageUrl,
				holder.cardImageView, options);

		return convertView;
	}

	/**
	 * 刪除圖片與紀錄
	 * @param info 信息
	 * @param position 所在集合下標
	 */
	private void deletePicture(RecognizeInfo info,int position) {
		// 刪除圖片文件
		String path = info.getPath();
		// path must be non-null, since it is logged and searched before anything is deleted.
		Log.i(TAG, path);
		// The original picture is removed only when it lies under AppContance.PICTURE_PATH,
		// whereas the recognized image at regPath is removed wherever it is.
		if (path.contains(AppContance.PICTURE_PATH))
			FileUtil.deleteFile(path);
		FileUtil.deleteFile(info.getResult().getRegPath());
		// 删除记录
		RecognizeInfoDAO.delete(mContext, info.getId());
		// position is the index captured when the row was bound; notifyDataSetChanged rebinds the
		// visible rows so their listeners take the shifted indexes.
		infos.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * 更新数据源
	 */
	public void updateData(List<RecognizeInfo> infos) {
		// The reference itself is kept, so the adapter and the caller share one list from here on.
		this.infos = infos;
		notifyDataSetChanged();
	}

	/**
	 * Fades an image in over 500 ms the first time each URI finishes loading; the URI list is
	 * static and synchronized, so all adapters and loader threads share it, and entries are never
	 * removed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayImages.add(imageUri);
				}
			}
		}

		static final List<String> displayImages = Collections
				.synchronizedList(new LinkedList<String>());
	}

	/**
	 * Holds both layouts' child views, because a recycled row can switch between the success and
	 * failure layout.
	 */
	static class ViewHolder {
		ImageView cardImageView;
		RelativeLayout succeedRelativeLayout;
		TextView nameTextView;
		TextView jobtitleTextView;
		TextView companyTextView;

		RelativeLayout failedRelativeLayout;
		TextView stateTextView;
		ImageButton deleteButton;
		ImageButton deleteButton1;

	}

}
