/*
 * Backs a list whose rows show the strings of one array, with at most one row drawn as selected.
 * The caller sets the selected index with setSelectedPosition, and getView reads it for each row:
 * that row gets a white background and blue text, and the others get normalColor and black text.
 * setSelectedPosition only changes the field, so rows already on screen keep their colours until
 * the list redraws them.
 */
package com.qualaria.card.multilistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaria.card.R;

/**
 * 二级选择框左侧列表（省份或行业大类），选中行高亮。
 */
public class ParentAdapter extends BaseAdapter {
	private Context mContext;
	private String[] items;
	/**
	 * -1 matches no position, so until setSelectedPosition is called every row uses normalColor.
	 */
	private int selectedPosition = -1;
	/** Background of the rows not selected. */
	protected int normalColor = R.color.background_gray;

	public ParentAdapter(Context context, String[] items) {
		mContext = context;
		this.items = items;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list, so getItem and getView, which index items directly,
		// are then never reached.
		return items != null ? items.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused as they are, so both colours below are set on every call; a
			// reused row would otherwise keep an earlier highlight.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item5, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_text);
		text.setText(items[position]);
		boolean selected = position == selectedPosition;
		// normalColor holds a colour resource id, not a colour value, because getColor resolves it
		// here; subclasses must assign an R.color id.
		convertView.findViewById(R.id.colorlayout).setBackgroundColor(
				mContext.getResources().getColor(selected ? R.color.white : normalColor));
		text.setTextColor(mContext.getResources().getColor(selected ? R.color.common_blue : R.color.black));
		return convertView;
	}
}
