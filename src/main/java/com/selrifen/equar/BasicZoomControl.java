package com.selrifen.equar;

/**
 * Applies zoom and pan to a ZoomState, keeping the zoom between MIN_ZOOM and MAX_ZOOM and the
 * pan inside the image (an image smaller than its view stays centred).
 */
public class BasicZoomControl {

	private static final float MIN_ZOOM = 1f;
	private static final float MAX_ZOOM = 16f;

	private final ZoomState mState = new ZoomState();
	private AspectQuotient mAspectQuotient;

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		mAspectQuotient = aspectQuotient;
	}

	/**
	 * Multiplies the zoom by f, keeping the image point under the pivot (x, y, fractions of the
	 * view) where it is.
	 */
	public void zoom(float f, float x, float y) {
		final float aspectQuotient = getAspectQuotient();
		final float prevZoomX = mState.getZoomX(aspectQuotient);
		final float prevZoomY = mState.getZoomY(aspectQuotient);

		mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f)));

		final float newZoomX = mState.getZoomX(aspectQuotient);
		final float newZoomY = mState.getZoomY(aspectQuotient);
		mState.setPanX(mState.getPanX() + (x - 0.5f) * (1f / prevZoomX - 1f / newZoomX));
		mState.setPanY(mState.getPanY() + (y - 0.5f) * (1f / prevZoomY - 1f / newZoomY));

		limitPan();
		mState.notifyObservers();
	}

	/**
	 * Moves the view over the image by dx, dy (fractions of the view).
	 */
	public void pan(float dx, float dy) {
		final float aspectQuotient = getAspectQuotient();
		mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspectQuotient));
		mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspectQuotient));

		limitPan();
		mState.notifyObservers();
	}

	private float getAspectQuotient() {
		return mAspectQuotient != null ? mAspectQuotient.get() : 1f;
	}

	private void limitPan() {
		final float aspectQuotient = getAspectQuotient();
		// Half the visible part of the image; when all of it is visible the pan stays at 0.5.
		final float minPanX = Math.min(0.5f, 0.5f / mState.getZoomX(aspectQuotient));
		final float minPanY = Math.min(0.5f, 0.5f / mState.getZoomY(aspectQuotient));
		mState.setPanX(Math.max(minPanX, Math.min(1f - minPanX, mState.getPanX())));
		mState.setPanY(Math.max(minPanY, Math.min(1f - minPanY, mState.getPanY())));
	}
}
