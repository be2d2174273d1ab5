/*
 * Draws a comment box as a nine-patch bitmap stretched to fill a rectangle, plus a fixed text,
 * using one translucent white paint. The inherited zone test reads the same rectangle, so
 * updateRectangle changes both drawing and hit zones.
 */
package com.selrifen.androidar.viewcomponents.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.SceneData;

public class CommentBox_Bitmap extends CommentBox{
	
	Bitmap box;
	
	NinePatch nine;
	
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	String text = "blablabla";
	
	public CommentBox_Bitmap(Context context, Rect rectangle, int idCommentBitmap) {
		super(context);
		paint.setColor(_context.getResources().getColor(R.color.white));
		// Alpha 120 out of 255 is roughly 47% opaque; it applies to both the nine-patch and the
		// text.
		paint.setAlpha(120);
		
		box = BitmapFactory.decodeResource(_context.getResources(), idCommentBitmap);
		// The resource must be a compiled nine-patch so that getNinePatchChunk supplies the
		// stretch data.
		nine = new NinePatch(box, box.getNinePatchChunk(), null);
		nine.setPaint(paint);
		this.rectangle = rectangle;
	}
	
	@Override
	public void Draw(Canvas canvas){
		super.Draw(canvas);
		nine.draw(canvas, rectangle);	
		// The text is placed at canvas coordinates (10, 10), with 10 as the baseline, not relative
		// to the rectangle.
		canvas.drawText(text, 10, 10, paint);
	}
	
	public void display(SceneData scene_selected){
	}
	
	public void updateRectangle(Rect rectangle){
		this.rectangle = rectangle;
	}
}
