/*
 * Carries one recognized touch gesture as a type code, a start point (x, y), a second point (x2,
 * y2) and a float factor, and can be sent through an Android Parcel. The manager builds these with
 * the five- and six-argument constructors. CREATOR rebuilds an event through the private Parcel
 * constructor, which reads the fields back in exactly the order that writeToParcel writes them.
 */
package com.selrifen.androidar.touchgesture;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchGestureEvent implements Parcelable {

	/**
	 * Gesture type codes; the hundreds digit matches the finger count (1xx one finger, 2xx two,
	 * 3xx three), and the zoom codes sit in the two-finger range.
	 */
	public static final int TAP = 100;
	public static final int DRAGGING = 101;
	public static final int DRAGGED = 102;
	public static final int SWIPED = 103;
	public static final int DOWN = 104;
	public static final int DOUBLE_TAP = 110;
	public static final int TAP_THEN_DRAGGING = 111;
	public static final int TAP_THEN_DRAGGED = 112;
	public static final int TAP_THEN_SWIPED = 113;
	public static final int TWO_FINGER_TAP = 200;
	public static final int TWO_FINGER_DRAGGING = 201;
	public static final int TWO_FINGER_DRAGGED = 202;
	public static final int TWO_FINGER_SWIPED = 203;
	public static final int TWO_FINGER_DOWN = 204;
	public static final int TWO_FINGER_DOUBLE_TAP = 210;
	public static final int THREE_FINGER_DOWN = 311;
	public static final int THREE_FINGER_TAP = 300;
	public static final int THREE_FINGER_DOUBLE_TAP = 310;
	public static final int ZOOMING = 250;
	public static final int ZOOMED = 251;

	public static final Parcelable.Creator<TouchGestureEvent> CREATOR = new Parcelable.Creator<TouchGestureEvent>() {

		@Override
		public TouchGestureEvent createFromParcel(Parcel in) {
			return new TouchGestureEvent(in);
		}

		@Override
		public TouchGestureEvent[] newArray(int size) {
			return new TouchGestureEvent[size];
		}

	};
	
	/**
	 * Reads type, x, y, x2, y2, factor in the same order writeToParcel writes them; changing the
	 * order in one method without the other shifts every later field.
	 */
	private TouchGestureEvent(Parcel in) {
		type = in.readInt();
		x = in.readFloat();
		y = in.readFloat();
		x2 = in.readFloat();
		y2 = in.readFloat();
		factor = in.readFloat();
	}

	/**
	 * gesture type
	 */
	public int type = -1;

	/**
	 * position y [pixel]
	 */
	public float y = 0;

	/**
	 * position x [pixel]
	 */
	public float x = 0;
	
	/**
	 * drag end y [pixel]
	 */
	public float y2 = 0;
	
	/**
	 * drag end x [pixel]
	 */
	public float x2 = 0;

	/**
	 * Swipe speed in pixels per second for the swipe types and the change in distance between two
	 * fingers for ZOOMING and ZOOMED; 0 for every other type the manager fires.
	 */
	public float factor = 0;

	public TouchGestureEvent() {

	}

	public TouchGestureEvent(int type, float x, float y, float x2, float y2,
			float factor) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.factor = factor;
	}

	/**
	 * Used for every type without a factor, so factor is explicitly 0.
	 */
	public TouchGestureEvent(int type, float x, float y, float x2, float y2) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.factor = 0;
	}

	@Override
	public int describeContents() {
		// No file descriptors or other special objects are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeFloat(x2);
		dest.writeFloat(y2);
		dest.writeFloat(factor);
	}

}
