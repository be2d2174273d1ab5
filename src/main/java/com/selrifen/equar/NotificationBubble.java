/*
 * Keeps the scene picked on the map and the screen point where it was picked, shows itself only
 * while a scene is selected, and hosts a BubblePointer child that draws from that point toward the
 * notification window. The pointer reads the outer bubble's selection and point, so both are set
 * through setSelectedScene before it draws.
 */
package com.selrifen.equar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.viewcomponents.ViewComponent;

public class NotificationBubble extends ViewComponent
{
    private final static String TAG= "Bubble";
    protected SceneData mSelectedScene;
    private BubblePointer mBubblePointer;
    protected Point point= new Point(0,0);
    private NotificationWindow mNotification;

    
    public NotificationBubble(Context context, NotificationWindow notifcation) {
        super(context);
        
        initializeMembers(notifcation);
        initializeBubblePointer(context);
    }

    
    public void initializeMembers(NotificationWindow notification)
    {
        this.mNotification= notification;
        // Clears the will-not-draw flag so onDraw is called for this container.
        this.setWillNotDraw(false);
    }

    
    public void initializeBubblePointer(Context context)
    {
        mBubblePointer= new BubblePointer(context);
        this.addView(mBubblePointer);
    }


    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }
    

    
    /**
     * Keeps the previous anchor point; the two-argument form also moves it.
     */
    public void setSelectedScene(SceneData selected)
    {
        this.mSelectedScene= selected;
        
        if (selected==null)
        { // hide the bubble if nothing is selected
            this.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.setVisibility(View.VISIBLE);
            bringToFront();
        }
        
        invalidate();
    }
    
    public void setSelectedScene(SceneData selected, Point point)
    {
        this.mSelectedScene= selected;
        this.point= point;
        
        if (selected==null)
        { // hide the bubble if nothing is selected
            this.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.setVisibility(View.VISIBLE);
            bringToFront();
        }
        
        invalidate();
    }
    
    public SceneData getSelected()
    {
        return this.mSelectedScene;
    }

    
    protected class BubblePointer extends View
    {

        private Path path= new Path();
        private Paint paint= new Paint();
        
        public BubblePointer(Context context) {
            super(context);
            
            paint.setStrokeWidth(10);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
        }
        
        @Override
        public void onDraw(Canvas canvas)
        {
            // Nothing is drawn while no scene is selected.
            if(mSelectedScene!=null)
            {                
                int width= mNotification.mWidth;
                int top=mNotification.TOP;

                // Cleared on each draw so shapes from earlier frames do not build up in the reused
                // path.
                path.reset();
                
                
                path.moveTo(point.x, point.y);
                // Triangle from the anchor to a base on the window's TOP edge between one tenth
                // and two tenths of its width, using integer division: a width of 480 gives x from
                // 48 to 96.
                path.lineTo(width/10, top);
                path.lineTo(2*width/10, top);
                path.lineTo(point.x, point.y);
                
                canvas.drawPath(path, paint);
                
            }
        }
    }
    
}
