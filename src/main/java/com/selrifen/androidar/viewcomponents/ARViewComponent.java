/*
 * Stacks a full-size camera preview behind a full-size scene view, using two RelativeLayouts added
 * in order. The hosting screen must forward its pause and resume to onPause and onResume: pausing
 * removes the preview and releases the camera, and resuming reopens it after a short delay. A
 * scene view that implements FovListener receives the camera's view angles whenever it is attached
 * or the preview is set up.
 */
package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.selrifen.androidar.viewcomponents.surface.Surface;

import java.io.IOException;
import java.util.List;

public class ARViewComponent extends ViewComponent {

	private Context context;
	private Camera camera;
	private CameraPreviewSurface cameraBgSurface;
	private View sceneView;
	
	private RelativeLayout cameraBgViewContainer;
	private RelativeLayout sceneViewContainer;
	
	/**
	 * Read by resume to choose between building the preview and releasing the camera.
	 */
	private boolean cameraBackgroundEnabled = true;
	
	/**
	 * Stays false until the delayed setup in resume runs, and turns false again in onPause;
	 * enableCameraBackground builds a surface only while it is true.
	 */
	private boolean viewIsActive = false;
	
	private Handler setupHandler;
	private Runnable pendingSetup;

	public ARViewComponent(Context context) {
		super(context);
		
		this.context = context;
		
		// Opened at once so updateFov can read view angles before the first resume.
		camera = Camera.open();
		
		// The camera container is added first, so the scene container added next is drawn on top
		// of it.
		cameraBgViewContainer = new RelativeLayout(context);
		this.addView(cameraBgViewContainer, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		sceneViewContainer = new RelativeLayout(context);
		this.addView(sceneViewContainer, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	public interface FovListener {
		public void updateFov(float fovWidth, float fovHeight);
	}

	public void setSceneView(View view) {
		
		if (sceneView != null)
			sceneViewContainer.removeView(sceneView);
		sceneView = view;
		
		sceneViewContainer.addView(sceneView, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		if (sceneView instanceof FovListener) {
			updateFov((FovListener) sceneView);
		}
	}
	
	/**
	 * Passes the horizontal and vertical view angles in degrees; does nothing while no camera is
	 * held, such as after onPause.
	 */
	public void updateFov(FovListener fovListener) {
		if (camera != null) {
			Camera.Parameters param = camera.getParameters();
			fovListener.updateFov(param.getHorizontalViewAngle(), param.getVerticalViewAngle());
		}
	}
	
	public void enableCameraBackground(boolean enable) {
		if (enable) {
			if (cameraBgSurface == null) {
				// While inactive, the surface is left for the delayed setup in resume to create.
				if (viewIsActive) {
					setupCameraBgSurface();

					if (sceneView instanceof FovListener) {
						updateFov((FovListener) sceneView);
					}
				}
			}
		} else {
			if (cameraBgSurface != null)
				destroyCameraBgSurface();
		}
		
		cameraBackgroundEnabled = enable;
	}

	public void onPause() {
		viewIsActive = false;
		
		// Cancels a setup still waiting in resume so it can't reopen the camera after the pause.
		if (setupHandler != null)
			setupHandler.removeCallbacks(pendingSetup);
		
		// destroyCameraBgSurface releases the camera itself, so the else branch covers a camera
		// held without a surface.
		if (cameraBgSurface != null)
			destroyCameraBgSurface();
		else if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void onResume() {
		// post defers the work until the view's message queue runs it.
		post(new Runnable() {
			@Override
			public void run() {
				resume();
			}
		});
	}
	
	private void resume() {
		if (cameraBackgroundEnabled) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					setupCameraBgSurface();
					viewIsActive = true;
				}
			};
	
			setupHandler = new Handler();
			pendingSetup = r;
			// The surface is built 500 ms later, and only then does viewIsActive become true.
			setupHandler.postDelayed(r, 500);
		} else {
			viewIsActive = true;
			
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
	
	/**
	 * Reopens the camera when an earlier pause or a disabled background released it.
	 */
	private void setupCameraBgSurface() {
		if (camera == null) {
			camera = Camera.open();
		}

		if (sceneView != null && sceneView instanceof FovListener) {
			updateFov((FovListener) sceneView);
		}
		
		cameraBgSurface = new CameraPreviewSurface(context, new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				// Preview size, display and start wait until the surface exists.
				Camera.Parameters params = camera.getParameters();

				// Set appropriate preview size
				Camera.Size previewSize = params.getPreviewSize();
				List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
				// Takes each supported size larger in both dimensions than the current pick, so
				// the result depends on list order. Example: start 320x240, list [640x480,
				// 1280x720, 800x600] picks 640x480, then 1280x720, and 800x600 is not wider.
				for (Camera.Size size : previewSizes) {
					if (size.height > previewSize.height && size.width > previewSize.width) {
						previewSize = size;
					}
				}
				params.setPreviewSize(previewSize.width, previewSize.height);

				camera.setParameters(params);

				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					e.printStackTrace();
				}

				camera.startPreview();
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});

		cameraBgViewContainer.addView(cameraBgSurface, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * Needs a held camera; callers only reach this with cameraBgSurface set, which setup creates
	 * together with an open camera.
	 */
	private void destroyCameraBgSurface() {
		camera.stopPreview();
		cameraBgViewContainer.removeView(cameraBgSurface);
		cameraBgSurface = null;
		camera.release();
		camera = null;
	}
	
	/**
	 * Camera Preview Surface
	 */
	private class CameraPreviewSurface extends Surface {

		SurfaceHolder holder;

		public CameraPreviewSurface(Context context, SurfaceHolder.Callback surfaceHolderCallback) {
			super(context);

			holder = getHolder();
			holder.addCallback(surfaceHolderCallback);
			// Push buffers is the surface type older Android releases require for a camera
			// preview.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}
}
