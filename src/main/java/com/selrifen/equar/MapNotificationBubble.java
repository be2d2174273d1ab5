/*
 * Notification bubble for the map view whose pointer is aimed by projecting the selected scene's
 * location to map pixels.
 */
package com.selrifen.equar;

import android.content.Context;
import android.graphics.Canvas;

import com.selrifen.androidar.viewcomponents.MapViewComponent;

public class MapNotificationBubble extends NotificationBubble{

	private MapViewComponent mMapViewComonent;
	
	public MapNotificationBubble(Context context, NotificationWindow notification,
			MapViewComponent mapViewComonent) {
		super(context, notification);
		mMapViewComonent = mapViewComonent;
	}
	
	@Override
	public void initializeBubblePointer(Context context){
		// Replaces the base pointer with the map-aware one.
		MapBubblePointer bubblePointer = new MapBubblePointer(context);
		addView(bubblePointer);
	}
	
	public class MapBubblePointer extends BubblePointer {

		public MapBubblePointer(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {

            // With no selected scene the projection is skipped and point keeps its previous value.
            if(mSelectedScene!=null)
                mMapViewComonent.projectToPixels(mSelectedScene.location, point);
            
            super.onDraw(canvas);
		}
	}
}
