package com.selrifen.equar.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.panoramagl.PLTexture;
import com.android.panoramagl.PLView;
import com.android.panoramagl.enumeration.PLViewType;
import com.android.panoramagl.structs.PLRange;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a scene's panorama as a cube: the extra "imageResourceId" names the asset folder holding
 * the six faces, front.jpg, back.jpg, left.jpg, right.jpg, top.jpg and bottom.jpg.
 */
public class PanoramaActivity extends PLView
{
	public static final String INTENT_EXTRA_IMAGE_KEY = "imageResourceId";

	// the faces in the order their textures are added
	private static final String[] FACES = { "front", "back", "left", "right", "top", "bottom" };

	@Override
	protected void onGLContextCreated(GL10 gl)
	{
		super.onGLContextCreated(gl);
		// As in HelloPanorama, a failure is only logged and leaves the view with what was set.
		try
		{
			setDeviceOrientationEnabled(false);
			setAccelerometerEnabled(false);
			setAccelerometerLeftRightEnabled(true);
			setAccelerometerUpDownEnabled(false);
			setScrollingEnabled(true);
			setInertiaEnabled(false);
			getCamera().setFovRange(PLRange.PLRangeMake(0.0f, 1.0f));
			setType(PLViewType.PLViewTypeCubeFaces);
			String folder = getIntent().getStringExtra(INTENT_EXTRA_IMAGE_KEY);
			for (String face : FACES)
			{
				addTextureAndRelease(PLTexture.textureWithImage(getImageFromAsset(folder + "/" + face + ".jpg")));
			}
		}
		catch (Throwable e)
		{
			Log.e("PanoramaActivity::onGLContextCreated", "Error:" + e.getMessage());
		}
	}

	private Bitmap getImageFromAsset(String path) throws IOException
	{
		InputStream is = getAssets().open(path);
		try
		{
			return BitmapFactory.decodeStream(is);
		}
		finally
		{
			is.close();
		}
	}
}
