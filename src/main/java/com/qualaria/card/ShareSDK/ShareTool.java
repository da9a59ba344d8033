/*
 * Shows a grid of share targets in a dialog and sends the chosen item to a share platform or to a
 * caller callback. The constructor shows a cancelable progress dialog at once. showShareWindow
 * then opens the grid, and a tap marks the share as started, shows the progress dialog for every
 * item except index 4, and dispatches by index in share. Items 0 and 1 go to WeChat, item 2 to QQ,
 * and items 3 and 4 to the ShareToolListener. initShareParams must run before a tap on items 0 to
 * 2, and setShareToolListener before a tap on items 3 or 4, because those paths read these fields
 * directly.
 */
package com.qualaria.card.ShareSDK;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.qualaria.card.R;

/**
 * 分享工具类
 */
public class ShareTool {
	/**
	 * Created and shown in the constructor, so it exists for the whole life of the object; dismiss
	 * and cancelShare close it.
	 */
	private ProgressDialog pd;
	private Context context;
	private ShareModel shareModel;
	private PlatformActionListener platformActionListener;
	/**
	 * Set true by the first tap on a grid item and never cleared.
	 */
	private boolean bIsClickedShare = false;
	private ShareToolListener listener;
	public ShareTool(Context context){
		this.context = context;
		pd = ProgressDialog.show(context, null, "页面加载中...", true, true);
	}
	public void dismiss(){
		if(pd!=null)
			pd.dismiss();
	}
	public void cancelShare(){
		// Closes the progress dialog only while no share target has been chosen, so a share that
		// has started keeps its indicator.
		if(!bIsClickedShare && pd!=null)
			pd.dismiss();
	}
	public PlatformActionListener getPlatformActionListener() {
		return platformActionListener;
	}
	public void setPlatformActionListener(
			PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}
	/*
	 * 调出分享页面
	 */
	public void showShareWindow() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
		GridView gv = (GridView) contentView.findViewById(R.id.share_gridview);
		ShareAdapter adapter = new ShareAdapter(context);
		gv.setAdapter(adapter);

		final Dialog dialog = new Dialog(context, R.style.customdialog);
		dialog.setContentView(contentView);
		dialog.show();
		// The listener is given the dialog so it can close the grid after dispatching the chosen
		// share.
		gv.setOnItemClickListener(new ShareItemClickListener(dialog));

	}
	private class ShareItemClickListener implements AdapterView.OnItemClickListener{
		private Dialog dialog;
		public ShareItemClickListener(Dialog dialog){
			this.dialog = dialog;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			bIsClickedShare = true;
			// 应用内分享不显示加载框
			if(position!=4)
				pd.show();
			share(position);
			dialog.dismiss();
		}
		
	}
	/**
	 * 进行分享
	 * @param position 分享位置
	 */
	private void share(int position) {
		switch (position) {
		case 0:
		case 1:
			weChat(position);
			break;
		case 2:
			QQ();
			break;
		case 3: // 新浪微博
			sinaWeibo();
			break;
		case 4: // 友名上
			qualaria();
			break;
		default:
			break;
		}
	}
	/**
	 * A null model is replaced by an empty ShareModel, so after this call the share methods always
	 * have a model to read.
	 */
	public void initShareParams(ShareModel shareModel){
		if(shareModel == null)
			this.shareModel = new ShareModel();
		else
			this.shareModel = shareModel;

	}
	/**
	 * 获取平台名
	 */
	private String getPlatform(int position){
		String platform = "";
		switch (position) {
		case 0:
			platform = "Wechat";
			break;
		case 1:
			platform = "WechatMoments";
			break;
		case 2:
			platform = "QQ";
			break;
		case 3:
			platform = "QZone";
			break;
		case 4:
			platform = "SinaWeibo";
			break;
		default:
			break;
		}
		return platform;
	}

	/*
	 * 微信分享，type 为 0 时分享给好友，否则分享到朋友圈
	 */
	private void weChat(int type) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareModel.getTitle());
		sp.setText(shareModel.getText());
		sp.setShareType(1);
		sp.setShareType(4);
		sp.setUrl(shareModel.getUrl());
		sp.setImageUrl(shareModel.getImageUrl());
		Platform wx = null;
		if(type == 0)
			wx = ShareSDK.getPlatform("Wechat");
		else
			wx = ShareSDK.getPlatform("WechatMoments");
		wx.setPlatformActionListener(platformActionListener);
		wx.share(sp);
	}

	/*
	 * QQ分享
	 */
	private void QQ() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareModel.getTitle());
		sp.setTitleUrl(shareModel.getUrl()); // 标题的超链接
		sp.setText(shareModel.getText());
		sp.setImageUrl(shareModel.getImageUrl());
		sp.setSite(shareModel.getUrl());

		Platform qq = ShareSDK.getPlatform(context, "QQ");
		qq.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		// 执行图文分享
		qq.share(sp);
	}
	/*
	 * 新浪微博分享
	 */
	private void sinaWeibo(){
		listener.shareInSinaWeibo();
	}
	/*
	 * 友名上分享
	 */
	private void qualaria(){
		listener.shareInApp();
	}
	public void setShareToolListener(ShareToolListener listener){
		this.listener = listener;
	}
	public interface ShareToolListener{
		void shareInSinaWeibo();
		void shareInApp();
	}
}
