/*
 * Supplies a ListView with selectable card rows, one per SelectCardInfo in the list given at
 * construction. getView inflates a row or reuses one, then fills in the name, company, title and
 * an optional distance. It paints the check button pressed or normal from the item's checked flag
 * and asks the app-wide image loader for the avatar. A tap on the check button reaches the
 * registered OnCardItemClickListener with type 0 and the row position. The list is held by
 * reference, so callers change it in place and call refreshList to redraw.
 */
package com.qualaria.card.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.qualaria.card.parserinfo.SelectCardInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 名片夹ListView适配器
 */
public class SelectCardAdapter1 extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    /**
     * Stored by reference with no copy, so edits the caller makes to this list show on the next
     * redraw; null counts as empty in getCount.
     */
    private List<SelectCardInfo> list = null;
    /**
     * Stays null until setOnCardItemClickListener runs, and onClick calls it with no null check,
     * so it must be set before any check button can be tapped.
     */
    OnCardItemClickListener cardItemListener = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * A single instance serves every avatar load in this adapter, so the record of which images
     * have already faded in is kept across rows.
     */
    private ImageLoadingListener animateFirstListener;

    public SelectCardAdapter1(Context mContext, List<SelectCardInfo> list) {
        this.mContext = mContext;
        this.list = list;
        imageLoader = DemoApplication.getImageLoader();
        animateFirstListener = new AnimateFirstDisplayListener();
        // While an image loads, when the URI is empty and when loading fails, the default user
        // icon is shown. Results are cached in memory and on disk. SimpleBitmapDisplayer sets the
        // bitmap with no animation, so the only fade comes from animateFirstListener.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_user_icon)
                .showImageForEmptyUri(R.drawable.common_user_icon).showImageOnFail(R.drawable.common_user_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @SuppressWarnings("rawtypes")
    public void updateListView(List<SelectCardInfo> list) {
        notifyDataSetChanged();
    }
    /**
     * Only notifies the ListView, which then asks getCount and getView again against the same list
     * reference.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for any position until a list
        // exists.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final SelectCardInfo mContent = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent skips the list's layout params. The holder keeps each
            // child lookup so that recycled rows avoid findViewById.
            view = LayoutInflater.from(mContext).inflate(R.layout.item2, null);

            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.imgUserPhoto = (ImageView) view.findViewById(R.id.imgUserPhoto);
            viewHolder.tvCompany = (TextView) view.findViewById(R.id.tvCompany);
            viewHolder.tvPosition = (TextView) view.findViewById(R.id.tvPosition);
            viewHolder.btnChecked = (Button) view.findViewById(R.id.btnCheck);
            viewHolder.viewDivide = view.findViewById(R.id.divide_line);
            viewHolder.tvDist = (TextView) view.findViewById(R.id.tvDist);

            view.setTag(viewHolder);
        } else {
            // A recycled row was inflated by the branch above, so its tag holds the ViewHolder set
            // there.
            viewHolder = (ViewHolder) view.getTag();
        }

        // Both branches set a background, so a recycled row never keeps the checked look of the
        // item it showed before.
        if (list.get(position).isbIsChecked()) {
            viewHolder.btnChecked.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_btn_chose_press));
        } else {
            viewHolder.btnChecked.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.common_btn_chose_nor));
        }
        viewHolder.tvName.setText(list.get(position).getName());
        viewHolder.tvCompany.setText(list.get(position).getCompany());
        viewHolder.tvPosition.setText(list.get(position).getPosition());
        // A distance of -1 hides the text. Any other value shows it, and the view is set back to
        // VISIBLE because a recycled row may have been hidden.
        if (list.get(position).getDistance() != -1) {
            viewHolder.tvDist.setVisibility(View.VISIBLE);
            if (list.get(position).getDistance() >= 1000) {
                // Values of 1000 or more are shown in kilometres to two decimals, for example 1534
                // becomes 1.534 and is shown as 1.53km.
                viewHolder.tvDist.setText(new StringBuilder(String.format("%.2f",
                        ((double) list.get(position).getDistance()) / 1000)).append("km").toString());
            } else {
                // Values under 1000 are shown as whole metres with an m suffix, for example 850
                // becomes 850m.
                viewHolder.tvDist.setText(String.valueOf(
                        new StringBuilder(String.valueOf(list.get(position).getDistance())).append("m").toString()));
            }
        } else {
            viewHolder.tvDist.setVisibility(View.GONE);
        }

        // A new listener is built on each bind to capture the current position, so a recycled
        // button reports the row it now shows.
        CardItemOnClickListener myListener = new CardItemOnClickListener(position);

        //load local or network image
        int iconId = list.get(position).getIconId();
        if (iconId == 0) {
            String imageUrl = "drawable://" + R.drawable.common_user_icon;
            imageLoader.displayImage(imageUrl, viewHolder.imgUserPhoto, options,
                    animateFirstListener);
        } else {
            // The avatar URL is the host and path from string resources followed by Type=8, the
            // icon id, and W and H values also read from resources. For example, id 42 adds &Id=42
            // after Type=8.
            String imgPath = mContext.getResources().getString(R.string.test_image_host)
                    + mContext.getResources().getString(R.string.user_image);
            String imgId = "&Id=" + iconId;
            String imgWidth = "&W=" + mContext.getResources().getString(R.string.img_width);
            String imgHeight = "&H=" + mContext.getResources().getString(R.string.img_width);
            StringBuilder strUrlBuf = new StringBuilder();
            strUrlBuf.append(imgPath).append("Type=8").append(imgId).append(imgWidth).append(imgHeight);

            String strUrl = strUrlBuf.toString();
            Log.d("ImgUrl", "当前用户的头像请求地址为：" + strUrl);

            imageLoader.displayImage(strUrl, viewHolder.imgUserPhoto, options,
                    animateFirstListener);
        }

        // Only the check button gets the listener; tapping elsewhere in the row does nothing
        // through this adapter.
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
            // This adapter attaches the listener only to btnCheck, so any other id falls through
            // to the default case and does nothing.
            switch (v.getId()) {
                case R.id.btnCheck: {
                    cardItemListener.OnCardItemClick(v, 0, position);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * 事件回调函数
     */
    public interface OnCardItemClickListener {
        /*
        * type标识消息类型
        * type==0表示点击选择按钮
        * */
        public void OnCardItemClick(View v, int type, int position);
    }

    /**
     * Holds the row's child views; one instance is stored in the tag of each inflated row.
     */
    public class ViewHolder {
        TextView tvName;
        ImageView imgUserPhoto;
        TextView tvCompany;
        TextView tvPosition;
        Button btnChecked;
        View viewDivide;
        TextView tvDist;
    }

    public void setOnCardItemClickListener(OnCardItemClickListener listener) {
        this.cardItemListener = listener;
    }

    /**
     * No sections are defined: every section maps to position 0, every position to section 0, and
     * getSections returns null.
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

    /**
     * Fades an avatar in over 500 ms the first time its URI finishes loading, and shows later
     * loads of the same URI at once.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by all instances of this adapter. It is synchronized because the
         * loader may call back off the UI thread. Nothing shown here removes entries.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap is skipped. A URI seen before gets no animation, so scrolling back
                // to a row does not fade its avatar again.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
