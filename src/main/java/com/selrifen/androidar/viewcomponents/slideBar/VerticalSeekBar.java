/*
 * Turns the platform SeekBar upright by swapping width and height for measuring and layout,
 * rotating the canvas to draw, and mapping touches from the y coordinate itself. Every progress
 * change, from code or touch, goes through changeProgress, which places the thumb again and calls
 * this class's listener only when the value really changes.
 */
package com.selrifen.androidar.viewcomponents.slideBar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar standing upright: 0 at the bottom, the maximum at the top. It reports to its own
 * listener, which receives this class.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	// No initialiser: the super constructor already calls setProgress before it would run.
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as a horizontal bar given the height spec as its width, then swaps the result
		// back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The horizontal bar is laid out along the height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// With the rotation, a parent point (x, y) lands at (y, height - x), so progress 0 is
		// drawn at the bottom and the track runs upward.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		changeProgress(progress, false);
	}

	private void changeProgress(int progress, boolean fromUser) {
		int old = getProgress();
		// The parent keeps the value within 0..max, so the check below compares the stored
		// progress, not the argument.
		super.setProgress(progress);
		// Places the thumb again along the rotated track.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (listener != null && getProgress() != old) {
			listener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			changeProgress(progressAt(event.getY()), true);
			break;
		case MotionEvent.ACTION_MOVE:
			changeProgress(progressAt(event.getY()), true);
			break;
		case MotionEvent.ACTION_UP:
			changeProgress(progressAt(event.getY()), true);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private int progressAt(float y) {
		int track = getHeight() - getPaddingLeft() - getPaddingRight();
		// Before layout the track has no length; keeping the current progress avoids a division by
		// zero.
		if (track <= 0) {
			return getProgress();
		}
		// The rotated parent's left padding lies at the bottom. E.g. height 200, paddings 10, max
		// 100: track 180, and y 100 gives 90 from the bottom, so round(100*90/180) = 50; y 5 gives
		// 103, clamped to 100.
		float fromBottom = getHeight() - getPaddingLeft() - y;
		return Math.max(0, Math.min(getMax(), Math.round(getMax() * fromBottom / track)));
	}
}
