/*
 * Provides an abstract activity base that loads a layout, looks up views and runs server requests
 * in the background for its subclasses. A getDataFromServer overload shows the wait dialog (except
 * for uploads), wraps the request in a BaseTask queued on the shared thread pool, and gives the
 * task a BaseHandler created on the calling thread. The task posts a Message to that handler,
 * which closes the dialog and either passes msg.obj to the caller's DataCallback or hands the
 * status code to StatusTools. The dialog field is shared between these steps, so a dialog
 * dismissed by a key press makes the handler drop the result.
 */
package com.qualaria.card.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.qualaria.card.R;
import com.qualaria.card.util.ActUtil;
import com.qualaria.card.util.HttpsHelpers;
import com.qualaria.card.util.HttpsRequestTools;
import com.qualaria.card.util.NetUtil;
import com.qualaria.card.util.StatusCode;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.util.ThreadPoolManager;
import com.qualaria.card.vo.RequestHttpsVo;
import com.qualaria.card.vo.RequestVo;
import com.qualaria.card.vo.UploadBitmapVo;
import com.qualaria.card.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAct extends Activity implements View.OnClickListener {
	public static boolean is_net_error = true;
	/**
	 * Shared by every subclass; used by ToJson.
	 */
	public static Gson gson = new Gson();
	//上下文
	protected Context context;
	//等待框
	protected CustomProgressDialog progressDialog = null;
	/**
	 * Read each time showProgressDialog runs; while false the dialog is made non-cancelable, so
	 * back cannot dismiss it during a request.
	 */
	protected boolean bIsNeedCancel = false; // 网络请求是否可以取消的
	final String TAG = "BaseAct";
	protected ThreadPoolManager threadPoolManager = ThreadPoolManager
			.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the application context; the handler and task below are given the activity itself
		// instead.
		context = getApplicationContext();
		// Runs loadViewLayout before findViewById, so a subclass must set its content view in the
		// first hook for the lookups in the second to find anything.
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView() {
		loadViewLayout();
		findViewById();
	}

	/**
	 * 载入布局文件 
	 */
	protected abstract void loadViewLayout();

	protected abstract void processLogic();

	/**
	 * 获取控件
	 */
	protected abstract void findViewById();

	/**
	 * 
	 * 从服务器获取数据
	 * 
	 * @param RequestVo
	 *            reqVo 用户需要传入的实体类
	 * @param callBack
	 *            用户需要实现的回调接口
	 */
	// 网络请求处理方式
	protected void getDataFromServer(RequestVo reqVo, DataCallback callBack) {
		showProgressDialog();//显示等待框
		//界面，异步回调，参数
		BaseHandler handler = new BaseHandler(this, callBack, reqVo);
		//线程管理器
		BaseTask taskThread = new BaseTask(this, reqVo, handler);
		// The task runs off the UI thread; its result reaches callBack only through the handler's
		// handleMessage.
		threadPoolManager.addTask(taskThread);
	}

	/**
	 * Unlike the other overloads this one does not show the wait dialog, though the handler still
	 * calls closeProgressDialog when the result arrives.
	 */
	public void getDataFromServer(UploadBitmapVo uploadVo, DataCallback callBack) {
		BaseHandler handler = new BaseHandler(this, callBack, uploadVo);
		BaseTask taskThread = new BaseTask(this, uploadVo, handler);
		threadPoolManager.addTask(taskThread);
	}

	public void getDataFromServer(RequestHttpsVo httpsVo, DataCallback callBack) {
		showProgressDialog();
		BaseHandler handler = new BaseHandler(this, callBack, httpsVo);
		BaseTask taskThread = new BaseTask(this, httpsVo, handler);
		threadPoolManager.addTask(taskThread);
	}
	
	
	/***
	 * 显示等待框（纯转动的）
	 */
	// 显示滚动对话框
	protected void showProgressDialog() {
		// Creates the dialog at most once and never while the activity is finishing; if it was
		// never created, the method returns without showing anything.
		if (!isFinishing()) {
			//获取对话框
			if (progressDialog == null) {
				progressDialog = CustomProgressDialog.createDialog(this);
			}
		}
		if (progressDialog == null) {
			return;
		}
		if (!bIsNeedCancel) {
			progressDialog.setCancelable(false);
		} else {
			progressDialog.setCancelable(true);
		}

		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void saveUserString(String key, String val) {
		ActUtil.saveUserString(this, key, val);
	}
	
	public void saveUserboolean(String key, boolean val) {
		ActUtil.saveUserboolean(this, key, val);
	}
	
	public void saveUserint(String key, int val) {
		ActUtil.saveUserint(this, key, val);
	}
	
	
	public String getUserString(String key) {
		return ActUtil.getUserString(this, key);
	}

	public int getUserint(String key) {
		return ActUtil.getUserint(this, key);
	}
	public boolean getUserboolean(String key) {
		return ActUtil.getUserboolean(this, key);
	}
	

	/**
	 * Starts cls from this activity; the _Bundle variants copy the bundle's extras into the intent
	 * and the ForResult variants pass value as the request code.
	 */
	public void ShowsAct(Class<?> cls) {
		Intent intent = new Intent(BaseAct.this, cls);
		startActivity(intent);

	}

	public void ShowsAct_Bundle(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(BaseAct.this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void ShowsActForResult(Class<?> cls, int value) {
		Intent intent = new Intent(BaseAct.this, cls);
		startActivityForResult(intent, value);
	}

	// bundle传值跳转
	public void ShowsActForResult_bundle(Class<?> cls, Bundle bundle, int value) {
		Intent intent = new Intent(BaseAct.this, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, value);
	}
	
	
	public String ToJson(Map<String, Object> map){
		return gson.toJson(map);
	}

	/**
	 * T is the type the request's parser produces; both paths in BaseHandler that call processData
	 * pass true.
	 */
	public interface DataCallback<T> {
		public void processData(T paramObject, boolean paramBoolean);
	}
	
	/**
	 * Created on the thread that calls getDataFromServer, so handleMessage runs there; each
	 * constructor sets only one of the three request fields.
	 */
	class BaseHandler extends Handler {
		private Context context;
		private DataCallback callBack;
		private RequestVo reqVo;
		private UploadBitmapVo uploadVo;
		private RequestHttpsVo httpsVo;

		public BaseHandler(Context context, DataCallback callBack,
				RequestVo reqVo) {
			this.context = context;
			this.callBack = callBack;
			this.reqVo = reqVo;
		}

		public BaseHandler(BaseAct context, DataCallback callBack,
				UploadBitmapVo uploadVo) {
			this.context = context;
			this.callBack = callBack;
			this.uploadVo = uploadVo;
		}

		public BaseHandler(BaseAct context, DataCallback callBack,
				RequestHttpsVo httpsVo) {
			this.context = context;
			this.callBack = callBack;
			this.httpsVo = httpsVo;

		}

		/**
		 * @see android.os.Handler#handleMessage(Message msg)
		 * 
		 *      获得在工作线程中发送的工作状态信息,并处理数据
		 * 
		 *      msg.what = int型，工作状态信息 msg.obj = 最终操作得到的数据
		 */
		@Override
		public void handleMessage(Message msg) {
			// A dialog whose key-down status is set counts as a cancelled request: the result is
			// dropped and the dialog is not closed here.
			if (progressDialog != null
					&& progressDialog.getDialogKeyDownStatus()) {
				Log.d(TAG,"BaseAct ------ this request is been canceled!!!!!!!");
				return;
			}else{
			closeProgressDialog();
			
			Log.d(TAG, "BaseHandler msg.what = " + msg.what);

			// StatusCode decides which codes count as success; the callback is skipped if the
			// activity is already finishing.
			if (StatusCode.checkStatus(msg.what)) {
				Log.d(TAG, "msg.obj-->" + msg.obj);
				if (!BaseAct.this.isFinishing())
					callBack.processData(msg.obj, true);
			} else {
				// For the HTTPS request to test_temp_user, code 3000 yields a callback with null
				// data instead of the StatusTools handling other failures get.
				if (httpsVo != null && httpsVo.requestUrl == R.string.test_temp_user && msg.what == 3000) {
					callBack.processData(null, true);
				} else {
					StatusTools statusTool = new StatusTools(context);
					statusTool.checkStatus(msg.what);
				}
			}}
		}
	}

	/**
	 * Holds one of three request kinds, chosen by the constructor used; run picks the transport
	 * from whichever field is non-null, checking the HTTPS object first.
	 */
	class BaseTask implements Runnable {
		private Context context;
		private RequestVo reqVo;
		private Handler handler;
		private UploadBitmapVo uploadVo;
		private RequestHttpsVo httpsvo;

		public BaseTask(Context context, RequestVo reqVo, Handler handler) {
			this.context = context;
			this.reqVo = reqVo;
			this.handler = handler;
		}

		public BaseTask(BaseAct context, UploadBitmapVo uploadVo,
				BaseHandler handler) {
			this.context = context;
			this.uploadVo = uploadVo;
			this.handler = handler;
		}

		public BaseTask(BaseAct context, RequestHttpsVo httpsvo,
				BaseHandler handler) {
			this.context = context;
			this.httpsvo = httpsvo;
			this.handler = handler;
		}

		// 线程的任务处理
		@Override
		public void run() {
			Map<String, Object> mapReturn = new HashMap<String, Object>();
			Object obj = null;
			int netstatus = 0;
			int requestCount = 0;
			Message msg = new Message();
			if (NetUtil.hasNetwork(context)) {
				// Makes at most three attempts, and a 401 uses one up. Example: a 401 on the first
				// try refreshes the token, the second try returns 200, and the loop ends with
				// requestCount 2.
				while (requestCount < 3) {
					requestCount++;
					if (httpsvo != null) {
						// requestMethod 0 to 3 select GET, POST, PUT and DELETE; any other value
						// leaves mapReturn unchanged.
						switch (httpsvo.requestMethod) {
						case 0:
							mapReturn = NetUtil.doGet(httpsvo);
							break;
						case 1:
							mapReturn = NetUtil.doPost(httpsvo);
							break;
						case 2:
							mapReturn = NetUtil.doPut(httpsvo);
							break;
						case 3:
							mapReturn = NetUtil.doDelete(httpsvo);
							break;
						}
					} else {
						if (uploadVo == null) {
							mapReturn = NetUtil.post(reqVo);
						} else {
							// An upload object with a stream uploads the bitmap; one without a
							// stream sends the delete request instead.
							if (uploadVo.is != null) {
								mapReturn = NetUtil.uploadBitmap(uploadVo);
							} else if (uploadVo.is == null) {
								mapReturn = NetUtil.DelBmp(uploadVo);
							}

						}
					}
					try {
						obj = mapReturn.get("data");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The transport's result map carries the HTTP status under netstatus and the
					// parsed body under data.
					netstatus = (Integer) mapReturn.get("netstatus");
					// 401：刷新令牌后重试
					if (401 == netstatus) {
						HttpsHelpers.changeToken(context);
						continue;
					}
					// Any status HttpsRequestTools does not classify as a bad request ends the
					// loop; a bad one is retried until three attempts are made.
					if (!HttpsRequestTools.IsBadRequestCheck(netstatus)) {
						Log.d(TAG, "request over!! and requestCount = "
								+ requestCount);
						break;
					} else {
						Log.d(TAG, "request again!! and requestCount = "
								+ requestCount);
					}
				}
				// Status 200 is sent as what = 1; any other final status is forwarded unchanged,
				// with whatever data the last attempt produced.
				if (netstatus == 200) {
					msg.what = 1;
					msg.obj = obj;
					handler.sendMessage(msg);
				} else {
					msg.what = netstatus;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			} else {
				// Without a network no request is made, and what = 2 is sent with null data.
				msg.what = 2;
				msg.obj = obj;
				handler.sendMessage(msg);
			}

		}
	}

}
