/*
 * Lists every stored card with a tick box, lets the user pick cards, and exports the picked ones
 * either to the phone contacts or to a CSV file. loadViewLayout reads the cards from DB_Card and
 * sizes the isSelected array to match. findViewById then hands both to ExportCardAdapter, which
 * reads that same array to draw each row's tick. Row clicks and the select-all button flip entries
 * in the array and refresh the list. The export button opens a popup whose choices run the export
 * on a background thread, which then posts to handler so the dialog is closed and a toast shown on
 * the main thread.
 */
package com.qualaria.card.recognize.exp;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.recognize.ContactsTools;
import com.qualaria.card.util.CsvTools;
import com.qualaria.card.util.ExitManager;

import java.util.ArrayList;
import java.util.List;

public class ExportCardActivity extends BaseAct {

	public static final String TAG = ExportCardActivity.class.getSimpleName();
	LinearLayout layout;
	TextView tvTip;
	private boolean isSelectAll = false;
	private ImageButton selectAllButton;
	private ListView listView;
	private ExportCardAdapter adapter;
	/**
	 * Cards as read from the database; index i here matches isSelected[i] and row i of the list.
	 */
	private List<CardDetailInfo> availableData = new ArrayList<CardDetailInfo>();
	/**
	 * Reused buffer that getExportData refills with the ticked cards on every call.
	 */
	private List<CardDetailInfo> exportData = new ArrayList<CardDetailInfo>();
	/**
	 * One flag per card, shared by reference with the adapter, so writes here show in the rows
	 * after notifyDataSetChanged.
	 */
	private Boolean[] isSelected;
	private Button exportButton;
	private Button backButton;
	private TextView topnameTextView;

	private ProgressDialog pd;

	@Override
	protected void loadViewLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exportcard);
		ExitManager.getInstance().addActivity(this);
		// The cards must be loaded and isSelected sized here, because findViewById builds the
		// adapter from both.
		availableData = DB_Card.getInstance(this).queryCard();
		initIsSelected(availableData.size());
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void findViewById() {
		this.selectAllButton = (ImageButton) findViewById(R.id.imageButton_chooseall);
		this.listView = (ListView) this.findViewById(R.id.listView_export_choose);
		this.exportButton = (Button) findViewById(R.id.top_btn);
		this.topnameTextView = (TextView) findViewById(R.id.top_name);
		this.backButton = (Button) findViewById(R.id.back_btn);

		pd = new ProgressDialog(this);

		topnameTextView.setText("导出名片");
		exportButton.setText("导出");
		exportButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_btn_green_nor));
		exportButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		tvTip= (TextView) this.findViewById(R.id.texttip);
		layout =(LinearLayout) this.findViewById(R.id.layout_select_all);
		// With no cards, the select-all bar is hidden and a tip is shown instead.
		if(availableData.size() == 0){
			layout.setVisibility(View.GONE);
			tvTip.setVisibility(View.VISIBLE);
		}
		adapter = new ExportCardAdapter(this, availableData, isSelected);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Toggles the clicked row, then syncs the select-all icon, which shows pressed
				// only when every row is now ticked.
				if (isSelected[position] == false) {
					isSelected[position] = true;
				} else {
					isSelected[position] = false;
				}

				adapter.notifyDataSetChanged();

				if (isAllSelected()) {
					selectAllButton.setImageResource(R.drawable.common_btn_chose_press);
				} else {
					selectAllButton.setImageResource(R.drawable.common_btn_chose_nor);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.top_btn:
				showPopup(this, v);
				break;

			case R.id.imageButton_chooseall:
				// The rows themselves decide whether this clears or fills the selection, so rows
				// ticked by hand count as well.
				if (isAllSelected()) {
					unSelectAll();
				} else {
					selectAll();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Values of Message.what that tell handler which export finished.
	 */
	private static final int EXPORT_TO_CONTACTS = 2;
	private static final int EXPORT_TO_CSV = 1;

	private void showPopup(final Context context, View parent) {

		// isAllUnSelected returns true as soon as any row is ticked, so this toast appears only
		// when nothing is selected; for flags [false, true] it returns true and the popup opens.
		if (!isAllUnSelected()) {
			Toast.makeText(this, "未选择任何名片", Toast.LENGTH_SHORT).show();
		} else {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.export_dialog, null);
			final PopupWindow exportPop = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			Button toContactButton = (Button) view.findViewById(R.id.btn_export_to_contact);
			Button toCsvButton = (Button) view.findViewById(R.id.btn_export_to_csv);
			Button cancelButton = (Button) view.findViewById(R.id.cancel);

			toContactButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exportPop.dismiss();

					// get access to contacts
					ContentResolver resolver = context.getContentResolver();
					String[] PHONES_PROJECTION = new String[] { Phone.NUMBER };
					Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
					if (phoneCursor == null) {
						Log.d(TAG, "no contacts access!!");
					} else {
						// Only the null check matters, so the cursor is closed at once before the
						// export starts.
						phoneCursor.close();
						showProgress("正在导出...");
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Runs off the main thread, so the result goes back through
								// handler, which closes the dialog and shows the toast on the main
								// thread.
								ContactsTools.exportToContacts(ExportCardActivity.this, getExportData());
								Message message = new Message();
								message.what = EXPORT_TO_CONTACTS;
								handler.sendMessage(message);
							}
						}).start();
					}
				}
			});

			toCsvButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exportPop.dismiss();
					showProgress("正在导出...");
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The path returned by the CSV export travels to handler in the
							// message bundle under the key exportpath.
							String exportpath = CsvTools.exportToCsv(getExportData());
							Message message = new Message();
							message.what = EXPORT_TO_CSV;
							Bundle bundle = new Bundle();
							bundle.putString("exportpath", exportpath);
							message.setData(bundle);
							handler.sendMessage(message);
						}
					}).start();
				}
			});

			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exportPop.dismiss();
				}
			});

			exportPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	private void showProgress(String message) {
		// pd is normally created in findViewById; a new one is built here only if it is null and
		// the activity is not finishing.
		if (!isFinishing()) {
			if (pd == null) {
				pd = new ProgressDialog(this);
			}
		}
		pd.setMessage(message);
		pd.show();
	}

	private void closeProgress() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXPORT_TO_CSV:
				closeProgress();
				String exportpath = msg.getData().getString("exportpath");
				// Strips the SD card root so the toast shows the path relative to the card.
				exportpath = exportpath.replace(AppContance.SDCARD_ROOT, "");
				Toast.makeText(ExportCardActivity.this, "已成功导出名片至手机内存卡：\n" + exportpath, Toast.LENGTH_LONG).show();
				break;

			case EXPORT_TO_CONTACTS:
				closeProgress();
				Toast.makeText(ExportCardActivity.this, "已成功导出名片至手机通讯录", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Every entry starts false, because the click handlers and the adapter compare and unbox these
	 * Boolean objects, and a null entry would fail to unbox.
	 */
	private void initIsSelected(int size) {
		isSelected = new Boolean[size];
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = false;
		}
	}

	/**
	 * Sets every flag, switches the icon to pressed and redraws the rows; unSelectAll below is its
	 * mirror.
	 */
	private void selectAll() {
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = true;
		}
		isSelectAll = true;
		selectAllButton.setImageResource(R.drawable.common_btn_chose_press);
		adapter.notifyDataSetChanged();
	}

	private void unSelectAll() {
		for (int i = 0; i < isSelected.length; i++) {
			isSelected[i] = false;
		}
		isSelectAll = false;
		selectAllButton.setImageResource(R.drawable.common_btn_chose_nor);
		adapter.notifyDataSetChanged();
	}

	/**
	 * ANDs all flags starting from the first; an empty array gives false. For [true, false, true]
	 * the result turns false at index 1 and stays false.
	 */
	private boolean isAllSelected() {
		boolean result = false;
		if (isSelected.length == 0) {
		} else {
			result = isSelected[0];
			if (isSelected.length > 1) {
				for (int i = 1; i < isSelected.length; i++) {
					if (result && isSelected[i]) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * ORs all flags starting from the first, so it is true when at least one row is ticked; an
	 * empty array gives false. For [false, false, true] the result becomes true at index 2.
	 */
	private boolean isAllUnSelected() {
		boolean result = false;
		if (isSelected.length == 0) {
		} else {
			result = isSelected[0];
			if (isSelected.length > 1) {
				for (int i = 1; i < isSelected.length; i++) {
					if (result || isSelected[i]) {
						result = true;
					} else {
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Copies the ticked cards into exportData in list order, replacing its previous contents; the
	 * export threads call this.
	 */
	private List<CardDetailInfo> getExportData() {
		exportData.clear();
		for (int i = 0; i < isSelected.length; i++) {
			if (isSelected[i]) {
				exportData.add(availableData.get(i));
			}
		}
		return exportData;
	}
}
