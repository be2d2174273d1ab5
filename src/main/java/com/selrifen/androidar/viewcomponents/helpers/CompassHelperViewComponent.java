package com.selrifen.androidar.viewcomponents.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.selrifen.androidar.data.PointOfInterest;
import com.selrifen.androidar.data.PointsOfInterest;
import com.selrifen.androidar.data.SceneData;

/**
 * A {@link HelperViewComponent}, that displays a compass in the AR view, indicating the direction to the current object.
 *
 */
public class CompassHelperViewComponent extends HelperViewComponent {
	/**
	 * This is the mean Earth radius in kilometres.
	 */
	static final double Radius = 6371.0;
	
	private static boolean LOADING_COMMENTS = false;
	private boolean _PointingArrow = false;
	
	/* Data to view */
	private Bitmap compass;
	private Bitmap objectOnScreen;
	private Bitmap objectIsOnTheRight;
	private Bitmap objectIsOnTheLeft;
	private Bitmap map;

	private Paint markerPaint;
	private Paint circlePaint;
	private Paint circleViewUserPaint;
	private Paint circleCenterPaint;
	private Paint paintDiskSceneSelected;
	private Paint paintDiskOtherScenes;
	private Paint textPaint;
	private Paint bottom_Arrow;
	private Path path;
	private Paint accuracy_Paint;
	
	/* Variables for position buddies */
	private float anglebuffer = 0;
	private float bearing = 0;
	private float roll = 0;
	private float titling = 0;
	private float degrees = 0;
	int distancebetween2lines=100;
	int nbLines=4;
	int distanceObjectMaximum=0;
	private boolean _showMapView = false;
	private float declinationMagnetic = 0;
	private int _changeCompassXPosition = 0;
	private int _changeCompassYPosition = 0;
	private int centerCompassX;
	private int centerCompassY;
	int radius;
	/**
	 * The compass diameter is this percentage of the width, so the radius is half of it.
	 */
	private int _sizeCompassPercentage = 15; // compass diameter as a percentage of the screen width
	protected PointsOfInterest objects3d;
	int rotation ;
	int translationX ;
	int translationY;
	public static final int SEE_SCENE_INFORMATION = 1;
	public static final int NEXT_MODEL = 2;
	private boolean _showInformationSceneSelected;
	private boolean _showArrowObjectSelectedPosition;
	private boolean arrowsOnTop =true;
	private float accuracy = 0;
	private double positionMarkerObject = 0;	
	private double sideSizeNewMap;
	
	int openingLensHeightCurrent;
	int openingLensWidthCurrent;
	private Drawable downArrow = null;
	private Drawable leftArrow = null;
	private Drawable rightArrow = null;
	private Drawable compassBg = null;
	private int widthScreenPhoneLandscapeMode;
	private int heightScreenPhoneLandscapeMode;
	private int widthScreenCurrent;
	private int heightScreenCurrent;
	int currentScreenPosition;
	/**
	 * Instantiates a new compass helper view component.
	 *
	 * @param context the context
	 * @param widthScreenPhoneLandscapeMode the width of the screen
	 * @param showArrowObjectSelectedPosition  show/hide the arrow pointing to the object Selected
	 * @param showInformationSceneSelected  show/hide information about the object Selected
	 * @param heightScreenPhoneLandscapeMode or height of the screen
	 */
	public CompassHelperViewComponent(final Context context,
			int widthScreenPhoneLandscapeMode, boolean showArrowObjectSelectedPosition, 
			boolean showInformationSceneSelected, 
			int heightScreenPhoneLandscapeMode) {
		super(context);
		
		// The percentage sets the diameter, so half of it gives the radius. For example, 15% of
		// 1280 gives 1280*15/200 = 96 px, truncated to an int.
		this.radius = (_sizeCompassPercentage*widthScreenPhoneLandscapeMode)/200;
		this.centerCompassX = this.radius;
		this.centerCompassY = this.radius;
		this._showInformationSceneSelected = showInformationSceneSelected;
		this._showArrowObjectSelectedPosition = showArrowObjectSelectedPosition;
		this.widthScreenPhoneLandscapeMode = widthScreenPhoneLandscapeMode;
		this.heightScreenPhoneLandscapeMode = heightScreenPhoneLandscapeMode;
		// This runs after the landscape sizes are stored, because setScreenPosition copies them
		// into the current sizes and recomputes the radius from them.
		this.initCompassView();
	}
	
	/**
	 * Instantiates a new compass helper view component.
	 *
	 * @param context the context
	 * @param sizeCompassPercentageWidthScreen the percent size of the compass regarding the screen width (0 à 100)
	 * @param showTextSceneSelected  show/hide Text about the object Selected
	 * @param showIcon3DSceneSelected  show/hide Icon Screen 3D about the object Selected
	 * @param widthScreenPhoneLandscapeMode the width of the screen
	 * @param heightScreenPhoneLandscapeMode or height of the screen
	 */
	public CompassHelperViewComponent(final Context context,
			int sizeCompassPercentageWidthScreen,
			boolean showTextSceneSelected, 
			boolean showIcon3DSceneSelected,
			int widthScreenPhoneLandscapeMode,
			int heightScreenPhoneLandscapeMode) {
		super(context);
		this._sizeCompassPercentage = sizeCompassPercentageWidthScreen;
		this.radius = (this._sizeCompassPercentage * widthScreenPhoneLandscapeMode)/200;
		this.centerCompassX = this.radius;
		this.centerCompassY = this.radius;
		this._showInformationSceneSelected = showTextSceneSelected;
		this._showArrowObjectSelectedPosition = showIcon3DSceneSelected;
		this.widthScreenPhoneLandscapeMode = widthScreenPhoneLandscapeMode;
		this.heightScreenPhoneLandscapeMode = heightScreenPhoneLandscapeMode;
		this.initCompassView();
	}
	
	 
	/**
	 * Instantiates a new compass helper view component.
	 *
	 * @param context the context
	 * @param sizeCompassPercentageWidthScreen the percent size of the compass regarding the screen width (0 à 100)
	 * @param showTextSceneSelected  show/hide Text about the object Selected
	 * @param showIcon3DSceneSelected  show/hide Icon Screen 3D about the object Selected
	 * @param widthScreenPhoneLandscapeMode the width of the screen
	 * @param heightScreenPhoneLandscapeMode the height of the screen
	 * @param changePositionX - change the position left or right 
	 * @param changePositionY - change the position UP or DOWN
	 * @param arrowsTop - draw the small arrows on top instead of the big pointing arrow
	 */
	public CompassHelperViewComponent(final Context context,
			int sizeCompassPercentageWidthScreen,
			boolean showTextSceneSelected, 
			boolean showIcon3DSceneSelected,
			int widthScreenPhoneLandscapeMode,
			int heightScreenPhoneLandscapeMode,
			int changePositionX,
			int changePositionY,
			boolean arrowsTop) {
		super(context);
		this._sizeCompassPercentage = sizeCompassPercentageWidthScreen;
		this._changeCompassXPosition = changePositionX;
		this._changeCompassYPosition = changePositionY;
		this.radius = (_sizeCompassPercentage*widthScreenPhoneLandscapeMode)/200;
		this.centerCompassX = this.radius;
		this.centerCompassY = this.radius;
		this._showInformationSceneSelected = showTextSceneSelected;
		this._showArrowObjectSelectedPosition = showIcon3DSceneSelected;
		this.widthScreenPhoneLandscapeMode = widthScreenPhoneLandscapeMode;
		this.heightScreenPhoneLandscapeMode = heightScreenPhoneLandscapeMode;
		this.arrowsOnTop = arrowsTop;
		this.initCompassView();
	}
	
	
	
	/**
	 * initialisation of the Compass
	 */
	private void initCompassView() {
		setFocusable(true);
		currentScreenPosition= 0;
		// Position 0 takes the landscape sizes and rebuilds the compass bitmap through
		// setSizeCompass.
		this.setScreenPosition(currentScreenPosition);
	
		this.circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.circlePaint.setARGB(150, 150, 150, 150);
		circlePaint.setStrokeWidth(2);
		circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		
		this.circleViewUserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.circleViewUserPaint.setARGB(150, 0, 0, 0);
		this.circleViewUserPaint.setStrokeWidth(2);
		this.circleViewUserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.circleCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.circleCenterPaint.setARGB(255, 150, 150, 150);
		this.circleCenterPaint.setStyle(Paint.Style.STROKE);
		
		this.paintDiskSceneSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paintDiskSceneSelected.setARGB(255, 0, 0, 255);
		this.paintDiskSceneSelected.setStyle(Paint.Style.FILL);
		
		this.paintDiskOtherScenes= new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paintDiskOtherScenes.setARGB(255, 255,255, 255);
		this.paintDiskOtherScenes.setStyle(Paint.Style.FILL);
		
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setARGB(255, 255, 255, 255);
		

		this.markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.markerPaint.setARGB(255, 150, 150, 150);
		
		// GPS accuracy circle
		this.accuracy_Paint = new Paint();
		this.accuracy_Paint.setAntiAlias(true);
		this.accuracy_Paint.setStrokeWidth(2);
		this.accuracy_Paint.setTextSize(20);
		this.accuracy_Paint.setColor(Color.CYAN);
		
		this.bottom_Arrow = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.bottom_Arrow.setStrokeWidth(2);
		this.bottom_Arrow.setColor(Color.BLACK);
		this.bottom_Arrow.setStyle(Paint.Style.FILL_AND_STROKE);
		this.bottom_Arrow.setAntiAlias(true);
		this.path = new Path();
		this.path.setFillType(Path.FillType.EVEN_ODD);
	
			//Create bitmap with the Dreawable 
			this.objectOnScreen = CompassHelperViewComponent.prepareBitmap(downArrow, 20,30);
			this.objectIsOnTheRight=  CompassHelperViewComponent.prepareBitmap(rightArrow, 30,20);
			this.objectIsOnTheLeft= CompassHelperViewComponent.prepareBitmap(leftArrow, 30,20);
			
			//Create bitmap with the Dreawable 
			this.compass = CompassHelperViewComponent.prepareBitmap(compassBg, 2*radius,2*radius);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// point arrow rotate to the current object 
		if(this.objects3d != null){
			// The on-screen marker is drawn only when scenes are available and one is selected.
			if(this.objects3d.getScenesAndDistancesFromUserAvailable().size()!=0){
				if(this.objects3d.getSceneSelected()!= null){
					objects3d.getSceneSelected().forEquar(true);
					// x and y position of the current object 
					int pointObjectX = (int) objects3d.getSceneSelected().getPositionXOnScreen(
														bearing, 
														openingLensWidthCurrent, 
														widthScreenCurrent);
					int pointObjectY = (int) objects3d.getSceneSelected().getPositionYOnScreen(
														titling, 
														openingLensHeightCurrent,
														heightScreenCurrent);
					
					if(arrowsOnTop){
						// position Arrow depends of the current SceneFound
						if(pointObjectX<1){
							canvas.drawBitmap(objectIsOnTheLeft, 0, 0, markerPaint);
						}
						// located to the right
						else if (pointObjectX>widthScreenCurrent-5){
							canvas.drawBitmap(objectIsOnTheRight, widthScreenCurrent-objectIsOnTheRight.getWidth(), 0, markerPaint);
						}
						// OR located on screen
						else{
							canvas.drawBitmap(objectOnScreen, pointObjectX,0, markerPaint);
						}
					// Big arrow drawing on the screen
					}else{
						path.reset();
						// keep the base of the arrow in the display area (clamped when the object is
						// on the right or left), the tip stays on the object
						if(_PointingArrow){
							int bottom_X;
							// Clamp the base to the middle three fifths of the width. For example,
							// width 1280 keeps the base between 256 and 1024, while the tip still
							// follows the object.
							if(pointObjectX<widthScreenCurrent/5){
								bottom_X = widthScreenCurrent/5;
							}else if(pointObjectX>(widthScreenCurrent/5)*4){
								bottom_X = (widthScreenCurrent/5)*4;
							}else{
								bottom_X = pointObjectX;
							}
							// The half-width of the arrow base grows as the object rises on
							// screen: 0 px when it sits on the bottom edge, 60 px when it is at
							// the top. For example, height 720 and y 180 give (540*60)/720 = 45.
							// The integer maths needs a non-zero screen height.
							int PointObjectLeftX = bottom_X - ((heightScreenCurrent - pointObjectY)*60)/heightScreenCurrent;
							int PointObjectRightX = bottom_X + ((heightScreenCurrent - pointObjectY)*60)/heightScreenCurrent;
							int PointObjectLeftY = heightScreenCurrent; 
							int PointObjectRightY = heightScreenCurrent;
							path.moveTo(pointObjectX, pointObjectY);
							path.lineTo(PointObjectLeftX, PointObjectLeftY);
							path.lineTo(PointObjectRightX, PointObjectRightY);
							// return to where we started from
							path.lineTo(pointObjectX, pointObjectY);
						}	
						// When the pointing arrow is off, the path was just reset and stays empty,
						// so drawPath draws nothing.
						path.close();
						canvas.drawPath(path, bottom_Arrow);
					}	
					
				}
			}
		}
		// move and rotate the canvas to the compass position
		canvas.translate(this.translationX , this.translationY);
		canvas.rotate(this.rotation,0,0);
		
		// draw the map under the compass when it is enabled
		if(_showMapView){
			// The map is drawn first so the compass lies on top of it.
			DrawMap(canvas);
		}
		DrawCompass(canvas);
		
	}
	
	
	/**
	 * draw Objects in the compass. There is an saturate area on external circle when
	 * the object  is further out of the screen
	 * @param canvas
	 */
	private void DrawCompass(Canvas canvas){
		 centerCompassX = radius;
		 centerCompassY = radius;
		// move the compass to the bottom centre when the map is on
		if(_showMapView){
			// With the map on, the compass moves right by (width - height)/2 and down to the
			// bottom edge, on top of the offset already applied in onDraw. For example, 1280x720
			// shifts it by 280.
			canvas.translate((widthScreenCurrent-heightScreenCurrent)/2 ,heightScreenCurrent- (centerCompassY*2));
		}
		// Android arc angles run clockwise from three o'clock, so 270 points straight up. A 60
		// degree lens gives a cone from 240 to 300. The oval's top is pushed down by 8% of the
		// radius.
		final RectF oval = new RectF(0, radius*8/100, radius*2, radius *2);
		// Cone 
		canvas.drawArc(oval, 
				270-openingLensWidthCurrent/2, 
				openingLensWidthCurrent,  
				true, 
				this.circleViewUserPaint );
		
		
		// maximum distance among the displayed scenes
		int DistanceMax = 0;
		// The farthest displayed scene sets the outer ring's distance, truncated to whole units.
		// With no list, or an empty one, it stays 0.
		if(this.objects3d!= null){	
			for (PointOfInterest obj : objects3d.getScenesAndDistancesFromUserDisplayed()) {
				if(obj.distanceFromUser > DistanceMax){
					DistanceMax = (int) obj.distanceFromUser;
				}
			}
		}
		 this.distanceObjectMaximum = DistanceMax;
		 // Integer division: 1000 over 4 lines gives 250 per ring. A zero nbLines throws
		 // ArithmeticException.
		 this.distancebetween2lines = this.distanceObjectMaximum / this.nbLines;

		 // Draw concentric circles
		 for (int i = 0; i < this.nbLines; i++)
		 {
			 // Rings are evenly spaced in pixels whatever the distances. A radius of 96 and 4
			 // lines give rings of 24, 48, 72 and 96.
			 canvas.drawCircle(centerCompassX, 
					 		centerCompassY, 
					 		((i+1)*(radius/this.nbLines)), 
					 		this.circleCenterPaint);
		 }
		 
		 // accuracy circle, limited to the compass radius
		 if(accuracy>0){
			 accuracy_Paint.setStyle(Paint.Style.STROKE);
			 // The stored accuracy is overwritten here, so it stays clamped to the radius until
			 // setAccuracy is called again.
			 if(accuracy>radius){
				 accuracy=radius;
			 }
			 canvas.drawCircle(centerCompassX,
					 		centerCompassY,
					 		accuracy, 
					 		accuracy_Paint);			
		 }
		 
		 // The centre dot is drawn before the rotation and again after it. Any rotation added
		 // between save and restore must stay inside that pair.
		 canvas.drawCircle(centerCompassX,
			 		centerCompassY,
			 		5, 
			 		this.circleCenterPaint);
		 
		// --- position objects : turn the canvas to show the objects in the right direction ---
		 canvas.save();
		 
		// rotation to the North
		 canvas.rotate(-this.bearing, centerCompassX, centerCompassY);
		 // small point for the center of the compass
		 canvas.drawCircle(centerCompassX,
			 		centerCompassY,
			 		5, 
			 		this.circleCenterPaint);	
		 // compass only if don't show the map view
		if (!_showMapView) {
			// This is drawn inside the bearing rotation, so the dial turns against the heading and
			// its directions stay fixed to the world. The bitmap is 2*radius square and covers the
			// disk from the origin.
			canvas.drawBitmap(compass, 0, 0, circleCenterPaint);
		}

		// draw points of interest
		 
		if(objects3d!= null){
					if(objects3d.getScenesAndDistancesFromUserDisplayed().size()!=0){
						// Dot sizes scale with the compass. A radius of 96 gives 2.88 px for other
						// scenes and 3.84 px for the selected one.
						float radius_elements_unselected  = (float) radius * 0.03f;
						float radius_elements_selected  = (float) radius * 0.04f;
						for(PointOfInterest object:  objects3d.getScenesAndDistancesFromUserDisplayed()){
							if(object.isSceneShowed()){
								
								// Changer position du point d'intéret sur la carte
								if(!object.equals(this.objects3d.getSceneSelected())){
									canvas.drawCircle(object.calculatePositionOnCompassX(distancebetween2lines, 
																					nbLines, 
																					centerCompassX, 
																					centerCompassY, 
																					DistanceMax, 
																					radius),
								 		object.calculatePositionOnCompassY(	distancebetween2lines, 
								 											nbLines, 
								 											centerCompassX,
								 											centerCompassY, 
								 											DistanceMax, 
								 											radius),
								 		radius_elements_unselected,
								 		this.paintDiskOtherScenes);
								}else{
									canvas.drawCircle(object.calculatePositionOnCompassX(distancebetween2lines, 
																						nbLines, 
																						centerCompassX, 
																						centerCompassY, 
																						DistanceMax, 
																						radius),
																		object.calculatePositionOnCompassY(	distancebetween2lines, 
																				 										nbLines, 
																				 										centerCompassX,
																				 										centerCompassY, 
																				 										DistanceMax, 
																				 										radius),
																		radius_elements_selected,
					 																this.paintDiskSceneSelected); 
								}
							}
						}
					}				
		}
		// restore the canvas (restore the rotation)
		canvas.restore();
	}
		
	/**
	 * 
	 * @param canvas	Assign Map dependents of the Bearing 
	 */
	private void DrawMap(Canvas canvas){
			if (map != null) {
				canvas.save();
				// Shift the map so its centre falls on the screen centre. A 2000 px map on a 1280
				// px width gives tx = -(1000 - 640) = -360.
				float tx = -((float)(sideSizeNewMap / 2d) -widthScreenCurrent/2);
	
				float ty = -((float)(sideSizeNewMap / 2d) -heightScreenCurrent/2);
	
				canvas.translate(tx, ty);
				// The pivot is the map centre in the translated coordinates (640 + 360 = 1000).
				// The map turns by the bearing plus the magnetic declination.
				canvas.rotate(-this.bearing - declinationMagnetic,
						(widthScreenCurrent / 2) - tx, (heightScreenCurrent / 2) - ty);
				
					canvas.drawBitmap(this.map,0,0,this.markerPaint);
				
				canvas.restore();
			}

	}
	
	
	/**
	 * Update the object collection
	 */
	public void updatePostionObject (PointsOfInterest objects3d) {
		// A null list is ignored and the previous list is kept.
		if (objects3d!= null)
			//Variable set for the new object list
		 this.objects3d = objects3d;
	}
	
	
	/**
	 * Draw a drawable into a new bitmap of the given size
	 * @param drawable
	 * @param width
	 * @param height
	 * @return the bitmap, empty when the drawable is null
	 */
	private static Bitmap prepareBitmap(final Drawable drawable, final int width, int height) {
		// Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0 or less,
		// for example when the radius truncates to 0. The drawable is stretched to fill the
		// bitmap.
		Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (drawable != null) {
			final Canvas canvas = new Canvas(mutableBitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		
		}
		return mutableBitmap;
	}
	
	/**
	 * get the angle of the currently displayed device device pointing
	 * @return
	 */
	public float getBearing() {
		return this.bearing;
	}
	
	/**
	 * set the bearing, tilt and roll of the current device pointing
	 */
	public void setOrientation(float [] Values) {
		// The array needs at least three values, in the order bearing, tilt, roll.
		this.bearing = Values[0];
		this.titling = Values[1];
		this.roll = Values[2];
	}
	
/**
 * Get the object current displayed
 * @return
 */
	public PointOfInterest getObjectCurrentlyDisplayed_InInformationBar(){
		// This needs a list set through updatePostionObject beforehand, as do the selection, hide
		// and show methods below.
		return this.objects3d.getSceneSelected();
	}

	/** 
	 * Select  Object/scene from list
	 */
	public boolean selectScene(SceneData sceneToSelect) {
		return objects3d.selectScene(sceneToSelect);
	}
	
	/** 
	 * Select  Object/scene from list
	 */
	public boolean selectScene(String id_scene) {
		return objects3d.selectScene(id_scene);
	}

	/** 
	 * DeSelect  Object/scene from list
	 */
	public void deselectScene() {
		// Passing -1 clears the selection.
		objects3d.setObjectSelected(-1);
	}
	

	/** 
	 * Select previous Object/scene from list
	 */
	public PointOfInterest selectPreviousScene() {
		// The object returned is selected again by id.
		PointOfInterest object = objects3d.selectPreviousScene(0);
		if(object!= null){
			selectScene(object.id_scene);
		}
		return object;
	}


	/** 
	 * Select next Object/scene from list
	 */
	public PointOfInterest selectNextScene() {
		PointOfInterest object = objects3d.selectNextScene(0);
		if(object!= null){
			selectScene(object.id_scene);
		}
		return object;
       
	}
	
	/** 
	 * Gives the distance between 2 lines of the compass
	 */
	public int getDistancebetween2lines() {
		return distancebetween2lines;
	}
	
	/** 
	 * Gives number of lines of the cartes
	 */
	public int getNbLines() {
		return nbLines;
	}

	/**
	 * Change number of lines of the cartes
	 */
	public void setNbLines(int nbLines) {
		this.nbLines = nbLines;
		//Readjustment of the distance between 2 lines
		this.distancebetween2lines = this.distanceObjectMaximum / this.nbLines;
	}	
	
	
	/**
	 * Change position compass on the current screen 
	 */
	public void setScreenPosition(int orientationPhoneLandscape) {
		// Positions 0 and 1 use the landscape sizes and a 60x40 degree lens. Positions 2 and 3
		// swap width and height and use a 40x60 lens. Any other value leaves everything unchanged.
		switch (orientationPhoneLandscape) {
		case 0:
			this.heightScreenCurrent = this.heightScreenPhoneLandscapeMode;
			this.widthScreenCurrent = this.widthScreenPhoneLandscapeMode;
			this.setSizeCompass(this._sizeCompassPercentage);
			this.translationX = this._changeCompassXPosition;
			this.translationY = this.heightScreenCurrent - (centerCompassY*2)+ this._changeCompassYPosition;
			this.rotation = 0;
			this.openingLensWidthCurrent = 60;
			this.openingLensHeightCurrent = 40;
			break;
			
		case 1:
			this.heightScreenCurrent = this.heightScreenPhoneLandscapeMode;
			this.widthScreenCurrent = this.widthScreenPhoneLandscapeMode;
			this.setSizeCompass(this._sizeCompassPercentage);
			this.translationX = this._changeCompassXPosition;
			this.translationY = this.heightScreenCurrent - (centerCompassY*2)+ this._changeCompassYPosition;
			this.rotation = 0;
			this.openingLensWidthCurrent = 60;
			this.openingLensHeightCurrent = 40;
			break;
		
		case 2:
			this.heightScreenCurrent = this.widthScreenPhoneLandscapeMode;
			this.widthScreenCurrent = this.heightScreenPhoneLandscapeMode;
			this.setSizeCompass(this._sizeCompassPercentage);
			this.translationX = this._changeCompassXPosition;
			this.translationY = this.heightScreenCurrent - (centerCompassY*2)+ this._changeCompassYPosition;
			this.rotation = 0;
			this.openingLensWidthCurrent = 40;
			this.openingLensHeightCurrent = 60;
			break;
			
		case 3:
			this.heightScreenCurrent = this.widthScreenPhoneLandscapeMode;
			this.widthScreenCurrent = this.heightScreenPhoneLandscapeMode;
			this.setSizeCompass(this._sizeCompassPercentage);
			this.translationX = this._changeCompassXPosition;
			this.translationY = this.heightScreenCurrent - (centerCompassY*2)+ this._changeCompassYPosition;
			this.rotation = 0;
			this.openingLensWidthCurrent = 40;
			this.openingLensHeightCurrent = 60;
			break;
			
		default:
			break;
		}
		
	}

public void hideScene(String id_scene) {
	objects3d.hideScene(id_scene);
	// Selection moves on to the next scene after one is hidden.
	selectNextScene(); // selection next scene
}

public void showScene(String id_scene) {
	objects3d.showScene(id_scene);
}

public void setSizeCompass(int sizeCompassPercentage) {
	this._sizeCompassPercentage = sizeCompassPercentage;
	// This uses the current width, not the landscape width, so the same percentage gives a smaller
	// compass in portrait.
	this.radius = (widthScreenCurrent*this._sizeCompassPercentage)/200;
	centerCompassX = radius;
	centerCompassY = radius;
	// The bitmap is rebuilt from compassBg, which holds the drawable last passed to
	// setDrawableCompass.
	this.compass = CompassHelperViewComponent.prepareBitmap(compassBg, 2*radius,2*radius);
}

public void setDrawableCompass(final Drawable compassBgValue) {
	// This uses the current radius and leaves the size unchanged.
	this.compassBg = compassBgValue;
	this.compass = CompassHelperViewComponent.prepareBitmap(compassBgValue, 2*radius,2*radius);
	return;
}

public void setDrawableCompass(final Drawable compassBgValue, int sizeCompassPercentage) {
	this.compassBg = compassBgValue;
	this._sizeCompassPercentage = sizeCompassPercentage;
	this.radius = (widthScreenCurrent*this._sizeCompassPercentage)/200;
	centerCompassX = radius;
	centerCompassY = radius;
	this.compass = CompassHelperViewComponent.prepareBitmap(compassBgValue, 2*radius,2*radius);
	return;
}

public void setDrawableLeftArrow(final Drawable leftArrowValue) {
	this.objectIsOnTheLeft=  CompassHelperViewComponent.prepareBitmap(leftArrowValue, 30,20);
}

public void setDrawableLeftArrow(final Drawable leftArrowValue, int sizeX, int sizeY) {
	this.objectIsOnTheLeft=  CompassHelperViewComponent.prepareBitmap(leftArrowValue, sizeX,sizeY);
}

public void setDrawableMiddleArrow(final Drawable middleArrowValue) {
	this.objectOnScreen= CompassHelperViewComponent.prepareBitmap(middleArrowValue, 20,30);
}

public void setDrawableMiddleArrow(final Drawable middleArrowValue, int sizeX, int sizeY) {
	this.objectOnScreen= CompassHelperViewComponent.prepareBitmap(middleArrowValue, sizeX,sizeY);
}

public void setDrawableRightArrow(final Drawable rightArrowValue) {
	this.objectIsOnTheRight=  CompassHelperViewComponent.prepareBitmap(rightArrowValue, 30,20);
}

public void setDrawableRightArrow(final Drawable rightArrowValue, int sizeX, int sizeY) {
	this.objectIsOnTheRight=  CompassHelperViewComponent.prepareBitmap(rightArrowValue, sizeX,sizeY);
}



public void setColorSceneSelected(int color) {
	paintDiskSceneSelected.setColor(color);
}

public void setColorOtherScenes(int color) {
	paintDiskOtherScenes.setColor(color);
}

public void configurationChanged(Configuration newConfig) {
	 switch (newConfig.orientation) {
     case Configuration.ORIENTATION_LANDSCAPE:
     	this.heightScreenCurrent = this.heightScreenPhoneLandscapeMode;
		this.widthScreenCurrent = this.widthScreenPhoneLandscapeMode;
		// The size is set before translationY so the offset uses the new radius. The
		// translation keeps the position offsets given to the constructor.
		this.setSizeCompass(this._sizeCompassPercentage);
		this.translationX = this._changeCompassXPosition;
		this.translationY = this.heightScreenCurrent - (centerCompassY*2)+ this._changeCompassYPosition;
		this.rotation = 0;
		this.openingLensWidthCurrent = 60;
		this.openingLensHeightCurrent = 40;
     	
     	break;
             
     case Configuration.ORIENTATION_PORTRAIT:
    	this.heightScreenCurrent = this.widthScreenPhoneLandscapeMode;
		this.widthScreenCurrent = this.heightScreenPhoneLandscapeMode;
		this.setSizeCompass(this._sizeCompassPercentage);
		this.translationX = this._changeCompassXPosition;
		this.translationY = this.heightScreenCurrent - (centerCompassY*2)+ this._changeCompassYPosition;
		this.rotation = 0;
		this.openingLensWidthCurrent = 40;
		this.openingLensHeightCurrent = 60;
     break;
     default:
     break;
	 }	
}

public void setAccuracy(float accuracy) {
	this.accuracy = accuracy;
}

public void showPointingArrow(boolean show) {
	this._PointingArrow = show;
}

}
