/*
 * Provides a simple map editor that drops the current map centre, marked by a crosshair, into
 * point, line or polygon data. The add button reads mode and appends the centre to vectorLayer's
 * points, currentLine or currentPoly, then redraws. The options menu changes mode, and for lines
 * and polygons it first creates a fresh shape and registers it with vectorOverlay. Later additions
 * then change that registered object in place.
 */
package com.selrifen.androidar.components.map;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.gis.vector.ColourPoint;
import com.selrifen.androidar.data.gis.vector.LineString;
import com.selrifen.androidar.data.gis.vector.Polygon;
import com.selrifen.androidar.data.gis.vector.VectorLayer;
import com.selrifen.androidar.viewcomponents.map.view.VectorOverlay;

/**
 * Basic map-based vector editor - used mostly for testing drawing of 
 * vector points, polygons and linestrings
 * 
 *
 */
public class VectorEditor extends MapActivity {

	/**
	 * Values for mode. Only the add button's listener reads them.
	 */
	private static int POINT_MODE = 1;
	private static int LINE_MODE = 2;
	private static int POLY_MODE = 3;
	
	private MapView mapView;
	
	private VectorLayer vectorLayer = new VectorLayer();
	private VectorOverlay vectorOverlay = new VectorOverlay();
	
	/**
	 * These first instances are never registered with the overlay. mode only becomes LINE_MODE or
	 * POLY_MODE through the menu, which replaces them first.
	 */
	private Polygon currentPoly = new Polygon();
	private LineString currentLine = new LineString();
	
	private int mode = POINT_MODE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		  
		// Force landscape view
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	    
	    setContentView(R.layout.vector_editor);

	    mapView = (MapView)findViewById(R.id.vector_editor_mapview);
	    mapView.setBuiltInZoomControls(true);
	    mapView.displayZoomControls(false);
	    // Overlays draw in list order, so the crosshair is painted over the vector data.
	    mapView.getOverlays().add(vectorOverlay);
	    mapView.getOverlays().add(new CrosshairOverlay());
	    
	    // Registered once here; point mode keeps adding to this same layer.
	    vectorOverlay.addVectorLayer(vectorLayer);
	    
	    // add button pressed - depending on mode, add current centre to linestring or polygon
	    // or add to point layer
	    Button addButton = (Button)findViewById(R.id.vector_editor_add);
	    addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The centre is the spot the crosshair marks. invalidate after the append makes
				// the overlays redraw with it.
				GeoPoint centre = mapView.getMapCenter();			
				
				if (mode == POINT_MODE) {
					// 0xFFFFFFFF is opaque white in ARGB.
					vectorLayer.colourPoints.add(new ColourPoint(centre, 0xFFFFFFFF));
				} else if (mode == LINE_MODE) {
					currentLine.points.add(centre);
				} else if (mode == POLY_MODE) {
					currentPoly.points.add(centre);
				}				
				
				// re-draw
				mapView.invalidate();
			}
		});
	}	
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method, and no route is shown.
		return false;
	}
	
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        MenuInflater inflater = getMenuInflater();  
        inflater.inflate(R.menu.menu_vector_editor, menu);  
        return true;            
    }  
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
		// Options menu - start new point, line or polygon
		if (item.getItemId()==R.id.menu_vector_new_linestring) {
			mode = LINE_MODE;
			currentLine = new LineString();
			// The new line is registered before it has points and is filled by later add presses.
			// Earlier lines stay in the overlay.
			vectorOverlay.addLineString(currentLine);
		} else if (item.getItemId()==R.id.menu_vector_new_polygon) {
			mode = POLY_MODE;
			currentPoly = new Polygon();
			vectorOverlay.addPolygon(currentPoly);
		} else if (item.getItemId()==R.id.menu_vector_new_point) {
			// Point mode leaves the current line and polygon as they are. Choosing line or polygon
			// again starts a new shape.
			mode = POINT_MODE;
		}
    	
		// Returns true for every item, including ones not handled above.
		return true;
    }  	
    
    /**
     * Drawn Crosshair to allow location easier
     * 
     *
     */
    private class CrosshairOverlay extends Overlay {

    	/**
    	 * One Paint is reused for every draw call.
    	 */
    	private Paint paint = new Paint();
    	
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(2.0f);
			// Draws a single 2-pixel white point at the canvas centre. The shadow flag is ignored,
			// so the point is drawn on both passes.
			canvas.drawPoint(canvas.getWidth()/2, canvas.getHeight()/2, paint);
		}
    	
    }
}
