/*
 * Checks how BitmapUtil prepares textures: scaleToPowerOfTwo rounds each side up to a power of two
 * and returns a new bitmap even when the sides already fit. flipVertical returns another new,
 * mirrored bitmap that stays usable after its sources are recycled.
 */
package com.selrifen.androidar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

	@Test
	public void textureBitmapsAreNewPowerOfTwoCopiesFlippedUpsideDown() {
		Bitmap odd = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
		Bitmap scaled = BitmapUtil.scaleToPowerOfTwo(odd);
		// 3 rounds up to 4 and 5 rounds up to 8.
		assertEquals(4, scaled.getWidth());
		assertEquals(8, scaled.getHeight());

		// Texture recycles what it passed in, so even a power-of-two input comes back as a copy.
		Bitmap square = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		square.setPixel(0, 0, Color.RED);
		Bitmap copy = BitmapUtil.scaleToPowerOfTwo(square);
		assertNotSame(square, copy);
		Bitmap flipped = BitmapUtil.flipVertical(copy);
		assertNotSame(copy, flipped);
		copy.recycle();
		square.recycle();
		assertFalse(flipped.isRecycled());
		// With two rows, the red pixel in row 0 moves to row 1, and row 0 takes the source's empty
		// row 1.
		assertEquals(Color.RED, flipped.getPixel(0, 1));
		assertEquals(0, flipped.getPixel(0, 0));
	}
}
