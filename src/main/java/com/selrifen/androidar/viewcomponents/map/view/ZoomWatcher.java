package com.selrifen.androidar.viewcomponents.map.view;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.maps.MapView;

/**
 * Clusters the markers again whenever the map's zoom level changes. It looks at the zoom level
 * on the main thread every CHECK_INTERVAL ms while the map view is attached to a window.
 */
public class ZoomWatcher implements Runnable, View.OnAttachStateChangeListener {

	private static final long CHECK_INTERVAL = 250;

	private MapView mapView;
	private MapOverlayManager moManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int lastZoomLevel;

	public ZoomWatcher(MapView mapView, MapOverlayManager moManager) {
		this.mapView = mapView;
		this.moManager = moManager;
	}

	/**
	 * Starts watching: at once if the map view is in a window, else once it is added to one.
	 */
	public void execute() {
		lastZoomLevel = mapView.getZoomLevel();
		mapView.addOnAttachStateChangeListener(this);
		if (mapView.isAttachedToWindow()) {
			onViewAttachedToWindow(mapView);
		}
	}

	@Override
	public void run() {
		int zoomLevel = mapView.getZoomLevel();
		if (zoomLevel != lastZoomLevel) {
			lastZoomLevel = zoomLevel;
			moManager.refreshClusters();
		}
		handler.postDelayed(this, CHECK_INTERVAL);
	}

	@Override
	public void onViewAttachedToWindow(View v) {
		handler.removeCallbacks(this);
		handler.postDelayed(this, CHECK_INTERVAL);
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		handler.removeCallbacks(this);
	}
}
