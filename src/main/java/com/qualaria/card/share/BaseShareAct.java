/*
 * Base activity that adds WeChat, QQ, Qzone and ShareSDK sharing to its subclasses and runs server
 * requests off the main thread. onCreate sets up the WeChat API and the QQ objects, and starts a
 * thread that writes a cached JPEG share image. It then calls the subclass hooks loadViewLayout
 * and findViewById. getDataFromServer shows a progress dialog and queues a BaseTask, which posts a
 * Message to a BaseHandler; the handler closes the dialog, checks the Status field and passes the
 * data to the caller's DataCallback. ShareSDK results arrive through the PlatformActionListener
 * callbacks, become messages with arg1 set to 1, 2 or 3, and handleMessage shows a matching toast.
 */
package com.qualaria.card.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.R;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.qualaria.card.util.CommonUtil;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.util.ThreadPoolManager;
import com.qualaria.card.vo.RequestVo;
import com.qualaria.card.widget.CustomProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import m.framework.utils.UIHandler;

public abstract class BaseShareAct extends Activity implements IWXAPIEventHandler, PlatformActionListener, Handler.Callback{
	
	/**
	 * WeChat API handle created in onCreate; every WeChat share method and onNewIntent use it, so
	 * none of them may run before onCreate.
	 */
	private IWXAPI api;
	protected Context context;
	/**
	 * Holds the last result of isSuportShareToCb; shareTOCb sets it right before deciding whether
	 * to send.
	 */
	private boolean isSupportCb = false;
	
	/**
	 * Lowest getWXAppSupportAPI value for which timeline sharing is allowed; isSuportShareToCb
	 * compares against it with >=.
	 */
	protected static final int TIMELINE_SUPPORTED_VERSION = 0x21020001; //支持朋友圈版本号

	private Tencent mTencent;
	
	private QQShare mQQShare = null;
	
	/**
	 * Static, so all instances share these and the most recent onCreate replaces them.
	 */
	public static String mAppid;
	public static QQAuth mQQAuth;
	
	/**
	 * Sent as req_type by shareToQQhy only; shareToQQZone passes 1 directly.
	 */
	private int shareType = 1;	//分享类型
	/**
	 * Passed as a link in both QQ share paths; the cached file from initImagePath is not used
	 * there.
	 */
	private String imageUrl = "http://images.example/download/logo_108.png";
	private String appName = "有味";
	/**
	 * Sent as cflag by shareToQQhy; nothing here changes it from 0.
	 */
	private int mExtarFlag = 0;
	/**
	 * Set by BaseHandler when a response carries a Status, and cleared in onDestroy.
	 */
	StatusTools statusTool;
	
	/**
	 * Path of the cached share image, set on a background thread by initImagePath; it is null
	 * until that thread assigns it, and null again if writing failed.
	 */
	public static String TEST_IMAGE;  
	public static String TEST_IMAGE_URL;  
	
	private static final String FILE_NAME = "pic.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		// The same registration is repeated before each WeChat share.
		api.registerApp("YOUR_WX_APP_ID");
		// Hands the launching intent to the WeChat API so onReq or onResp fire when WeChat started
		// this activity; onNewIntent does the same for later intents.
		api.handleIntent(getIntent(), this);
		Context ctxContext = context.getApplicationContext();
		mAppid = ShareConstants.APP_ID;
		// QQAuth must exist before the QQShare below, which takes its token.
		mQQAuth = QQAuth.createInstance(mAppid, ctxContext);
        mTencent = Tencent.createInstance(mAppid, context);
        mQQShare = new QQShare(BaseShareAct.this, mQQAuth.getQQToken());
		
		//初始化分享
        ShareSDK.initSDK(this); 
        // Decoding and compressing the bitmap happens off the main thread, and onCreate does not
        // wait for it to finish.
        new Thread() {  
            public void run() {  
            	initImagePath();  
            };  
        }.start(); 
        
		// Subclass hooks run last, after all SDK objects exist; processLogic is not called here.
		initView();
	}

	/**
	 * 加载布局并初始化View
	 */
	private void initView() {
		loadViewLayout();
		findViewById();
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void processLogic();
	
	/**
	 * 访问网络负责数据的交互
	 * @param callBack 
	 */
	protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
		// BaseHandler closes this dialog when the task's message arrives.
		showProgressDialog();
		// A new handler per request ties each callback to its own request; it binds to the calling
		// thread's looper, so results are handled on that thread.
		BaseHandler handler = new BaseHandler(this, callBack, reqVo); 
		BaseTask taskThread = new BaseTask(this,reqVo, handler);
		threadPoolManager.addTask(taskThread);

	}
	/**
	 * Shared pool that runs the BaseTask instances.
	 */
	private ThreadPoolManager threadPoolManager = ThreadPoolManager.getInstance();

	/**
	 * Receives the raw response object; BaseHandler calls it only with true as the flag.
	 */
	public interface DataCallback<T>{
        public void processData(T paramObject, boolean paramBoolean);
    }

	protected CustomProgressDialog progressDialog = null;
	/**
	 * Reuses one dialog per activity and does not show it once the activity is finishing.
	 */
	protected void showProgressDialog() {
		if(!isFinishing()){
			if (progressDialog == null)
				progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	} 
	
	/**
	 * Does nothing if no dialog was ever created.
	 */
	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	} 
	/**
	 * Turns BaseTask results into UI actions: what 1 means HTTP 200 with msg.obj as the data, 2
	 * means no network, and any other value is the non-200 HTTP code.
	 */
	class BaseHandler extends Handler {
        private Context context;
        private DataCallback callBack;
        private RequestVo reqVo;

        public BaseHandler(Context context, BaseShareAct.DataCallback callBack, RequestVo reqVo) {
            this.context = context;
            this.callBack = callBack;
            this.reqVo = reqVo;
        }

        @SuppressWarnings("unused")
		@Override
        public void handleMessage(Message msg) {
        	
        	// Closed before branching so the dialog goes away on success and on error alike.
        	closeProgressDialog();
        	Log.d("demo","BaseHandler"+msg.what);
            if (msg.what == 1) {
                if (null != msg.obj) {
                    // 查看状态是否返回
                	int status;
                	try
					{
						// Status is read first as an Integer and then, below, as a Double. The
						// cast that does not match throws and is only logged, so checkStatus runs
						// for whichever numeric type the parser produced. A missing Status fails
						// on unboxing and is only logged too.
						status=(Integer)((Map)msg.obj).get("Status");
						statusTool=new StatusTools(context);
						statusTool.checkStatus(status);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
                	try
                	{
                		status=((Double)((Map)msg.obj).get("Status")).intValue();
                		StatusTools statusTool=new StatusTools(context);
    					statusTool.checkStatus(status);
                	}
                	catch (Exception e) {
                		e.printStackTrace();
					}
					// Runs only while the activity is not finishing; with what 1 and a null obj
					// the caller gets no callback at all.
					if(!BaseShareAct.this.isFinishing())
						callBack.processData(msg.obj, true);
                }
                
            }else if(msg.what == 2){
            	// what 2 comes only from BaseTask's no-network branch, where obj is null.
            	CommonUtil.showInfoDialog(context, BaseShareAct.this.getString(com.qualaria.card.R.string.net_error));
            } else {
            	// Reached for any other code, e.g. an HTTP 500 arrives as what 500 and lands here.
            	Toast.makeText(context, "当前网络状况不佳，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }
	/**
	 * Runs on a pool thread: it checks connectivity, posts reqVo and reports back through the
	 * handler.
	 */
	@SuppressWarnings("unused")
	class BaseTask implements Runnable {
        
        private RequestVo reqVo;
        private Context context;
        private Handler handler;

        public BaseTask(Context context, RequestVo reqVo, Handler handler) {
            this.context = context;
            this.reqVo = reqVo;
            this.handler = handler;
        }

        public void run() {
        	Map<String, Object> data = new HashMap<String, Object>();
            Object obj = null;
            Message msg = new Message();
            Map<String, Object> mapReturn;

            if (NetUtil.hasNetwork(context)) {
            	// The returned map carries the body under data and the HTTP code under netstatus;
            	// netstatus is unboxed, so a missing value throws here before any message is sent.
            	mapReturn = NetUtil.post(reqVo);
            	obj = mapReturn.get("data");
            	int netstatus=(Integer)mapReturn.get("netstatus");
    	        Log.d("Log", "Object："+obj);
            	if(netstatus == 200){
            		msg.what =  1;
            		msg.obj = obj;
            		handler.sendMessage(msg);
            	}else{
            		// The raw HTTP code becomes msg.what, e.g. 404 is sent as what 404 and handled
            		// by BaseHandler's last branch.
            		msg.what =  netstatus;
            		msg.obj = obj;
            		handler.sendMessage(msg);
            	}
            } else {
            	msg.what = 2;
        		msg.obj = obj;
        		handler.sendMessage(msg);
            }
        }
    }
	
	/**
	 *	初始化分享图片路径
	 */
	 private void initImagePath() { 
		 // Writes the drawable once as a JPEG at quality 100 into the ShareSDK cache path; an
		 // existing file is reused as it is.
		 try {  
	            String cachePath = R.getCachePath(BaseShareAct.this, null);  
	            TEST_IMAGE = cachePath + FILE_NAME;  
	            File file = new File(TEST_IMAGE);  
	            if (!file.exists()) {  
	                file.createNewFile();  
	                Bitmap pic = BitmapFactory.decodeResource(  
	                        getResources(),  
	                        com.qualaria.card.R.drawable.icon_yellopage);  
	                FileOutputStream fos = new FileOutputStream(file);  
	                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
	                fos.flush();  
	                fos.close();  
	            } 
		 }catch (Throwable t)  
         {  
             t.printStackTrace();  
             // On any failure the partly written file is removed and TEST_IMAGE set to null, so
             // readers can test for null.
             if (TEST_IMAGE != null) new File(TEST_IMAGE).delete();
             TEST_IMAGE = null;  
         } 
	

	}

	/**
	 * 	微信好友分享
	 */
	public boolean shareTOwxhy(String titletext,String desctext,String webUrl) {
		// Returns false without sending when WeChat is not installed; otherwise returns sendReq's
		// result.
		boolean isAppInstalled = api.isWXAppInstalled();
		if (!isAppInstalled) {
			Toast.makeText(context, "当前未安装微信",Toast.LENGTH_LONG).show();
		} else {
			api.registerApp("YOUR_WX_APP_ID");
			api.openWXApp();
			api.getWXAppSupportAPI();
			Log.d("weixin", "shareTOwxhy--11111");
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			
			webpage.webpageUrl =webUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = titletext;
			msg.description=desctext;
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), com.qualaria.card.R.drawable.icon_yellopage);
			
			// 把图片设置为缩略图。
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Gives webpage followed by the current millisecond count, which tells requests apart.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene =SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			// 发送信息给微信好友
			return api.sendReq(req);
		}
		return false;
	}
	
	/**
	 * 	朋友圈分享
	 */
	public boolean shareTOCb(String titletext,String desctext,String webUrl) {
		boolean isAppInstalled = api.isWXAppInstalled();
		if (!isAppInstalled) {
			Toast.makeText(context, "当前未安装微信",Toast.LENGTH_LONG).show();
		}else{			
			api.registerApp("YOUR_WX_APP_ID");
			api.openWXApp();
			// Installed but too old also ends in return false; isSuportShareToCb shows the toast
			// for that case.
			isSupportCb = isSuportShareToCb();
			if (isSupportCb) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webUrl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// Timeline posts show title and description joined, e.g. A and B give title AB; a
				// null desctext throws here.
				msg.title = titletext.concat(desctext);
				msg.description = desctext;
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), com.qualaria.card.R.drawable.icon_yellopage);
				// 把图片设置为缩略图。
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene =SendMessageToWX.Req.WXSceneTimeline;
				return api.sendReq(req);
			} 
		}
		return false;
	}
	
	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * 判断微信是否支持分享至朋友圈
	 */
	public boolean isSuportShareToCb() {
		boolean isShare=false;
		boolean isAppInstalled = api.isWXAppInstalled();
		if (!isAppInstalled) {
			Toast.makeText(context, "当前未安装微信",Toast.LENGTH_LONG).show();
		}else{
			int wxSdkVersion = api.getWXAppSupportAPI();
			// The else-if holds whenever this test fails, so every installed but older version
			// gets the toast.
			if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
				isShare=true;
			} else if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				Toast.makeText(context, "当前微信版本不支持分享到好友圈",Toast.LENGTH_SHORT).show();
			}
		}
		return isShare;
	}
	
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		default:
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // 从微信获取消息
			goToGetMsg();		
			break;
		case 4: // 微信要求展示消息
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current before the WeChat API reads the new intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void goToGetMsg() {
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// The cast expects an app-extend media object; any other media type throws
		// ClassCastException.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
	}
	
	/**
	 * QQ分享
	 */
	public void shareToQQhy(String titletext,String desctext,String webUrl) {
		// Builds the bundle QQShare reads; req_type comes from shareType (1) and cflag from
		// mExtarFlag (0).
		Bundle params = new Bundle();
		params.putString("title", titletext);
		params.putString("targetUrl", webUrl);
		params.putString("summary", desctext);
		params.putString("imageUrl", imageUrl);
		params.putString("appName", appName);
		params.putInt("req_type", shareType);
		params.putInt("cflag", mExtarFlag);
		doShareToQQ(params);
	}

	public void shareToQQZone(String titletext,String desctext,String webUrl) {
		final Bundle params = new Bundle();
		// Qzone takes imageUrl as a list, unlike the single string used for QQ friends.
		params.putInt("req_type", 1);
		params.putString("title", titletext);
		params.putString("summary", desctext);
		params.putString("targetUrl", webUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls); // 图片是链接
		doShareToQzone(params);
	}

	/**
	 * 分享好友
	 * 
	 * @param params
	 */
	private void doShareToQQ(final Bundle params) {
		// The share call runs on a new thread, and its listener ignores every outcome, so callers
		// learn nothing about the result.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(BaseShareAct.this, params, new IUiListener() {
					
					@Override
					public void onError(UiError error) {
					}
					
					@Override
					public void onComplete(Object response) {
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}

	/**
	 * 分享到QQ空间
	 * 
	 * @param params
	 */
	private void doShareToQzone(final Bundle params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mTencent.shareToQzone(BaseShareAct.this, params, new IUiListener() {
					@Override
					public void onError(UiError error) {
					}
					
					@Override
					public void onComplete(Object response) {
					}
					
					@Override
					public void onCancel() {
					}
				});
			}
		}).start();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		// arg1 comes from the three listener callbacks below: 1 complete, 2 error, 3 cancel; any
		// other value shows an empty toast.
		switch (msg.arg1) {
		case 1: {   // 成功
			text = "分享成功";
		}
		break;
		case 2: { // 失败
			text = "分享失败";
		}
		break;
		case 3: { // 取消
			text = "分享取消";
		}
		break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		return false;
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		// Posted through UIHandler with this as the callback, so the toast comes from
		// handleMessage with arg1 3.
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		// arg1 1 makes handleMessage show the success toast.
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		// arg1 2 makes handleMessage show the failure toast; the Throwable is not passed on.
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the StatusTools kept by BaseHandler, which holds a context.
		statusTool=null;
		super.onDestroy();
	}
}
