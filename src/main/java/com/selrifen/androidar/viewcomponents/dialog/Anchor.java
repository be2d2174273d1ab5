/*
 * Holds a straight line segment between an origin point and a destination point and draws it on a
 * Canvas with one anti-aliased Paint. updatePosition overwrites both endpoints in place, so the
 * next Draw call uses the new coordinates.
 */
package com.selrifen.androidar.viewcomponents.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Anchor {

	protected int _pointOrigineX;
	protected int _pointOrigineY;
	
	protected int _pointDestinationX;
	protected int _pointDestinationY;
	
	//If the anchor is visible(draw) or not(draw not)
	protected boolean isVisible;
	
    protected Paint paint;
    
	public Anchor(int _pointOrigineX, int _pointOrigineY, int _pointDestinationX, int _pointDestinationY) {
	    this._pointOrigineX = _pointOrigineX;
	    this._pointOrigineY = _pointOrigineY;
	    
	    this._pointDestinationY = _pointDestinationY;
	    this._pointDestinationX = _pointDestinationX;
	    
		// Preparing config to draw line.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// No colour or stroke width is set here, so the line is drawn with the Paint's defaults.
		paint.setStyle(Paint.Style.FILL);
	}
	
	/**
	 * Draws from whatever the four fields hold; isVisible is not checked here.
	 */
	public void Draw(Canvas canvas) {
		// Draw a "anchor" between the origine and the destination
		canvas.drawLine(_pointOrigineX, _pointOrigineY, _pointDestinationX, _pointDestinationY, paint);
	}
	
	public void updatePosition (int _pointOrigineX, int _pointOrigineY, int _pointDestinationX, int _pointDestinationY){
		this._pointOrigineX = _pointOrigineX;
	    this._pointOrigineY = _pointOrigineY;
	    
	    this._pointDestinationY = _pointDestinationY;
	    this._pointDestinationX = _pointDestinationX;

	}
}
