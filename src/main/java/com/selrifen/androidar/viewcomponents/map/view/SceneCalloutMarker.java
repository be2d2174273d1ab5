/*
 * Map overlay that shows a POI's name in 40 px white text inside a nine-patch border. The border's
 * bottom edge is centred on the POI. The constructor measures the text once and stores the border
 * rectangle and text origin relative to that anchor. draw then projects the location and offsets
 * both by it.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.data.SceneData;

public class SceneCalloutMarker extends Overlay {
	private PointF textPos;
	private SceneData scene;
	private Paint paint = new Paint();
	private NinePatchDrawable border;
	private Rect borderBounds;

	public SceneCalloutMarker(SceneData scene, NinePatchDrawable border) {
		this.scene = scene;
		this.border = border;

		paint.setColor(Color.WHITE);
		paint.setTextSize(40.0f);

		Rect padding = new Rect();
		border.getPadding(padding);
		
		Log.d("Map", "Padding: " + padding);
		
		// Calculate from text size
		Rect textBounds = new Rect();
		paint.getTextBounds(scene.name, 0, scene.name.length(), textBounds);
		Log.d("Map", "Text Bounds: " + textBounds);
		
		// With text 100 by 30 px and 10 px padding on every side, the bounds run from -60,-50 to
		// 60,0, so the box sits just above the anchor.
		borderBounds = new Rect(
				-textBounds.width()/2 - padding.left,
				-textBounds.height() - padding.bottom - padding.top,
				textBounds.width()/2 + padding.right,
				0);
		
		// Subtracting the measured left and top turns the text box into a baseline origin, which
		// puts the bottom of the glyphs at minus the bottom padding.
		textPos = new PointF(
				-textBounds.width()/2 - textBounds.left, 
				-textBounds.height() - padding.bottom - textBounds.top);
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point point = new Point();
		mapView.getProjection().toPixels(
				scene.location.toGeoPoint(), point);
		
		
		border.setBounds(borderBounds);
		// drawAt shifts the anchor-relative bounds to the projected pixel, and false draws the
		// border without a shadow.
		drawAt(canvas, border, point.x, point.y, false);
		canvas.drawText(scene.name, point.x + textPos.x, point.y + textPos.y, paint);
		
	}
}
