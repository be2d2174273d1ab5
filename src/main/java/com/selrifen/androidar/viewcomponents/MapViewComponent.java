/*
 * Wraps a Google Maps MapView in a ViewComponent and adds point-of-interest markers through a
 * MapViewAugmenter, plus an optional compass and user-position overlay. Each public constructor
 * picks a marker factory and then calls setupMapView, which builds the map, the augmenter and,
 * when a compass image id is non-zero, the overlay. The remaining methods forward to these three
 * objects. Scenes are kept in a local list that is re-sent whole to the augmenter after each
 * change. Coordinates cross the MapView boundary as integer microdegrees (degrees × 1E6).
 */
package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.selrifen.androidar.data.IconSource;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.viewcomponents.map.view.GpsOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapItemizedOverlay;
import com.selrifen.androidar.viewcomponents.map.view.MapMarkerFactory;
import com.selrifen.androidar.viewcomponents.map.view.MapViewAugmenter;
import com.selrifen.androidar.viewcomponents.map.view.MarkerFactory;

import java.util.ArrayList;
import java.util.List;

public class MapViewComponent extends ViewComponent {
    private MapView mapView;
    private GpsOverlay gpsOverlay;
    private MapViewAugmenter mapAugmenter;
    private Context context;
    protected MarkerFactory markerFactory;
    /**
     * Records whether setUserPosition has ever added the GPS overlay; nothing resets it, so
     * hideCompass leaves it true.
     */
    private boolean showCompass = false;
    /**
     * The component's own copy of the scenes; the augmenter is always handed this same list
     * instance.
     */
    List<SceneData> scenes = new ArrayList<SceneData>();

    /**
     * Leaves mapView, markerFactory and mapAugmenter null; a subclass using it must assign
     * markerFactory and then call setupMapView before using the other methods, which dereference
     * them.
     */
    protected MapViewComponent(Context context) {
        super(context);
        this.context = context;
    }

    public MapViewComponent(Context context, String mapApiKey, IconSource iconSource, boolean showLabels, int withBalloonBorderId, int compassImageId) {
        this(context);

        NinePatchDrawable withBorder = null;

        // A zero id means no balloon border, so the marker factory receives null.
        if(withBalloonBorderId != 0) {
            withBorder = (NinePatchDrawable) context.getResources().getDrawable(withBalloonBorderId);
        }

        markerFactory = new MapMarkerFactory(context, withBorder, iconSource, showLabels);

        // markerFactory has to be assigned before this call because the augmenter is built with
        // it.
        setupMapView(mapApiKey, compassImageId);
    }

    public MapViewComponent(Context context, String mapApiKey, MarkerFactory customFactory, int compassImageId) {
        this(context);
        markerFactory = customFactory;
        setupMapView(mapApiKey, compassImageId);
    }

        protected void setupMapView(String mapApiKey, int compassImageId) {
        mapView = new MapView (context,mapApiKey);
        mapView.setClickable(true);
        mapView.setBuiltInZoomControls(true);


        // With a zero id gpsOverlay stays null, and the user position, accuracy and bearing
        // setters then do nothing.
        if(compassImageId != 0) {
            Drawable compassDrawable = context.getResources().getDrawable(compassImageId);

            //Calculates the offset for the compass...
            int compassIconOffsetX;
            int compassIconOffsetY;
            //Fixed half-size of the compass icon in pixels
            compassIconOffsetX = 32;
            compassIconOffsetY = compassIconOffsetX;

            // Bounds from -32 to 32 on both axes centre the 64 by 64 pixel icon on the overlay's
            // point instead of hanging it from its top-left corner.
            Rect compassRectBounds = new Rect(-compassIconOffsetX,-compassIconOffsetY, compassIconOffsetX, compassIconOffsetY);
            compassDrawable.setBounds(compassRectBounds);

            gpsOverlay = new GpsOverlay (compassDrawable, compassDrawable);
            gpsOverlay.setHasBearing(true);
        }
        mapAugmenter = new MapViewAugmenter(context, mapView, markerFactory);

        this.addView(mapView);
    }

    public MapView getMapView() {
        return mapView;
    }

    /**
     * Copies the given list into scenes, so later changes to the caller's list are not seen; an
     * empty list clears every marker.
     */
    public void usePOIs(List<? extends SceneData> touristicPOIs) {
    	scenes.clear();
    	scenes.addAll(touristicPOIs);
        mapAugmenter.usePOIs(scenes);
    }

    public void addPOI(SceneData poi) {
    	scenes.add(poi);
        mapAugmenter.usePOIs(scenes);
    }

    public void removePOI(SceneData poi) {
    	// remove matches by equals and drops only the first match; the augmenter is refreshed even
    	// when nothing was removed.
    	scenes.remove(poi);
        mapAugmenter.usePOIs(scenes);
    }

    @Override
    public void setClickable(boolean clickable) {
        mapView.setClickable(clickable);
    }

    public void setSatellite(boolean satellite) {
        mapView.setSatellite(satellite);
    }

    public void setCentre(GeoPoint centre, boolean animate) {
        if(animate)
            mapView.getController().animateTo(centre);
        else
            mapView.getController().setCenter(centre);
    }

    public void setCentre(double latitude, double longitude, boolean animate) {
        // Converts degrees to integer microdegrees, and the cast truncates toward zero: 40.41689
        // becomes 40416890, and any sub-microdegree remainder is dropped.
        setCentre(new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)), animate);
    }

    public void setPOITappedListener(MapItemizedOverlay.OverlayTouchListener poiTapListener) {
        mapAugmenter.setPOITappedListener(poiTapListener);
    }
    
    public void setHiddenScene(SceneData hiddenScene) {
		mapAugmenter.setHiddenScene(hiddenScene);
	}
	
	public void setSelectedScene(SceneData selectedScene) {
		mapAugmenter.setSelectedScene(selectedScene);
	}
    
    public void setUserPosition(GeoPoint userPosition) {
        if(gpsOverlay != null) {
        	// The first update adds the overlay. Later updates remove it and add it again so it
        	// sits last in the overlay list and draws above the markers. Once hideCompass has
        	// removed it, contains is false and updates leave it off the map until showCompass is
        	// called.
        	if(!showCompass) {
        		showCompass = true;
	            mapView.getOverlays().add(gpsOverlay);
        	}else if (mapView.getOverlays().contains(gpsOverlay)){
        		mapView.getOverlays().remove(gpsOverlay);
        		mapView.getOverlays().add(gpsOverlay);
        	}
            gpsOverlay.setPoint(userPosition);
        }
    }

    public void setUserPosition(double latitude, double longitude) {
        setUserPosition(new GeoPoint((int)(latitude * 1e6), (int)(longitude * 1e6)));
    }

    public void setUserAccuracy(float accuracy) {
        if(gpsOverlay != null) {
            gpsOverlay.setAccuracy(accuracy);
        }
    }

    public void setUserBearing(float bearing) {
        if(gpsOverlay != null) {
            gpsOverlay.setBearing(bearing);
            // Invalidates only the rectangle returned by getDirty, so a bearing change is redrawn
            // without repainting the whole map.
            mapView.invalidate(gpsOverlay.getDirty(32));
        }
    }
    
    public void hideCompass(){
    	if(mapView.getOverlays().contains(gpsOverlay))
    		mapView.getOverlays().remove(gpsOverlay);
    }
    
    public void showCompass(){
    	// The null check keeps a null overlay out of the map's list when no compass image was
    	// given.
    	if(!mapView.getOverlays().contains(gpsOverlay) && gpsOverlay != null)
    		mapView.getOverlays().add(gpsOverlay);
    }

    public void setClusterZoomEnabled(boolean enabled) {
        mapAugmenter.setClusterZoomEnabled(enabled);
    }

    public void setClusteringEnabled(boolean enabled) {
        mapAugmenter.setClusteringEnabled(enabled);
    }

    public void setClusteringFactor(float factor) {
        mapAugmenter.setClusteringFactor(factor);
    }

    public void projectToPixels(SceneLocation location, Point point) {
        mapView.getProjection().toPixels(location.toGeoPoint(), point);
    }

    /**
     * Reverses the microdegree scaling: a latitude of 40416890 from the projection is stored as
     * 40.41689.
     */
    public void projectToGeocoord(Point point, SceneLocation location) {
        GeoPoint geopoint = mapView.getProjection().fromPixels(point.x, point.y);
        location.setLatitude(((double) geopoint.getLatitudeE6()) / 1E6);
        location.setLongitude(((double) geopoint.getLongitudeE6()) / 1E6);
    }
}
