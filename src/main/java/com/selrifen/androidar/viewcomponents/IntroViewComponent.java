package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.selrifen.androidar.components.R;

/**
 * Intro view: draws a background and an object with its shadow,
 * the object being rotated according to the tilting of the device.
 */

public class IntroViewComponent extends ViewComponent {
	
	private Bitmap background;
	private Bitmap objectRotating; 
	private Bitmap objectShadow; 
	
	private Paint paintObject;
	private Paint paintShadow;
	
	private int bitmapSizeX=0; 
	private int bitmapSizeY=0; 

	private float _tilting=0;
	private boolean isTilting=true; 

	private int _widthScreen; 
	private int _heighScreen; 
	
    public IntroViewComponent(Context context, int widthScreen, int heighScreen) {
        super(context); 
        
        _widthScreen=widthScreen;
        _heighScreen=heighScreen;
        
        initialize();
    }
    
    private void initialize() {
        setFocusable(true);
        Resources r = this.getResources();
        
        // ShadowPaint is the paint use to display the component
        paintShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintShadow.setColor(r.getColor(R.color.background_color));
        paintShadow.setStyle(Paint.Style.FILL);
        // The shadow and background are drawn fully opaque, while the rotating object uses alpha
        // 180 so the shadow shows through it.
        paintShadow.setAlpha(255);
        
        // Paint is the paint use to display the component
        paintObject = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintObject.setColor(r.getColor(R.color.center_color));
        paintObject.setStyle(Paint.Style.STROKE);
        paintObject.setAlpha(180);
        
        // Size of the object bitmaps, relative to the screen height
        bitmapSizeX=(int) (_heighScreen*0.6666667F/2);
        // The object bitmaps are a third of the screen height wide and half of it tall, a 2:3
        // ratio. For example, a height of 480 gives 160x240.
        bitmapSizeY=_heighScreen/2;

        background=prepareBitmap(getResources().getDrawable(R.drawable.background),_widthScreen,_heighScreen);
        objectShadow=prepareBitmap(getResources().getDrawable(R.drawable.and_dark),bitmapSizeX,bitmapSizeY);
        objectRotating=prepareBitmap(getResources().getDrawable(R.drawable.and_clear),bitmapSizeX,bitmapSizeY);

    }
    
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        
        // DRAW THE BACKGROUND
        canvas.save();
        canvas.drawBitmap(background, 0, 0, paintShadow);
        // Moves the origin so the object bitmaps are centered on the screen.
        canvas.translate(_widthScreen/2-bitmapSizeX/2, _heighScreen/2-bitmapSizeY/2);
        
        // Draw the bitmap SHADOW
        canvas.drawBitmap(objectShadow, 0, 0, paintShadow);
        
        // Draw the bitmap
        if (isTilting==true) {
        	// Rotates about the bitmap's center and only after the shadow is drawn, so the shadow
        	// stays upright; the negative angle turns the object against the tilt.
        	canvas.rotate((-_tilting), bitmapSizeX/2, bitmapSizeY/2);
        }
        canvas.drawBitmap(objectRotating, 0, 0, paintObject);
        // Undoes the translation and rotation before the final translate.
        canvas.restore();
        
        // Translate the canvas near the center of the screen
        canvas.translate(_widthScreen/2,(_heighScreen/2-30));
    }
    
    
    // Not used here but needed to override
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}
	
	private static Bitmap prepareBitmap(Drawable d,int width, int height) {   
        Bitmap result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);   
        d.setBounds(0,0,width,height);   
        Canvas c = new Canvas(result);   
        d.draw(c);   
        return result;   
	} 
	
    /**
     * Update the tilting
     */
	public void updateTilting(float tilting) {
		_tilting=tilting; 
	}
	
	/**
     * Stop rotating the object with the tilting
     */
	public void stopTiltTo() { 
		// Nothing sets this back to true, so from here on the object is drawn unrotated even
		// though updateTilting keeps storing values.
		isTilting=false; 
	}

	
}
