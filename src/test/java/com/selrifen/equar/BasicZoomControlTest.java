package com.selrifen.equar;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen gallery's zoom: the state's limits, and the picture drawn at them. */
@RunWith(RobolectricTestRunner.class)
public class BasicZoomControlTest {

	/** A 200 x 100 picture in a 100 x 100 view: twice as wide, relatively. */
	private static ImageZoomView picture(BasicZoomControl control) {
		ImageZoomView view = new ImageZoomView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.setZoomState(control.getZoomState());
		view.layout(0, 0, 100, 100);
		control.setAspectQuotient(view.getAspectQuotient());
		return view;
	}

	private static String drawn(ImageZoomView view) {
		final String[] drawn = new String[1];
		view.onDraw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn[0] = src.toShortString() + " to " + dst.toShortString();
			}
		});
		return drawn[0];
	}

	@Test
	public void zoomStaysWithinItsLimitsAndPanWithinThePicture() {
		BasicZoomControl control = new BasicZoomControl();
		ZoomState state = control.getZoomState();
		ImageZoomView view = picture(control);
		// at zoom 1 the whole picture, letterboxed, and it cannot be moved
		assertEquals("[0,0][200,100] to [0,25][100,75]", drawn(view));
		control.pan(0.3f, 0.3f);
		assertEquals(0.5f, state.getPanX(), 0f);
		assertEquals(0.5f, state.getPanY(), 0f);

		control.zoom(0.5f, 0.5f, 0.5f);
		assertEquals(1f, state.getZoom(), 0f);
		control.zoom(1000f, 0.5f, 0.5f);
		assertEquals(16f, state.getZoom(), 0f);

		// zoom 4 about the view's centre, then as far right and down as the picture goes
		control.zoom(0.25f, 0.5f, 0.5f);
		assertEquals(4f, state.getZoom(), 0f);
		control.pan(10f, 10f);
		assertEquals(0.875f, state.getPanX(), 1e-6f);
		assertEquals(0.75f, state.getPanY(), 1e-6f);
		assertEquals("[150,50][200,100] to [0,0][100,100]", drawn(view));

		// zooming out about the right edge keeps that edge where it is
		control.zoom(0.5f, 1f, 0.5f);
		assertEquals(0.75f, state.getPanX(), 1e-6f);
		assertEquals(0.5f, state.getPanY(), 1e-6f);
		assertEquals("[100,0][200,100] to [0,0][100,100]", drawn(view));
	}
}
