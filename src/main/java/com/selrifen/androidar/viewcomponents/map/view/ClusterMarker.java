/*
 * Draws a cluster's map marker as an anti-aliased disc with a white rim and the cluster's point
 * count in bold white text at its centre. The constructor sets the size to 40 density-scaled
 * pixels and centres the bounds on the origin, so the overlay draws the marker around the item's
 * point. draw works only from getBounds, so any bounds set later decide the disc's size. Alpha and
 * colour filter are applied to all three paints together.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selrifen.androidar.utils.ClusterUtil;

/**
 * The marker of a cluster of scenes: a disc centred on the cluster's point, with the number of
 * scenes in it.
 */
public class ClusterMarker extends Drawable {

	private ClusterUtil.Cluster cluster;
	private String count;
	private int size;
	private Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClusterMarker(ClusterUtil.Cluster cluster, Context context) {
		this.cluster = cluster;
		// The count text is taken once here and is not updated if the cluster's points change
		// later.
		count = Integer.toString(cluster.points.size());
		float density = context.getResources().getDisplayMetrics().density;
		size = (int) (40 * density);

		discPaint.setColor(0xE0E65100);
		rimPaint.setColor(0xFFFFFFFF);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(2 * density);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);

		// Java division truncates, so for a size of 41 the bounds run from -20 to 21 and still
		// span exactly 41 pixels.
		setBounds(-size / 2, -size / 2, size - size / 2, size - size / 2);
	}

	public ClusterUtil.Cluster getCluster() {
		return cluster;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float radius = Math.min(bounds.width(), bounds.height()) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, discPaint);
		// Pulling the radius in by half the stroke width keeps the whole rim inside the disc, so
		// it is not clipped at the bounds.
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius - rimPaint.getStrokeWidth() / 2, rimPaint);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		// Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
		// the disc's centre instead of resting them on it.
		canvas.drawText(count, bounds.exactCenterX(),
				bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, textPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		discPaint.setAlpha(alpha);
		rimPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		discPaint.setColorFilter(colorFilter);
		rimPaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
