package com.selrifen.androidar.viewcomponents.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class Connector {
	protected int _x;
	protected int _y;
	
	//If the connector is visible(draw) or not(draw not)
	protected boolean isVisible;
	
    protected Context _context;
    protected Bitmap image;
    
    private Paint paint;
    
	/**
	 * The drawable is turned into a bitmap of the given size once, here. Changing the size means
	 * building a new Connector.
	 */
	public Connector(Context context, int x, int y, int idBitmap, int sizeBitmapX, int sizeBitmapY ) {
	    this._context = context;
	    this._x = x;
	    this._y = y;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		
	    image = prepareBitmap(_context.getResources().getDrawable(idBitmap), sizeBitmapX, sizeBitmapY);
	}
	
	//draws the connector bitmap at its position on the canvas
	public void Draw(Canvas canvas){
		// _x and _y are the bitmap's top-left corner, not its centre.
		canvas.drawBitmap(image, _x, _y, paint);
	}
	
	//use to make a drawable to a bitmap. the size is on parameter.
	private static Bitmap prepareBitmap(Drawable drawable, int sizeBitmapX, int sizeBitmapY){
		// Both sizes must be positive, or createBitmap throws IllegalArgumentException.
		Bitmap bitmap =  Bitmap.createBitmap(sizeBitmapX,
				sizeBitmapY, Bitmap.Config.ARGB_8888);
		// The drawable is stretched to fill the whole bitmap, so its aspect ratio is not kept.
		drawable.setBounds(0, 0, sizeBitmapX, sizeBitmapY);
		Canvas canvas = new Canvas(bitmap);	
		drawable.draw(canvas);
		return bitmap;
	}

	public void updatePosition(int x, int y){
		this._x = x;
		this._y = y;
	}
}
