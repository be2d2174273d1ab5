/*
 * Walks pull-parser events from the parser's current position to the end of the document, keeping
 * open element names on a stack. Text in latitude, longitude, radius, title or sceneid sets
 * running values, and each closing point element adds a tour point built from them.
 */
package com.selrifen.outdoorar.preliminary;

import java.io.IOException;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OATourXMLParser {
	public static OATour parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		OATour tour = new OATour();
		
		Stack<String> inside = new Stack<String>();

		double currLat = 0;
		double currLon = 0;
		float currRadius = 0;
		String currTitle = "";
		// Never reset between points, so a point missing a field keeps the previous point's value.
		String currId = "";
		
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				inside.push(parser.getName());
				break;
			case XmlPullParser.END_TAG:
				// Names are trimmed and lower-cased, so Point or SceneId match too.
				String insideCurrent = inside.peek().trim().toLowerCase();
				inside.pop();
				if(insideCurrent.equals("point"))
				{
					tour.addTourPoint(new OATourPoint(currTitle, currId, currLat, currLon, currRadius));
					System.out.println("Tour has " + tour.getTourPoints().size());
				}
				break;
			case XmlPullParser.TEXT:
				insideCurrent = inside.peek().trim().toLowerCase();
				if(insideCurrent.equals("latitude"))
				{
					// Number text that does not parse throws NumberFormatException out of this
					// method.
					currLat = Double.parseDouble(parser.getText());
				}
				else if(insideCurrent.equals("longitude"))
				{
					currLon = Double.parseDouble(parser.getText());
				}
				else if(insideCurrent.equals("radius"))
				{
					currRadius = Float.parseFloat(parser.getText());
				}
				else if(insideCurrent.equals("title"))
				{
					currTitle = parser.getText();
				}
				else if(insideCurrent.equals("sceneid"))
				{
					currId = parser.getText();
				}
				break;
			}
			eventType = parser.next();
		}
		return tour;
	}
}
