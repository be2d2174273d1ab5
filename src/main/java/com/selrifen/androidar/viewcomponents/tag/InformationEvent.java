/*
 * Carries a user action from the tag information view to listeners: type holds one of the integer
 * codes below, and either data or progressValue holds the payload, depending on which constructor
 * built the event. Neither constructor sets translate, scale or rotate, so they stay null until a
 * caller assigns them.
 */
package com.selrifen.androidar.viewcomponents.tag;

import com.selrifen.androidar.data.Coordinate;

import java.util.EventObject;

/**
 * 
 * It has the event that occur in the Tag Info View.
 * 
 *
 */
public class InformationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Marks an unset value; an event built with a string payload keeps progressValue at this -1.
	 */
	public static final int DEFAULT = -1;
	public static final int SEEKBAR_PROGRESS = 1;
	public static final int SEEKBAR_VERTICAL_ROTATION_1_PROGRESS = 2;
	public static final int SEEKBAR_VERTICAL_ROTATION_2_PROGRESS = 3;
	public static final int SEEKBAR_VERTICAL_ROTATION_3_PROGRESS = 4;
	public static final int SEEKBAR_VERTICAL_TRANSLATION_1_PROGRESS = 5;
	public static final int SEEKBAR_VERTICAL_TRANSLATION_2_PROGRESS = 6;
	public static final int SEEKBAR_VERTICAL_TRANSLATION_3_PROGRESS = 7;
	public static final int SEEKBAR_VERTICAL_SCALE_PROGRESS = 8;

	/**
	 * Cancel is 11 and save is 12, so the codes do not follow declaration order; listeners must
	 * match on the constant, not on position.
	 */
	public static final int BUTTON_SAVE_MODIFICATION = 12;
	public static final int BUTTON_CANCEL_MODIFICATION = 11;
	public static final int BUTTON_PREVIOUS_MODEL = 13;
	public static final int BUTTON_NEXT_MODEL = 14;
	public static final int BUTTON_MUSIC_START = 15;
	public static final int BUTTON_MUSIC_PAUSE = 16;
	public static final int BUTTON_MOVIE_START = 17;
	public static final int BUTTON_MOVIE_PAUSE = 18;
	public static final int TAKE_PICTURE_MODE = 19;
	public static final int TAKE_PICTURE_BUTTON_PUSHED = 20;
	public static final int TAKE_PICTURE_BUTTON_CANCEL_PUSHED = 21;
	public static final int BUTTON_MORE_INFORMATION = 22;
	public static final int BUTTON_QUIT_MORE_INFORMATION = 23;
	public static final int BUTTON_AR_VIEW = 24;
	public static final int BUTTON_VR_VIEW = 25;
	public static final int BUTTON_MAP_VIEW = 26;
	public static final int BUTTON_LIST_VIEW = 27;

	public int type = DEFAULT;
	public float progressValue = DEFAULT;
	public String data;
	
	public Coordinate translate;
	public Coordinate scale;
	public Coordinate rotate;

	/**
	 * Only an InformationBox can be the source of an event with a string payload, while any object
	 * may send a progress event.
	 */
	public InformationEvent(InformationBox source, int type, String data) {
		super(source);
		this.type = type;
		this.data = data;
	}

	public InformationEvent(Object source, int type, float progressValue) {
		super(source);
		this.type = type;
		this.progressValue = progressValue;
	}

}
