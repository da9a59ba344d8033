// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays and map status it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus status = new MapStatus(12f);

	public void animateMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.zoom);
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}
}
