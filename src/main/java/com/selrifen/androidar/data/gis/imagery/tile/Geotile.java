package com.selrifen.androidar.data.gis.imagery.tile;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

/**
 * Geotile is a class which represents an image, which corresponds to a geographic
 * area. This gives the possibilty to draw it at the right position on a map.
 *
 */
public class Geotile {
    
    protected String filename;
    public Drawable drawable;
    
    protected GeoPoint lowerleft;
    protected GeoPoint topright;
    
    protected String name = "";
    protected String description = "";
    
    protected boolean imageLoaded;
    
    
    public GeoPoint getLowerLeft() {
        return lowerleft;
    }
    
    public GeoPoint getTopRight() {
        return topright;
    }
    
    /**
     * Loads the image on the first call only. The flag is set after loading, so if loading throws,
     * the next call tries again.
     */
    public Drawable getDrawable() {
        if (!imageLoaded) {
            loadDrawable();
            imageLoaded = true;
        }
        
        return drawable;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    @Override
    public String toString() {
        return "Geotile: " + name + " - " + description;
    }
    
    /**
     * Decodes the whole file at filename on the calling thread. GeotileReader sets filename to a
     * full path.
     */
    protected void loadDrawable() {
        drawable = new BitmapDrawable(filename);
        System.out.println(((BitmapDrawable)drawable).getBitmap().getHeight() + " " + ((BitmapDrawable)drawable).getBitmap().getWidth());
    }
    
}
