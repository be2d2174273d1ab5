package com.selrifen.androidar.viewcomponents.surface;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Base of the library's surfaces (the camera preview); subclasses register their own
 * SurfaceHolder callbacks on getHolder().
 */
public class Surface extends SurfaceView {

	public Surface(Context context) {
		super(context);
	}
}
