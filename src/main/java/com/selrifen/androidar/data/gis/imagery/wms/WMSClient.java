package com.selrifen.androidar.data.gis.imagery.wms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * WMSClient is a class which can be used to retrieve image data from
 * a WebServer which implements the OpenGIS Web Map Service Interface
 * Implementation Specification.
 * 
 * Map requests are made with version 1.1.1.
 * 
 *
 */
public class WMSClient {

    private List<WMSLayer> layers = new LinkedList<WMSLayer>();
    private List<WMSLayer> activeLayers = new LinkedList<WMSLayer>();
    
    private String getMapUrl;
    
    private String imageFormat;
    
    /**
     * Load capabilities from the WMS webserver.
     * This call is implicitly blocking.
     * 
     * @param urlstring String containing the base url for the WMS service. Example: http://maps.example/geoserver/ows? 
     * @return This returns true if no error occured during fetching otherwise false
     */
    public boolean loadCapabilities(String urlstring) {
        // The base URL must already end in "?" or "&", because the query is appended directly.
        // Both layer lists are emptied first, so after a failure no layers are listed or active.
        boolean ret = true;
        
        layers.clear();
        activeLayers.clear();
        
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp;
        try {
            sp = spf.newSAXParser();

            XMLReader     xmlReader = sp.getXMLReader();  
            // do not resolve external entities from the server's document
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            
            URL url = new URL(urlstring + "SERVICE=WMS&REQUEST=GetCapabilities");
            WMSCapabilityReader wmsCR = new WMSCapabilityReader();
         
            xmlReader.setContentHandler(wmsCR);  
            InputStream capStream = url.openStream();
            try {
                xmlReader.parse(new InputSource(capStream));
            } finally {
                capStream.close();
            }
            
            layers.clear();
            layers.addAll(wmsCR.getLayers());
            getMapUrl = wmsCR.getGetMapUrl();
            
            // PNG is preferred over JPEG. If the service offers neither, the previous format
            // stays, which is null before the first successful load.
            if (wmsCR.getImageFormats().contains("image/png")) {
                imageFormat = "image/png";
            } else if (wmsCR.getImageFormats().contains("image/jpeg")) {
                imageFormat = "image/jpeg";
            }
            
        } catch (MalformedURLException e) {
            ret = false;
            e.printStackTrace();
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure, including XML parse errors, is also reported by returning false.
            ret = false;
            e.printStackTrace();
        } 
        
        return ret;
    }
    
    /**
     * Returns the layers read by loadCapabilities.
     * 
     * @return a List of WMSLayers.
     */
    public List<WMSLayer> getLayers() {
        return layers;
    }
    
    /**
     * This sets a Layer to be used for requesting a Map.
     * You can set several layers.
     * 
     * @param layerName
     * @return return true if a Layer with the supplied name was found
     */
    public boolean useLayer(String layerName) {
        // Only the first layer with a matching name is added. Calling this twice with the same
        // name adds that layer twice.
        boolean done = false;
        boolean ret = false;
        
        Iterator<WMSLayer> itr = layers.iterator();
        while (itr.hasNext() && !done) {
            WMSLayer layer = itr.next();
            if (layer.getName() != null && layer.getName().equals(layerName)) {
                activeLayers.add(layer);
                done = true;
                ret = done;
            }
        }
        
        return ret;
    }
    
    /**
     * Clears all set layers which were used for getMap requests before.
     */
    public void resetLayers() {
        activeLayers.clear();
    }
    
    /**
     * Requests a map image of the active layers for the given area.
     * 
     * @param lowerLeft lower left corner of the bounding box
     * @param topRight top right corner of the bounding box
     * @param width requested image width
     * @param height requested image height
     * @return the decoded image, or null if no layer is active or the request failed
     */
    public Bitmap getMap(GeoPoint lowerLeft, GeoPoint topRight, int width, int height) {
        Bitmap ret = null;
        
        if (!activeLayers.isEmpty()) {
            String requestLAYER = "";
            String requestTRANSPARENT = "";
            String requestVERSION = "";
            String requestSTYLES = "";
            String requestFORMAT = "";
            String requestBBOX = "";
            String requestSRS = "";
            
            String request = "";
            
            
            // LAYERS .. set by useLayer, STYLES is not yet used
            Iterator<WMSLayer> itr = activeLayers.iterator();
            // Names are joined in the order useLayer added them, for example "roads,rivers".
            while (itr.hasNext()) {
                requestLAYER += itr.next().getName();
                if (itr.hasNext()) {
                    requestLAYER += ",";
                }
            }
            requestTRANSPARENT = "true";
            requestVERSION = "1.1.1";
            requestSTYLES = "";
            // WMS 1.1.1 with EPSG:4326 takes longitude first: minlon,minlat,maxlon,maxlat.
            // Locale.US keeps a dot as the decimal mark, so it cannot clash with the separating
            // commas. The microdegree values are divided as doubles, so 172.512345 degrees is
            // sent as 172.512345.
            requestBBOX = String.format(Locale.US, "%f,%f,%f,%f", lowerLeft.getLongitudeE6() / 1E6,
                                                lowerLeft.getLatitudeE6() / 1E6,
                                                topRight.getLongitudeE6() / 1E6,
                                                topRight.getLatitudeE6() / 1E6);
            
            requestFORMAT = imageFormat;
            
            requestSRS = "EPSG:4326";
            
            request = getMapUrl + "SERVICE=WMS&REQUEST=GetMap" +
                    "&LAYERS=" + requestLAYER +
                    "&SRS=" + requestSRS + 
                    "&TRANSPARENT=" + requestTRANSPARENT +
                    "&VERSION=" + requestVERSION +
                    "&BBOX=" + requestBBOX +
                    "&STYLES=" + requestSTYLES +
                    "&FORMAT=" + requestFORMAT +
                    "&WIDTH=" + width +
                    "&HEIGHT=" + height;
            
            System.out.println(request);
                    
            // Network and decode failures leave the result null. IO errors print a stack trace;
            // any other exception is dropped silently.
            try {
                URL urlRequest = new URL(request);
                
                InputStream input = urlRequest.openStream();
                
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Halves each side of the decoded bitmap, so a 256 by 256 request decodes to 128
                // by 128.
                options.inSampleSize = 2;
                
                try {
                    ret = BitmapFactory.decodeStream(input, null, options);
                } finally {
                    input.close();
                }
                
                // The second request prints only the bytes already available without blocking, so
                // the message may be cut short.
                if (ret == null) {   // no image returned: request again and print the service's response
                    input = urlRequest.openStream();
                    String error = "";
                    try {
                        while (input.available() > 0) {
                            char c = (char)input.read();
                            error += c;
                        }
                    } finally {
                        input.close();
                    }
                    System.out.println(error);
                    
                    System.out.println("We used BBOX = " + requestBBOX);
                }
                
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        
        return ret;
    }
    
}
