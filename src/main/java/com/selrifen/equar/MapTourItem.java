/*
 * Pairs a tour name with a tour parsed from an XML resource and an overlay built from that tour.
 */
package com.selrifen.equar;

import android.content.Context;

import com.selrifen.outdoorar.preliminary.OATour;
import com.selrifen.outdoorar.preliminary.OATourOverlay;
import com.selrifen.outdoorar.preliminary.OATourXMLParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MapTourItem {
    public String name;
    public OATour tour;
    public OATourOverlay overlay;
    
    public MapTourItem(Context mContext, int resourceId, String name){
        this.name = name;
        try {
            // If parsing throws, the trace is printed and tour and overlay stay null while name is
            // still set.
            this.tour = OATourXMLParser.parseXml(mContext.getResources().getXml(resourceId));
            this.overlay = new OATourOverlay(tour);           
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

    }
}
