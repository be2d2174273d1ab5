/*
 * SAX handler that collects each name_model text found inside models/model in an XML string.
 * Unlike the texture parser, the constructor parses at once, so name_models is complete when
 * construction returns and get_name_models hands back that same list. Flags mark whether the
 * parser is inside models, model and name_model. Text is gathered in a buffer and stored, trimmed,
 * when name_model closes.
 */
package com.selrifen.androidar.data.data2;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ModelsGetParser extends DefaultHandler {

	private XMLReader xr;
	private String data;

	public ArrayList<String> name_models;

	private boolean in_name_models = false;
	private boolean in_model = false;
	private boolean in_models = false;

	/**
	 * Collects the pieces of one name_model text; it is cleared when that element opens and again
	 * after it closes.
	 */
	private StringBuilder name_buffer = new StringBuilder();

	private boolean comment = true;

	public ModelsGetParser(String data, boolean comment) {

		this.data = data;
		this.comment = comment;

		this.name_models = new ArrayList<String>();

		if (comment) {
			Log.e("", "MANIFEST READER");
		}
		// Runs after name_models is created, because the handler methods add to it during parsing.
		parseXML();
	}

	@Override
	public void endDocument() throws SAXException {
		if (comment) {
			Log.e("", "End READER");
		}
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (comment) {
			Log.e("", "oulalaSTART:" + localName);
		}
		if (localName.trim().equals("models")) {
			this.in_models = true;
		} else if (localName.trim().equals("model")) {
			this.in_model = true;
		} else if (localName.trim().equals("name_model")) {
			this.in_name_models = true;
			// Starting empty keeps text from an earlier unclosed name_model out of this one; the
			// log line that follows is written whatever comment is.
			this.name_buffer.setLength(0);
			Log.e("", "open");
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if (name.trim().equals("models")) {
			this.in_models = false;
		} else if (name.trim().equals("model")) {
			this.in_model = false;
		} else if (name.trim().equals("name_model")) {
			this.in_name_models = false;
			// Example: <models><model><name_model> Chair </name_model></model></models> adds
			// Chair. A name that is blank after trimming, or a name_model outside models/model,
			// adds nothing.
			String name_model = this.name_buffer.toString().trim();
			if (this.in_models && this.in_model && name_model.length() > 0) {
				this.name_models.add(name_model);
			}
			this.name_buffer.setLength(0);
		}

	}

	@Override
	public void characters(char ch[], int start, int length) {
		String chars = (new String(ch).substring(start, start + length));
		try {
			// Both outer flags must be set, so text outside models/model never reaches the buffer.
			if (this.in_models && this.in_model) {
				if (comment) {
					Log.e("", "on passsse:" + chars);
				}
				

				if (this.in_name_models) {
					// Text pieces are collected and added as one entry when name_model closes.
					this.name_buffer.append(chars);
				}
			}
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		}
	}

	public void parseXML() {
		// Exceptions are caught and printed rather than rethrown, so after a failure name_models
		// keeps the names stored before it.
		try {

			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			xr = sp.getXMLReader();
			/*
			 * Create a new ContentHandler and apply it to the XML-Reader
			 */
			xr.setContentHandler(this);
			// External entities resolve to nothing
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

			if (this.comment) {
				Log.e("", "Check 1");
			}

			// READING THE DATA *********************
			InputSource file = new InputSource(new StringReader(data));
			
			
			
			// The raw XML is printed to standard output whatever comment is.
			System.out.println(data);
			
			
			if (this.comment) {
				Log.e("", "Check 2");
			}

			/* Parse the xml data. */
			xr.parse(file);
			if (this.comment) {
				Log.e("", "Check parsing file");
			}

			if (this.comment) {
				checkupfindings();
			}

		} catch (SAXException e) {
			if (this.comment) {
				Log.e("NewsDroid", e.toString());
			}
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			if (this.comment) {
				Log.e("NewsDroid", e.toString());
			}
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			if (this.comment) {
				Log.e("NewsDroid", e.toString());
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (this.comment) {
				Log.e("NewsDroid", e.toString());
			}
		}
	}

	private void checkupfindings() {
		Log.e("AndroidARMAnifestReader", "Model information");
		Log.e("AndroidARMAnifestReader", "placemark information");

		// ID Model
		for (int i = 0; i < this.name_models.size(); i++) {
			Log.e("AndroidARMAnifestReader", "name_model " + i + ": "
					+ this.name_models.get(i));
		}
		Log.e("AndroidARMAnifestReader", "END");
	}

	/**
	 * Returns the parser's own list, not a copy, so changes the caller makes show up in
	 * name_models.
	 */
	public ArrayList<String> get_name_models() {
		return name_models;
	}

	
}
