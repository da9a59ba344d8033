/*
 * Shows one notification in detail and, for types 1 and 4, lets the user accept or refuse it.
 * Startup reads the message id, the card id and the type from the launching intent.
 * GetSharePerentData then picks a detail request by type. The plain detail fills the sender, time
 * and content views. The decision detail instead uses the response status to start one of two card
 * requests; these fill the card panel and start a background avatar download, whose result reaches
 * MyHandler on the UI thread. Accept and refuse both go through ShowOkUrl, which posts the shared
 * type field and, on acceptance, stores the card parsed by getCardInfo in the local card database.
 */
package com.qualaria.card.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.CommonParserInfo;
import com.qualaria.card.parserinfo.MessageDetailInfo1;
import com.qualaria.card.parserinfo.MsgCardInfo;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NotifyDetailAct extends BaseAct {

    /**
     * Log tag used by every Log.d call here except the two that log under "room".
     */
    private String TAG = "MessageDetailAct";
    int mtype = 0;
    int mstatus = 0;
    int count = 0;

    /**
     * Static handle to the live screen, set in loadViewLayout and cleared in onDestroy only while
     * it still points to this instance.
     */
    public static NotifyDetailAct instance = null;
    /**
     * Preferences file "CardShareInfo", opened in MODE_PRIVATE. The single editor is shared by all
     * callbacks, and each group of writes ends with commit(), which writes synchronously on the
     * calling thread.
     */
    SharedPreferences sharedPrefer;
    SharedPreferences.Editor editor;

    Button back_btn;
    Button top_btn;
    TextView top_name;
    FrameLayout frame;

    /**
     * msgid and msgtype come from the intent extras, and sendcid from the intent's notycid.
     * senduid is taken from the uid in a card response, and myuid from the stored "uid". ShowOkUrl
     * sends senduid as recuid.
     */
    int msgid = 0;
    int msgtype = 0;
    int sendcid = 0;
    int senduid = 0;
    int myuid = 0;
    /**
     * Access token read once in findViewById. Every request sends it as "Authorization: Bearer
     * <token>", and a missing token is read as an empty string.
     */
    String token;

    Button ok;
    Button cancel;
    TextView sendname;
    TextView time_data;
    TextView content;
    
    TextView new_title, new_data,new_username;
    LinearLayout msgl1;

    TextView msgcontent;
    TextView card_uer_name;
    TextView card_uer_job;
    TextView card_uer_company;
    ImageView card_uer_image;
    TextView card_tel_lab;
    TextView card_tel_lab1;
    TextView card_tel_lab2;
    TextView card_phone_lab;
    TextView card_qq_lab;
    TextView card_email_lab;
    TextView card_fax_lab;
    TextView card_conpany_lab;
    TextView card_conpany_address_lab;
    TextView card_induname_lab;
    TextView card_mainbusiness_lab;
    LinearLayout card_l3, card_l4;

    LinearLayout lint1, lt1;
    /**
     * Decision code read by ShowOkUrl: 1 when the panel's ok button is pressed, and 2 as soon as
     * the refusal dialog opens. It stays 2 if that dialog is only dismissed, until ok sets it back
     * to 1.
     */
    int type = 0;
    int status = 0;

    /**
     * Views of the refusal dialog. dialog_message stays null until ShowDialog first runs, which is
     * why ShowOkUrl checks it before reading the reason.
     */
    TextView dialog_title;
    EditText dialog_message;

    /**
     * Created on the UI thread in findViewById, so the no-argument Handler binds to the main
     * looper, and handleMessage may change views.
     */
    private MyHandler myHandler;
    /**
     * Last downloaded avatar, written by the worker threads and read by MyHandler. It is assigned
     * only when downloadBitmap returns, so an exception leaves the earlier value in place.
     */
    Bitmap Merbmp;

    /**
     * Card filled by getCardInfo's parser and saved by ShowOkUrl on acceptance. getCardInfos and
     * the two detail requests use their own local parsers and leave this object untouched.
     */
    CardDetailInfo cardInfo = new CardDetailInfo();

    @Override
    protected void loadViewLayout() {
        // findViewById reads sharedPrefer and uses editor, so it relies on this method having run
        // first.
        setContentView(R.layout.act_msgdetail);
        // Registers the screen with ExitManager and publishes it through the static instance
        // before any view lookup.
        ExitManager.getInstance().addActivity(this);
        instance = this;
        sharedPrefer = getSharedPreferences("CardShareInfo", MODE_PRIVATE);
        editor = sharedPrefer.edit();
    }

    @Override
    protected void findViewById() {
        // InitView must come first, because GetSharePerentData hides top_btn and starts requests
        // whose callbacks write into these views.
        InitView();
        token = sharedPrefer.getString("access_token", "");
        // This stored value is replaced inside GetSharePerentData, on the next line, by the
        // intent's notycid.
        sendcid = sharedPrefer.getInt("usendcid", 0);
        GetSharePerentData();

        // The handler is created after the requests are issued. It is first needed by the avatar
        // threads, which the card callbacks start.
        myHandler = new MyHandler();
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        // The ok and cancel ids handled here belong to the card panel's buttons. The dialog's
        // buttons with the same ids get their own listeners in ShowDialog.
        switch (v.getId()) {
        case R.id.back_btn:
            // 回到上一级
            ShowsAct(MessageAllAct.class);
            // The back button opens the message list explicitly before finishing, the same path
            // onKeyDown uses for the hardware back key.
            finish();
            overridePendingTransition(R.anim.zoomleftoright,
                    R.anim.zoomrighttoright);
            break;
        case R.id.top_btn:
            // Opens the private-message screen and closes this one.
            ShowsAct(SendMessageAct.class);
            finish();
            break;

        case R.id.cancel:
            // Refusal only opens the reason dialog, which sets type to 2. The request itself is
            // sent from that dialog's ok button.
            ShowDialog();
            break;
        case R.id.ok:
            // type must be set before the call: ShowOkUrl reads it to build the body and again in
            // its callback to decide whether to store the card.
            type = 1;
            ShowOkUrl();
            break;
        default:
            break;
        }

    }

    // <—————————————————————————InitView—————————————————————————>

    private void InitView() {

        // Binds every view once. Buttons given this as listener route to onClick, and the extra
        // mobile rows card_l3 and card_l4 are made visible only when a second or third number
        // arrives.
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        top_name = (TextView) findViewById(R.id.top_name);

        //通知大布局
         new_username = (TextView) findViewById(R.id.new_username);
         new_title = (TextView) findViewById(R.id.new_title);
         new_data=(TextView) findViewById(R.id.new_data);
        //发送者角标
        msgl1=(LinearLayout) findViewById(R.id.msgl1);
        sendname = (TextView) findViewById(R.id.sendname);
        time_data = (TextView) findViewById(R.id.time_data);
        content = (TextView) findViewById(R.id.content);

        top_btn = (Button) findViewById(R.id.top_btn);
        // The top button is relabelled as the private-message action. GetSharePerentData or a
        // decision response may hide it again.
        top_btn.setText("发私信");
        top_btn.setOnClickListener(this);

        frame = (FrameLayout) findViewById(R.id.frame);

        msgcontent = (TextView) findViewById(R.id.msgcontent);
        card_uer_image = (ImageView) findViewById(R.id.card_uer_image);

        card_uer_name = (TextView) findViewById(R.id.card_uer_name);
        card_uer_job = (TextView) findViewById(R.id.card_uer_job);
        card_uer_company = (TextView) findViewById(R.id.card_uer_company);
        card_tel_lab = (TextView) findViewById(R.id.card_tel_lab);
        card_tel_lab1 = (TextView) findViewById(R.id.card_tel_lab1);
        card_tel_lab2 = (TextView) findViewById(R.id.card_tel_lab2);
        card_phone_lab = (TextView) findViewById(R.id.card_phone_lab);
        card_qq_lab = (TextView) findViewById(R.id.card_qq_lab);
        card_email_lab = (TextView) findViewById(R.id.card_email_lab);
        card_fax_lab = (TextView) findViewById(R.id.card_fax_lab);
        card_conpany_lab = (TextView) findViewById(R.id.card_conpany_lab);
        card_conpany_address_lab = (TextView) findViewById(R.id.card_conpany_address_lab);
        card_induname_lab = (TextView) findViewById(R.id.card_induname_lab);
        card_mainbusiness_lab = (TextView) findViewById(R.id.card_mainbusiness_lab);
        card_l3 = (LinearLayout) findViewById(R.id.card_l3);
        card_l4 = (LinearLayout) findViewById(R.id.card_l4);
        cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(this);

        lint1 = (LinearLayout) findViewById(R.id.lint1);
        lt1 = (LinearLayout) findViewById(R.id.lt1);
    }

    // <—————————————————————————MessageDetailURL—————————————————————————>
    private void ShowMessageURL() {
        // Builds the plain detail request. The full URL travels in the data map under "url", and
        // the bearer token goes in the headers.
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.test_detail;
        ReqVo.context = context;
        ReqVo.requestMethod = 0;
        // This local parser shadows the cardInfo field, so a detail response never touches the
        // card that acceptance saves.
        MessageDetailInfo1 cardInfo = new MessageDetailInfo1();
        ReqVo.jsonParser = cardInfo;

        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + token);

        HashMap<String, String> mapData = new HashMap<String, String>();

        String data = String.valueOf(msgid);
        // URL is host + detail path + msgid; for msgid 42 the detail path is followed directly by
        // "42".
        String url = new String(getString(ReqVo.requestHost)
                .concat(getString(ReqVo.requestUrl).concat(data)));

        mapData.put("url", url);

        ReqVo.headers = mapHeader;
        ReqVo.requestDataMap = mapData;

        super.getDataFromServer(ReqVo,
                new DataCallback<MessageDetailInfo1>() {

                    @Override
                    public void processData(MessageDetailInfo1 paramObject,
                            boolean paramBoolean) {

                        // A null result shows the "no data found" toast. A non-zero error_code is
                        // handed to StatusTools.
                        if (null != paramObject) {
                            // 如果0:成功
                            if (paramObject.getError_code() == 0) {
                                sendname.setText(paramObject.getSendcname());

                                time_data.setText(paramObject.getSendTime());
                                content.setText(paramObject.getMsgcontent());
                                
                                // The other party taken from the response (the recipient when I sent
                                // the message) replaces the values preset in GetSharePerentData.
                                boolean mine = paramObject.getSenduid() == myuid;
                                // For example, with myuid 7, a message whose senduid is 7 stores
                                // its recvcid, recvuid and recvcname. Any other senduid stores the
                                // sender's own three values.
                                editor.putInt("sendcid", mine ? paramObject.getRecvcid() : paramObject.getSendcid());
                                editor.putInt("senduid", mine ? paramObject.getRecvuid() : paramObject.getSenduid());
                                editor.putString("sendcname", mine ? paramObject.getRecvcname() : paramObject.getSendcname());
                                // One commit for all three keys, so the stored counterpart changes
                                // as a unit.
                                editor.commit();
                                
                                Log.d(TAG, "sendcname = "+sendname.getText() + "paramObject.getSendTime()_"
                                        + paramObject.getSendTime()
                                        + "paramObject.getMsgcontent()-->"
                                        + paramObject.getMsgcontent());

                            } else {
                                Log.d(TAG, "paramObject=="
                                        + paramObject.getError_code());
                                StatusTools statusTool = new StatusTools(context);
                                statusTool.checkStatus(paramObject
                                        .getError_code());
                            }
                        } else {
                            Toast.makeText(NotifyDetailAct.this, "没有搜索到该数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // —————————————————————————MessageDetailForCFURL—————————————————————————>
    private void ShowMessageForCFURL() {
        // Sends the same request and URL as ShowMessageURL, but the response status decides which
        // card view to build instead of filling the sender header.
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.test_detail;
        ReqVo.context = context;
        ReqVo.requestMethod = 0;
        MessageDetailInfo1 cardInfo = new MessageDetailInfo1();

        ReqVo.jsonParser = cardInfo;

        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + token);

        HashMap<String, String> mapData = new HashMap<String, String>();

        String data = String.valueOf(msgid);
        String url = new String(getString(ReqVo.requestHost)
                .concat(getString(ReqVo.requestUrl).concat(data)));

        mapData.put("url", url);

        ReqVo.headers = mapHeader;
        ReqVo.requestDataMap = mapData;

        super.getDataFromServer(ReqVo,
                new DataCallback<MessageDetailInfo1>() {

                    @Override
                    public void processData(MessageDetailInfo1 paramObject,
                            boolean paramBoolean) {

                        if (null != paramObject) {
                            // 如果0:成功
                            if (paramObject.getError_code() == 0) {
                                // Only the message text is shown from this response; the card
                                // itself comes from a second request chosen below.
                                msgcontent.setText(paramObject.getMsgcontent());
                                // Status 0 fetches the card tied to this message and keeps accept
                                // and refuse visible. Status 1 fetches the card with msgid 0 and
                                // hides both buttons. Status 2 also hides lint1 and lt1 and
                                // fetches nothing. Any other status leaves the layout unchanged.
                                switch (paramObject.getStatus()) {
                                
                                case 0:
                                    getCardInfo();
                                    msgl1.setVisibility(View.GONE);
                                    top_btn.setVisibility((View.GONE));
                                    frame.setVisibility(View.VISIBLE);
                                    break;

                                case 1:
                                    getCardInfos();
                                    msgl1.setVisibility(View.GONE);
                                    top_btn.setVisibility((View.GONE));
                                    frame.setVisibility(View.VISIBLE);
                                    cancel.setVisibility(View.GONE);
                                    ok.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    msgl1.setVisibility(View.GONE);
                                    top_btn.setVisibility((View.GONE));
                                    frame.setVisibility(View.VISIBLE);
                                    lint1.setVisibility(View.GONE);
                                    lt1.setVisibility(View.GONE);
                                    cancel.setVisibility(View.GONE);
                                    ok.setVisibility(View.GONE);
                                    break;
                                default:
                                    break;
                                }
                                Log.d(TAG, "msgcontent = "
                                        + paramObject.getMsgcontent());

                            } else {
                                Log.d(TAG, "paramObject=="
                                        + paramObject.getError_code());
                                // Unlike the other requests, a failure here leaves the screen for
                                // AboutMyNewAct instead of calling StatusTools.
                                ShowsAct(AboutMyNewAct.class);
                                finish();
                            }
                        } else {
                            Toast.makeText(NotifyDetailAct.this, "没有搜索到该数据",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // —————————————————————————getCardInfo—————————————————————————>
    private void getCardInfo() {
        // Fetches the card for status 0 and fills the card panel. Because its parser is the
        // cardInfo field, this response is also what ShowOkUrl saves on acceptance.
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.test_delete_card;
        ReqVo.context = context;
        ReqVo.requestMethod = 0;

        // 解析结果存入成员 cardInfo，同意后写入本地名片库
        ReqVo.jsonParser = cardInfo;

        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + token);

        HashMap<String, String> mapData = new HashMap<String, String>();

        // 发送者的名片数据
        String data = String.valueOf(sendcid + "?msgid=" + msgid);
        // URL tail is sendcid + "?msgid=" + msgid; with sendcid 15 and msgid 42 it reads
        // "15?msgid=42".
        String url = new String(getString(ReqVo.requestHost)
                .concat(getString(ReqVo.requestUrl).concat(data)));

        mapData.put("url", url);

        ReqVo.headers = mapHeader;
        ReqVo.requestDataMap = mapData;

        super.getDataFromServer(ReqVo, new DataCallback<CardDetailInfo>() {

            @Override
            public void processData(CardDetailInfo paramObject,
                    boolean paramBoolean) {

                // A null response only logs. A non-zero code goes to StatusTools, and the panel
                // keeps its layout text.
                if (null != paramObject) {
                    // 如果0:成功
                    if (paramObject.getError_code() == 0) {
                        /*
                         * 判断对方是否有填。 赋值cinfo
                         */
                        if (!(TextUtils.isEmpty(paramObject.getCname())) && (!paramObject.getCname().equals("null"))) {
                            card_uer_name.setText(paramObject.getCname());
                        }
                        // Like the name check above, each text field is set only when it is
                        // neither empty nor the literal string "null", so missing values keep the
                        // layout's text.
                        if (!(TextUtils.isEmpty(paramObject.getPost())) && (!paramObject.getPost().equals("null"))) {
                            card_uer_job.setText(paramObject.getPost());
                        }
                        if (!(TextUtils.isEmpty(paramObject.getCorpname())) && (!paramObject.getCorpname().equals("null"))) {
                            card_uer_company.setText(paramObject.getCorpname());
                        }
                        
                        // The card owner's uid becomes senduid, which ShowOkUrl sends as recuid.
                        // Until this response arrives, senduid is still 0.
                        senduid = paramObject.getUid();
                        Log.d(TAG, "senduid-->"+senduid);

                        if (!(TextUtils.isEmpty(paramObject.getMobile1())) && (!paramObject.getMobile1().equals("null"))) {
                            card_tel_lab.setText(paramObject.getMobile1());
                        }

                        Log.d(TAG,"paramObject.getMobile2()->"+paramObject.getMobile2());
                        // Mobile 2 and 3 differ from the other fields. A present number reveals
                        // its row and is stored. An empty or single-space value stores "", so a
                        // previous card's number is not left in the preferences.
                        if (!(TextUtils.isEmpty(paramObject.getMobile2()))&&(!paramObject.getMobile2().equals(""))&&(!paramObject.getMobile2().equals(" "))) {
                            card_l3.setVisibility(View.VISIBLE);
                            card_tel_lab1.setText(paramObject.getMobile2());
                            editor.putString("user_mobile2", paramObject.getMobile2());
                            editor.commit();
                        }else{
                        	editor.putString("user_mobile2", "");
                            editor.commit();
                        }
                        Log.d(TAG,"paramObject.getMobile3()->"+paramObject.getMobile3());
                        if (!(TextUtils.isEmpty(paramObject.getMobile3()))&&(!paramObject.getMobile3().equals(""))&&(!paramObject.getMobile3().equals(" "))){
                            card_l4.setVisibility(View.VISIBLE);
                            card_tel_lab2.setText(paramObject.getMobile3());
                            editor.putString("user_mobile3", paramObject.getMobile3());
                            editor.commit();
                        }else{
                        	editor.putString("user_mobile3", "");
                            editor.commit();
                        }
                        if (!(TextUtils.isEmpty(paramObject.getTel())) && (!paramObject.getTel().equals("null"))) {
                            card_phone_lab.setText(paramObject.getTel());
                        }
                        // QQ is also rejected when it is only whitespace, because the emptiness
                        // and "null" tests are repeated on the trimmed value.
                        if (!(TextUtils.isEmpty(paramObject.getQq())) && !(TextUtils.isEmpty(paramObject.getQq().trim())) && (!paramObject.getQq().trim().equals("null"))) {
                            card_qq_lab.setText(paramObject.getQq());
                        }
                        if (!(TextUtils.isEmpty(paramObject.getEmail())) && (!paramObject.getEmail().equals("null"))) {
                            card_email_lab.setText(paramObject.getEmail());
                        }
                        if (!(TextUtils.isEmpty(paramObject.getFax())) && (!paramObject.getFax().equals("null"))) {
                            card_fax_lab.setText(paramObject.getFax());
                        }
                        // Company name and address are set without the empty or "null" check. The
                        // address is the city name followed directly by the street address, with
                        // no separator.
                        card_conpany_lab.setText(paramObject.getCorpname());
                        card_conpany_address_lab.setText(paramObject.getCityname()
                                + paramObject.getCorpaddress());
                        // Street address and industry code are stored before the industry name is
                        // resolved below.
                        editor.putString("user_address", paramObject.getCorpaddress());
                        editor.putInt("inducode", paramObject.getInducode());
                        editor.commit();
                        
                        Log.d(TAG, "user_inducode-->"+paramObject.getInducode());
                        // Industry code 0 is shown and stored as "全部". Any other code uses the
                        // returned name, and an empty name leaves both the label and the stored
                        // value unchanged.
                        if (paramObject.getInducode() == 0) {
                            // 全部
                            card_induname_lab.setText("全部");
                            editor.putString("user_Industry", "全部");
                            editor.commit();
                        } else {
                            String induname = paramObject.getInduname();                
                            Log.d(TAG,"induname-->"+induname);
                            if (!TextUtils.isEmpty(induname)) {
                                card_induname_lab.setText(induname);
                                editor.putString("user_Industry", induname);
                                editor.commit();
                            }
                        }
                        if (!(TextUtils.isEmpty(paramObject.getMainbusiness())) && (!paramObject.getMainbusiness().equals("null"))) {
                            card_mainbusiness_lab.setText(paramObject.getMainbusiness());
                        }
                       
                        
                
                        // Asks the image host for icon iconid at 200×200; for example, iconid 5
                        // gives "/DownloadPicture.ashx?Type=8&Id=5&W=200&H=200" after the host
                        // string.
                        final String urls = getResources().getString(R.string.test_image_host)
                                + "/DownloadPicture.ashx?" + "Type=8"
                                + "&Id=" + paramObject.getIconid() + "&W=200&H=200";
                        Log.d(TAG, "urlss-->"+urls);
                        // The download runs on a new thread because network I/O is not allowed on
                        // the UI thread. Results return only through myHandler messages.
                        new Thread() {
                            public void run() {

                                try {

                                    Merbmp = downloadBitmap(urls);
                                    /*
                                     * 用Message通知Handler运行UI线程
                                     */

                                    Message msg = myHandler.obtainMessage();
                                    // Message 1 is sent after any normal return, including a null
                                    // decode. In that case MyHandler skips it and the null check
                                    // below sends message 2.
                                    msg.what = 1;
                                    myHandler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A null bitmap, whether from a failed decode or from an exception
                                // before any assignment, sends message 2 so the default icon is
                                // shown.
                                if (Merbmp == null) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    myHandler.sendMessage(msg);
                                }
                            }
                        }.start();

                    } else {
                        Log.d(TAG, "paramObject=="
                                + paramObject.getError_code());
                        StatusTools statusTool = new StatusTools(context);
                        statusTool.checkStatus(paramObject.getError_code());
                    }
                } else {
                    Log.d("room", "没有名片");
                }
            }
        });
    }

    // —————————————————————————getCardInfos—————————————————————————>
    private void getCardInfos() {
        // Fetches the card for status 1 into a fresh MsgCardInfo, so nothing from this response is
        // saved by ShowOkUrl.
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.test_delete_card;
        ReqVo.context = context;
        ReqVo.requestMethod = 0;
        MsgCardInfo cardInfo = new MsgCardInfo();

        ReqVo.jsonParser = cardInfo;

        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + token);

        HashMap<String, String> mapData = new HashMap<String, String>();

        String data = String.valueOf(sendcid + "?" + "msgid" + "=" + 0);
        // The msgid is fixed at 0 here; with sendcid 15 the tail reads "15?msgid=0".
        String url = new String(getString(ReqVo.requestHost)
                .concat(getString(ReqVo.requestUrl).concat(data)));

        mapData.put("url", url);

        ReqVo.headers = mapHeader;
        ReqVo.requestDataMap = mapData;

        super.getDataFromServer(ReqVo, new DataCallback<MsgCardInfo>() {

            @Override
            public void processData(MsgCardInfo paramObject,
                    boolean paramBoolean) {

                if (null != paramObject) {
                    // 如果0:成功
                    if (paramObject.getError_code() == 0) {
                        // 判断对方是否有填。 赋值cinfo
                        if (!(TextUtils.isEmpty(paramObject.getCname())) && (!(paramObject.getCname().equals("null"))))
                            card_uer_name.setText(paramObject.getCname());
                        if (!(TextUtils.isEmpty(paramObject.getPost())) && (!paramObject.getPost().equals("null")))
                            card_uer_job.setText(paramObject.getPost());
                        if (!(TextUtils.isEmpty(paramObject.getCorpname())) && (!paramObject.getCorpname().equals("null")))
                            card_uer_company.setText(paramObject.getCorpname());
                        
                        // As in getCardInfo, the card owner's uid replaces senduid for any later
                        // ShowOkUrl.
                        senduid = paramObject.getUid();
                        Log.d(TAG, "senduid-->"+senduid);

                        if (!(TextUtils.isEmpty(paramObject.getMobile1())) && (!paramObject.getMobile1().equals("null")))
                            card_tel_lab.setText(paramObject.getMobile1());
                        
                        Log.d(TAG,"paramObject.getMobile2()->"+paramObject.getMobile2());
                        // Present second and third numbers reveal their rows and are stored.
                        // Otherwise "" is stored, as in getCardInfo.
                        if (!(TextUtils.isEmpty(paramObject.getMobile2()))&&(!paramObject.getMobile2().equals(""))&&(!paramObject.getMobile2().equals(" "))) {
                            card_l3.setVisibility(View.VISIBLE);
                            card_tel_lab1.setText(paramObject.getMobile2());
                            editor.putString("user_mobile2", paramObject.getMobile2());
                            editor.commit();
                        }else{
                            editor.putString("user_mobile2", "");
                            editor.commit();
                        }
                        Log.d(TAG,"paramObject.getMobile3()->"+paramObject.getMobile3());
                        if (!(TextUtils.isEmpty(paramObject.getMobile3()))&&(!paramObject.getMobile3().equals(""))&&(!paramObject.getMobile3().equals(" "))){
                            card_l4.setVisibility(View.VISIBLE);
                            card_tel_lab2.setText(paramObject.getMobile3());
                            editor.putString("user_mobile3", paramObject.getMobile3());
                            editor.commit();
                        }else{
                            editor.putString("user_mobile3", "");
                            editor.commit();
                        }
                        
                        if (!(TextUtils.isEmpty(paramObject.getTel())) && (!paramObject.getTel().equals("null")))
                            card_phone_lab.setText(paramObject.getTel());
                        
                        if (!(TextUtils.isEmpty(paramObject.getQq())) && !(TextUtils.isEmpty(paramObject.getQq().trim())) && (!paramObject.getQq().trim().equals("null")))
                            card_qq_lab.setText(paramObject.getQq());
                        
                        if (!(TextUtils.isEmpty(paramObject.getEmail())) && (!paramObject.getEmail().equals("null")))
                            card_email_lab.setText(paramObject.getEmail());
                        
                        if (!(TextUtils.isEmpty(paramObject.getFax())) && (!paramObject.getFax().equals("null")))
                            card_fax_lab.setText(paramObject.getFax());
                        
                        card_conpany_lab.setText(paramObject.getCorpname());
                        
                        // distcode is stored first, then turned into a place name through
                        // DemoApplication's lookup maps.
                        int distcode = paramObject.getDistcode();
                        Log.d(TAG, "distcode-->"+ distcode);
                        editor.putInt("distcode", distcode);
                        editor.commit();
                        
                        // Any exception from the lookups is caught and printed, leaving the
                        // address label and the address preferences as they were.
                        try {
                            // If IdToProvince maps the code, that name alone prefixes the street
                            // address. Otherwise IdToCity gives a city name and CityToProvince its
                            // province, and the label becomes province + city + street address.
                            if (DemoApplication.IdToProvince.get(distcode) != null) {
                                String Province = DemoApplication.IdToProvince.get(distcode);
                                Log.d(TAG, "省 Province-->"+ Province);
                                
                                // Label and preferences are updated only when a street address is
                                // present; otherwise the label keeps the layout's text.
                                if (!(TextUtils.isEmpty(paramObject.getCorpaddress())) && (!paramObject.getCorpaddress().equals("null"))) {
                                    card_conpany_address_lab.setText(Province+paramObject.getCorpaddress());
                                    editor.putString("user_address", paramObject.getCorpaddress());
                                    editor.putString("user_province", Province);
                                    editor.commit();
                                }
                            } else{
                                String cityname = DemoApplication.IdToCity.get(distcode);
                                String Province = DemoApplication.CityToProvince.get(cityname);
                                Log.d(TAG, "市 corpaddress-->"+ Province+cityname);
                                
                                if (!(TextUtils.isEmpty(paramObject.getCorpaddress())) && (!paramObject.getCorpaddress().equals("null"))) {
                                    card_conpany_address_lab.setText(Province+cityname+paramObject.getCorpaddress());
                                    editor.putString("user_address", paramObject.getCorpaddress());
                                    editor.putString("user_province", Province);
                                    editor.putString("user_cityname", cityname);
                                    editor.commit();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Unlike getCardInfo, this method does not store a street address when no
                        // distcode lookup succeeds; only the industry code is written here.
                        editor.putInt("inducode", paramObject.getInducode());
                        editor.commit();
                        
                        Log.d(TAG, "user_inducode-->"+paramObject.getInducode());
                        if (paramObject.getInducode() == 0) {
                            // 全部
                            card_induname_lab.setText("全部");
                            editor.putString("user_Industry", "全部");
                            editor.commit();
                        } else {
                            String induname = paramObject.getInduname();                        
                            Log.d(TAG,"induname-->"+induname);
                            if (!TextUtils.isEmpty(induname)) {
                                // Label is parent + "-" + child, using ChildToParent; only the
                                // child name is stored under "user_Industry".
                                card_induname_lab.setText(DemoApplication.ChildToParent.get(induname)
                                    + "-" + induname);
                                editor.putString("user_Industry", induname);
                                editor.commit();
                            }
                        }
                        
                        if (!(TextUtils.isEmpty(paramObject.getMainbusiness())) && (!paramObject.getMainbusiness().equals("null")))
                            card_mainbusiness_lab.setText(paramObject.getMainbusiness());

                        // Same avatar URL and download thread as in getCardInfo, sharing Merbmp
                        // and the handler messages 1 and 2.
                        final String urls = getResources()
                                .getString(R.string.test_image_host)
                                + "/DownloadPicture.ashx?" + "Type=8" + "&Id="
                                + paramObject.getIconid() + "&W=200&H=200";
                        Log.d(TAG, "urlss-->"+urls);
                        new Thread() {
                            public void run() {
                                try {

                                    Merbmp = downloadBitmap(urls);
                                    /*
                                     * 用Message通知Handler运行UI线程
                                     */
                                    Message msg = myHandler.obtainMessage();
                                    msg.what = 1;
                                    myHandler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (Merbmp == null) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    myHandler.sendMessage(msg);
                                }
                            }
                        }.start();
                    } else {
                        Log.d(TAG, "paramObject=="
                                + paramObject.getError_code());
                        StatusTools statusTool = new StatusTools(context);
                        statusTool.checkStatus(paramObject.getError_code());
                    }
                } else {
                    Log.d("room", "没有名片");
                }
            }
        });
    }

    // —————————————————————————Showototype—————————————————————————>
    private void ShowDialog() {
        // Builds a new translucent, title-less dialog from edit_dialog on each call and rebinds
        // dialog_title and dialog_message to it, so ShowOkUrl reads the most recent dialog's text.
        final Dialog showEditeDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        showEditeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showEditeDialog.setContentView(R.layout.edit_dialog);
        dialog_title = (TextView) showEditeDialog
                .findViewById(R.id.dialog_title);
        dialog_message = (EditText) showEditeDialog
                .findViewById(R.id.dialog_message);

        // type becomes 2 as soon as the dialog opens, before the user confirms.
        type = 2;
        dialog_title.setText("拒绝请求");
        dialog_message.setHint("请输入拒绝的原因");
        // These local cancel and ok shadow the activity's fields and belong to the dialog layout.
        Button cancel = (Button) showEditeDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditeDialog.dismiss();
            }
        });
        Button ok = (Button) showEditeDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the refusal with the reason typed so far, then closes the dialog whether
                // or not the request later succeeds.
                ShowOkUrl();
                showEditeDialog.dismiss();
            }
        });
        showEditeDialog.show();
    }

    // <—————————————————————————OkCancelMessageDetailURL—————————————————————————>
    private void ShowOkUrl() {
        // Posts the decision with requestMethod 1, while the detail and card requests use 0.
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.test_msgconf;
        ReqVo.context = context;
        ReqVo.requestMethod = 1;
        ReqVo.jsonParser = new CommonParserInfo();
        HashMap<String, String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + token);

        HashMap<String, String> mapData = new HashMap<String, String>();
        // For a refusal the typed reason is sent; for acceptance msgcontent is "". If type is 2
        // but no dialog was ever built, msgcontent is left out of the body.
        if (type == 2) {
            if (dialog_message != null) {
                mapData.put("msgcontent", dialog_message.getText().toString());
            }
        } else {
            mapData.put("msgcontent", "");
        }
        // 接受者
        mapData.put("recuid", String.valueOf(senduid));
        // OK=1, Cancel=2
        mapData.put("type", String.valueOf(type));
        // The body also carries recuid, type and msgtype. recuid is the uid from the last card
        // response, or 0 if none arrived, for example for status 2.
        mapData.put("msgid", String.valueOf(msgid));
        mapData.put("msgtype", String.valueOf(msgtype));

        ReqVo.headers = mapHeader;
        ReqVo.requestDataMap = mapData;

        super.getDataFromServer(ReqVo, new DataCallback<CommonParserInfo>() {

            @Override
            public void processData(CommonParserInfo paramObject,
                    boolean paramBoolean) {
                // A null result returns silently and leaves the screen open.
                if (null == paramObject) {
                    return;
                }
                if (paramObject.getError_code() == 0) {
                    Toast.makeText(NotifyDetailAct.this, "发送成功", Toast.LENGTH_SHORT)
                            .show();

                    // Only an acceptance stores a card. It stores the object getCardInfo parsed
                    // into the cardInfo field, with store status 0 and isreg 1.
                    if (type == 1) {
                        cardInfo.setStoreStauts(0);
                        cardInfo.setIsreg(1);
                        DB_Card.getInstance(context).addCard(cardInfo);
                    }
                    // Success, whether accept or refuse, returns to the message list.
                    ShowsAct(MessageAllAct.class);
                    finish();
                } else {
                    Log.d(TAG, "paramObject==" + paramObject.getError_code());
                    StatusTools statusTool = new StatusTools(context);
                    statusTool.checkStatus(paramObject.getError_code());
                }
            }
        });
    }

    /**
     * Receives avatar results from the worker threads: what 1 shows the downloaded bitmap with
     * rounded corners, and what 2 shows the default user icon.
     */
    class MyHandler extends Handler {

        // 接受数据
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                Log.d(TAG, "mHandler-->1");

                // 图片解码失败时由消息2显示默认头像
                if (Merbmp == null) {
                    break;
                }
                // Corners are cut with a 10-pixel radius. Wrapping the result in a BitmapDrawable
                // and reading it back yields the same rounded bitmap.
                BitmapDrawable newbmp = new BitmapDrawable(toRoundCorner(Merbmp,10));
                Bitmap bitmap = newbmp.getBitmap();
                card_uer_image.setImageBitmap(bitmap);

                break;
            case 2:
                card_uer_image.setImageResource(R.drawable.common_user_icon);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 
     * 将一张图片制作成带圆角的图片
     * 
     * @param bitmap
     * 
     *            原始图片
     * 
     * @param pixels
     * 
     *            圆角的半径
     * 
     * @return 带圆角的新图片
     */

    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        // Draws an opaque rounded rectangle the size of the source into a new ARGB_8888 bitmap,
        // then draws the source with SRC_IN, which keeps source pixels only where the rectangle
        // left the destination opaque. For example, a 200×200 avatar with pixels 10 ends up with
        // transparent corners outside quarter circles of radius 10.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(),

        bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundCornerBitmap);

        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        RectF rectF = new RectF(rect);

        float roundPx = pixels;

        paint.setAntiAlias(true);

        // Clears the new bitmap to fully transparent, so everything outside the rounded rectangle
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);

        // Only this colour's alpha matters, because SRC_IN replaces the colour with the source
        // pixels.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, rect, rect, paint);

        return roundCornerBitmap;

    }

    /**
     * Reads the launch extras and chooses the detail request by msgtype. The intent must carry
     * extras, because getExtras() is dereferenced directly.
     */
    private void GetSharePerentData() {

        myuid = sharedPrefer.getInt("uid", 0);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        String Content = data.getString("notyContent");
        // Missing int extras read as 0; for example, an absent notymsgid requests message 0.
        msgid = data.getInt("notymsgid");
        sendcid = data.getInt("notycid");
        mstatus = data.getInt("notyState");
        Log.d(TAG, "mstatus-->"+mstatus);
        msgtype = data.getInt("notyType");

        Log.d(TAG,"msgid-->"+msgid+" sendcid-->"+sendcid+" msgtype-->"+msgtype+" State-->"+mstatus+" Content-->"+Content);
        
        // Types 0 and 3 preset the counterpart to id 0 named "系统消息", hide the top button and load
        // the plain detail. Types 1 and 4 apply the same preset but load the decision view. Type 2
        // loads the plain detail with no preset and keeps the top button. Any other type requests
        // nothing.
        switch (msgtype) {
            case 0:
                editor.putInt("sendcid", 0);
                editor.putString("sendcname","系统消息");
                editor.commit();
                top_btn.setVisibility((View.GONE));
                ShowMessageURL();
                break;

            case 1:
                editor.putInt("sendcid", 0);
                editor.putString("sendcname","系统消息");
                editor.commit();
                ShowMessageForCFURL();
                break;

            case 2:
                ShowMessageURL();
                break;

            case 3:
                editor.putInt("sendcid", 0);
                editor.putString("sendcname","系统消息");
                editor.commit();
                top_btn.setVisibility((View.GONE));
                ShowMessageURL();
                break;

            case 4:
                editor.putInt("sendcid", 0);
                editor.putString("sendcname","系统消息");
                editor.commit();
                ShowMessageForCFURL();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the back button and consumes the event. All
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShowsAct(MessageAllAct.class);
            finish();
            overridePendingTransition(R.anim.zoomleftoright,
                    R.anim.zoomrighttoright);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Beyond the superclass call, this only logs the task id.
        Log.d(TAG, "onNewIntent==" + getTaskId());
    }

    // Downloads and decodes one image; the stream and the connection are closed on every path.
    private static Bitmap downloadBitmap(String urls) throws IOException {
        // Throws IOException for a malformed URL or a failed connection. decodeStream returns null
        // for data it cannot decode, and the caller turns that into message 2.
        URL url = new URL(urls);

        // 获得连接
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        try {
            conn.setDoInput(true);
            // 连接设置获得数据流
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still points to this screen, so destroying an older
        // instance cannot null out a newer one.
        if (instance == this) {
            instance = null;
        }
    }

}
