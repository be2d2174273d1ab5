package com.selrifen.equar;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * This listener provides a simple zoom and pan implementation. When the user presses
 * the screen with two fingers, the image will zoom in or out; with one finger it pans.
 *
 */
public class BasicZoomListener implements View.OnTouchListener {
	/**
	 * The listener can operate in two modes: PAN, where it pans the image,
	 * or ZOOM, where it zooms in and out.
	 *
	 */
	public enum ControlType {
		/**
		 * One finger on the screen moves around the image.
		 */
		PAN,
		/**
		 * Two fingers on the screen zoom the image in and out.
		 */
		ZOOM
	}
	final static int VELOCITY = 200;
	final static int DISTANCE = 100;
	
	private ControlType mControlType = ControlType.ZOOM;
	private BasicZoomControl mZoomControl;
	private float mX = 0;
	private float mY = 0;
	private float mDownX;
	private float mDownY;
	private boolean isZoomed = false;
	private boolean isMoved = false;
	private static int flingDirection = 0;
	private long startTime;
	private float startX, endX;
	

	public void setZoomControl(BasicZoomControl control) {
		mZoomControl = control;
	}

	public void setControlType(ControlType controlType) {
		mControlType = controlType;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		float x;
		float y;

		final int action = event.getAction();
		final int pureaction = action & MotionEvent.ACTION_MASK;
		// With two pointers, the finger higher on the screen (the smaller y) drives the zoom.
		if( event.getPointerCount() == 2  )  {
			setControlType(ControlType.ZOOM);
			if (pureaction != MotionEvent.ACTION_POINTER_UP)
				isZoomed = false;
			if(event.getY(0) < event.getY(1)) {
				x = event.getX(0);
				y = event.getY(0);
			} else {
				x = event.getX(1);
				y = event.getY(1);
			}
			
			// A pointer-down at x or y of 0 or less is ignored, and the previous anchor is kept.
			if( (pureaction ==  MotionEvent.ACTION_POINTER_DOWN) && ( x > 0) && ( y > 0) ) {
				mDownX = x;
				mDownY = y;
				mX = x;
				mY = y;
			} else if (pureaction == MotionEvent.ACTION_MOVE){
				final float dx = (x - mX) / v.getWidth();
				final float dy = (y - mY) / v.getHeight();
				// Zoom is exponential in the vertical drag. Moving up a full view height (dy = -1)
				// zooms ×20, and dy = -0.1 zooms about ×1.35. The pivot is the initial touch point
				// as a fraction of the view.
				final double dz = Math.pow(20, -dy);
				
				mZoomControl.zoom((float) dz, mDownX / v.getWidth(), mDownY / v.getHeight());
				isZoomed = true;
				mX = x;
				mY = y;
			}
		} else if (event.getPointerCount() == 1) {
			setControlType(ControlType.PAN);
			float dx, dy;
			// After a pinch, the first one-pointer event is swallowed and only sets mX/mY, so the
			// remaining finger does not pan from the lifted finger's position.
			if(isZoomed == true) {
				isZoomed = false;
				mX = event.getX();
				mY = event.getY();
				return true;
			}
			   
			x = event.getX();
			y = event.getY();
			if(pureaction == MotionEvent.ACTION_DOWN) {
				mDownX = x;
				mDownY = y;
				mX = x;
				mY = y;
				startX		= x;
				startTime	= SystemClock.uptimeMillis();
				isMoved = false;
			} else if(pureaction == MotionEvent.ACTION_MOVE) {
				dx = (x - mX) / v.getWidth();
				dy = (y - mY) / v.getHeight();
				// The deltas are negated so the content follows the finger.
				mZoomControl.pan(-dx, -dy);
				mX = x;
				mY = y;
				isMoved = true;
			} else if(pureaction == MotionEvent.ACTION_UP) {
				endX	= x;

				// A tap means staying within 3 px with no move events. At zoom 1 it is left
				// unconsumed. Otherwise it resets the zoom.
				if( ( nearthere(mDownX, x) && nearthere(mDownY, y) )	&&	(isMoved == false) ) {
					if(mZoomControl.getZoomState().getZoom() == 1.0)
						return false;						
					resetZoomState();
				}
				else {
					// A fling is a release within 300 ms that has travelled more than DISTANCE px
					// horizontally. flingDirection is static, so it is shared across every listener until
					// reset_isFling.
					if( (this.startTime + 300) > SystemClock.uptimeMillis() ) {
						if (startX > endX+DISTANCE) {
							flingDirection = 2;	//if right to left fling
							return false;
						} else if (startX < endX-DISTANCE) {
							flingDirection = 1;	//if left to right fling
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private boolean nearthere(float first, float second) {
		// Both bounds are exclusive: a difference of exactly 3 px does not count as near.
		return ( (first < (second+3)) && ( first > (second-3) )  );
	}
	
	public static int get_isFling() {
		return flingDirection;
	}
	
	public static void reset_isFling() {
		flingDirection = 0;
	}
	/**
	 * Restores the default pan and zoom and notifies the observers.
	 */
	public void resetZoomState() {
		// Pan 0.5/0.5 centres the view, and zoom 1 shows the whole image.
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}
}
