/*
 * Supplies a ListView with contact card rows built from CardDetailInfo items, with a mode value
 * from the constructor that controls the header text above each row. In mode 2, a row whose sort
 * letter appears for the first time shows that letter. Mode 0 shows the item's last-use time, mode
 * 1 hides the header, and mode 3 also hides the call and message buttons. Each row shows a memo
 * name or the card name, company, title, a registration badge and an avatar from the app-wide
 * image loader. Taps on call or message reach the registered OnCardItemClickListener with type 2
 * or 1 and the position.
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
import com.qualaria.card.parserinfo.CardDetailInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 名片夹ListView适配器
 */
@SuppressLint("InflateParams")
public class ShowCardListdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private List<CardDetailInfo> list = null;
    /**
     * Null until setOnCardItemClickListener runs; onClick calls it with no null check, so it must
     * be set before any call or message button can be tapped.
     */
    OnCardItemClickListener cardItemListener = null;
    protected ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * A single instance is shared by all rows, so the record of which avatars have already faded
     * in survives across rows.
     */
    private ImageLoadingListener animateFirstListener;
    /**
     * Row mode read in getView: 0 shows the last-use time, 1 hides the header, 2 shows sort-letter
     * headers, and 3 hides the header and both buttons. Any other value leaves the header as the
     * recycled row had it.
     */
    int type;


    public ShowCardListdapter(Context mContext, List<CardDetailInfo> list, int type) {
        this.mContext = mContext;
        this.list = list;
        this.type = type;
        imageLoader = DemoApplication.getImageLoader();
        animateFirstListener = new AnimateFirstDisplayListener();
        // Shows the default user icon while loading, for an empty URI and on failure, and caches
        // results in memory and on disk. The bitmap is set with no animation, so any fade comes
        // from animateFirstListener.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_user_icon)
                .showImageForEmptyUri(R.drawable.common_user_icon).showImageOnFail(R.drawable.common_user_icon)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();
    }
    @SuppressWarnings("rawtypes")
    public void updateListView(List<CardDetailInfo> list) {
        // Replaces the held list by reference, with no copy, before redrawing. For letter headers
        // the list is expected to be already sorted.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and the section lookups are not reached until a
        // list is set.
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

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        final CardDetailInfo mContent = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent. The holder keeps every child lookup, and a recycled row
            // hands back the same holder through its tag.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_card_new, null);

            viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.imgUserPhoto = (ImageView) view.findViewById(R.id.imgUserPhoto);
            viewHolder.tvCompany = (TextView) view.findViewById(R.id.tvCompany);
            viewHolder.tvPosition = (TextView) view.findViewById(R.id.tvPosition);
            viewHolder.btnCall = (Button) view.findViewById(R.id.btnCall);
            viewHolder.btnMMSG = (Button) view.findViewById(R.id.btnMMSG);
            viewHolder.viewDivide = view.findViewById(R.id.divide_line);
            viewHolder.imgRegFlag = (ImageView) view.findViewById(R.id.imgRegFlage);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // In mode 2, the first row for each sort letter shows the header. getSectionForPosition
        // gives the letter's char code, and getPositionForSection scans from the top for the first
        // row with it. For example, with rows A, A, B, row 2 maps to 66 and the scan finds index
        // 2, so B gets a header and row 1 does not.
        if (type == 2) {
            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.getSortLetters());
                // A row that shows a header gets the blue divider colour.
                viewHolder.viewDivide.setBackgroundColor(mContext.getResources().getColor(R.color.homeact_line_bule));
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            viewHolder.tvLetter.setVisibility(View.GONE);
        } else if (type == 0) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            // Mode 0 uses the header slot on every row to show the item's last-use time instead of
            // a letter.
            viewHolder.tvLetter.setText(list.get(position).getLastUseTime());
        } else if (type == 3) {
            viewHolder.tvLetter.setVisibility(View.GONE);
            // Mode 3 hides both buttons, so no click listener attached below can fire in this
            // mode.
            viewHolder.btnCall.setVisibility(View.GONE);
            viewHolder.btnMMSG.setVisibility(View.GONE);
        }

        // A memo name is used only when it is non-null, not empty and not the literal text null;
        // otherwise the card name is shown.
        if (list.get(position).getMemoname() != null && !list.get(position).getMemoname().equals("")
                && !list.get(position).getMemoname().equals("null")) {
            viewHolder.tvName.setText(list.get(position).getMemoname());
        } else {
            viewHolder.tvName.setText(list.get(position).getCname());
        }
        viewHolder.tvCompany.setText(list.get(position).getCorpname());
        viewHolder.tvPosition.setText(list.get(position).getPost());
        // An isreg of exactly 1 shows the registered badge, and any other value shows the other
        // badge.
        if (list.get(position).getIsreg() == 1) {
            viewHolder.imgRegFlag.setImageResource(R.drawable.content_logo_zhuce);
        } else {
            viewHolder.imgRegFlag.setImageResource(R.drawable.content_logo_linshi);
        }



        //load local or network image
        int iconId = list.get(position).getIconid();
        if (iconId == 0) {
            String imageUrl = "drawable://" + R.drawable.common_user_icon;
            imageLoader.displayImage(imageUrl, viewHolder.imgUserPhoto, options,
                    animateFirstListener);
        } else {
            // The avatar URL is the host and path from string resources, then Type=8, the icon id,
            // and W and H values read from resources. For example, id 42 adds &Id=42.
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

        // A new listener per bind captures the current position, so recycled buttons report the
        // row they now show.
        CardItemOnClickListener myListener = new CardItemOnClickListener(position);
        viewHolder.btnCall.setOnClickListener(myListener);
        viewHolder.btnMMSG.setOnClickListener(myListener);
        return view;

    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter, for example 65 for A, as it stands with
        // no case change. A null or empty sort string throws.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that is repeated on each bind in mode 2, so its cost grows with the list.
        // It returns -1 when no row's upper-cased first letter matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getAlpha(String str) {
        // Takes the first character after trimming and upper-cases it. An empty or all-blank
        // string throws at substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        // No section array is given, so fast-scroll shows no index labels even though the section
        // lookups above are used.
        return null;
    }

    public class CardItemOnClickListener implements View.OnClickListener {

        int position;

        CardItemOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // getView attaches this listener only to btnCall and btnMMSG, so only types 2 and 1
            // arise from it. The other cases send type 0 only if the listener is attached to those
            // views.
            switch (v.getId()) {
                case R.id.btnMMSG: {
                    cardItemListener.OnCardItemClick(v, 1, position);
                    break;
                }
                case R.id.btnCall: {
                    cardItemListener.OnCardItemClick(v, 2, position);
                    break;
                }
                case R.id.imgUserPhoto: {
                    cardItemListener.OnCardItemClick(v, 0, position);
                    break;
                }
                case R.id.tvCompany: {
                    cardItemListener.OnCardItemClick(v, 0, position);
                    break;
                }
                case R.id.layout_01: {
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
        * type==0表示点击体指姓名、名片、头像
        * type==1表示点击名片上的mMSG按钮
        * type==2表示点击名片上的call按钮
        * */
        public void OnCardItemClick(View v, int type, int position);
    }

    /**
     * Holds each row's child views; tvLetter is the header and viewDivide is the line whose colour
     * marks the start of a letter group.
     */
    public class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        ImageView imgUserPhoto;
        TextView tvCompany;
        TextView tvPosition;
        Button btnCall;
        Button btnMMSG;
        View viewDivide;
        ImageView imgRegFlag;
    }

    public void setOnCardItemClickListener(OnCardItemClickListener listener) {
        this.cardItemListener = listener;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so all instances of this adapter share it. It is synchronized because load
         * callbacks may arrive off the UI thread, and nothing shown removes entries.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A null bitmap is skipped. Only the first completed load of each URI fades in
                // over 500 ms; later loads show at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
