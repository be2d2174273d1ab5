/*
 * Checks that VerticalSeekBar turns a vertical drag into progress and reports it to its own
 * listener interface, along with the start and stop of tracking. Progress from a drag is flagged
 * as coming from the user, and progress set in code is not.
 */
package com.selrifen.androidar.viewcomponents.slideBar;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

	@Test
	public void draggingUpRaisesTheProgressAndSaysItCameFromTheUser() {
		VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().build());
		bar.setPadding(0, 0, 0, 0);
		bar.setMax(10);
		// The bar is laid out 200 px tall with no padding and a max of 10, so a touch position
		// maps directly onto the full height.
		bar.layout(0, 0, 40, 200);
		final List<String> heard = new ArrayList<String>();
		bar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				heard.add(progress + (fromUser ? " user" : " code"));
			}

			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				heard.add("start");
			}

			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				heard.add("stop");
			}
		});

		// A press 50 px above the bottom starts tracking and gives progress 3.
		bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 150, 0));
		// y = -30 lies above the top of the bar, and progress is held at the max, 10.
		bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, -30, 0));
		bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, -30, 0));
		bar.setProgress(3);

		// The release reports only stop, since the progress stays at 10. setProgress(3) then
		// reports 3 with fromUser false.
		assertEquals("[start, 3 user, 10 user, stop, 3 code]", heard.toString());
	}
}
