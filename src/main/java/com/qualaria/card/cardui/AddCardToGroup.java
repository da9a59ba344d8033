/*
 * Lets the user add cards to one group. The intent supplies the group name, its id and a
 * comma-separated list of card ids already in it, and findViewById builds listData from the local
 * card table minus those cards. The row toggle and the select-all button only flip flags in
 * listData and ask the adapter to redraw. Confirm writes the checked cards to the local store in
 * one call and returns RESULT_OK; back returns RESULT_CANCELED.
 */
package com.qualaria.card.cardui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.AppContance;
import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.SelectCardAdapter;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.util.ExitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 向自定义分组添加名片：列出不在组里的名片，勾选后写入本地分组表（storeStatus 1，后台同步上传）
 */
public class AddCardToGroup extends BaseAct {
	String TAG = "AddCardToGroup";
	Button btnCheckAll;
	TextView top_name;
	ListView group_card_list;
	SelectCardAdapter adapter;
	List<CheckedDataInfo> listData = new ArrayList<CheckedDataInfo>();
	String gname;
	int gid;
	boolean isAllChecked = false;

	/**
	 * Pairs a card with its checked flag. The getters pass straight through to the card, and this
	 * same card object is later changed and saved.
	 */
	public static class CheckedDataInfo {
		boolean bIsChecked;
		CardDetailInfo card;

		CheckedDataInfo(CardDetailInfo card) {
			this.card = card;
		}

		public boolean isbIsChecked() {
			return bIsChecked;
		}

		public void setbIsChecked(boolean bIsChecked) {
			this.bIsChecked = bIsChecked;
		}

		public String getMemname() {
			return card.getMemoname();
		}

		public String getName() {
			return card.getCname();
		}

		public String getCompany() {
			return card.getCorpname();
		}

		public String getPosition() {
			return card.getPost();
		}

		public int getIconId() {
			return card.getIconid();
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.act_add_card_togroup);
		ExitManager.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, because the bundle is used without a null check.
		gname = bundle.getString("gname");
		gid = bundle.getInt("gid");
		String groupList = bundle.getString("groupList");
		findViewById(R.id.back_btn).setOnClickListener(this);
		Button top_btn = (Button) findViewById(R.id.top_btn);
		top_btn.setText("确定");
		top_btn.setOnClickListener(this);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(gname);
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnCheckAll.setOnClickListener(this);
		group_card_list = (ListView) findViewById(R.id.group_card_list);

		// 已在组中的名片（cid 以逗号分隔）和尚未同步的名片不再列出
		List<String> inGroup = TextUtils.isEmpty(groupList) ? new ArrayList<String>() : Arrays.asList(groupList.split(","));
		List<CardDetailInfo> cards = DB_Card.getInstance(context).queryCard();
		if (cards != null) {
			for (CardDetailInfo card : cards) {
				// Cards with a cid of 0 or below are left out as well.
				if (card.getCid() <= 0 || inGroup.contains(String.valueOf(card.getCid()))) {
					continue;
				}
				listData.add(new CheckedDataInfo(card));
			}
		}
		Log.d(TAG, "cards to pick: " + listData.size());
		adapter = new SelectCardAdapter(this, listData);
		adapter.setOnCardItemClickListener(new SelectCardAdapter.OnCardItemClickListener() {
			@Override
			public void OnCardItemClick(View v, int type, int position) {
				CheckedDataInfo info = listData.get(position);
				// Only this row's flag flips; isAllChecked and the select-all button keep their
				// state.
				info.setbIsChecked(!info.isbIsChecked());
				adapter.refreshList();
			}
		});
		group_card_list.setAdapter(adapter);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnCheckAll:
			// The next state comes from isAllChecked, not from the rows, so each press sets every
			// row to the flipped flag.
			isAllChecked = !isAllChecked;
			for (CheckedDataInfo info : listData) {
				info.setbIsChecked(isAllChecked);
			}
			btnCheckAll.setBackgroundResource(isAllChecked ? R.drawable.common_btn_chose_press : R.drawable.common_btn_chose_nor);
			adapter.refreshList();
			break;
		case R.id.top_btn:
			saveToGroup();
			break;
		default:
			break;
		}
	}

	private void saveToGroup() {
		List<CardDetailInfo> cards = new ArrayList<CardDetailInfo>();
		for (CheckedDataInfo info : listData) {
			if (info.isbIsChecked()) {
				// Checked cards are changed in place, taking this group's id and name and the
				// AppContance flags GROUP_NO and SYN_NO, before they are passed to addGroup.
				info.card.setGroupid(gid);
				info.card.setGroupname(gname);
				info.card.setGroupFlage(AppContance.GROUP_NO);
				info.card.setStoreStauts(AppContance.SYN_NO);
				cards.add(info.card);
			}
		}
		// With nothing checked, a prompt is shown and the screen stays open.
		if (cards.size() == 0) {
			Toast.makeText(this, "请选择要添加的名片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The screen closes only when addGroup returns true. On false it stays open with no
		// message, and the cards keep the fields set above.
		if (DB_Card.getInstance(context).addGroup(cards)) {
			Toast.makeText(this, "已添加" + cards.size() + "张名片到" + gname, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}
}
