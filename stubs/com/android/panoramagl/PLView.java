/*
 * Stand-in for PLView of the PanoramaGL panorama renderer (com.android.panoramagl), which no
 * registry serves. It is the Activity that shows a panorama: it keeps the view type, the textures
 * added, its camera and the feature flags set, and calls onGLContextCreated once its view is up,
 * so that a subclass's set-up runs. It draws nothing: there is no GL renderer, so gl is null.
 */
package com.android.panoramagl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.android.panoramagl.enumeration.PLViewType;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity {

	private PLViewType type;
	private final List<PLTexture> textures = new ArrayList<PLTexture>();
	private final PLCamera camera = new PLCamera();

	private boolean deviceOrientationEnabled;
	private boolean accelerometerEnabled;
	private boolean accelerometerLeftRightEnabled;
	private boolean accelerometerUpDownEnabled;
	private boolean scrollingEnabled;
	private boolean inertiaEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = new View(this);
		setContentView(view);
		view.post(new Runnable() {
			public void run() {
				onGLContextCreated(null);
			}
		});
	}

	protected void onGLContextCreated(GL10 gl) {
	}

	public void setDeviceOrientationEnabled(boolean enabled) {
		deviceOrientationEnabled = enabled;
	}

	public void setAccelerometerEnabled(boolean enabled) {
		accelerometerEnabled = enabled;
	}

	public void setAccelerometerLeftRightEnabled(boolean enabled) {
		accelerometerLeftRightEnabled = enabled;
	}

	public void setAccelerometerUpDownEnabled(boolean enabled) {
		accelerometerUpDownEnabled = enabled;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	public void setInertiaEnabled(boolean enabled) {
		inertiaEnabled = enabled;
	}

	public PLCamera getCamera() {
		return camera;
	}

	public void setType(PLViewType type) {
		this.type = type;
	}

	public void addTextureAndRelease(PLTexture texture) {
		textures.add(texture);
	}

	/**
	 * @return the drawable resource decoded to a bitmap
	 */
	public Bitmap getImageWithResouce(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}
}
