package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers of the scenes (or of their clusters) on a map. Each item carries its own marker,
 * whose bounds place it around the item's point. A tap on a scene's marker goes to the
 * OverlayTouchListener with its item, a tap on no marker with a null item, and a tap on a
 * cluster (title CLUSTER) to the ClusterTapListener with the cluster's hull.
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	public interface OverlayTouchListener {
		void overlayHasChanged(MapOverlayEvent event);
	}

	public interface ClusterTapListener {
		/**
		 * @param clusterHull in microdegrees, x the latitude and y the longitude
		 */
		void clusterTapped(Rect clusterHull);
	}

	/** Title and snippet of a cluster's item. */
	private static final String CLUSTER = "--CLUSTER--";

	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private boolean shadow = true;
	private GeoPoint userLocation;
	private OverlayTouchListener listener;
	private ClusterTapListener clusterTapListener;
	private MapView mapView;

	/**
	 * @param defaultMarker drawn for items without a marker; may be null
	 */
	public MapItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		populate();
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Shows the items added or cleared since the last update.
	 */
	public void update() {
		setLastFocusedIndex(-1);
		populate();
		if (mapView != null) {
			mapView.postInvalidate();
		}
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	public void setUserLocation(GeoPoint userLocation) {
		this.userLocation = userLocation;
	}

	public void setlistener(OverlayTouchListener listener) {
		this.listener = listener;
	}

	public void setClusterTapListener(ClusterTapListener clusterTapListener) {
		this.clusterTapListener = clusterTapListener;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		this.mapView = mapView;
		if (shadow && !this.shadow) {
			return;
		}
		super.draw(canvas, mapView, shadow);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		this.mapView = mapView;
		if (super.onTap(p, mapView)) {
			return true;
		}
		if (listener != null) {
			listener.overlayHasChanged(new MapOverlayEvent(null));
		}
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = getItem(index);
		if (CLUSTER.equals(item.getTitle())) {
			if (clusterTapListener != null && item.getMarker(0) instanceof ClusterMarker) {
				clusterTapListener.clusterTapped(((ClusterMarker) item.getMarker(0)).getCluster().rectHull1E6());
			}
		} else if (listener != null) {
			listener.overlayHasChanged(new MapOverlayEvent(item));
		}
		return true;
	}
}
