package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the library's view components: a RelativeLayout that subclasses fill with their
 * children. A subclass that draws itself calls setWillNotDraw(false), as for any view group.
 */
public class ViewComponent extends RelativeLayout {

	public ViewComponent(Context context) {
		super(context);
	}
}
