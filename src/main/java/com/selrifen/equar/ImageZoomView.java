/*
 * Draws a bitmap through a ZoomState, repainting whenever the state notifies its observers. Its
 * own AspectQuotient is refreshed from the view and bitmap sizes on each layout and image change.
 * onDraw combines it with the state's zoom and pan to pick the visible part of the bitmap and the
 * screen rectangle it fills.
 */
package com.selrifen.equar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import java.util.Observable;
import java.util.Observer;

/**
 * An ImageView that draws its bitmap at the zoom and pan of a ZoomState, redrawing whenever the
 * state changes. At zoom 1 the whole bitmap is fitted in the view.
 */
public class ImageZoomView extends ImageView implements Observer {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mRectSrc = new Rect();
	private final Rect mRectDst = new Rect();
	private final AspectQuotient mAspectQuotient = new AspectQuotient();
	private Bitmap mBitmap;
	private ZoomState mState;

	public ImageZoomView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			// Stops the previous state from repainting this view.
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (mBitmap != null) {
			mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(), mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a bitmap, a state or a size there is nothing to map, so plain ImageView drawing
		// is used.
		if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		final float aspectQuotient = mAspectQuotient.get();
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		final int bitmapWidth = mBitmap.getWidth();
		final int bitmapHeight = mBitmap.getHeight();

		// view pixels per bitmap pixel
		final float zoomX = mState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
		// The aspect quotient makes both factors equal, so the bitmap keeps its shape.
		final float zoomY = mState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

		// the part of the bitmap the view shows, centred on the pan point
		mRectSrc.left = (int) (mState.getPanX() * bitmapWidth - viewWidth / (zoomX * 2));
		mRectSrc.top = (int) (mState.getPanY() * bitmapHeight - viewHeight / (zoomY * 2));
		mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
		mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
		mRectDst.set(0, 0, viewWidth, viewHeight);

		// where that part reaches past the bitmap, draw only the bitmap
		if (mRectSrc.left < 0) {
			mRectDst.left += -mRectSrc.left * zoomX;
			mRectSrc.left = 0;
		}
		if (mRectSrc.right > bitmapWidth) {
			mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
			mRectSrc.right = bitmapWidth;
		}
		if (mRectSrc.top < 0) {
			mRectDst.top += -mRectSrc.top * zoomY;
			mRectSrc.top = 0;
		}
		if (mRectSrc.bottom > bitmapHeight) {
			mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
			mRectSrc.bottom = bitmapHeight;
		}

		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	public void update(Observable observable, Object data) {
		// Runs after notifyObservers, which ZoomState only passes on once a setter has marked a
		// change.
		invalidate();
	}
}
