/*
 * Draws a tilt progress indicator: a label for the target view, an arc that sweeps 360 times
 * progress degrees in a 100 by 100 box, and the target's icon. Progress is therefore read as a 0
 * to 1 fraction.
 */
package com.selrifen.outdoorar.preliminary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public class OATiltViewProgressComponent extends View {

	Drawable highIcon,lowIcon;
	Paint paint;
	private double progress;
	private boolean destIsHigh;
	
	public OATiltViewProgressComponent(Context context,Drawable swetchIcon,Drawable low) {
		super(context);
		
		highIcon = swetchIcon;
		lowIcon = low;
		
		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setStrokeWidth(10);
		paint.setTextSize(50);
	}

	public void setDest(boolean destHigh)
	{
		destIsHigh = destHigh;
		
		invalidate();
	}
	
	public void setProgress(double progress)
	{
		this.progress = progress;
		
		Log.d("Map" , "Progress: " + progress);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if(destIsHigh)
		{
			// At progress 0.5 both labels sit at y 150: HIGH rises from 200 toward 100 and LOW
			// falls from 100 toward 200.
			canvas.drawText("HIGH", 30, (int)(200 - progress * 100), paint);
		}
		else
		{
			canvas.drawText("LOW", 30, (int)(progress * 100 + 100), paint);
		}
		
		canvas.drawArc(new RectF(0, 0, 100, 100), 0,(float) (360 * progress), false, paint);
		
		
		if(destIsHigh)
		{
			highIcon.draw(canvas);
		}
		else
		{
			lowIcon.draw(canvas);
		}
	}
	
}
