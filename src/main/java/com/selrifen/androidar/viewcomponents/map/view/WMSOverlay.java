/*
 * Draws an image fetched from a WMS server over a MapView and fetches a new one in the background
 * whenever the visible region changes. draw compares the map's centre and spans with those of the
 * last loaded image. If they differ, or invalidate was called, it starts a WMSImageryLoader unless
 * one is already running. The loader requests the clamped bounding box, then, holding the
 * overlay's monitor, swaps in the new drawable and records the region it covers. draw is
 * synchronized on the same monitor and projects that recorded region to pixels to place the image.
 */
package com.selrifen.androidar.viewcomponents.map.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.selrifen.androidar.data.gis.imagery.wms.WMSClient;

/**
 * Overlays a map with a image downloaded from a WMS server.
 *
 */

public class WMSOverlay extends Overlay {

	//Easy wrapper for loading the image in the background
	private class ImageParams {
		/**
		 * Centre and spans are in microdegrees, as MapView reports them; width and height are the
		 * view size in pixels and are passed on as the requested image size.
		 */
		public GeoPoint centre;
		public int longSpan;
		public int latSpan;
		public int width;
		public int height;
		public WMSClient wmsClient;

		public ImageParams(GeoPoint centre, int longSpan, int latSpan, int width, int height, WMSClient wmsClient) {
			super();
			this.centre = centre;
			this.longSpan = longSpan;
			this.latSpan = latSpan;
			this.width = width;
			this.height = height;
			this.wmsClient = wmsClient;
		}
	}
	
	//Class that actually loads the image in the background
	private class WMSImageryLoader extends AsyncTask<ImageParams, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(ImageParams... toLoad) {
			Bitmap ret = null;

			ImageParams toFetch = toLoad[0];
			if (toFetch == null) {
				return ret;
			}

			//Calculate the area to fetch inc bounds checking
			int dlat = toFetch.latSpan/2;
			int dlong = toFetch.longSpan/2;

			// Each edge is clamped to the valid microdegree range: a centre latitude of 89,800,000
			// with a span of 1,000,000 gives a box from 89,300,000 up to 90,000,000 rather than
			// 90,300,000.
			GeoPoint lowerLeft = new GeoPoint(Math.max(toFetch.centre.getLatitudeE6()-dlat, -90000000), Math.max(toFetch.centre.getLongitudeE6()-dlong, -180000000));
			GeoPoint topRight = new GeoPoint(Math.min(toFetch.centre.getLatitudeE6()+dlat, 90000000), Math.min(toFetch.centre.getLongitudeE6()+dlong, 180000000));

			//Fetch the map from the WMS server
			ret = toFetch.wmsClient.getMap(lowerLeft, topRight, toFetch.width, toFetch.height);

			//Update the data
			synchronized (WMSOverlay.this) {
				// Done under the overlay's lock so draw never pairs a new drawable with the
				// previous region; the recorded centre and spans are this request's, so if the map
				// moved meanwhile the next draw sees a mismatch and fetches again.
				updateDrawable(ret);
				lastCentre = toFetch.centre;
				lastLatSpan = toFetch.latSpan;
				lastLongSpan = toFetch.longSpan;
				loadingImage = false;
			}

			return ret;
		}
	}
	
	/**
	 * Region covered by mapImage; the -1 spans, together with invalid starting true, make the
	 * first draw request an image.
	 */
	private GeoPoint lastCentre;
	private int lastLatSpan = -1;
	private int lastLongSpan = -1;
	private Drawable mapImage;
	/**
	 * Set by draw and cleared by the loader, so at most one fetch runs at a time; region changes
	 * seen while it is set build no request and are picked up by a later draw.
	 */
	private boolean loadingImage = false;
	private boolean invalid = true;
	private Context context;
	protected WMSClient client;
	
	public WMSOverlay(WMSClient client, Context context) {
		this.client = client;
		this.context = context;
	}

	private void updateDrawable(Bitmap bitmap) {

        mapImage = new BitmapDrawable(context.getResources(), bitmap);
	}
	
	/**
	 * Forces a fetch on the next draw even if the region is unchanged; the flag clears only once
	 * an image has actually been drawn.
	 */
	public void invalidate() {
		invalid = true;
	}

	@Override
	public synchronized void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!mapView.getMapCenter().equals(lastCentre) ||
				mapView.getLatitudeSpan() != lastLatSpan ||
				mapView.getLongitudeSpan() != lastLongSpan || 
				invalid) {

			ImageParams params = new ImageParams(mapView.getMapCenter(), mapView.getLongitudeSpan(), mapView.getLatitudeSpan(), mapView.getWidth(), mapView.getHeight(), client);
			if (!loadingImage) {
				loadingImage = true;
				WMSImageryLoader wmsImageLoader = new WMSImageryLoader();
				wmsImageLoader.execute(params);				
			}
		}

		if (mapImage != null) {
			Point pLowerLeft = new Point();
			Point pTopRight = new Point();

			int dlat = lastLatSpan/2;
			int dlong = lastLongSpan/2;

			GeoPoint lowerLeft = new GeoPoint(Math.max(lastCentre.getLatitudeE6()-dlat, -90000000), Math.max(lastCentre.getLongitudeE6()-dlong, -180000000));
			GeoPoint topRight = new GeoPoint(Math.min(lastCentre.getLatitudeE6()+dlat, 90000000), Math.min(lastCentre.getLongitudeE6()+dlong, 180000000));

			mapView.getProjection().toPixels(lowerLeft, pLowerLeft);
			mapView.getProjection().toPixels(topRight, pTopRight);

			// Screen y grows downward, so the top edge comes from the north-east point and the
			// bottom edge from the south-west one.
			Rect proj = new Rect(pLowerLeft.x, pTopRight.y, pTopRight.x, pLowerLeft.y);

			mapImage.setBounds(proj);

			mapImage.draw(canvas);
			invalid = false;
		}
	}	
}
