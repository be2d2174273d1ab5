package com.selrifen.equar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The slide-in menu's panel (declared in layouts): a half-transparent dark container for the
 * menu's buttons, so the screen beneath stays visible.
 */
public class TransparentPanel extends LinearLayout {

	private static final int PANEL_COLOUR = 0x99000000;

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(PANEL_COLOUR);
	}
}
