/*
 * Reads a vector layer from an XML file in two passes. The constructor parses the file once, keeps
 * the text of the first name and description elements found below the root, and sets valid only if
 * parsing succeeds. The first getVectorLayer call on a valid object runs read. read parses the
 * file again and, through parse, turns point, linestring and polygon elements into ColourPoints,
 * LineStrings and Polygons. dataRead keeps read from running twice, because read appends to the
 * same layer lists; an invalid object hands out a fresh empty layer instead.
 */
package com.selrifen.androidar.data.gis.vector;

import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeoVec {
	private VectorLayer vectorLayer = new VectorLayer();

	private String name = "";

	private String description = "";

	private String filename = "";

	private boolean dataRead = false;

	private boolean valid = false;

	public GeoVec(String filename) {
		this.filename = filename;

		// Using factory get an instance of document builder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Turns off external general and parameter entity processing; if the parser rejects either
		// feature, the exception is swallowed and the builder keeps its default settings.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(filename);

			// parse using builder to get DOM representation of the XML file
			Document dom;
			try {
				dom = db.parse(fis);
			} finally {
				// The stream is closed whether parse succeeds or throws, and an exception from
				// parse still reaches the outer catch.
				fis.close();
			}

			Element el = dom.getDocumentElement();

			// getElementsByTagName searches every descendant in document order, so a name element
			// nested inside a feature counts if it comes first; when no such element exists the
			// field keeps its default.
			if (el.getElementsByTagName("name").getLength() > 0) {
				this.name = el.getElementsByTagName("name").item(0)
						.getTextContent();
			}

			if (el.getElementsByTagName("description").getLength() > 0) {
				this.description = el.getElementsByTagName("description")
						.item(0).getTextContent();
			}
			
			// valid is set only after the whole file has parsed. A missing file or malformed XML
			// leaves it false.
			valid = true;

		} catch (Exception e) {
			valid = false;
		}

	}
	
	/**
	 * Runs at most once, from getVectorLayer, after the constructor found the file parseable. Any
	 * failure marks the object invalid and is rethrown unchecked, so later getVectorLayer calls
	 * return an empty layer. A non-numeric coordinate that escapes parse counts as such a failure.
	 */
	private void read() {

		// Using factory get an instance of document builder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder db;

		try {
			db = dbf.newDocumentBuilder();
			FileInputStream fis = new FileInputStream(filename);

			// parse using builder to get DOM representation of the XML file
			Document dom;
			try {
				dom = db.parse(fis);
			} finally {
				fis.close();
			}

			Element el = dom.getDocumentElement();

			if (el.getElementsByTagName("name").getLength() > 0) {
				this.name = el.getElementsByTagName("name").item(0)
						.getTextContent();
			}

			if (el.getElementsByTagName("description").getLength() > 0) {
				this.description = el.getElementsByTagName("description")
						.item(0).getTextContent();
			}

			System.out.println(name + " - " + description);

			// A point element yields one ColourPoint per accepted coord child, all with the
			// element's colour; an element with no usable coord adds nothing.
			NodeList npoints = el.getElementsByTagName("point");

			for (int i = 0; i < npoints.getLength(); i++) {

				VecData vec = parse(npoints.item(i));

				for (GeoPoint gp : vec.geopoints) {
					vectorLayer.colourPoints.add(new ColourPoint(gp, vec.colour));
				}

			}

			// Each linestring or polygon element becomes exactly one feature, even when none of
			// its coords were accepted and its point list is empty.
			NodeList nlinestrings = el.getElementsByTagName("linestring");

			for (int i = 0; i < nlinestrings.getLength(); i++) {

				VecData vec = parse(nlinestrings.item(i));

				vectorLayer.lineStrings.add(new LineString(vec.geopoints, vec.colour));

			}

			NodeList npolygons = el.getElementsByTagName("polygon");

			for (int i = 0; i < npolygons.getLength(); i++) {

				VecData vec = parse(npolygons.item(i));

				vectorLayer.polygons.add(new Polygon(vec.geopoints, vec.colour));

			}

			valid = true;
			dataRead = true;

		} catch (Exception e) {
			valid = false;
			throw new RuntimeException(e);
		}

	}

	/**
	 * Reads the colour attribute and the direct coord children of one feature element, not deeper
	 * ones. Colour is 0 when the attribute is absent and white when Color.parseColor rejects it. A
	 * coord counts only when it has both attributes; latitude 51.5 becomes 51500000 microdegrees,
	 * and the cast drops any fraction. A non-numeric attribute throws NumberFormatException out of
	 * this method.
	 */
	private VecData parse(Node point) {
		VecData vecdata = new VecData();
		vecdata.colour = 0;

		NamedNodeMap attr = point.getAttributes();
		if (attr != null && attr.getNamedItem("colour") != null) {
			try {
				vecdata.colour = Color.parseColor(attr.getNamedItem("colour")
						.getNodeValue());
			} catch (IllegalArgumentException e) {
				vecdata.colour = Color.WHITE;
			}
		}

		boolean children = point.hasChildNodes();
		if (!children)
			System.out.println("No child nodes");
		if (point != null)
			System.out.println("" + point.getNodeName());

		for (int i = 0; i < point.getChildNodes().getLength(); i++) {
			Node item = point.getChildNodes().item(i);
			if (item != null && item.getNodeName() != null
					&& item.getNodeName().equals("coord")) {

				Node coord = item;

				// 1000 marks a coordinate that was not given
				double latitude = 1000;
				double longitude = 1000;

				if (coord != null && coord.hasAttributes()) {
					attr = coord.getAttributes();
					if (attr != null && attr.getNamedItem("latitude") != null)
						latitude = Double.parseDouble(attr
								.getNamedItem("latitude").getNodeValue());
					if (attr != null && attr.getNamedItem("longitude") != null)
						longitude = Double.parseDouble(attr.getNamedItem(
								"longitude").getNodeValue());
				}

				GeoPoint gp = null;
				if (longitude != 1000 && latitude != 1000) {
					try {
						gp = new GeoPoint((int) (latitude * 1E6),
								(int) (longitude * 1E6));
					} catch (IllegalArgumentException e) {
						// invalid coordinates are skipped
					}
				}

				if (gp != null) {
					vecdata.geopoints.add(gp);
				}

			}
		}

		return vecdata;
	}

	private class VecData {
		public int colour = 0;

		public LinkedList<GeoPoint> geopoints = new LinkedList<GeoPoint>();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String toString() {
		if (valid) {
			return "Geovec: " + name + " - " + description;
		} else {
			return "NonGeovec XML Document";
		}
	}

	/**
	 * Returns the cached layer's own list, so changes the caller makes persist across calls.
	 */
	public List<ColourPoint> getColourPoints() {
		return getVectorLayer().colourPoints;
	}

	public List<LineString> getLineStrings() {
		return getVectorLayer().lineStrings;
	}

	public List<Polygon> getPolygons() {
		return getVectorLayer().polygons;
	}
	
	/**
	 * Reads lazily on first use; an invalid object, or one whose read failed, gets a new empty
	 * layer on each call.
	 */
	public VectorLayer getVectorLayer() {
		if (valid) {
			if (!dataRead) {
				this.read();
			}
			return vectorLayer;
		} else {
			return new VectorLayer();
		}
	}

}
