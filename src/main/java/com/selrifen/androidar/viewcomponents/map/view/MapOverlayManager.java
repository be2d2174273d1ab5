package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.selrifen.androidar.data.IconSource;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.utils.ClusterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay manager hopefully simplifies the interface to the commonly used
 * functions when working with overlays
 * 
 */
public class MapOverlayManager {

	/**
	 * Overlay for map markers
	 */
	private MapItemizedOverlay markerOverlay;

	/**
	 * Overlay for cluster markers
	 */
	private MapItemizedOverlay clusterOverlay;

	/**
	 * Used for creating map markers on demand
	 */
	private MarkerFactory markerFactory;

	private GeoPoint userLocation;

	/**
	 * Map to display overlays
	 */
	private MapView mapView;

	/**
	 * POIs to show on map
	 */
	List<SceneData> pois = new ArrayList<SceneData>();

	/**
	 * POIs to exclude from the map
	 */
	List<SceneData> hiddenPOIs = new ArrayList<SceneData>();

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Draw labels for markers
	 */
	private boolean showLabels;

	/**
	 * Should markers be clustered
	 */
	private boolean useClustering = true;

	/**
	 * Can the map zoom to cluster on cluster tap
	 */
	private boolean clusterZoomEnabled = false;
	
	/**
	 * Selected scene
	 */
	private SceneData selectedScene;

	/**
	 * Clustering intensity multiplier
	 */
	private float epsilonCoeff = 0.07f;

	/**
	 * Callout marker showing the POI label when selected
	 */
	private SceneCalloutMarker calloutMarker;

	/**
	 * Get drawable resources for markers
	 */
	private IconSource iconSource;

	/**
	 * Default border for labels
	 * 
	 */
	private NinePatchDrawable defdrawable;

	/**
	 * Border for callout markers
	 * 
	 */
	private NinePatchDrawable calloutBorder;

	/**
	 * Construct overlay manager
	 * 
	 * @param mapView
	 * @param context
	 * @param markerFactory
	 */
	public MapOverlayManager(MapView mapView, Context context, MarkerFactory markerFactory) {
		this.mapView = mapView;
		this.context = context;
		this.markerFactory = markerFactory;
		// Both overlays start with the same default drawable. Only the marker overlay draws
		// shadows.
		markerOverlay = new MapItemizedOverlay(defdrawable, context);
		clusterOverlay = new MapItemizedOverlay(defdrawable, context);
		clusterOverlay.setShadow(false);

		clusterOverlay.setClusterTapListener(new MapItemizedOverlay.ClusterTapListener() {
			@Override
			public void clusterTapped(Rect clusterHull) {
				if (clusterZoomEnabled) {
					Log.d("Map", "Cluster hull: " + clusterHull);
					Log.d("Map",
							"Cluster center: " + clusterHull.centerX() + ","
									+ clusterHull.centerY());
					// Zoom to the cluster's bounding box, then centre the map
					// on the cluster

					int oldZoomLevel = mapView.getZoomLevel();

					// zoomToSpan may leave the zoom unchanged when the hull already fits. The
					// check below makes every tap zoom in at least one level.
					mapView.getController().zoomToSpan(clusterHull.width(),
							clusterHull.height());

					// If zooming to the span did not zoom in, zoom in one level
					if (mapView.getZoomLevel() <= oldZoomLevel) {
						mapView.getController().setZoom(oldZoomLevel + 1);
					}

					mapView.getController().animateTo(
							new GeoPoint(clusterHull.centerX(), clusterHull.centerY()));
				}
			}
		});
	}

	public void setMapView(MapView mapView) {
		// Clear overlays from the existing map
		detach();

		this.mapView = mapView;
	}

	public void setClusteringEnabled(boolean clusteringEnabled) {
		useClustering = clusteringEnabled;
		updateMarkers();
	}

	/**
	 * Replaces the POI models and rebuilds all markers and clusters.
	 * 
	 * @param poiList
	 */
	public void usePois(List<? extends SceneData> poiList) {
		// The caller's list is copied element by element, so later changes to it have no effect
		// until usePois is called again.
		pois.clear();
		pois.addAll(poiList);
		updateMarkers();
		updateOverlay();
		// Rebuilding the marker overlay is followed by reapplying the last known user location.
		if (userLocation != null)
			markerOverlay.setUserLocation(userLocation);
	}

	/**
	 * Recluster and update all markers
	 */
	private void updateMarkers() {
		Long start = SystemClock.uptimeMillis();
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// Clustering needs a map view to read spans from. With no map view, the overlays are
		// only refreshed; with no POIs, they are cleared and refreshed.
		if (pois == null || pois.size() == 0)
			clearOverlays();
		if (mapView != null && pois != null && pois.size() > 0) {
			mapView.measure(0, 0);
			int measuredHeight = mapView.getMeasuredHeight();
			int measuredWidth = mapView.getMeasuredWidth();

			int minMeasure = Math.min(measuredHeight, measuredWidth);
			
			// Clustering distance scales with the smaller visible span in
			// degrees and the screen density
			double minSpan = Math.min(mapView.getLatitudeSpan(),
					mapView.getLongitudeSpan()) / 1E6;

			// Spans come in microdegrees, so eps is in degrees, matching the test points. For
			// example, density 2 and a 0.5 degree span with the default 0.07 give eps = 0.07
			// degrees.
			double eps = epsilonCoeff * dm.density*minSpan;

			List<SceneData> noiseList = new ArrayList<SceneData>();
			// Old items are removed before new clusters and markers are added, so nothing is shown
			// twice.
			clearOverlays();

			if (useClustering) {
				ArrayList<ClusterUtil.ObjectPoint> testPoints = new ArrayList<ClusterUtil.ObjectPoint>();
				for (SceneData poi : pois) {
					testPoints.add(new ClusterUtil.ObjectPoint(poi.location.getLatitude(), poi.location
							.getLongitude(), poi));
				}

				Long clusterStart = SystemClock.uptimeMillis();
				ClusterUtil.ClusterData clusterData = ClusterUtil.dbscan(testPoints, eps, 2);
				Log.d("Map", "Clustering took " + (SystemClock.uptimeMillis() - clusterStart)
						+ "ms");

				System.out.println(eps);

				for (ClusterUtil.Cluster cluster : clusterData.clusters) {
					addCluster(cluster);
				}

				for (ClusterUtil.ClusterPoint p : clusterData.noisePoints) {
					// Hidden POIs are filtered here, from the unclustered points only.
					if (p.object instanceof SceneData && !hiddenPOIs.contains(p.object))
						noiseList.add((SceneData) p.object);
				}
			} else {
				// With clustering off, every POI that is not hidden gets its own marker.
				noiseList.addAll(pois);
				noiseList.removeAll(hiddenPOIs);
			}

			addNoiseMarkers(noiseList);
		}

		// Both overlays are refreshed even when no markers were rebuilt.
		markerOverlay.update();
		clusterOverlay.update();
	}

	private void addNoiseMarkers(List<SceneData> noiseList) {
		Long drawStart = SystemClock.uptimeMillis();
		if (mapView == null || markerFactory == null)
			return;
		
		mapView.measure(0, 0);
		for (SceneData poi : noiseList) {

			// Create the marker
			Drawable mapMarker;
			// Selection is compared by reference, not by equals.
			if (poi != selectedScene) {
				mapMarker = markerFactory.createMarker(poi);
			} else {
				mapMarker = markerFactory.createSelectedMarker(poi);
			}

			GeoPoint drawPoint = new GeoPoint(
					(int) (poi.location.getLatitude() * 1e6), (int) (poi.location
							.getLongitude() * 1e6));
			MapOverlayItem overlayItem = new MapOverlayItem(poi);
			overlayItem.setMarker(mapMarker);
			markerOverlay.addOverlay(overlayItem);

		}

	}

	/**
	 * Clear all markers and clusters from the map. Does not clear POIs
	 */
	public void clearOverlays() {
		markerOverlay.clear();
		clusterOverlay.clear();
	}

	/**
	 * Clears the markers and models
	 */
	public void clearModels() {
		pois.clear();
		clearOverlays();
	}

	/**
	 * Issue update of marker and cluster overlays
	 */
	private void updateOverlay() {
		if (mapView != null) {
			// Removing before adding keeps each overlay in the list once, with clusters below
			// markers.
			mapView.getOverlays().remove(markerOverlay);
			mapView.getOverlays().remove(clusterOverlay);
			// Cluster overlay goes below the marker overlay
			mapView.getOverlays().add(clusterOverlay);
			// Add marker above cluster marker, since POI content is more
			// important
			mapView.getOverlays().add(markerOverlay);
		}
	}

	/**
	 * Add a cluster to the clusterOverlay
	 * 
	 * @param cluster
	 */
	private void addCluster(ClusterUtil.Cluster cluster) {
		// Calculate centre point of cluster
		GeoPoint centre = new GeoPoint((int) (cluster.getCentre().x * 1e6),
				(int) (cluster.getCentre().y * 1e6));

		// Create overlay item
		OverlayItem overlayItem = new OverlayItem(centre, "--CLUSTER--", "--CLUSTER--");
		overlayItem.setMarker(new ClusterMarker(cluster, context));
		clusterOverlay.addOverlay(overlayItem);
		// This runs once per cluster, reattaching both overlays in order each time.
		updateOverlay();
	}

	public void setUserLocation(GeoPoint userLoc) {
		userLocation = userLoc;
		markerOverlay.setUserLocation(userLocation);
	}

	public MapItemizedOverlay getMyItemizedOverlay() {
		return markerOverlay;
	}

	public void refreshClusters() {
		updateMarkers();
	}

	public void detach() {
		// Once mapView is null, updateMarkers skips rebuilding until a map view is set again.
		clearOverlays();
		mapView = null;
	}

	public void setOverlayTouchListener(MapItemizedOverlay.OverlayTouchListener overlayTouchListener) {
		markerOverlay.setlistener(overlayTouchListener);
	}

	public void setHiddenScene(SceneData scene) {
		// Only one scene can be hidden at a time; passing null shows all scenes.
		hiddenPOIs.clear();
		if (scene != null)
			hiddenPOIs.add(scene);
		updateMarkers();
	}

	public void setClusteringFactor(float factor) {
		// No reclustering happens here. The new factor applies on the next marker update.
		epsilonCoeff = factor;
	}

	public void setSelectedScene(SceneData scene) {
		// Setting the same scene again skips a full recluster.
		if (selectedScene != scene) {
			selectedScene = scene;
			updateMarkers();
		}
	}

	public void setClusterZoomEnabled(boolean clusterZoomEnabled) {
		this.clusterZoomEnabled = clusterZoomEnabled;
	}
}
