/*
 * Stand-in for PLTexture of the PanoramaGL panorama renderer (com.android.panoramagl), which no
 * registry serves: holds the image of a panorama texture.
 */
package com.android.panoramagl;

import android.graphics.Bitmap;

public class PLTexture {

	private final Bitmap image;

	private PLTexture(Bitmap image) {
		this.image = image;
	}

	public static PLTexture textureWithImage(Bitmap image) {
		return new PLTexture(image);
	}
}
