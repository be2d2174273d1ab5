package com.selrifen.equar;

/**
 * The image's aspect ratio divided by its view's: above 1 the image is relatively wider than the
 * view, below 1 relatively taller. ImageZoomView updates it when its size or image changes, and
 * BasicZoomControl reads it when it zooms and pans.
 */
public class AspectQuotient {

	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
		if (viewWidth > 0 && viewHeight > 0 && contentWidth > 0 && contentHeight > 0) {
			mAspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		}
	}
}
