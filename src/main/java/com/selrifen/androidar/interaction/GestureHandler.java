package com.selrifen.androidar.interaction;

import android.app.Activity;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.sensors.inertial.InertialEvent;

/**
 * Turns touch input into scene rotation: one finger dragging sets rotationX and rotationY, and two
 * fingers track the change in spacing between them.
 */
public class GestureHandler {

    /**
     * Recomputed from the pointer count on every event, before the action is handled, so it never
     * carries over between events.
     */
    int mode;
        
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int PINCH = 2;
    
    static final int AXIS_X = 0;
    static final int AXIS_Y = 1;
    static final int AXIS_Z = 2;
	
	private float x0;
	private float y0;
	private float rotationX;
	private float rotationX0;
	private float rotationY;
	private float rotationY0;
	private float screen_x;
	private float screen_y;
	
	public float[] orientation;
	
	private double spacing0;
	private double dspacing;
	
	private double radius0;
	
	private Data3DRenderer sceneRenderer;
	private Camera cam;

	
	public GestureHandler(Activity context, Data3DRenderer _sceneRenderer) {
		this.mode = NONE;
		this.sceneRenderer = _sceneRenderer;
		this.cam = this.sceneRenderer.getSceneGraph().getCamera();
		this.rotationX0 = 0;
		this.rotationY0 = 0;
		this.spacing0 = 0;

		
		// Screen size is read once here and used to scale drags. A later change of display
		// orientation is not picked up.
		this.screen_x = context.getWindowManager().getDefaultDisplay().getWidth();
		this.screen_y = context.getWindowManager().getDefaultDisplay().getHeight();
	}
	
	/**
	 * Given an Event this method handles autmoatically gesture events such as rotation/translation etc.
	 * @param event MotionEvent
	 * @return boolean
	 */
	public boolean handleTouchEvent(MotionEvent event) 
	{
		// update current number of fingers touching the screen
        int pointercount = event.getPointerCount();
        
        event.getSize();
        
        // compute the current spacing between two fingers
        double spacing = spacing(event);
        
        // compute the current angle between the two fingers
        orientation(event);
        orientationAxisXYZ(event);
        
        // check if there are two fingers to eventually activate PINCH mode
        if (pointercount == 1) this.mode = DRAG;
        else if (pointercount == 2) this.mode = PINCH;
        else this.mode = NONE;
        
        switch (event.getActionMasked()) 
        {
            // user touches the screen for the first time
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN arrives with one pointer, so mode is DRAG here and the drag start is
                // recorded.
                if (this.mode == DRAG) 
                {
                    //start 1-finger-dragging
                	this.x0 = event.getX();
    				this.y0 = event.getY();
                }
                break;

            // user has released the last finger
            case MotionEvent.ACTION_UP:
                if (this.mode == DRAG) 
                {
                	// Keep the rotation reached so the next drag continues from it instead of
                	// jumping back.
                	this.rotationX0 = this.rotationX;
                	this.rotationY0 = this.rotationY;
                	
                	this.x0 = 0;
    				this.y0 = 0;
                }
                break;

            // the touch positions while swiping drags are updated below
            case MotionEvent.ACTION_MOVE:
            	
            	if (this.mode == DRAG)
            	{
            		final float x = event.getX();
            		float dx = this.x0 - x;
            		// A drag across the full screen width adds pi radians. On a 480 px wide
            		// screen, moving 240 px left adds pi/2. Each drag is measured from x0 and
            		// added to the angle saved at the last release.
            		this.rotationY = this.rotationY0 + (float) Math.PI * dx / this.screen_x;

            		final float y = event.getY();
                    float dy = this.y0 - y;
                    this.rotationX = this.rotationX0 + (float) Math.PI * dy / this.screen_y;
            	}

                if (this.mode == PINCH) 
                {
                    // Positive when the fingers are closer than at the last pointer down or up,
                    // negative when they are further apart.
                    this.dspacing = this.spacing0 - spacing;
                }
                break;

            // an additional finger goes down or up: remember the spacing as reference for pinching
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The reference spacing is only reset while exactly two fingers are down.
                if (this.mode == PINCH) this.spacing0 = spacing;
                // When one of two fingers lifts, the remaining finger continues the drag from its
                // own position and from the rotation reached so far.
                if (this.mode == PINCH && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
                {
                    int remaining = (event.getActionIndex() == 0) ? 1 : 0;
                    this.x0 = event.getX(remaining);
                    this.y0 = event.getY(remaining);
                    this.rotationX0 = this.rotationX;
                    this.rotationY0 = this.rotationY;
                }
                break;
        }

        // Always returns false, so the event is never reported as consumed.
        return false;
    }

    /**
     * computes the angle between two fingers in degrees
     * @param event MotionEvent
     * @return double
     */
    private double orientation(MotionEvent event){
        // one finger has no second pointer to measure against
        if (event.getPointerCount() < 2) return 0;
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // atan2 gives -180 to 180 degrees. Fingers side by side give about 0 or ±180, and one
        // above the other gives about ±90.
        double angleradians = Math.atan2(y, x);
        //convert to degrees
        return 180 * angleradians / Math.PI;
    }

    /**
     * returns 0 if the finger orientation is around 0degrees
     * returns 1 if the finger orientation is around 90degrees
     * returns 2 for all other cases (randomly posed fingerings)
     * @param event
     * @return
     */
    private int orientationAxisXYZ(MotionEvent event)
    {
    	int axis = 0;
    	double d = Math.abs(orientation(event));
    	// Bands on the absolute angle: below 22.5 or above 157.5 is X, and strictly between 67.5
    	// and 112.5 is Y. Anything else, including exactly 22.5 and 67.5, is Z.
    	if (d < 22.5) axis = AXIS_X;
        else if (d > (180 - 22.5)) axis = AXIS_X;
        else if (67.5 < d && d < 112.5) axis = AXIS_Y;
        else
        axis = AXIS_Z;
    	
    	return axis;
    }
    
    /**
     * computes spacing between two fingers
     * @param event
     * @return
     */
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) return 0;
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Given an Event this method receives orientation changes
     * @param event MotionEvent
     */
    public void handleOrientationEvent(InertialEvent event) {
    	this.orientation = event.getOrientation();
    	// Adds the drag yaw, converted from radians to degrees, to the first element. For example,
    	// rotationY = pi/2 adds 90.
    	this.orientation[0] =  (float) (this.orientation[0] + this.rotationY * 180/Math.PI);
    	
    }
    
    /**
     * Null until handleOrientationEvent has run once.
     */
    public float[] getOrientation() {
		return this.orientation;
	}
}
