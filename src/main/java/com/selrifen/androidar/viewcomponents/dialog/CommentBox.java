package com.selrifen.androidar.viewcomponents.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base comment box. It sorts points into the nine zones around its rectangle.
 */
public class CommentBox {
	
	//the Zone where the point o is(or the comment box)
	/*
	 |---|---|---|
	 | 1 | 2 | 3 |
	 |---|---|---|
	 | 4 | 5 | 6 |
	 |---|---|---|
	 | 7 | 8 | 9 |
	 |---|---|---|
	*/
	
	public static final int ZONE_TOP_LEFT = 1;
	public static final int ZONE_TOP_MIDDLE = 2;
	public static final int ZONE_TOP_RIGHT = 3;
	
	public static final int ZONE_MIDDLE_LEFT = 4;
	public static final int ZONE_MIDDLE_MIDDLE = 5;
	public static final int ZONE_MIDDLE_RIGHT = 6;
	
	public static final int ZONE_BOTTOM_LEFT = 7;
	public static final int ZONE_BOTTOM_MIDDLE = 8;
	public static final int ZONE_BOTTOM_RIGHT = 9;
	
	
	//If the comment box is visible(draw) or not(draw not)
	protected boolean isVisible;
	
    protected Context _context;
    /**
     * This class never sets it. A subclass must assign it before whereIsThePoint runs, or that
     * call throws NullPointerException.
     */
    protected Rect rectangle;
    
	public CommentBox(Context context) {
		this._context = context;
	}
	
	//draws the comment box on the canvas; subclasses provide the drawing
	public void Draw(Canvas canvas){
		
	}

	//use for see if the point is on the commentBox Zone etc...
	public int whereIsThePoint(int X , int Y){
		
		// left column: 1 | 4 | 7
		if(X<rectangle.left){
			// Comparisons are strict, so a point on an edge counts as the middle row or column.
			// With rectangle (10,10,50,50), point (10,60) gives 8 and (5,60) gives 7.
			if(Y<rectangle.top){
				return CommentBox.ZONE_TOP_LEFT;
			}
			else if(Y>rectangle.bottom){
				return CommentBox.ZONE_BOTTOM_LEFT;
			}
			else{
				return CommentBox.ZONE_MIDDLE_LEFT;
			}
		}
		// right column: 3 | 6 | 9
		else if (X>rectangle.right){
			if(Y<rectangle.top){
				return CommentBox.ZONE_TOP_RIGHT;
			}
			else if(Y>rectangle.bottom){
				return CommentBox.ZONE_BOTTOM_RIGHT;
			}
			else{
				return CommentBox.ZONE_MIDDLE_RIGHT;
			}
		}
		// middle column: 2 | 5 | 8
		else{
			if(Y<rectangle.top){
				return CommentBox.ZONE_TOP_MIDDLE;
			}
			else if(Y>rectangle.bottom){
				return CommentBox.ZONE_BOTTOM_MIDDLE;
			}
			else{
				return CommentBox.ZONE_MIDDLE_MIDDLE;
			}
		}
	}
	
	/**
	 * Returns the stored Rect itself, so changes made by the caller move the box.
	 */
	public Rect getRectangle(){
		return this.rectangle;
	}
	
}
