/*
 * Builds a marker drawable whose size is fixed once in the constructor: the border's padding
 * around a square icon, widened for a label, with bounds placed so the chosen anchor sits at (0,
 * 0). draw lays the border over those bounds and puts the icon and label inside its padding.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * The marker of a scene: its icon, with the label beside it when the text size is above 0,
 * inside a nine-patch border (none when the border is null).
 */
public class MapMarker extends Drawable {

	private NinePatchDrawable border;
	private Drawable icon;
	private String label;
	private int iconSize;
	/**
	 * Stays all zero when there is no border, so the icon then touches the edges.
	 */
	private Rect padding = new Rect();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int width;
	private int height;

	/**
	 * @param anchorBottom true: the marker's bottom centre is on the scene's point; false: its
	 *        centre is
	 */
	public MapMarker(NinePatchDrawable border, Drawable icon, String label, int textSize, int iconSize, boolean anchorBottom) {
		this.border = border;
		this.icon = icon;
		this.iconSize = iconSize;
		if (border != null) {
			border.getPadding(padding);
		}
		width = padding.left + iconSize + padding.right;
		height = padding.top + iconSize + padding.bottom;
		if (textSize > 0 && label != null && label.length() > 0) {
			this.label = label;
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(textSize);
			// The label starts half the text size right of the icon; e.g. padding 4 all round,
			// icon 32, text size 20 and a label measuring 50.3 give 4+32+4 = 40, then 40 + 10 + 51
			// = 101.
			width += textSize / 2 + (int) Math.ceil(textPaint.measureText(label));
		}
		if (anchorBottom) {
			// Odd widths put the extra pixel right of the anchor: width 101 and height 40 give
			// bounds -50, -40, 51, 0.
			setBounds(-width / 2, -height, width - width / 2, 0);
		} else {
			setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (border != null) {
			border.setBounds(bounds);
			border.draw(canvas);
		}
		int left = bounds.left + padding.left;
		int top = bounds.top + padding.top;
		icon.setBounds(left, top, left + iconSize, top + iconSize);
		icon.draw(canvas);
		if (label != null) {
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			// Ascent is negative, so subtracting half of ascent plus descent moves the baseline to
			// centre the text on the icon's middle.
			canvas.drawText(label, left + iconSize + textPaint.getTextSize() / 2,
					top + iconSize / 2f - (metrics.ascent + metrics.descent) / 2, textPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public void setAlpha(int alpha) {
		if (border != null) {
			border.setAlpha(alpha);
		}
		icon.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		icon.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
