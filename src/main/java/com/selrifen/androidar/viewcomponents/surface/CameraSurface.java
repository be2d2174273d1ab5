/*
 * Shows a live camera preview on this surface: the holder callbacks registered in the constructor
 * open and configure the camera when the surface is created and release it when the surface is
 * destroyed.
 */
package com.selrifen.androidar.viewcomponents.surface;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The class for the camera surface.
 *  
 *
 */
@Deprecated
public class CameraSurface extends Surface implements SurfaceHolder.Callback {

	SurfaceHolder mHolder;
	public Camera mCamera;

	public CameraSurface(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(final SurfaceHolder holder) {
		mCamera = Camera.open();
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
				Parameters parameters = mCamera.getParameters();
				Size size = parameters.getPreviewSize();
				List<Size> listPreviewSizes = parameters.getSupportedPreviewSizes();
				// Walks the supported sizes, replacing the choice whenever an entry is strictly
				// larger in both width and height than the one held, so the result starts from the
				// current preview size and depends on list order.
				for(Size previewSize : listPreviewSizes){
					if(previewSize.height>size.height && previewSize.width>size.width){
						size = previewSize;
					}
				}
				parameters.setPreviewSize(size.width, size.height);
				mCamera.setParameters(parameters);
				mCamera.startPreview();

			}
		} catch (IOException exception) {
			// Frees the camera when the preview display could not be attached, so it is not left
			// open without a preview.
			mCamera.release();
			mCamera = null;

		}
	}

	public void surfaceDestroyed(final SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.release();
		}
		mCamera = null;
	}

	public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {

	}

}
