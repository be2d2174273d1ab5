/*
 * Serves a Bitmap array to a Gallery, either as fixed-size thumbnails or as full-screen zoomable
 * views. The six-argument constructor also creates one zoom control and one touch listener that
 * every full-screen view shares. The four-argument one leaves both null, so only the six-argument
 * form may be used with fullscreen true. Items and ids are simply positions into the array.
 */
package com.selrifen.equar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        private boolean mFullScreen = false;
        private int mGalleryHeight = 0;
        
        private BasicZoomControl mZoomControl;
        private BasicZoomListener mZoomListener;

        private Bitmap mImages[];
        private int mWidth = 0; 
        private int mHeight = 0;
        
        public ImageAdapter(Context c, Bitmap images[], int galleryHeight, boolean fullscreen) {
            mContext = c;
            // Reads the first GalleryTheme attribute as a resource id, or 0 when unset; the
            // TypedArray is recycled once read.
            TypedArray a = c.obtainStyledAttributes(R.styleable.GalleryTheme);
            mGalleryItemBackground = a.getResourceId(0, 0);
            mImages = images;
            mGalleryHeight = galleryHeight;
            mFullScreen = fullscreen;
            a.recycle();
        }
        
        public ImageAdapter(Context c, Bitmap images[], int galleryHeight, boolean fullscreen, int width, int height) {
            mContext = c;
            TypedArray a = c.obtainStyledAttributes(R.styleable.GalleryTheme);
            mGalleryItemBackground = a.getResourceId(0, 0);
            mImages = images;
            mGalleryHeight = galleryHeight;
            mFullScreen = fullscreen;
            mWidth = width;
            mHeight = height;
            
            // creates a new zoom controller
            mZoomControl = new BasicZoomControl();
            // creates a new zoom listener that's used for the zoom and
            // pan operations
            mZoomListener = new BasicZoomListener();
            // Links the listener to the control so touches on a view act on the zoom state that
            // this control holds.
            mZoomListener.setZoomControl(mZoomControl);

            a.recycle();
        }

        public int getCount() {
            return mImages.length;
        }

        public Object getItem(int position) {
            // Returns the position, not the Bitmap; callers index the array themselves.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused, so each call builds a fresh view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i;
            
            if (mFullScreen){
            	ImageZoomView z = new ImageZoomView(mContext);
                i = z;
                
                z.setImageBitmap(mImages[position]);
                
                // All full-screen views share one zoom state, and resetZoomState runs each time a
                // view is built.
                z.setZoomState(mZoomControl.getZoomState());
                // adds the listener that performs the actual pan and zoom
                // operations
                z.setOnTouchListener(mZoomListener);

     		    // sets the scale and pan based on how much space is left
                // after scaling the view
                mZoomControl.setAspectQuotient(z.getAspectQuotient());
                mZoomListener.resetZoomState();
                
                // Leaves a 30 px horizontal and 20 px vertical margin inside the size passed in:
                // 720 by 1280 gives a 690 by 1260 view.
                z.setLayoutParams(new Gallery.LayoutParams(mWidth-30, mHeight-20));
                z.setScaleType(ImageView.ScaleType.FIT_XY);
                z.setBackgroundColor(Color.BLACK);
            }
            else{
            	i = new ImageView(mContext);
            	i.setImageBitmap(mImages[position]);
            	// Thumbnails are always 250 by 160 pixels, stretched by FIT_XY regardless of the
            	// bitmap's aspect ratio.
            	i.setLayoutParams(new Gallery.LayoutParams(250, 160));
            	i.setScaleType(ImageView.ScaleType.FIT_XY);
            	i.setBackgroundColor(Color.BLACK);
            }
            
            return i;
        }
}
