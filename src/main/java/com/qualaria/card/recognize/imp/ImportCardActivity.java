/*
 * Loads every device contact's id and name into a checklist, tracks ticks in a parallel Boolean
 * array, and on confirmation imports the ticked contacts into the card database on a worker
 * thread. selectedList is indexed like contacts and shared with ImportContactsAdapter, so each
 * change to the array is followed by notifyDataSetChanged to redraw the rows. Row taps and the
 * select-all button both keep that button's image in step with isAllSelected. Importing skips any
 * contact whose name and three mobile numbers all equal those of a stored card, then posts a
 * message that the handler turns into a closed progress dialog and a toast. A separate row opens
 * ChooseCsvActivity for file imports.
 */
package com.qualaria.card.recognize.imp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.recognize.ContactsTools;
import com.qualaria.card.util.ExitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImportCardActivity extends BaseAct {

	private static final int IMPORT_CONTACT_SUCCESS = 1;
	private TextView topnameTextView;
	private LinearLayout importCsvLayout;
	private Button importContactsButton;
	private ImageButton importAllButton;

	private ListView contactsListView;
	private List<CustomeContact> contacts = new ArrayList<CustomeContact>();
	private List<String> contactsIds = new ArrayList<String>();
	/**
	 * Parallel to contacts: entry i is true when contact i is ticked; its length is fixed once
	 * contacts are loaded.
	 */
	Boolean[] selectedList;
	private ProgressDialog pd;
	private AlertDialog.Builder dialog;
	private ImportContactsAdapter adapter;
	private static boolean isSelectedAll = false;
	private Button backButton;
	private static final String TAG = ImportCardActivity.class.getSimpleName();

	@Override
	protected void loadViewLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_importcard);
	}

	@Override
	protected void findViewById() {
		topnameTextView = (TextView) findViewById(R.id.top_name);
		importCsvLayout = (LinearLayout) findViewById(R.id.linearlayout_import_csv);
		importContactsButton = (Button) findViewById(R.id.button_import_contacts);
		importAllButton = (ImageButton) findViewById(R.id.imageButton_importAll_contacts);
		contactsListView = (ListView) findViewById(R.id.listView_import_contacts);
		backButton = (Button) findViewById(R.id.back_btn);

		topnameTextView.setText("导入联系人");
		dialog = new AlertDialog.Builder(this);
		pd = new ProgressDialog(this);
		importCsvLayout.setOnClickListener(this);
		importContactsButton.setOnClickListener(this);
		importAllButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		long startTime = SystemClock.currentThreadTimeMillis();
		// Runs on the UI thread; the logged time comes from the thread's own CPU clock, not wall
		// time.
		contacts = getContacts(this);
		long finishTime = SystemClock.currentThreadTimeMillis();
		Log.i(TAG, "花费时间为 ： " + (finishTime - startTime));
		selectedList = new Boolean[contacts.size()];
		// A new Boolean array holds nulls, so every slot is set to false before the adapter and
		// the == false checks read and unbox them.
		for (int i = 0; i < selectedList.length; i++) {
			selectedList[i] = false;
		}

		adapter = new ImportContactsAdapter(ImportCardActivity.this, contacts,
				selectedList);
		contactsListView.setAdapter(adapter);
		contactsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Flips the tick for the tapped row.
				if (selectedList[position] == false) {
					selectedList[position] = true;
				} else {
					selectedList[position] = false;
				}
				adapter.notifyDataSetChanged();
				if (isAllSelected()) {
					importAllButton
							.setImageResource(R.drawable.common_btn_chose_press);
				} else {
					importAllButton
							.setImageResource(R.drawable.common_btn_chose_nor);
				}
			}
		});
		ExitManager.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.linearlayout_import_csv:
			Intent chooseCsvIntent = new Intent(this, ChooseCsvActivity.class);
			startActivity(chooseCsvIntent);
			break;
		case R.id.button_import_contacts:
			showPopWindow(this, v);
			break;
		case R.id.imageButton_importAll_contacts:
			// Acts as a toggle: when every row is ticked it clears them all, otherwise it ticks
			// them all, also when only some are ticked.
			if (!isAllSelected()) {
				selectAll();
			} else {
				unSelectAll();
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 显示选择对话框
	 */
	private void showPopWindow(Context context,View parent) {
		// getContactsIds rebuilds the id list from selectedList on each call, so this count
		// reflects the ticks at the moment of the click.
		if(getContactsIds().size() == 0){
			Toast.makeText(this, "未选择任何联系人", Toast.LENGTH_SHORT).show();
		}else{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.verify_diaolog,null);
		final PopupWindow importPop = new PopupWindow(dialogView,-1,-1);
		
		TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialog_title);
		titleTextView.setText("是否导入？");
		TextView tipTextView = (TextView) dialogView.findViewById(R.id.dialog_message);
		tipTextView.setVisibility(View.VISIBLE);
		tipTextView.setText("共有 "+getContactsIds().size()+"个联系人");
		Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		Button okButton = (Button) dialogView.findViewById(R.id.ok);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				importPop.dismiss();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			private Context mcontext;

			@Override
			public void onClick(View v) {
				importPop.dismiss();
				showProgress("正在导入...");
				// The ticked ids are collected here on the UI thread and handed to the worker.
				final List<String> ids = getContactsIds();
				Log.i(TAG, ids.toString());
				final DB_Card bd =  DB_Card.getInstance(mcontext);				
				new Thread(new Runnable() {
					private List<CardDetailInfo> info;
					@Override
					public void run() {
						info = ContactsTools.importFromContacts(ImportCardActivity.this, ids);
						// With an empty card table every imported contact is added without
						// comparison.
						if(bd.queryCard().size() == 0){
							for (CardDetailInfo cardInfo : info){
								DB_Card.getInstance(ImportCardActivity.this).addCard(cardInfo);
							}
						}else{
							// Otherwise a contact is added only when it differs from every stored
							// card in at least one of the name and the three mobile numbers.
							for(CardDetailInfo cardInfo : info){
								int count = 0;//累加key == true 的值
								// key[i] is true when stored card i differs from this contact. For
								// example, with 3 stored cards and key = [true, false, true],
								// count reaches only 2, so the contact counts as a duplicate of
								// card 1 and is skipped.
								boolean[] key = new boolean[bd.queryCard().size()];
								for(int i = 0; i<bd.queryCard().size(); i++){
									System.out.println("通讯录--->"+cardInfo.getCname());
									System.out.println("名片夹--->"+bd.queryCard().get(i).getCname());
									System.out.println("第"+i+"次比较!");
									if(cardInfo.getCname().equals(bd.queryCard().get(i).getCname())
											&& cardInfo.getMobile1().equals(bd.queryCard().get(i).getMobile1())
											&& cardInfo.getMobile2().equals(bd.queryCard().get(i).getMobile2())
											&& cardInfo.getMobile3().equals(bd.queryCard().get(i).getMobile3())){
										key[i] = false;
									}else{
										key[i] = true;
									}
									System.out.println(Arrays.toString(key));
								}
								for(int j = 0; j < key.length; j++){
									if(key[j] == true){
										count++;
										// Reached only when every key entry is true; the card is
										// added once and break ends the scan for this contact.
										if(count == bd.queryCard().size()){
											DB_Card.getInstance(ImportCardActivity.this).addCard(cardInfo);
											break;
										}
									}
								}
							}
						}
						// Sent after every contact has been checked, so the toast follows the
						// whole import.
						Message message = new Message();
						message.what = IMPORT_CONTACT_SUCCESS;
						handler.sendMessage(message);
					}
				}).start();
			}
		});
		importPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	
	/*
	 * 获得所有选择的联系人id
	 * 
	 * @return 包含所有选中联系人id的list
	 */
	private List<String> getContactsIds() {
		// One list is reused: it is cleared and refilled on each call, so a list returned earlier
		// changes with it.
		contactsIds.clear();
		for (int i = 0; i < selectedList.length; i++) {
			if (selectedList[i] == true) {
				contactsIds.add(contacts.get(i).getId());
			}
		}
		return contactsIds;
	}
	/**
	 * Runs on the UI thread and closes the progress dialog opened before the import thread
	 * started.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMPORT_CONTACT_SUCCESS:
				closeProgress();
				Toast.makeText(ImportCardActivity.this, "导入成功!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void showProgress(String tip) {
		// A new dialog is made only when none exists and the activity is not finishing.
		if (!isFinishing() && pd == null) {
			pd = new ProgressDialog(this);
		}
		pd.setMessage(tip);
		pd.show();
	}

	private void closeProgress() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * Ticks every row, sets the pressed image and redraws the list.
	 */
	private void selectAll() {
		for (int i = 0; i < selectedList.length; i++) {
			selectedList[i] = true;
		}
		isSelectedAll = true;
		importAllButton.setImageResource(R.drawable.common_btn_chose_press);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears every tick, sets the normal image and redraws the list.
	 */
	private void unSelectAll() {
		for (int i = 0; i < selectedList.length; i++) {
			selectedList[i] = false;
		}
		isSelectedAll = false;
		importAllButton.setImageResource(R.drawable.common_btn_chose_nor);
		adapter.notifyDataSetChanged();
	}

	/**
	 * True only for a non-empty array whose entries are all true; e.g. [true, false, true] turns
	 * false at i = 1 and stays false. An empty array counts as not all selected, so with no
	 * contacts the button calls selectAll, which changes only the image.
	 */
	private boolean isAllSelected() {
		boolean isAll = false;
		if (selectedList.length != 0) {
			isAll = selectedList[0];

			if (selectedList.length > 1) {
				for (int i = 1; i < selectedList.length; i++) {
					if (isAll && selectedList[i]) {
						isAll = true;
					} else {
						isAll = false;
					}
				}
			}
		}
		return isAll;
	}

	/*
	 * 获得所有联系人
	 * 
	 * @param context
	 * @return list<CustomeContact> 联系人 list
	 */
	private List<CustomeContact> getContacts(Context context) {
		List<CustomeContact> contacts = new ArrayList<CustomeContact>();
		Cursor cursor = ContactsTools.getAllContacts(context);
		// A null or empty cursor yields an empty list and a long toast with the
		// access_contacts_title text.
		if (cursor != null && cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				CustomeContact contact = new CustomeContact();
				// ContactsTools reads the id and name from the cursor's current row.
				contact.setId(ContactsTools.getContactId(cursor));
				contact.setName(ContactsTools.getContactName(cursor));
				contacts.add(contact);
			}
			// The cursor is closed on both the non-empty and the empty path.
			cursor.close();
			Log.i(TAG, contacts.toString());
		} else {
			if (cursor != null) {
				cursor.close();
			}
			Toast.makeText(this, getResources().getString(R.string.access_contacts_title), Toast.LENGTH_LONG).show();
		}
		return contacts;
	}

	@Override
	protected void processLogic() {

	}
}
