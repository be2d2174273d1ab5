/*
 * Collects layers, image formats and the GetMap address from a WMS capabilities document as the
 * SAX parser streams it. startElement pushes one mode per element onto modeStack, chosen from the
 * element name and its parent's mode. endElement pops that mode, so the stack mirrors the open
 * elements. characters gathers text into a shared buffer only for modes whose content is kept, and
 * endElement stores it when the element closes. Layer elements swap currentLayer through
 * layerStack, so nested layers each get their own object. Results are read through the getters
 * once isReady reports the end of the document.
 */
package com.selrifen.androidar.data.gis.imagery.wms;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * WMSCapabilityReader is a SAX ContentHandler class, which is used internaly
 * by WMSClient to parse the XML for capabilities.
 *
 */
public class WMSCapabilityReader implements ContentHandler {
    /**
     * Mode codes pushed on modeStack; they are only ever compared for equality.
     */
    private static int LAYER_ROOT = 1;
    private static int LAYER_NAME = 10;
    private static int LAYER_TITLE = 11;
    private static int LAYER_ABSTRACT = 12;
    private static int SUBLAYER = 19;
    
    private static int GET_MAP = 30;
    private static int GM_FORMAT = 31;
    private static int GM_DCP = 32;
    private static int GM_HTTP = 33;
    private static int GM_GET = 34;
    private static int GM_GET_OR = 35;
    
    private static int MISC_MODE = 100;
    
    
    /**
     * Every finished layer, nested or not, in the order its closing tag arrives, so a child layer
     * comes before its parent.
     */
    private List<WMSLayer> layers = new ArrayList<WMSLayer>();
    
    private ArrayList<String> imageFormats = new ArrayList<String>();
    private WMSLayer rootLayer = new WMSLayer();
    
    private WMSLayer currentLayer = null;
    
    /**
     * One mode per open element; layerStack holds the layer that was current when each open Layer
     * started, null for the outermost.
     */
    private Stack<Integer> modeStack = new Stack<Integer>();
    private Stack<WMSLayer> layerStack = new Stack<WMSLayer>();
    
    private boolean ready = false;
    private String getMapUrl = "";
    /**
     * Text of the element being read; emptied at every start tag, so it holds only content seen
     * since the most recent one.
     */
    private StringBuilder text = new StringBuilder();
    
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        
        // Integer from peek is unboxed for ==, so mode values, not object identities, are
        // compared.
        if (modeStack.peek() == LAYER_NAME && currentLayer != null) {
            text.append(ch, start, length);
            
        } else if (modeStack.peek() == LAYER_TITLE && currentLayer != null) {
            text.append(ch, start, length);
            
        } else if (modeStack.peek() == LAYER_ABSTRACT && currentLayer != null) {
            text.append(ch, start, length);
            
        } else if (modeStack.peek() == GM_FORMAT) {
            text.append(ch, start, length);
            
        } else if (modeStack.peek() == GM_GET_OR) {
            System.out.println(new String(ch, start, length));
        }
        
    }
    
    public void endDocument() throws SAXException {
        ready = true;
    }
    
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        
        // Pops the mode pushed by the matching startElement; the pairing holds because every
        // branch there pushes exactly one entry.
        int removed = modeStack.pop();
        
        // With empty text no setter is called and no empty format is added.
        if (text.length() > 0) {
            if (removed == LAYER_NAME && currentLayer != null) {
                currentLayer.setName(text.toString());
            } else if (removed == LAYER_TITLE && currentLayer != null) {
                currentLayer.setTitle(text.toString());
            } else if (removed == LAYER_ABSTRACT && currentLayer != null) {
                currentLayer.setAbstract(text.toString());
            } else if (removed == GM_FORMAT) {
                imageFormats.add(text.toString());
            }
        }
        
        // Closing a Layer files it in the flat list and restores the enclosing layer; after the
        // outermost one, currentLayer is null again.
        if (removed == LAYER_ROOT) {
            if (currentLayer == null) {
                System.out.println("AKSJFKAF");
            }
            layers.add(currentLayer);
            currentLayer = layerStack.pop();
        }
            
        
    }
    
    public void endPrefixMapping(String prefix) throws SAXException {
    }
    
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }
    
    public void processingInstruction(String target, String data)
            throws SAXException {
    }
    
    public void setDocumentLocator(Locator locator) {
    }
    
    public void skippedEntity(String name) throws SAXException {
    }
    
    public void startDocument() throws SAXException {
        // Clears the stacks, the layer list and the ready flag, so the same reader can parse
        // another document.
        layerStack.clear();
        modeStack.clear();
        layers.clear();
        
        rootLayer = null;
        currentLayer = null;
        
        ready = false;
    }
    
    public void startElement(String uri, String localName, String qName,
            Attributes atts) throws SAXException {
        
        // Text a parent had before this child is discarded, so a Name's content comes only from
        // characters after its own start tag.
        text.setLength(0);
        
        if (localName.equals("Layer")) {
            modeStack.push(LAYER_ROOT);
            layerStack.push(currentLayer);
            currentLayer = new WMSLayer();
            
        } else if (localName.equals("Name")) {
            // Name, Title and Abstract count as layer fields only as direct children of a Layer;
            // elsewhere, such as a Title inside a Style, MISC_MODE keeps them out.
            if (modeStack.peek() == LAYER_ROOT) {
                modeStack.push(LAYER_NAME);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("Abstract")) {
            if (modeStack.peek() == LAYER_ROOT) {
                modeStack.push(LAYER_ABSTRACT);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("Title")) {
            if (modeStack.peek() == LAYER_ROOT) {
                modeStack.push(LAYER_TITLE);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("GetMap")) {
            // GetMap is accepted at any depth; the address is only reached through DCPType, HTTP,
            // Get and OnlineResource nested in exactly that order below it.
            modeStack.push(GET_MAP);
        } else if (localName.equals("Format")) {
            if (modeStack.peek() == GET_MAP) {
                modeStack.push(GM_FORMAT);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("DCPType")) {
            if (modeStack.peek() == GET_MAP) {
                modeStack.push(GM_DCP);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("HTTP")) {
            if (modeStack.peek() == GM_DCP) {
                modeStack.push(GM_HTTP);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("Get")) {
            if (modeStack.peek() == GM_HTTP) {
                modeStack.push(GM_GET);
                System.out.println("LOLGET");
            } else {
                modeStack.push(MISC_MODE);
            }
        } else if (localName.equals("OnlineResource")) {
            if (modeStack.peek() == GM_GET) {
                modeStack.push(GM_GET_OR);
                // Takes the attribute whose local name is href; if several match, the last one
                // wins.
                for(int i=0;i<atts.getLength();i++) {
                    if (atts.getLocalName(i).equals("href")) {
                        getMapUrl = atts.getValue(i);
                    }
                }
                System.out.println("GetMapURL: " + getMapUrl);
            } else {
                modeStack.push(MISC_MODE);
            }
        } else {
            modeStack.push(MISC_MODE);
        }
        
    }
    
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }
    
    public List<WMSLayer> getLayers() {
        return layers;
    }
    
    public List<String> getImageFormats() {
        return imageFormats;
    }
    
    public String getGetMapUrl() {
        return getMapUrl;
    }
    
    /**
     * True only between the end of one parse and the start of the next.
     */
    public boolean isReady() {
        return ready;
    }
    
}
