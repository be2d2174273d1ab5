/*
 * Sets up a PLView panorama once its GL context exists. After the superclass setup, it turns off
 * device orientation, scrolling and inertia, sets the accelerometer flags, bounds the camera
 * field-of-view range, selects the spherical view type and loads one drawable as the only texture.
 */
package com.android.panoramagl.hellopanorama;

import android.util.Log;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;
import com.android.panoramagl.structs.PLRange;

import javax.microedition.khronos.opengles.GL10;

public class HelloPanorama extends PLView
{
	@Override
	protected void onGLContextCreated(GL10 gl)
	{
		super.onGLContextCreated(gl);
        try
        {
        	//Device orientation
    		setDeviceOrientationEnabled(false);
        	//Accelerometer
    		setAccelerometerEnabled(false);
    		setAccelerometerLeftRightEnabled(true);
    		setAccelerometerUpDownEnabled(false);
    		//Other features
    		setScrollingEnabled(false);
    		setInertiaEnabled(false);
    		//Camera fov
    		getCamera().setFovRange(PLRange.PLRangeMake(0.0f, 1.0f));
    		setType(PLViewType.PLViewTypeSpherical);
    		addTextureAndRelease(PLTexture.textureWithImage(getImageWithResouce(R.drawable.pano)));
        }
        catch(Throwable e)
        {
        	// Because Throwable is caught, a failure at any step, such as loading the image, is
        	// only logged, and the steps after it are skipped.
        	Log.e("HelloPanorama::onGLContextCreated", "Error:" + e.getMessage());
        }
	}	
}
