package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;

import com.google.android.maps.MapView;
import com.selrifen.androidar.data.SceneData;

import java.util.List;

/**
 * Main class for augmenting map views
 * 
 */
public class MapViewAugmenter {

	/**
	 * Overlay manager for the view
	 */
	private MapOverlayManager moManager;

	/**
	 * View to augment
	 */
	private MapView mapView;

	/**
	 * The context in which the view is placed
	 */
	private Context context;

	/**
	 * Used for creating markers
	 */
	private MarkerFactory markerFactory;
	
	private ZoomWatcher zoomWatcher;

	public MapViewAugmenter(Context context, MapView mapView, MarkerFactory markerFactory) {
		this.mapView = mapView;
		this.context = context;
		this.markerFactory = markerFactory;

		// The manager owns the overlays. Every setter below only forwards to it.
		moManager = new MapOverlayManager(mapView, context, markerFactory);
	
		// The watcher is started at once with the same map view and manager.
		zoomWatcher = new ZoomWatcher(mapView, moManager);
		zoomWatcher.execute();
	}

	/**
	 * Give pois
	 * 
	 * @param pois
	 */
	public void usePOIs(List<? extends SceneData> pois) {
		// The manager copies the list and rebuilds all markers and clusters.
		moManager.usePois(pois);
	}

	/**
	 * Set map view 
	 * @param mapView Map view
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
		// The manager clears its overlays from the old view before taking the new one.
		moManager.setMapView(mapView);
	}
	
	/**
	 * Detach augmenter from map view
	 */
	public void detachFromMapView() {
		moManager.detach();
		// Both this object and the manager drop the view, so calls after this no longer rebuild
		// markers until setMapView is called.
		mapView = null;
	}

	/**
	 * Set listener that catches hits on POI marker
	 * 
	 * @param poiTapListener
	 */
	public void setPOITappedListener(MapItemizedOverlay.OverlayTouchListener poiTapListener) {
		moManager.setOverlayTouchListener(poiTapListener);
	}
	
	
	public void setHiddenScene(SceneData scene) {
		moManager.setHiddenScene(scene);
	}
	
	public void setSelectedScene(SceneData scene) {
		moManager.setSelectedScene(scene);
	}

	public void setClusterZoomEnabled(boolean clusterZoomEnabled) {
		moManager.setClusterZoomEnabled(clusterZoomEnabled);
	}

	public void setClusteringEnabled(boolean clusteringEnabled) {
		moManager.setClusteringEnabled(clusteringEnabled);
	}

	public void setClusteringFactor(float factor) {
		moManager.setClusteringFactor(factor);
	}


}
