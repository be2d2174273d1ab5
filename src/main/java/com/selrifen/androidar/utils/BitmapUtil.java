package com.selrifen.androidar.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers. Each returns a new bitmap and leaves its input as it was, so the caller may
 * recycle the input.
 */
public class BitmapUtil {

	/**
	 * The bitmap scaled up to the next power of two in each direction (as GL textures want), or
	 * null for a null bitmap.
	 */
	public static Bitmap scaleToPowerOfTwo(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = Integer.highestOneBit(bitmap.getWidth());
		int height = Integer.highestOneBit(bitmap.getHeight());
		if (width < bitmap.getWidth()) {
			width *= 2;
		}
		if (height < bitmap.getHeight()) {
			height *= 2;
		}
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap.copy(config(bitmap), false);
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * The bitmap upside down, or null for a null bitmap.
	 */
	public static Bitmap flipVertical(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap flipped = Bitmap.createBitmap(width, height, config(bitmap));
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			flipped.setPixels(row, 0, width, 0, height - 1 - y, width, 1);
		}
		return flipped;
	}

	/**
	 * The drawable drawn into a new width × height bitmap.
	 */
	public static Bitmap prepareBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The bitmap scaled to width × height, smoothed when filter is true.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, boolean filter) {
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap.copy(config(bitmap), false);
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	private static Bitmap.Config config(Bitmap bitmap) {
		return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
	}
}
