package com.selrifen.androidar.touchgesture;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.interaction.GestureHandler;
import com.selrifen.androidar.sensors.inertial.InertialEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Touches turned into gestures (TouchGestureManager) and into the scene's rotation (GestureHandler). */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

	/** An event at time t (ms) with one pointer per {x, y} pair. */
	private static MotionEvent touch(int action, long t, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, t, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static List<String> gestures(MotionEvent... events) {
		final List<String> seen = new ArrayList<String>();
		TouchGestureManager manager = new TouchGestureManager();
		manager.addListener(new TouchGestureManager.TouchGestureListener() {
			public void onTouchGesture(TouchGestureEvent e) {
				seen.add(e.type + (e.factor != 0 ? "(" + Math.round(e.factor) + ")" : ""));
			}
		});
		for (MotionEvent event : events) {
			manager.updateMotionEvent(event);
		}
		return seen;
	}

	@Test
	public void touchesAreRecognisedAsTapsDragsSwipesAndZooms() {
		int down = MotionEvent.ACTION_DOWN, move = MotionEvent.ACTION_MOVE, up = MotionEvent.ACTION_UP;
		// a press that barely moves is a tap
		assertEquals("[104, 100]", gestures(touch(down, 0, 100, 100), touch(move, 40, 102, 101), touch(up, 80, 102, 101)).toString());
		// a quick drag is a swipe too: 150 px in 100 ms
		assertEquals("[104, 101, 103(1500), 102]", gestures(touch(down, 0, 100, 100), touch(move, 50, 160, 100), touch(up, 100, 250, 100)).toString());
		assertEquals("[104, 101, 102]", gestures(touch(down, 0, 100, 100), touch(move, 50, 160, 100), touch(up, 500, 250, 100)).toString());
		// a second finger down is told; two fingers spreading from 100 px to 180 px apart zoom
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		assertEquals("[104, 204, 250(80), 251(80), 102]", gestures(touch(down, 0, 100, 100), touch(secondDown, 10, 100, 100, 200, 100),
				touch(move, 400, 90, 100, 270, 100), touch(secondUp, 450, 90, 100, 270, 100), touch(up, 500, 90, 100)).toString());
		// two fingers moving together drag; a cancelled touch gives nothing more
		assertEquals("[104, 204, 201, 202]", gestures(touch(down, 0, 100, 100), touch(secondDown, 10, 100, 100, 200, 100),
				touch(move, 400, 180, 100, 280, 100), touch(up, 500, 180, 100)).toString());
		assertEquals("[104, 101]", gestures(touch(down, 0, 100, 100), touch(move, 50, 160, 100), touch(MotionEvent.ACTION_CANCEL, 60, 160, 100),
				touch(up, 100, 250, 100)).toString());
	}

	@Test
	public void aOneFingerDragTurnsTheSceneAndAddsToTheHeading() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		float width = activity.getWindowManager().getDefaultDisplay().getWidth();
		GestureHandler handler = new GestureHandler(activity, new Data3DRenderer(true, new SceneGraph("models/", new Camera())));
		// half the screen width to the left is a quarter turn
		handler.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, width * 0.75f, 100));
		handler.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, width * 0.25f, 100));
		handler.handleTouchEvent(touch(MotionEvent.ACTION_UP, 100, width * 0.25f, 100));
		// two fingers pinching leave the turn as it is
		handler.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 10, 10, 90, 90));
		InertialEvent orientation = new InertialEvent(this);
		orientation.setOrientation(new float[] {10, 0, 0});
		handler.handleOrientationEvent(orientation);
		assertEquals(100, handler.getOrientation()[0], 1e-3);

		// the next drag goes on from there
		handler.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, width * 0.75f, 100));
		handler.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, width * 0.5f, 100));
		orientation.setOrientation(new float[] {10, 0, 0});
		handler.handleOrientationEvent(orientation);
		assertEquals(145, handler.getOrientation()[0], 1e-3);
	}
}
