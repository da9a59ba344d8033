/*
 * Lists the files in the export folder by name, lets a tap import the chosen file through CsvTools
 * on a worker thread, and lets a long press delete it from disk and from the list. The adapter is
 * built on fileList itself, so removing an entry and calling notifyDataSetChanged keeps the shown
 * rows in step with the folder. The import thread reports back only by sending a message to the
 * handler, which closes the progress dialog and shows a toast on the UI thread. choosedCsvPath is
 * written by both list listeners and holds a name relative to the export folder, not a full path.
 */
package com.qualaria.card.recognize.imp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.recognize.FileUtil;
import com.qualaria.card.util.CsvTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseCsvActivity extends BaseAct {

	private ListView listView;
	private List<String> fileList;
	private ArrayAdapter<String> adapter;
	/**
	 * Name of the last tapped or long-pressed entry, relative to the export folder.
	 */
	private String choosedCsvPath;
	private ProgressDialog pd;
	private AlertDialog.Builder dialog;
	private Context mContext;
	private static final int IMPORT_CSV_SUCCESS = 1;
	private static final String TAG = ChooseCsvActivity.class.getSimpleName();
	private Button backButton;
	private TextView topNameTextView;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose_csvfile);
		mContext = this;
	}

	@Override
	protected void findViewById() {
		backButton = (Button)findViewById(R.id.back_btn);
		topNameTextView = (TextView)findViewById(R.id.top_name);
		listView = (ListView) findViewById(R.id.listView_import_csv);
		backButton.setOnClickListener(this);
		topNameTextView.setText("请选择CSV文件");
		// Names are read once here, so files added to the folder later appear only when the
		// activity is created again.
		fileList = getCsvFiles(AppContance.EXPORT_PATH);
		pd = new ProgressDialog(this);
		dialog = new AlertDialog.Builder(this);	
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, fileList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				choosedCsvPath = (String) adapter.getItem(position);
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.verify_diaolog,null);
				// A width and height of -1 mean MATCH_PARENT, so the confirmation covers the whole
				// window.
				final PopupWindow importPop = new PopupWindow(dialogView,-1,-1);
				
				TextView titleTextView = (TextView) dialogView.findViewById(R.id.dialog_title);
				titleTextView.setText("是否导入？");
				TextView tipTextView = (TextView) dialogView.findViewById(R.id.dialog_message);
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(choosedCsvPath);
				Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
				Button okButton = (Button) dialogView.findViewById(R.id.ok);
				cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						importPop.dismiss();
					}
				});
				okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						importPop.dismiss();
						// Copied into a final local so the worker thread uses the name as it was
						// when OK was pressed, even if a later tap or long press rewrites the
						// field.
						final String csvPath = choosedCsvPath;
						showProgress("正在导入...");
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Runs off the UI thread; the success message below is sent once
								// this call returns normally.
								CsvTools.importFromCsv(ChooseCsvActivity.this, csvPath);
								Message message = new Message();
								message.what = IMPORT_CSV_SUCCESS;
								handler.sendMessage(message);
							}
						}).start();
						
					}
				});
				importPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}

		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in a field because the delete button's listener runs later and needs this
				// index to remove the matching list entry.
				deletePosition = position;
				choosedCsvPath = (String) adapter.getItem(deletePosition);
				View popView = View.inflate(mContext,
						R.layout.pop_modify_group, null);
				final PopupWindow deletePop = new PopupWindow(popView,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				Button btnDel = (Button) popView.findViewById(R.id.btnDel);
				Button modifyGroupNameButton = (Button) popView.findViewById(R.id.btnModifyGroupName);
				modifyGroupNameButton.setVisibility(View.GONE);
				btnDel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePop.dismiss();
						// Rebuilds the full path by putting back the export folder prefix that
						// getCsvFiles stripped off.
						FileUtil.deleteFile(new String(AppContance.EXPORT_PATH+"/"+ choosedCsvPath));
						// The adapter was built on this same list, so removing here changes its
						// data directly.
						fileList.remove(deletePosition);
						state_delete = true;
						adapter.notifyDataSetChanged();
					}
				});
				// Focusable, outside-touchable and given a background, the popup closes when the
				// user touches outside it.
				deletePop.setFocusable(true);
				deletePop.setOutsideTouchable(true);
				deletePop.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.common_alert_chose_bg));
				// With NO_GRAVITY the offsets are taken as window coordinates: x is half the row's
				// width, y is the row's bottom edge inside the list.
				deletePop.showAtLocation(view, Gravity.NO_GRAVITY,
						view.getWidth() / 2, view.getBottom());
				// Reports the long press as consumed so the item click does not also fire.
				// Nothing resets state_delete to false.
				return true;
			}

		});

	}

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
	 * Created during construction on the UI thread, so handleMessage runs there and may touch
	 * dialogs and toasts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMPORT_CSV_SUCCESS:
				closeProgress();
				
				Toast.makeText(ChooseCsvActivity.this, "导入成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;	
			}
		};
	};
	private int deletePosition;
	private boolean state_delete = false;

	/*
	 * @return 包含csv文件名的list
	 */
	private List<String> getCsvFiles(String path) {
		List<String> list = new ArrayList<String>();

		File file = new File(path);
		// A missing folder is created, and the list then comes back empty.
		if (!file.exists() || !file.isDirectory()) {
			Log.e(TAG, "CSV文件夹尚未创建");
			file.mkdirs();
		}
		File[] files = file.listFiles();
		// listFiles() returns null when the folder could not be created or read
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Strips the folder prefix so each entry is a bare name, e.g. EXPORT_PATH +
				// "/a.csv" becomes "a.csv"; every entry in the folder is listed, with no filter on
				// extension.
				list.add(files[i].toString().replace(AppContance.EXPORT_PATH+"/", ""));
			}
		}
		return list;
	}

	@Override
	protected void processLogic() {

	}
}
