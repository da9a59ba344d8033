/*
 * Adapts a list of contacts to rows that show the name and a checked or unchecked icon. The icon
 * state is read from a Boolean array indexed by position. The adapter keeps the caller's list and
 * array rather than copies, so changes made there appear at the next redraw.
 */
package com.qualaria.card.recognize.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qualaria.card.R;

import java.util.List;

/**
 * Shows each phone contact's name with a check icon. Like ExportCardAdapter it only reads the
 * selection array; the activity owns and changes it.
 */
public class ImportContactsAdapter extends BaseAdapter {
	private Context mContext;
	private List<CustomeContact> contacts;
	private Boolean[] isSelected;

	public ImportContactsAdapter(Context context, List<CustomeContact> contacts, Boolean[] isSelected) {
		this.mContext = context;
		this.contacts = contacts;
		this.isSelected = isSelected;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so layout params on the row's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_import_choose, null);
		}
		((TextView) convertView.findViewById(R.id.textView_import_name)).setText(contacts.get(position).getName());
		ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.imgb_import_choose);
		// Entries must be non-null, since unboxing a null Boolean throws NullPointerException.
		// Positions past the end of the array leave the icon unchanged.
		if (position < isSelected.length) {
			imageButton.setImageResource(isSelected[position] ? R.drawable.common_btn_chose_press
					: R.drawable.common_btn_chose_nor);
		}
		return convertView;
	}
}
