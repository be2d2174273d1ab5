/*
 * Turns the stream of MotionEvents passed to updateMotionEvent into gesture events for registered
 * listeners, using a three-state machine. Ready waits for a first down, Start holds a touch that
 * has not yet moved past the drag threshold, and InProgress tracks drags, two-finger drags and
 * pinch zooms until the lift. The start point, the largest pointer count seen and the initial
 * distance between the first two pointers persist across calls, so events must arrive in order
 * from a single touch stream. Each recognized gesture is delivered synchronously to every
 * listener, in registration order, through fireTouchGestureEvent.
 */
package com.selrifen.androidar.touchgesture;

import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Provides recognized gestures.
 * 
 * Currently recognized gestures:
 * 
 * <pre>
 * 
 *     - down, single, two and three finger
 *     - swipe, single and two finger
 *     - tap, single, two and three finger
 *     - drag, single and two finger
 *     - pinch
 * 
 * </pre>
 */
public class TouchGestureManager {
	private static final boolean NO_DOUBLE_TAP = true;
	
	private enum GestureState {
		Ready,
		Start,
		InProgress
	};

	/**
	 * Defaults in milliseconds and pixels: 300 ms is the longest down-to-up time still reported as
	 * a swipe, 50 px is the change in finger distance that starts a zoom and also the travel that
	 * starts a two-finger drag, and 5 px is the movement that takes a touch from Start to
	 * InProgress.
	 */
	private static final long DEFAULT_DOUBLE_TAP_TIME_INTERVAL = 200;
	private static final long DEFAULT_MAX_SWIPE_TIME = 300;
	private static final float DEFAULT_ZOOM_MIN_DISTANCE_CHANGE = 50;
	private static final float DEFAULT_DRAG_MIN_DISTANCE_CHANGE = 5;
	private long mDoubleTapTimeInterval = DEFAULT_DOUBLE_TAP_TIME_INTERVAL;
	private long mMaxSwipeTime = DEFAULT_MAX_SWIPE_TIME;
	private float mZoomMinimumDistanceChange = DEFAULT_ZOOM_MIN_DISTANCE_CHANGE;
	private float mDragMinimumDistanceChange = DEFAULT_DRAG_MIN_DISTANCE_CHANGE;

	private GestureState mGestureState = GestureState.Ready;
	private long mLastUpdateTime = 0;
	private long mStartTime = 0;
	/**
	 * Down position of pointer 0; once a zoom starts it is moved to the center between the first
	 * two pointers.
	 */
	private float mStartX = 0;
	private float mStartY = 0;
	/**
	 * Only grows during a gesture and decides the one-, two- or three-finger variant at lift, so
	 * briefly adding a second finger makes the whole gesture a two-finger one.
	 */
	private int mMaxTouchPointCount = 0;
	private boolean mIsZooming = false;
	private boolean mIsTwoFingerDragging = false;
	/**
	 * 0 means not yet measured; it is filled either at the down or when a second pointer first
	 * appears.
	 */
	private float mInitialInterpointDistance = 0;
	private float mLastInterpointDistance = 0;
	private float mLastInterpointCenterX = 0;
	private float mLastInterpointCenterY = 0;
	private Handler mDelayedTapHandler = new Handler();
	private Runnable mDelayedTapFirer = null;
	private boolean mHaveDelayedTap = false;

	private ArrayList<TouchGestureListener> mListeners = new ArrayList<TouchGestureListener>();

	/**
	 * ArrayList allows duplicates, so adding the same listener twice delivers each event to it
	 * twice; remove drops only the first occurrence.
	 */
	public void addListener(TouchGestureListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(TouchGestureListener listener) {
		mListeners.remove(listener);
	}

	private void fireTouchGestureEvent(TouchGestureEvent event) {
		if (mListeners != null) {
			// A listener must not add or remove listeners inside onTouchGesture, because the
			// for-each iterator would throw ConcurrentModificationException.
			for (TouchGestureListener l : mListeners) {
				l.onTouchGesture(event);
			}
		}
	}

	public void setDoubleTapTimeInterval(long msec) {
		mDoubleTapTimeInterval = msec;
	}

	/**
	 * Compared against the down-to-up time in ms at lift; lowering it makes fewer lifts count as
	 * swipes.
	 */
	public void setMaxSwipeTime(long msec) {
		mMaxSwipeTime = msec;
	}

	public void setZoomMinimumDistanceChange(float distance) {
		mZoomMinimumDistanceChange = distance;
	}

	public void updateMotionEvent(MotionEvent motionEvent) {
		// getAction() keeps the pointer index bits, so secondary pointer down and up events match
		// none of the action checks below and are seen only through the pointer-count checks.
		int motionEventAction = motionEvent.getAction();

		// Cancel only returns to Ready without firing anything, so the next ACTION_DOWN starts a
		// fresh gesture.
		if (motionEventAction == MotionEvent.ACTION_CANCEL)
			mGestureState = GestureState.Ready;
		else {

			// All single-point positions come from pointer index 0.
			float cx = motionEvent.getX(0);
			float cy = motionEvent.getY(0);

			if (mGestureState == GestureState.Ready) {
				if (motionEventAction == MotionEvent.ACTION_DOWN) {
					if (mHaveDelayedTap)  {
						mDelayedTapHandler.removeCallbacks(mDelayedTapFirer);
						mDelayedTapFirer = null;
					}

					mGestureState = GestureState.Start;
					mLastUpdateTime = mStartTime = motionEvent.getEventTime();
					mStartX = cx;
					mStartY = cy;
					mMaxTouchPointCount = motionEvent.getPointerCount();
					mIsZooming = false;
					mIsTwoFingerDragging = false;
					mLastInterpointDistance = 0;
					// If the down already reports two or more pointers, the initial distance is
					// measured now; for example, pointers at (0,0) and (30,40) give 50.
					if (mMaxTouchPointCount >= 2) {
						float dx = motionEvent.getX(0) - motionEvent.getX(1);
						float dy = motionEvent.getY(0) - motionEvent.getY(1);
						mInitialInterpointDistance = FloatMath.sqrt(dx * dx + dy
								* dy);
					} else
						mInitialInterpointDistance = 0;

					int action = TouchGestureEvent.DOWN;
					// second point defaults to the first pointer's position
					float cx2 = cx;
					float cy2 = cy;
					// Exactly two or three pointers give the matching multi-finger down, with
					// pointer 1 as the second point; any other count fires a plain DOWN with both
					// points equal.
					if (mMaxTouchPointCount == 2) {
						action = TouchGestureEvent.TWO_FINGER_DOWN;
						cx2 = motionEvent.getX(1);
						cy2 = motionEvent.getY(1);
					} else if (mMaxTouchPointCount == 3) {
						action = TouchGestureEvent.THREE_FINGER_DOWN;
						cx2 = motionEvent.getX(1);
						cy2 = motionEvent.getY(1);
					}

					fireTouchGestureEvent(new TouchGestureEvent(action, mStartX,
							mStartY, cx2, cy2));
				}
			} else if (mGestureState == GestureState.Start) {
				// Each rise in pointer count fires the matching down event for a count of 2 or 3
				// (none for 4 or more) and measures the initial distance if it is still 0.
				if (mMaxTouchPointCount < motionEvent.getPointerCount()) {
					mMaxTouchPointCount = motionEvent.getPointerCount();
					if (mMaxTouchPointCount == 2 || mMaxTouchPointCount == 3)
						fireTouchGestureEvent(new TouchGestureEvent(
								mMaxTouchPointCount == 2 ? TouchGestureEvent.TWO_FINGER_DOWN
										: TouchGestureEvent.THREE_FINGER_DOWN,
								mStartX, mStartY, motionEvent.getX(1),
								motionEvent.getY(1)));
					if (mInitialInterpointDistance == 0) {
						float dx = motionEvent.getX(0) - motionEvent.getX(1);
						float dy = motionEvent.getY(0) - motionEvent.getY(1);
						mInitialInterpointDistance = FloatMath.sqrt(dx * dx + dy
								* dy);
					}
				}

				// A lift while still in Start, within 5 px of the down, counts as a tap whose
				// variant depends on the largest pointer count.
				if (motionEventAction == MotionEvent.ACTION_UP) {
					mGestureState = GestureState.Ready;
					if (mHaveDelayedTap) {
						mHaveDelayedTap = false;
						if (mMaxTouchPointCount >= 3)
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.THREE_FINGER_DOUBLE_TAP,
									mStartX, mStartY, cx, cy));
						else if (mMaxTouchPointCount == 2)
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.TWO_FINGER_DOUBLE_TAP,
									mStartX, mStartY, cx, cy));
						else
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.DOUBLE_TAP, mStartX,
									mStartY, cx, cy));
					} else {
						TouchGestureEvent event;
						if (mMaxTouchPointCount >= 3)
							event=new TouchGestureEvent(
									TouchGestureEvent.THREE_FINGER_TAP,
									mStartX, mStartY, cx, cy);
						else if (mMaxTouchPointCount == 2)
							event=new TouchGestureEvent(
									TouchGestureEvent.TWO_FINGER_TAP,
									mStartX, mStartY, cx, cy);
						else 
							event=new TouchGestureEvent(
									TouchGestureEvent.TAP,
									mStartX, mStartY, cx, cy);
						fireTouchGestureEvent(event);
						mHaveDelayedTap = false;
					}
					
				} else if (motionEventAction == MotionEvent.ACTION_MOVE) {
					// Moving pointer 0 more than mDragMinimumDistanceChange from the start enters
					// InProgress; an offset of (3,4) gives exactly 5 and stays in Start. The
					// InProgress block below runs in the same call, so this move already fires the
					// first drag event.
					float dx = cx - mStartX;
					float dy = cy - mStartY;
					float distance = FloatMath.sqrt(dx * dx + dy * dy);
					if (distance > mDragMinimumDistanceChange) {
						mGestureState = GestureState.InProgress;
					}
				}

			}

			if (mGestureState == GestureState.InProgress) {
				// The same pointer-count growth check as in Start, but no down event is fired
				// here.
				if (mMaxTouchPointCount < motionEvent.getPointerCount()) {
					mMaxTouchPointCount = motionEvent.getPointerCount();
					if (mInitialInterpointDistance == 0) {
						float dx = motionEvent.getX(0) - motionEvent.getX(1);
						float dy = motionEvent.getY(0) - motionEvent.getY(1);
						mInitialInterpointDistance = FloatMath.sqrt(dx * dx + dy
								* dy);
					}
				}

				if (motionEventAction == MotionEvent.ACTION_MOVE) {
					if (mHaveDelayedTap) {
						fireTouchGestureEvent(new TouchGestureEvent(
								TouchGestureEvent.TAP_THEN_DRAGGING, mStartX,
								mStartY, cx, cy));
					} else if (mMaxTouchPointCount >= 2) {
						// Distances are only remeasured while two pointers are down; otherwise the
						// earlier zoom or drag flags alone choose the event.
						if (motionEvent.getPointerCount() >= 2) {
							float dx = motionEvent.getX(0)
									- motionEvent.getX(1);
							float dy = motionEvent.getY(0)
									- motionEvent.getY(1);
							float distance = FloatMath.sqrt(dx * dx + dy * dy);
							float centerx = (motionEvent.getX(0) + motionEvent
									.getX(1)) / 2.0f;
							float centery = (motionEvent.getY(0) + motionEvent
									.getY(1)) / 2.0f;

							// Once zooming, the gesture stays a zoom and only tracks the latest
							// distance and center.
							if (mIsZooming) {
								mLastInterpointDistance = distance;
								mLastInterpointCenterX = centerx;
								mLastInterpointCenterY = centery;
							} else if (distance - mInitialInterpointDistance > mZoomMinimumDistanceChange
									|| mInitialInterpointDistance - distance > mZoomMinimumDistanceChange) {
								// A zoom starts when the distance differs from the initial one by
								// more than the threshold in either direction; for example,
								// initial 100 and now 160 gives 60 > 50. The start point is reset
								// to the current center.
								mIsZooming = true;
								mIsTwoFingerDragging = false;
								mLastInterpointCenterX = mStartX = centerx;
								mLastInterpointCenterY = mStartY = centery;
								mLastInterpointDistance = distance;
							} else {
								// Otherwise a two-finger drag starts when pointer 0 has traveled
								// more than the zoom threshold. The zoom test runs first on each
								// move, so a drag can still turn into a zoom.
								float tdx = cx - mStartX;
								float tdy = cy - mStartY;
								float travelDistance = FloatMath.sqrt(tdx * tdx
										+ tdy * tdy);
								if (travelDistance > mZoomMinimumDistanceChange) {
									mIsTwoFingerDragging = true;
									mIsZooming = false;
								}
							}
						}
						// The factor is the last distance minus the initial one, positive when the
						// fingers spread and negative when they pinch; 160 - 100 gives 60. A
						// two-finger move that has crossed neither threshold fires nothing.
						if (mIsZooming) {
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.ZOOMING, mStartX, mStartY,
									mLastInterpointCenterX,
									mLastInterpointCenterY,
									mLastInterpointDistance
											- mInitialInterpointDistance));
						} else if (mIsTwoFingerDragging) {
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.TWO_FINGER_DRAGGING,
									mStartX, mStartY, cx, cy));
						}

					} else {
						fireTouchGestureEvent(new TouchGestureEvent(
								TouchGestureEvent.DRAGGING, mStartX, mStartY,
								cx, cy));
					}
				} else if (motionEventAction == MotionEvent.ACTION_UP) {
					mGestureState = GestureState.Ready;
					
					if (mHaveDelayedTap) {
						mHaveDelayedTap = false;
						// dt runs from the gesture's down time to this event in ms, and the speed
						// is in pixels per second; 150 px in 100 ms gives 1000 * 150 / 100 = 1500.
						long dt = motionEvent.getEventTime()
								- motionEvent.getDownTime();
						if (dt < mMaxSwipeTime) {
							float dx = cx - mStartX;
							float dy = cy - mStartY;
							float distance = FloatMath.sqrt(dx * dx + dy * dy);
							float speed = 1000f * distance / dt;
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.TAP_THEN_SWIPED, mStartX,
									mStartY, cx, cy, speed));
						}
						fireTouchGestureEvent(new TouchGestureEvent(
								TouchGestureEvent.TAP_THEN_DRAGGED, mStartX,
								mStartY, cx, cy));
					} else {
						// Ending a zoom remeasures the distance if two pointers are still reported
						// and fires ZOOMED with the total change from the initial distance.
						if (mMaxTouchPointCount >= 2 && mIsZooming) {
							if (motionEvent.getPointerCount() >= 2) {
								float dx = motionEvent.getX(0)
										- motionEvent.getX(1);
								float dy = motionEvent.getY(0)
										- motionEvent.getY(1);
								mLastInterpointDistance = FloatMath.sqrt(dx
										* dx + dy * dy);
							}

							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.ZOOMED, mStartX, mStartY,
									cx, cy, mLastInterpointDistance
											- mInitialInterpointDistance));
						}
						long dt = motionEvent.getEventTime()
								- motionEvent.getDownTime();
						// A fast lift fires a swipe in addition to the drag-end event below, so
						// listeners receive both events.
						if (dt < mMaxSwipeTime) {
							float dx = cx - mStartX;
							float dy = cy - mStartY;
							float distance = FloatMath.sqrt(dx * dx + dy * dy);
							float speed = 1000f * distance / dt;
							if (mMaxTouchPointCount >= 2 && !mIsZooming) {
								fireTouchGestureEvent(new TouchGestureEvent(
										TouchGestureEvent.TWO_FINGER_SWIPED,
										mStartX, mStartY, cx, cy, speed));
							} else if (!mIsZooming) {
								fireTouchGestureEvent(new TouchGestureEvent(
										TouchGestureEvent.SWIPED, mStartX,
										mStartY, cx, cy, speed));
							}
						}
						// Every other case, including a finished zoom, fires DRAGGED.
						if (mMaxTouchPointCount >= 2 && !mIsZooming
								&& mIsTwoFingerDragging) {
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.TWO_FINGER_DRAGGED, mStartX,
									mStartY, cx, cy));
						} else {
							fireTouchGestureEvent(new TouchGestureEvent(
									TouchGestureEvent.DRAGGED, mStartX, mStartY,
									cx, cy));
						}
					}
				}
			}
		}
	}


	/**
	 * Touch gesture listener
	 */
	public interface TouchGestureListener {

		/**
		 * Called synchronously on whatever thread calls updateMotionEvent, once per recognized
		 * gesture.
		 */
		public void onTouchGesture(TouchGestureEvent event);

	}

}
