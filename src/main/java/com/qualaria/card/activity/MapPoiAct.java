/*
 * Shows a Baidu map at zoom level 5 and places one marker for each point returned by the
 * friend-point request. ShowLngURL sends the stored access token as a Bearer header; on error code
 * 0 the callback fills mapListInfo and initOverlay draws the points, using a button from the
 * layout as the marker template with the point's count as its text. Marker bitmaps are kept in
 * bitmapList and recycled in onDestroy, and the MapView receives onResume, onPause and onDestroy
 * from the matching activity callbacks.
 */
package com.qualaria.card.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.qualaria.card.R;
import com.qualaria.card.parser.MapPoiParser;
import com.qualaria.card.util.ExitManager;
import com.qualaria.card.util.StatusTools;
import com.qualaria.card.vo.RequestHttpsVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapPoiAct extends BaseAct {
	private String TAG = "MapPoiAct";
	public static MapPoiAct instance = null;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap;
	Button back_btn, button;
	SharedPreferences sharedPrefer;
	String token;

	/**
	 * Every marker bitmap created, kept so onDestroy can recycle them.
	 */
	private List<BitmapDescriptor> bitmapList = new ArrayList<BitmapDescriptor>();
	/**
	 * Points from the latest response.
	 */
	private List<MapPoiParser> mapListInfo = new ArrayList<MapPoiParser>();


	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.mappoiact);
		ExitManager.getInstance().addActivity(this);
		instance = this;

		sharedPrefer = getSharedPreferences("CardShareInfo",
				Context.MODE_PRIVATE);
		// Read once here, so a token stored later is not seen by this screen.
		token = sharedPrefer.getString("access_token", "");
	}

	@Override
	protected void findViewById() {
		InitView();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}

	}

	private void InitView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.btn_baidu_voerlay);
		
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(5.0f);
		mBaiduMap.animateMapStatus(msu);
		mMapView.showZoomControls(false);
		ShowLngURL();
	}
	
	private void ShowLngURL() {
		RequestHttpsVo ReqVo = new RequestHttpsVo();
		ReqVo.requestHost = R.string.test_app_host;
		ReqVo.requestUrl = R.string.test_friendpoi;
		ReqVo.context = context;
		ReqVo.requestMethod = 0;
		ReqVo.jsonParser = new MapPoiParser();

		HashMap<String, String> mapHeader = new HashMap<String, String>();
		mapHeader.put("Authorization", "Bearer " + token);
		HashMap<String, String> mapData = new HashMap<String, String>();
		// The full URL is built from the host and path resources and also sent in the data map
		// under the key url.
		String url = new String(getString(ReqVo.requestHost).concat(getString(ReqVo.requestUrl)));
		Log.d("room", "url-->"+url);
		mapData.put("url", url);
		
		ReqVo.headers = mapHeader;
		ReqVo.requestDataMap = mapData;

		super.getDataFromServer(ReqVo, new DataCallback<MapPoiParser>() {

			@Override
			public void processData(MapPoiParser paramObject,
					boolean paramBoolean) {
				if (paramObject != null) {
					// Cleared before the error-code check, so an error response also empties the
					// list.
					mapListInfo.clear();
					if (paramObject.getError_code()==0) {
						mapListInfo.addAll(paramObject.getMapInfoList());
						Log.d(TAG, "mapListInfo-->"+mapListInfo.toString()+" mapListInfo.size()--> "+mapListInfo.size());
						initOverlay();
					} else {
						StatusTools statusTool = new StatusTools(context);
						statusTool.checkStatus(paramObject.getError_code());
					}
				}
			}
		});
	}
	
	/**
	 * Adds markers to whatever the map already shows; points whose coordinates do not parse as
	 * numbers, or that are zero, get no marker.
	 */
	public void initOverlay() {
		
		for (int i = 0; i < mapListInfo.size(); i++) {
			// A point whose lat or lng string is missing or not numeric is skipped.
			float lat, lng;
			try {
				lat = Float.parseFloat(mapListInfo.get(i).getLat());
				lng = Float.parseFloat(mapListInfo.get(i).getLng());
			} catch (RuntimeException e) {
				Log.d(TAG, "Lng-->kong");
				continue;
			}

			// A zero in either coordinate skips the point: lat 31.2 with lng 121.5 gives a marker,
			// lat 0 with lng 121.5 is only logged.
			if (lat != 0.00 && lng != 0.00) {
				// The shared button gets the point's count as its text and fromView snapshots it
				// before the next point changes the text, so each marker shows its own number.
				button.setText(String.valueOf(mapListInfo.get(i).getCount()));
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromView(button);
				LatLng ll = new LatLng(lat, lng);
				OverlayOptions ooA = new MarkerOptions().position(ll).icon(
						bitmap);
				
				mBaiduMap.addOverlay(ooA);
				bitmapList.add(bitmap);
			}else{
				Log.d(TAG, "Lng-->kong");
			}
		}
	}

	/*
	 * 监听系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			flag = super.onKeyDown(keyCode, event);
		} else {
			setResult(RESULT_OK);
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
	}

	@Override
	protected void onResume() {

		// Forwards resume to the MapView; onPause and onDestroy forward their steps the same way.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent==" + getTaskId());
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only while it still points at this instance.
		if (instance == this) {
			instance = null;
		}
		mMapView.onDestroy();
		// Recycles each stored marker bitmap after the map view has been destroyed, skipping null
		// entries.
		for(int i=0;i<bitmapList.size();i++){
			if(bitmapList.get(i)!=null){
				bitmapList.get(i).recycle();
			}
		}
		super.onDestroy();
	}

}
