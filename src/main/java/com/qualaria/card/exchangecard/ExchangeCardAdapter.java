/*
 * Adapts a list of exchange cards to list rows. Each row shows name, job title, company and an
 * avatar, plus one operation button whose look and action depend on the card's messageStatus and
 * on per-uid counters the adapter keeps. Clicks go to the hosting activity through
 * ExchangeListener. Accepting a request, or binding a row that is already a friend, starts a
 * worker thread that fetches the card detail over HTTP and inserts it into DB_Card if that cid is
 * not stored yet.
 */
package com.qualaria.card.exchangecard;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qualaria.card.R;
import com.qualaria.card.application.DemoApplication;
import com.qualaria.card.database.DB_Card;
import com.qualaria.card.parserinfo.CardDetailInfo;
import com.qualaria.card.parserinfo.UserLoginInfo;
import com.qualaria.card.recognize.HttpUtils;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ExchangeCardAdapter extends BaseAdapter {

	private static final String TAG = ExchangeCardAdapter.class.getSimpleName();
	private List<ExchangeCard> infos; //名片列表
	private UserLoginInfo loginInfo;
	/**
	 * Keyed by uid; filled when a status-0 row is bound and read later by that row's click
	 * handler.
	 */
	private Map<Integer, Integer> messageIdMap = new HashMap<Integer, Integer>();//收到的好友请求消息ID
	/**
	 * Keyed by uid, holding 0 or 1; set to 1 by the request click so later binds of the same uid
	 * show the requested state.
	 */
	private Map<Integer, Integer> requestedCountMap = new HashMap<Integer, Integer>();//已发出交换请求的用户
	/**
	 * Keyed by uid, holding 0 or 1; set to 1 whenever a status-0 row is bound, which makes a
	 * status -1 row for that uid show the agreed state.
	 */
	private Map<Integer, Integer> agreedCountMap = new HashMap<Integer, Integer>();//收到交换请求的用户
	//共享参数
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
	//图片
    private DisplayImageOptions options;
    private AnimateFirstDisplayListener anDisplayListener;
    private ExchangeCardActivity mContext;
    /**
     * The context must implement this; otherwise clicks only log an error and call nothing.
     */
    public interface ExchangeListener {
        public void requestExchanging(int uid, int cid) throws JSONException;
        public void agreeExchange(int uid, int msgId);
    }
	
	public ExchangeCardAdapter(ExchangeCardActivity context,List<ExchangeCard> infos,UserLoginInfo loginInfo){
		this.mContext = context;
		this.infos = infos;
		this.loginInfo = loginInfo;
		sharedPreferences= mContext.getSharedPreferences("CardShareInfo", android.content.Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The same placeholder icon covers an empty uri, a failed load and loading in progress;
        // RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.common_user_icon)
			.showImageOnFail(R.drawable.common_user_icon)
			.showImageOnLoading(R.drawable.common_user_icon)
			.cacheInMemory(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	    anDisplayListener = new AnimateFirstDisplayListener();
	    
	    Log.d(TAG, "获得的可交换名片有:" + infos.toString());
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when updateData replaces the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int uid = infos.get(position).getUid();
		final int cid = infos.get(position).getCid();
		String cname = infos.get(position).getCname();
		String corpname = infos.get(position).getCorpname();
		String post = infos.get(position).getPost();
		int iconid = infos.get(position).getIconid();
    	int messageID = infos.get(position).getMessageID();
		int messageStatus = infos.get(position).getMessageStatus();
        ViewHolder holder;
		// Inflated rows keep their looked-up views in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_exchange_card, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_card_picture);
			holder.jobtitleTextView = (TextView) convertView.findViewById(R.id.textView_card_jobtitle);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.textView_card_name);
			holder.companyteTextView = (TextView) convertView.findViewById(R.id.textView_card_company);
			holder.operationButton = (Button) convertView.findViewById(R.id.button_exchange_opreration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Seeding both counters with 0 keeps the later get() comparisons from unboxing a null
		// Integer and throwing.
		if(!requestedCountMap.containsKey(uid)){
			requestedCountMap.put(uid, 0);
		}
		if(!agreedCountMap.containsKey(uid)){
			agreedCountMap.put(uid, 0);
		}
		holder.nameTextView.setText(cname);
		holder.jobtitleTextView.setText(post);
		holder.companyteTextView.setText(corpname);
		Log.d(TAG,"当前用户的iconid为：" +iconid);
		//加载图片
		if(iconid == 0){
            DemoApplication.getImageLoader().displayImage("drawable://" + R.drawable.common_user_icon,holder.imageView,options);
		}else{

			String uri = HttpUtils.buildImageUri(mContext, iconid, 150, 150);
			if(uri != null){
				 Log.i(TAG,"用户"+uid+"的头像的uri地址为： " + uri);
                 DemoApplication.getImageLoader().displayImage(uri, holder.imageView, options,anDisplayListener);
			}
		}
		Log.d(TAG,"交换按钮的状态为：  " + messageStatus);
		Log.d(TAG, "requestedCountMap : " + requestedCountMap.toString() + "   agreedCountMap : " + agreedCountMap.toString());
		Log.d(TAG, "messageIds : " + messageIdMap.toString());
		Log.d(TAG,"现在的数据为：" + infos.get(position).toString());

        // With status -1 the counters decide the state: both 0 gives a blue request button,
        // requested 1 and agreed 0 gives a gray requested label, and agreed 1 gives a gray agreed
        // label. For example, after clicking request for uid 7, requestedCountMap holds {7=1}, so
        // the next bind takes the second branch.
        if(messageStatus == -1){
			if(requestedCountMap.get(uid) == 0 && agreedCountMap.get(uid) == 0){//未请求交换
				// The cast requires the button's parent to be a LinearLayout.
				android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) holder.operationButton.getLayoutParams();
				lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.operationButton.setText(mContext.getString(R.string.exchange_request));
				holder.operationButton.setBackgroundResource(R.drawable.comm_btn_blue);
				holder.operationButton.setPadding(20,20,20,20);
				holder.operationButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (mContext instanceof ExchangeListener) {
								if (!NetUtil.hasNetwork(mContext)) {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
									return;
								}
								Log.d(TAG, mContext.getString(R.string.exchange_request));
								((ExchangeListener)mContext).requestExchanging(uid, cid);
								((Button)v).setText(mContext.getString(R.string.exchange_requested));
								((Button)v).setBackgroundResource(R.drawable.common_btn_gray);
								((Button)v).setPadding(20, 20, 20, 20);
								((Button)v).setClickable(false);
							} else {
								Log.e(TAG, "未实现ExchangeListener接口");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs after the try block, so the counter also becomes 1 when the
						// request threw JSONException or the context lacks the listener; only the
						// no-network return skips it.
						int count = requestedCountMap.get(uid);
						if(count == 0){
							requestedCountMap.put(uid, ++count);
						}
					}
				});
			}
			else if(requestedCountMap.get(uid) != 0 && agreedCountMap.get(uid) == 0){//已请求交换
				holder.operationButton.setText(mContext.getString(R.string.exchange_requested));
				holder.operationButton.setBackgroundResource(R.drawable.common_btn_gray);
				holder.operationButton.setPadding(20,20,20,20);
				holder.operationButton.setClickable(false);
			}
			else if(agreedCountMap.get(uid) != 0){//已交换
				holder.operationButton.setText(mContext.getString(R.string.exchange_agreed));
				holder.operationButton.setBackgroundResource(R.drawable.common_btn_gray);
				holder.operationButton.setPadding(20,20,20,20);
				holder.operationButton.setClickable(false);
			}
		}else if(messageStatus == 0){//待添加好友...需要录入数据库
			holder.operationButton.setText(mContext.getString(R.string.exchange_agree));
			holder.operationButton.setBackgroundResource(R.drawable.comm_btn_blue);
			holder.operationButton.setPadding(20,20,20,20);
			int count = agreedCountMap.get(uid);
			if(count == 0){
				agreedCountMap.put(uid, ++count);
			}
			messageIdMap.put(uid, messageID);
			Log.d(TAG,"接收到的请求添加好友消息ID为：" + messageIdMap.toString());
			holder.operationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mContext instanceof ExchangeListener) {
						if (!NetUtil.hasNetwork(mContext)) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
							return;
						}
						// The message id is read from the map at click time, so it is the one
						// stored by the most recent status-0 bind for this uid.
						Log.d(TAG,"目标用户id为：" + uid + "消息id为：" + messageIdMap.get(uid));
						((ExchangeListener)mContext).agreeExchange(uid, messageIdMap.get(uid));
						//修改交换按钮的文字
						((Button)v).setText(mContext.getString(R.string.exchange_agreed));
						((Button)v).setBackgroundResource(R.drawable.common_btn_gray);
						((Button)v).setPadding(20, 20, 20, 20);
						((Button)v).setClickable(false);
						// Passes msgid 0; the fetch and store happen on a background thread after
						// the agree call has been handed to the listener.
						getCardDetail(cid,0);
					} else {
						Log.e(TAG, "未实现ExchangeListener接口");
					}
				}
			});
		}else if(messageStatus == 1){//已添加好友
			// Every bind of a status-1 row starts another fetch thread; the duplicate-cid check in
			// getCardDetailFormService keeps this from storing the card twice.
			holder.operationButton.setText(mContext.getString(R.string.exchange_agreed));
			holder.operationButton.setBackgroundResource(R.drawable.common_btn_gray);
			holder.operationButton.setPadding(20,20,20,20);
			holder.operationButton.setClickable(false);
			getCardDetail(cid,0);
		}
		return convertView;
	}
	
	/**
	 * The uid-keyed maps are not cleared, so counters and message ids carry over to the new list.
	 */
	public void updateData(List<ExchangeCard> infos){
		Log.d(TAG,"更新列表数据：" + infos.toString());
		this.infos = infos;
		notifyDataSetChanged();
	}
    /**
     * 获取当前名片的详细信息并且保存到数据库
     */
    private void getCardDetail(final int cid,final int msgid) {
        // A cid of 0 or less starts no request; the request runs off the main thread because
        // Android forbids network calls there.
        if(cid > 0){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getCardDetailFormService(cid,msgid);
                }
            }).start();
        }
    }
    /**
     * 查询名片详细信息
     */
    private void getCardDetailFormService(int cid,int msgid){
        // This object is given to the request as its jsonParser and is the same object later
        // written to the database.
        CardDetailInfo cardInfo = new CardDetailInfo();
        RequestHttpsVo ReqVo = new RequestHttpsVo();
        ReqVo.requestHost = R.string.test_app_host;
        ReqVo.requestUrl = R.string.test_getcardinfo;
        ReqVo.requestMethod = 0;
        ReqVo.jsonParser = cardInfo;
        //1.请求头数据
        HashMap<String,String> mapHeader = new HashMap<String, String>();
        mapHeader.put("Authorization", "Bearer " + loginInfo.getAccess_token());
        //2.1 准备URL
        HashMap<String,String>  mapData = new HashMap<String, String>();
        // The msgid argument is not used here; the query always sends msgid=0. For cid 42 the url
        // is host + path + "42?msgid=0".
        String url = new String(mContext.getString(ReqVo.requestHost).concat(mContext.getString(ReqVo.requestUrl)).concat(""+cid).concat("?msgid=0"));
        mapData.put("url",url);
        //2.2 准备请求头数据
        ReqVo.headers = mapHeader;
        //2.3 准备请求数据:
        ReqVo.requestDataMap = mapData;
        //3 执行请求:
        Map<String, Object> mapReturn  =NetUtil.doGet(ReqVo);
        // netstatus is cast to Integer and unboxed, so a missing value would throw; any status
        // other than 200 only logs.
        if((Integer)mapReturn.get("netstatus") == 200){
            // Locking on the class makes the check and the insert one step, so two fetch threads
            // for the same cid cannot both find it absent and both add it.
            synchronized (ExchangeCardAdapter.class) {
            List<CardDetailInfo> listData = DB_Card.getInstance(mContext).queryCard();
            boolean bFlage  = true;
            // Scans every stored card; one match on cid is enough to skip the insert.
            for(int i = 0 ; i< listData.size() ; i++){
                if(listData.get(i).getCid() == cid){
                    bFlage = false;
                }
            }
            if(bFlage){
                //5 存储名片
                cardInfo.setStoreStauts(0);
                cardInfo.setCid(cid);
                cardInfo.setIsreg(1);
                DB_Card.getInstance(mContext).addCard(cardInfo);
                Log.d(TAG,"保存数据成功！");
            }
            }

        }else{
            Log.e(TAG,"ExchangeCard Get Card Detail fault!!");
        }
    }

	static class ViewHolder {
		ImageView imageView;
		TextView jobtitleTextView;
		TextView nameTextView;
		TextView companyteTextView;
		Button operationButton;
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of shown uris is shared by all adapters and only grows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        // The 500 ms fade plays only the first time a uri finishes loading; later
                        // loads of the same uri, such as when scrolling back, appear at once.
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                        }
                }
        }
	}
}
