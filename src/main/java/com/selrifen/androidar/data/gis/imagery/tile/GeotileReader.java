/*
 * Builds a list of Geotile objects from one XML file read into a DOM tree. parse takes the first
 * name and description found anywhere under the root and hands each image element to parseTile.
 * parseTile reads the element's source attribute, and its lowerleft and topright children through
 * getGeoPoint. parse then gives every tile the same name and description and resolves its image
 * path against the XML file's folder. It leaves the image unloaded, so Geotile loads it on the
 * first getDrawable call.
 */
package com.selrifen.androidar.data.gis.imagery.tile;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * GeotileReader is a class where you give the path of a file containing GeoregisteredTiles
 * and get a List of Geotile, which can directly be used for drawing.
 *
 */
public class GeotileReader {
    public static List<Geotile> parse(String filename) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        List<Geotile> tiles = new ArrayList<Geotile>();
        
        try {
            String name = "";
            String description = "";
            
            DocumentBuilder db = dbf.newDocumentBuilder();
            FileInputStream fis = new FileInputStream(filename);
            Document dom;
            try {
                // Closing in finally releases the file even when parsing throws; the exception
                // still reaches the outer catch.
                dom = db.parse(fis);
            } finally {
                fis.close();
            }
            Element root = dom.getDocumentElement();
            root.getChildNodes();
            
            // getElementsByTagName searches all descendants, not just direct children, so the
            // first name in document order wins; without one, the empty default stays.
            if (root.getElementsByTagName("name").getLength() > 0) {
                name = root.getElementsByTagName("name").item(0).getTextContent();
            }
            if (root.getElementsByTagName("description").getLength() > 0) {
                description = root.getElementsByTagName("description").item(0).getTextContent();
            }
            
            NodeList items = root.getElementsByTagName("image");
            for (int i=0;i<items.getLength();i++){
                Node item = items.item(i);
                Geotile tile = parseTile(item);
                if (tile != null) {
                    File file = new File(filename);
                    // Resolves the source against the XML file's folder: for /sdcard/tiles/set.xml
                    // and source a.png the tile reads /sdcard/tiles/a.png.
                    tile.filename = file.getParent() + "/" + tile.filename;
                    tile.description = description;
                    tile.name = name;
                    tile.imageLoaded = false;
                    tiles.add(tile);
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable file, malformed XML or a non-numeric coordinate,
            // surfaces as an unchecked exception, and no partial list is returned.
            throw new RuntimeException(e);
        }
        return tiles;
    }
    
    private static Geotile parseTile(Node item) {
        Geotile tile = null;
        if (item.getNodeName().equals("image")) {
            tile = new Geotile();
            
            if (item.getAttributes() != null && item.getAttributes().getNamedItem("source") != null) {
                tile.filename = item.getAttributes().getNamedItem("source").getNodeValue();
            }
            
            if (item.hasChildNodes()) {
                // Only direct children are checked; a later lowerleft or topright overrides an
                // earlier one, and a missing one leaves that corner null.
                for (int i = 0; i < item.getChildNodes().getLength(); i++) {
                    Node child = item.getChildNodes().item(i);
                    if (child.getNodeName().equals("lowerleft")) {
                        tile.lowerleft = getGeoPoint(child);
                    }
                    if (child.getNodeName().equals("topright")) {
                        tile.topright = getGeoPoint(child);
                    }
                }
            }
        }
        
        return tile;
    }
    
    private static GeoPoint getGeoPoint(Node item) {
        double latitude = 0.f;
        double longitude = 0.f;
        
        NamedNodeMap attr = item.getAttributes();
        if (attr != null && attr.getNamedItem("latitude") != null) {
            latitude = Double.parseDouble(attr.getNamedItem("latitude").getNodeValue());
        }
        if (attr != null && attr.getNamedItem("longitude") != null) {
            longitude = Double.parseDouble(attr.getNamedItem("longitude").getNodeValue());
        }
        
        // Converts degrees to the integer microdegrees GeoPoint stores; the cast truncates toward
        // zero, so 12.5 becomes 12500000 and -0.0000015 becomes -1. A missing attribute counts as
        // 0.
        return new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
    }
}
