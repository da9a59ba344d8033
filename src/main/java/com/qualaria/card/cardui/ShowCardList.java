/*
 * Shows the current account's saved cards from the local database as a list. An integer mode
 * passed in the launching intent decides the query, what a tap does and whether the letter side
 * bar stays visible. loadViewLayout reads the mode, title and card id from the extras, and
 * findViewById wires the views, adapter and listeners and loads the login values from shared
 * preferences. Each onResume reruns the query on a worker thread and posts the result to
 * MyHandler, which refills listData on the main thread and refreshes the adapter. In mode 3 a tap
 * on a registered card opens a popup that sends that user a message through a server request; in
 * the other modes a tap opens the card detail screen.
 */
package com.qualaria.card.cardui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.activity.BaseAct;
import com.qualaria.card.adapter.ShowCardListdapter;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.UserAccountInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.sortlistview.CharacterParser;
import com.qualaria.card.sortlistview.PinyinComparator;
import com.qualaria.card.sortlistview.SideBar;
import com.qualaria.card.util.Util;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShowCardList extends BaseAct {

    Button btnBack;
    Button btnTopRight;
    TextView tvTitle;
    SharedPreferences sharedpreferences;
    DB_Card db;
    final String TAG = "ShowCardList";
    String strTitle;
    /**
     * Message code that marks a query result; MyHandler checks it before casting the payload to a
     * card list.
     */
    final int HANDLER_MSG = 0x6666;
    private ShowCardListdapter cardInfoAdapter;

    View groupListView;
    View groupCardListView;

    private Dialog showpopDialog;
    private SideBar sideBar;
    private TextView dialog;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    ListView lvCard;
    /**
     * Card id from the extras: the mode 3 query leaves this card out, and shareInApp sends it as
     * "cid".
     */
    int cid;
    /**
     * Mode from the extras: 0 is recent use, 1 is most used, 2 is by letter and 3 is registered
     * friends. It picks the SQL, the tap behaviour and whether the side bar stays visible.
     */
    int type;
    UserLoginInfo loginInfo = new UserLoginInfo();
    UserAccountInfo userAccountInfo = new UserAccountInfo();

    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned. Only MyHandler changes it, on the main thread.
     */
    List<CardDetailInfo> listData = new ArrayList<>();

    /**
     * Created while the activity is being constructed, so the no-argument Handler binds to the
     * main thread's looper, and handleMessage runs there.
     */
    MyHandler myHandler = new MyHandler();


    /**
     * Created on the first call to sendMsgDialog and reused on later taps.
     */
    PopupWindow pop = null;
    // 当前留言的接收者，弹窗复用时也随每次点击更新
    int recvUid;

    @Override
    public void onClick(View v) {
        // Only the back button is handled: it returns RESULT_OK to the caller before finishing.
        // shareInApp reuses this path after a successful share.
        switch (v.getId()) {
            case R.id.back_btn:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.auto_groups_act);
        Intent it = getIntent();
        // With no extras, type and cid stay 0, so the screen falls back to the recent-use query.
        if (it != null) {
            Bundle bundle = it.getExtras();
            if (bundle != null) {
                type = bundle.getInt("type");
                strTitle = bundle.getString("title");
                cid = bundle.getInt("cid");
            }
        }
    }

    @Override
    protected void findViewById() {
        // initView must run first so that tvTitle and the group containers exist. getUserLoginInfo
        // assigns sharedpreferences, which getCardListDabase later reads for the uid.
        initView();
        getUserLoginInfo();
        tvTitle.setText(strTitle);

        // The layout holds both a subgroup list and a card list, and only the card list is used
        // here.
        groupCardListView.setVisibility(View.VISIBLE);
        groupListView.setVisibility(View.GONE);
    }

    private void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        db = DB_Card.getInstance(context);

        btnBack = (Button) findViewById(R.id.back_btn);
        btnTopRight = (Button) findViewById(R.id.top_btn);
        btnTopRight.setVisibility(View.INVISIBLE);
        tvTitle = (TextView) findViewById(R.id.top_name);
        tvTitle.setText(strTitle);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        groupListView = findViewById(R.id.layout_group_sbugroup_list);
        groupCardListView = findViewById(R.id.layout_group_card_list);
        lvCard = (ListView) findViewById(R.id.group_card_list);
        // The adapter gets the same listData instance and the mode, so MyHandler's refills show up
        // after updateListView.
        cardInfoAdapter = new ShowCardListdapter(this, listData, type);
        lvCard.setAdapter(cardInfoAdapter);
        lvCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In mode 3 a tap targets the card's owner. A uid above 0 marks a registered card
                // and opens the message popup; 0 or below only shows a toast.
                if (type == 3) {
                    int uid = ((CardDetailInfo) cardInfoAdapter.getItem(position)).getUid();
                    if (uid > 0) {//注册名片进去
                        sendMsgDialog(uid);
                    } else {
                        Toast.makeText(ShowCardList.this, "该名片非注册名片", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Other modes open CardDetailAct with the card's local _id, server card id and
                    // registration flag. When this screen comes back to the foreground, onResume
                    // reloads the list.
                    int cardId = ((CardDetailInfo) cardInfoAdapter.getItem(position)).getCid();
                    int _id = ((CardDetailInfo) cardInfoAdapter.getItem(position)).get_id();
                    int isReg = ((CardDetailInfo) cardInfoAdapter.getItem(position)).getIsreg();
                    Intent it = new Intent();
                    it.setClass(ShowCardList.this, CardDetailAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShare", false);
                    bundle.putInt("_id", _id);
                    bundle.putInt("cardId", cardId);
                    bundle.putInt("isReg", isReg);
                    it.putExtras(bundle);
                    startActivityForResult(it, 6666);
                }
            }
        });

        cardInfoAdapter.setOnCardItemClickListener(new ShowCardListdapter.OnCardItemClickListener() {
            @Override
            public void OnCardItemClick(View v, int type, int position) {
                // Adapter button type 1 gathers mobile numbers for texting, and type 2 also adds
                // the landline for calling. Null, empty and "0" values are skipped. For example,
                // mobile1 set, mobile2 "0", mobile3 empty and tel set gives one choice for type 1
                // and two for type 2.
                switch (type) {
                    case 1:
                        List<String> listPhone = new ArrayList<String>();
                        if (listData.get(position).getMobile1() != null && !listData.get(position).getMobile1().equals("") && !listData.get(position).getMobile1().equals("0")) {
                            listPhone.add(listData.get(position).getMobile1());
                        }
                        if (listData.get(position).getMobile2() != null && !listData.get(position).getMobile2().equals("") && !listData.get(position).getMobile2().equals("0")) {
                            listPhone.add(listData.get(position).getMobile2());
                        }
                        if (listData.get(position).getMobile3() != null && !listData.get(position).getMobile3().equals("") && !listData.get(position).getMobile3().equals("0")) {
                            listPhone.add(listData.get(position).getMobile3());
                        }
                        // Copied into an array because the popup's ArrayAdapter is built from one.
                        String[] data = new String[listPhone.size()];
                        for (int i = 0; i < listPhone.size(); i++) {
                            data[i] = listPhone.get(i).toString();
                        }
                        if (data.length == 0) {
                            Toast.makeText(context, "此名片没有电话号码！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Popup mode 0 makes the chosen number open the SMS composer.
                            popListWindow(data, 0);
                        }
                        break;
                    case 2:
                        List<String> listCall = new ArrayList<String>();
                        if (listData.get(position).getMobile1() != null && !listData.get(position).getMobile1().equals("") && !listData.get(position).getMobile1().equals("0")) {
                            listCall.add(listData.get(position).getMobile1());
                        }
                        if (listData.get(position).getMobile2() != null && !listData.get(position).getMobile2().equals("") && !listData.get(position).getMobile2().equals("0")) {
                            listCall.add(listData.get(position).getMobile2());
                        }
                        if (listData.get(position).getMobile3() != null && !listData.get(position).getMobile3().equals("") && !listData.get(position).getMobile3().equals("0")) {
                            listCall.add(listData.get(position).getMobile3());
                        }
                        if (listData.get(position).getTel() != null && !listData.get(position).getTel().equals("") && !listData.get(position).getTel().equals("0")) {
                            listCall.add(listData.get(position).getTel());
                        }
                        String[] data0 = new String[listCall.size()];
                        for (int i = 0; i < listCall.size(); i++) {
                            data0[i] = listCall.get(i).toString();
                        }
                        if (data0.length == 0) {
                            Toast.makeText(context, "此名片没有电话号码！", Toast.LENGTH_SHORT).show();
                        } else {
                            // Popup mode 2 makes the chosen number open the dialer.
                            popListWindow(data0, 2);
                        }
                        break;
                }
            }
        });


        btnBack.setOnClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            //该字母首次出现的位置
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter returns the first row whose sort letter matches, or -1 if none does.
                // In that case the list keeps its current scroll position.
                int position = cardInfoAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvCard.setSelection(position);
                }
            }
        });

    }

    @Override
    protected void processLogic() {

    }

    private void getUserLoginInfo() {
        // All values come from the "CardShareInfo" preferences. Missing entries fall back to empty
        // strings and uid 0.
        sharedpreferences = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
        loginInfo.setToken_type(sharedpreferences.getString("token_type", ""));
        loginInfo.setAccess_token(sharedpreferences.getString("access_token", ""));
        userAccountInfo.setUid(sharedpreferences.getInt("uid", 0));
        userAccountInfo.setUname(sharedpreferences.getString("username", ""));
    }

    /**
     * Each call starts a new thread, so the database work stays off the main thread. Every mode
     * restricts the rows to storeStatus other than 2 and to the stored login uid.
     */
    private void getCardListDabase(final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sql = null;
                String subSql = "(select * from Table_Cards where storeStatus <> 2 and loginUid = " + sharedpreferences.getInt("uid", 0) + ")";//当前帐号下的

                switch (type) {
                    case 0://最近使用
                        // Mode 0 leaves out cards with an empty lastUseTime and orders the rest
                        // newest first.
                        String subSql1 = "(select * from Table_Cards where storeStatus <> 2 and lastUseTime <> '' and loginUid = " + sharedpreferences.getInt("uid", 0) + ")";//当前帐号下的
                        sql = "SELECT * FROM " + subSql1 + " order by lastUseTime DESC;";
                        break;
                    case 1://使用最多
                        sql = "SELECT * FROM " + subSql + " order by useCount DESC";
                        break;
                    case 2://按字母排序
                        sql = "SELECT * FROM " + subSql + ";";
                        break;
                    case 3://匹配直接朋友
                        // Mode 3 also leaves out the card this screen was opened for (cid) and
                        // keeps only rows with regist = 1.
                        String subSql2 = "(select * from Table_Cards where storeStatus <> 2 and CardId <> " + cid + " and loginUid = " + sharedpreferences.getInt("uid", 0) + ")";//当前帐号下的
                        sql = "select * from " + subSql2 + " where regist = 1";
                        break;
                }
                List<CardDetailInfo> listTemp = new ArrayList<>();

                Log.d(TAG, "sql = " + sql);
                // Rows are copied into a list owned by this thread, so listData is never touched
                // off the main thread.
                listTemp.addAll(db.queryCard(sql));
                Log.d(TAG, "listTemp.size() = " + listTemp.size());
                // An empty result is sent as well, so the list is cleared when nothing matches.
                if (listTemp == null) {
                    return;
                } else {
                    // Mode 2 first gives each card a sort letter, which pinyinComparator then
                    // orders by.
                    if (type == 2) {//按首字母排序
                        getSortLetterFromName(listTemp);
                        Collections.sort(listTemp, pinyinComparator);
                    }

                    //消息
                    Message msg = new Message();
                    // The result is posted rather than applied here, so the adapter is only
                    // updated on the handler's thread.
                    msg.what = HANDLER_MSG;
                    msg.obj = listTemp;
                    myHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG) {
                // The shared list is refilled in place because the adapter holds the same
                // instance.
                if (listData.size() != 0) {
                    listData.clear();
                }
                if (msg.obj != null) {
                    listData.addAll((List<CardDetailInfo>) msg.obj);
                }
                // The letter side bar only matches the list order in alphabetical mode, so it is
                // hidden in every other mode.
                if (type != 2) {
                    sideBar.setVisibility(View.GONE);
                }
                Log.d(TAG, " listData = " + listData);
                cardInfoAdapter.updateListView(listData);
            }
        }

    }

    /**
     * 根据汉字获取首字母
     *
     * @param mSortList
     */
    private void getSortLetterFromName(List<CardDetailInfo> mSortList) {

        // Each name is converted to its spelling, and the first character, uppercased, becomes the
        // sort letter. A spelling starting with "z" gives "Z"; one starting with "3" fails the A-Z
        // match and gives "#". substring(0, 1) needs a non-empty spelling.
        for (int i = 0; i < mSortList.size(); i++) {
            CardDetailInfo sortModel = mSortList.get(i);
            //汉字转换成拼音
            String pinyin = Util.converterToSpell(sortModel.getCname());

            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            Log.d(TAG, "sortModel.getCname() -->" + sortModel.getCname() + "   sortString = " + pinyin);
        }
    }

    private void popListWindow(final String[] data, int type) {
        // A new dialog is built on each call. The tapped row index picks the entry from data.
        showpopDialog = new Dialog(this, R.style.customdialog);
        showpopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showpopDialog.setContentView(R.layout.poplistdialog);
        showpopDialog.setCanceledOnTouchOutside(true);
        ListView listPeopleNum = (ListView) showpopDialog
                .findViewById(R.id.popList);
        final ArrayAdapter<String> peopleNumAdapter = new ArrayAdapter<String>(this, R.layout.pop_item_text, data);
        listPeopleNum.setAdapter(peopleNumAdapter);
        TextView tittleDlg = (TextView) showpopDialog
                .findViewById(R.id.dialog_title);
        tittleDlg.setText("请选择号码：");
        listPeopleNum
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        Log.d(TAG, "arg2 = " + arg2 + "    arg3 = " + arg3);
                        showpopDialog.dismiss();
                        // Mode 0 opens an SMS composer to the number with an empty body. Mode 2
                        // opens the dialer with the number filled in, without placing the call.
                        // Any other mode only closes the dialog.
                        if (type == 0) {
                            Uri uri = Uri.parse("smsto:" + data[arg2]);
                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                            it.putExtra("sms_body", "");
                            startActivity(it);
                        } else if (type == 2) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data[arg2]));
                            startActivity(intent);
                        }

                    }
                });

        showpopDialog.show();
    }


    private void sendMsgDialog(final int uid) {
        //点击注册名片，一键分享
        recvUid = uid;
        // The popup and its buttons are wired once. The OK listener reads recvUid when clicked
        // rather than capturing uid, so a reused popup sends to the most recently tapped card.
        if (pop == null) {
            View popView = View.inflate(context, R.layout.edit_dialog, null); // 填入视图
            pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pop.setFocusable(true);
            pop.setTouchable(true);
            Button btnOk = (Button) popView.findViewById(R.id.ok);
            Button btnCancel = (Button) popView.findViewById(R.id.cancel);
            final EditText edtText = (EditText) popView.findViewById(R.id.dialog_message);
            // The length filter caps input at 30 characters.
            edtText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            edtText.setHint("请输入留言（不超过20个字!）");


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msgContent = edtText.getText().toString();
                    // The typed text goes out with the current recipient. The popup closes at
                    // once; the result only appears later as a toast.
                    shareInApp(recvUid, msgContent);
                    pop.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();// 关闭
                }
            });
        } else {
            // An existing popup is dismissed first, so showAtLocation is not called on one that is
            // still showing.
            pop.dismiss();
        }

        // Anchored to the title view, which supplies the window, and centred over the screen.
        pop.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);
    }

    private void shareInApp(int uid, String msgcontent) {
        Log.d(TAG, "站内分享");
        // The request names its host and path by string resource ids. It carries the login access
        // token as a Bearer header and sends the card id, recipient uid and message as form data.
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.share_in_app;
        ReqVo.context = context;
        ReqVo.requestMethod = 1;
        ReqVo.jsonParser = new CommonParserInfo();

        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
        HashMap<String, String> mapData = new HashMap<String, String>();
        mapData.put("cid", String.valueOf(cid));
        mapData.put("recvuid", String.valueOf(uid));
        mapData.put("msgcontent", msgcontent);
        ReqVo.headers = mapHeader;
        ReqVo.requestDataMap = mapData;
        super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {
            @Override
            public void processData(CommonParserInfo paser, boolean disconnectWithServer) {
                // A null parse result shows nothing. Error code 0 toasts success and runs the back
                // button, which returns RESULT_OK and finishes; any other code toasts failure.
                if (paser != null) {
                    if (paser.getError_code() == 0) {
                        Toast.makeText(ShowCardList.this, "分享成功", Toast.LENGTH_SHORT).show();
                        btnBack.performClick();
                    } else {
                        Toast.makeText(ShowCardList.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // The query reruns on every resume, so changes made in the detail screen or elsewhere
        // appear when the user returns.
        super.onResume();
        getCardListDabase(type);

    }


}
