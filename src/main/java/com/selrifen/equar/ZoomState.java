package com.selrifen.equar;

import java.util.Observable;

/**
 * Zoom and pan of an image shown by ImageZoomView, which observes it. Pan is the point of the
 * image at the view's centre, as fractions of the image (0.5/0.5 is its centre); zoom 1 shows
 * the whole image fitted in the view.
 */
public class ZoomState extends Observable {

	private float mZoom = 1f;
	private float mPanX = 0.5f;
	private float mPanY = 0.5f;

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	/**
	 * @return the horizontal zoom, relative to the image filling the view's width
	 */
	public float getZoomX(float aspectQuotient) {
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/**
	 * @return the vertical zoom, relative to the image filling the view's height
	 */
	public float getZoomY(float aspectQuotient) {
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
