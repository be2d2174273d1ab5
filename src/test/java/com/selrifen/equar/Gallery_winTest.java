/*
 * Sends touch events built by hand to Gallery_win for scene 1001 and follows the selection of its
 * two galleries. A fling moves the strip's selection between positions 0 and 1 in either
 * direction. A tap switches between the strip and a full-screen gallery that opens at the same
 * selection. In full screen, a two-finger pinch zooms the selected ImageZoomView, and the next tap
 * resets the zoom. Each gesture resets the shared down time, so all its events read as one
 * gesture; each event is recycled and the main looper idled before the next is sent.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A scene's pictures, as the detail screen, the list or the notification strip open them. */
@RunWith(RobolectricTestRunner.class)
public class Gallery_winTest {

	private Gallery_win gallery;
	/**
	 * The down time of the gesture in progress. MotionEvent.obtain takes it as its first argument,
	 * so the gesture detectors can tie moves and ups to their down.
	 */
	private long time;

	@Before
	public void open() throws Exception {
		ShippedScenes.load();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery_win.class).putExtra("sceneId", 1001);
		// setup() runs create, start and resume; idling then runs the posts that fill the
		// galleries before the first touch.
		gallery = Robolectric.buildActivity(Gallery_win.class, intent).setup().get();
		idle();
		time = SystemClock.uptimeMillis();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		// A single-pointer event at (x, y) in window coordinates, with no meta state, timed from
		// the gesture's down time to now.
		MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
		gallery.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** A finger swept across from x0 to x1 within 40 ms. */
	private void fling(float x0, float x1, float y) {
		// Four 10 ms steps of a quarter of the sweep each: three moves, then an up at x1. A 200 px
		// sweep thus covers 50 px per step, about 5 px/ms, fast enough to read as a fling.
		time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x0, y);
		for (int i = 1; i <= 4; i++) {
			SystemClock.sleep(10);
			touch(i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x0 + (x1 - x0) * i / 4, y);
		}
	}

	/** The second finger of a pinch, above the first, put down, moved up and lifted. */
	private void pinch(float x, float y, float up) {
		time = SystemClock.uptimeMillis();
		// The first finger stays at y + 50 and the second starts at y - 50, 100 px apart. The move
		// lifts the second finger by up, so the gap becomes 100 + up; then the second finger
		// lifts, and the first.
		touch(MotionEvent.ACTION_DOWN, x, y + 50);
		// The pointer index goes in the action bits above ACTION_POINTER_INDEX_SHIFT, so 1 shifted
		// there marks index 1, the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch2(MotionEvent.ACTION_POINTER_DOWN | second, x, y + 50, y - 50);
		touch2(MotionEvent.ACTION_MOVE, x, y + 50, y - 50 - up);
		touch2(MotionEvent.ACTION_POINTER_UP | second, x, y + 50, y - 50 - up);
		touch(MotionEvent.ACTION_UP, x, y + 50);
	}

	/**
	 * Builds a two-finger touchscreen event with pointer ids 0 and 1, both at x. The trailing
	 * arguments to obtain are meta state 0, button state 0, x and y precision 1, device 0, edge
	 * flags 0, the touchscreen source and flags 0.
	 */
	private void touch2(int action, float x, float y0, float y1) {
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i].x = x;
		}
		at[0].y = y0;
		at[1].y = y1;
		MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, 2, fingers, at, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		gallery.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	private void tap(float x, float y) {
		// The down and the up come at the same point with no sleep between, so the event reads as
		// a tap, not a fling.
		time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private Bitmap preview() {
		// Throws ClassCastException if the preview's drawable is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.ImageView01)).getDrawable()).getBitmap();
	}

	@Test
	public void flingStepsThePicturesAndATapShowsThemFullScreen() {
		Gallery strip = (Gallery) gallery.findViewById(R.id.gallery);
		Gallery full = (Gallery) gallery.findViewById(R.id.fullgallery);
		View preview = gallery.findViewById(R.id.ImageView01);
		int[] at = new int[2];
		// getLocationInWindow gives the window coordinates that the activity's dispatchTouchEvent
		// expects. The centre is aimed at so that every gesture starts on the preview.
		preview.getLocationInWindow(at);
		float x = at[0] + preview.getWidth() / 2f;
		float y = at[1] + preview.getHeight() / 2f;
		Bitmap first = preview();

		// right to left: the next picture, then round to the first
		fling(x + 100, x - 100, y);
		assertEquals(1, strip.getSelectedItemPosition());
		assertNotSame(first, preview());
		fling(x + 100, x - 100, y);
		assertEquals(0, strip.getSelectedItemPosition());
		// assertSame checks object identity, so the first picture must come back as the same
		// Bitmap instance, not a reloaded copy.
		assertSame(first, preview());
		// left to right from the first: round to the last
		fling(x - 100, x + 100, y);
		assertEquals(1, strip.getSelectedItemPosition());

		tap(x, y);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertEquals(View.GONE, strip.getVisibility());
		// The full-screen gallery opens at the strip's selection, position 1, showing an
		// ImageZoomView.
		assertEquals(1, full.getSelectedItemPosition());
		assertTrue(full.getSelectedView() instanceof ImageZoomView);

		// full screen: a fling steps the picture, a tap goes back
		full.getLocationInWindow(at);
		float fx = at[0] + full.getWidth() / 2f;
		float fy = at[1] + full.getHeight() / 2f;
		fling(fx + 100, fx - 100, fy);
		assertEquals(0, full.getSelectedItemPosition());
		assertEquals(View.VISIBLE, full.getVisibility());
		// a pinch zooms (the upper finger up a tenth of the height: x1.35); a tap then unzooms
		ImageZoomView picture = (ImageZoomView) full.getSelectedView();
		// The picture's ZoomState is read from its private mState field through reflection.
		ZoomState zoom = ReflectionHelpers.getField(picture, "mState");
		pinch(fx, fy, picture.getHeight() / 10f);
		assertEquals(1.349f, zoom.getZoom(), 0.01f);
		tap(fx, fy);
		// A tap while zoomed only resets the zoom to exactly 1 and stays in full screen. Only the
		// tap after that leaves it.
		assertEquals(1f, zoom.getZoom(), 0f);
		assertEquals(View.VISIBLE, full.getVisibility());
		tap(fx, fy);
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(View.VISIBLE, strip.getVisibility());
		// Back on the strip, the selection follows the full-screen gallery's last position, 0.
		assertEquals(0, strip.getSelectedItemPosition());

		// The closing button finishes the activity.
		gallery.findViewById(R.id.closing).performClick();
		assertTrue(gallery.isFinishing());
	}
}
