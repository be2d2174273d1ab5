/*
 * Draws an overlay above the scene: a comment box near the bottom right showing the selected
 * object's name and distance from the user and, when enabled, a line with a round connector at
 * each end joining the box to the object's projected screen position. setScreenPosition picks one
 * of four screen rotations, swapping width and height for two of them, and draw applies that
 * translation and rotation before painting. setOrientation feeds in bearing and tilt,
 * updatePostionObject feeds in the points of interest, and the box is only painted once the latter
 * has been given a non-null value.
 */
package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.viewcomponents.dialog.Anchor;
import com.selrifen.androidar.viewcomponents.dialog.CommentBox;
import com.selrifen.androidar.viewcomponents.dialog.CommentBox_Bitmap;
import com.selrifen.androidar.viewcomponents.dialog.Connector;

public class CommentViewComponent extends View {

	float orientation=0; 
	int translationX=0; 
	int translationY=0; 
	float bearing=0;
	float titling=0;
	float roll=0; 

	Paint paint; 

	/**
	 * The "PhoneLandscapeMode" pair keep the display size read once in the constructor; the
	 * "Current" pair are reassigned by setScreenPosition and swapped for orientations 2 and 3.
	 */
	int heightScreenPhoneLandscapeMode;
	int widthScreenPhoneLandscapeMode;
	int heightScreenCurrent;
	int widthScreenCurrent; 
	int _widthPercentage; 

	/**
	 * Field of view passed to the projection of the object onto the screen: 60 by 40 for
	 * orientations 0 and 1, swapped to 40 by 60 for 2 and 3.
	 */
	int openingLensWidthCurrent;
	int openingLensHeightCurrent;
	/**
	 * Half the connector size: connectors are built 2*connectorRadius square and shifted by
	 * connectorRadius so they sit centred on their point.
	 */
	int connectorRadius=15;

	CommentBox_Bitmap commentBox;
	private boolean showLineToObject;

		
	// Visual components
	Connector connectorObject;
	Connector connectorOrigine;
	Anchor anchor;  

	PointsOfInterest objects3d;

	public CommentViewComponent(Context context, int widthPercentage,boolean showLineToObject) {
		super(context);

		this.showLineToObject=showLineToObject;

		// Current dimension of the screen
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		heightScreenPhoneLandscapeMode= display.getHeight();
		widthScreenPhoneLandscapeMode= display.getWidth();
		heightScreenCurrent=display.getHeight();
		widthScreenCurrent=display.getWidth();

		// Initialized data collection
		_widthPercentage = widthPercentage;

		// The box covers the rightmost _widthPercentage of the width and is 110 pixels tall; for
		// an 800-pixel width and 40 percent, left = 0.6*800 = 480 and right = 785.
		// setScreenPosition(0) below replaces this rectangle with 10-pixel margins.
		commentBox=new CommentBox_Bitmap(context,
				new Rect(
						(int)((((100-_widthPercentage)/(float) 100)*widthScreenCurrent)),
						(heightScreenCurrent-110),
						widthScreenCurrent-connectorRadius,
						heightScreenCurrent-connectorRadius		
				)
				,R.drawable.markerborderwhite
				);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(R.color.white));
		paint.setStyle(Paint.Style.FILL);

		// Has to run after commentBox exists, because every case calls updateRectangle on it.
		setScreenPosition(0); 


		connectorOrigine=new Connector(context,0,0,R.drawable.connector,
				connectorRadius*2,connectorRadius*2
		);
		connectorObject=new Connector(context,0,0,R.drawable.connector,
				connectorRadius*2,connectorRadius*2
		);
		anchor=new Anchor(0,0,0,0);
	}

	/**
	 * When the components has to be displayed 
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas); 

		//Rotate according to the screen orientation
		canvas.translate(translationX, translationY);
		// Translating before rotating brings the rotated content back onto the screen: with
		// orientation 1 the canvas moves to (w,h) and turns 180 degrees, so a point (x,y) is
		// painted at (w-x, h-y).
		canvas.rotate(orientation);

		if (objects3d !=null){

			commentBox.Draw(canvas);


			// The two text lines sit 20 pixels in from the box's left edge, 20 and 40 pixels above
			// its bottom.
			canvas.drawText(
					"Dist from Obj:"+objects3d.getSceneSelected().getDistanceFromUser()+"m",
					commentBox.getRectangle().left+20,
					commentBox.getRectangle().bottom-20,
					paint);

			canvas.drawText(
					"Obj selected:"+objects3d.getSceneSelected().name,
					commentBox.getRectangle().left+20,
					commentBox.getRectangle().bottom-40,
					paint);

			if (showLineToObject==true){
				int pointBarX=commentBox.getRectangle().left;
				int pointBarY=commentBox.getRectangle().top;

				// Projects the selected object onto the rotated screen from the latest bearing and
				// tilt and the current field of view.
				int pointObjectX=(int) (objects3d.getSceneSelected().getPositionXOnScreen(bearing, openingLensWidthCurrent,widthScreenCurrent));
				int pointObjectY=(int)(objects3d.getSceneSelected().getPositionYOnScreen(titling, openingLensHeightCurrent,heightScreenCurrent));

				// Zone of the object relative to the comment box
				switch(commentBox.whereIsThePoint(pointObjectX,pointObjectY)){
				case CommentBox.ZONE_TOP_LEFT: 
					// TOPLEFT
					pointBarX=commentBox.getRectangle().left;
					pointBarY=commentBox.getRectangle().top;
					System.out.println("ZONE_TOP_LEFT");
					break;
				case CommentBox.ZONE_TOP_MIDDLE: 
					// TOP MIDDLE
					pointBarX=pointObjectX;
					pointBarY=commentBox.getRectangle().top;
					System.out.println("ZONE_TOP_MIDDLE");
					break;
				case CommentBox.ZONE_TOP_RIGHT:   
					// TOP RIGHT
					pointBarX=commentBox.getRectangle().right;
					pointBarY=commentBox.getRectangle().top;
					System.out.println("ZONE_TOP_RIGHT");
					break;
				case CommentBox.ZONE_MIDDLE_LEFT: 
					// MIDDLE LEFT
					pointBarX=commentBox.getRectangle().left;
					pointBarY=pointObjectY;
					break;
				case CommentBox.ZONE_MIDDLE_MIDDLE: 
					// MIDDLE MIDDLE
					pointBarX=commentBox.getRectangle().left;
					pointBarY=commentBox.getRectangle().top;
					break; 
				case CommentBox.ZONE_MIDDLE_RIGHT: 
					// MIDDLE RIGHT
					pointBarX=commentBox.getRectangle().right;
					pointBarY=pointObjectY;
					break; 
				case CommentBox.ZONE_BOTTOM_LEFT:   
					// BOTTOM LEFT
					pointBarX=commentBox.getRectangle().left;
					pointBarY=commentBox.getRectangle().bottom;
					break; 
				case CommentBox.ZONE_BOTTOM_MIDDLE:
					// BOTTOM MIDDLE
					pointBarX=pointObjectX;
					pointBarY=commentBox.getRectangle().bottom;
					break; 
				case CommentBox.ZONE_BOTTOM_RIGHT: 
					// BOTTOM RIGHT
					pointBarX=commentBox.getRectangle().right;
					pointBarY=commentBox.getRectangle().bottom;
					System.out.println("ZONE_BOTTOM_RIGHT");
					break;
				default: break; 
				}

				// The line is drawn before the connectors so that they are painted over its ends.
				anchor.updatePosition(pointBarX,pointBarY, pointObjectX,pointObjectY);
				anchor.Draw(canvas);

				connectorObject.updatePosition(pointObjectX-connectorRadius, pointObjectY-connectorRadius);
				connectorObject.Draw(canvas);

				connectorOrigine.updatePosition(pointBarX-connectorRadius, pointBarY-connectorRadius);
				connectorOrigine.Draw(canvas);

			}




		}
	}

	public void display(SceneData scene_selected){
		commentBox.display(scene_selected);
	}

	/**
	 * Accepts 0 to 3; any other value changes nothing. For a 800x480 display, case 2 makes the
	 * current width 480 and height 800, translates by (0,480) and rotates by -90, so a point (x,y)
	 * lands at (y, 480-x).
	 */
	public void setScreenPosition(int orientationPhoneLandscape){

		switch(orientationPhoneLandscape){
		case 0:
			heightScreenCurrent=heightScreenPhoneLandscapeMode;
			widthScreenCurrent=widthScreenPhoneLandscapeMode;
			translationX=0;
			translationY=0;
			orientation=(0);

			commentBox.updateRectangle(new Rect(
					(int)((((100-_widthPercentage)/(float)100)*widthScreenCurrent)),
					(heightScreenCurrent-110),
					widthScreenCurrent-10,
					heightScreenCurrent-10)
			);

			openingLensWidthCurrent=60;
			openingLensHeightCurrent=40;
			break;
		case 1:
			heightScreenCurrent=heightScreenPhoneLandscapeMode;
			widthScreenCurrent=widthScreenPhoneLandscapeMode;
			translationX=widthScreenCurrent;
			translationY=heightScreenCurrent;
			orientation=180;

			commentBox.updateRectangle(new Rect(
					(int)((((100-_widthPercentage)/(float)100)*widthScreenCurrent)),
					(heightScreenCurrent-110),
					widthScreenCurrent-10,
					heightScreenCurrent-10)
			);


			openingLensWidthCurrent=60;
			openingLensHeightCurrent=40;
			break;
		case 2:
			heightScreenCurrent=widthScreenPhoneLandscapeMode;
			widthScreenCurrent=heightScreenPhoneLandscapeMode;
			translationX=0;
			translationY=widthScreenCurrent;
			orientation=-90;

			commentBox.updateRectangle(new Rect(
					(int)((((100-_widthPercentage)/(float)100)*widthScreenCurrent)),
					(heightScreenCurrent-110),
					widthScreenCurrent-10,
					heightScreenCurrent-10)
			);


			openingLensWidthCurrent=40;
			openingLensHeightCurrent=60;
			break;
		case 3:
			heightScreenCurrent=widthScreenPhoneLandscapeMode;
			widthScreenCurrent=heightScreenPhoneLandscapeMode;
			translationX=heightScreenCurrent;
			translationY=0;
			orientation=90;

			commentBox.updateRectangle(new Rect(
					(int)((((100-_widthPercentage)/(float)100)*widthScreenCurrent)),
					(heightScreenCurrent-110),
					widthScreenCurrent-10,
					heightScreenCurrent-10)
			);


			openingLensWidthCurrent=40;
			openingLensHeightCurrent=60;
			break;
		}
	}


	/**
	 * Update the orientation
	 */
	public void setOrientation(float[] values){

		// Expects at least three values: index 0 is the bearing, 1 the tilt and 2 the roll.
		bearing=values[0];
		titling=values[1];
		roll=values[2]; 

	}

	/**
	 * Method to change a drawable into a bitmap
	 * @param d
	 * @return
	 */
	private static Bitmap prepareBitmap(Drawable d,int width, int height) {   
		// Draws the drawable stretched over the whole width by height ARGB bitmap.
		Bitmap result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);   
		d.setBounds(0,0,width,height);   
		Canvas c = new Canvas(result);   
		d.draw(c);   
		return result;   
	} 

	/**
	 * Update the position of the object the user is supposed to see and update the screen position
	 * @param mostPOI
	 */
	public void updatePostionObject(PointsOfInterest mostPOI) {

		// Update the variables
		objects3d=mostPOI;
	}


}
