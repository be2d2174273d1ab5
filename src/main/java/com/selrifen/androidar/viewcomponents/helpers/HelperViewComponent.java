package com.selrifen.androidar.viewcomponents.helpers;

import android.content.Context;

import com.selrifen.androidar.viewcomponents.ViewComponent;

/**
 * Base of the helper views drawn over the AR view (compass, radar). Subclasses draw in onDraw.
 */
public abstract class HelperViewComponent extends ViewComponent {

	public HelperViewComponent(Context context) {
		super(context);
	}
}
