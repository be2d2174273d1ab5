/*
 * SAX handler that reads texture ids and file names from an XML string into two lists paired by
 * index. The constructor only stores the text; parseXML must be called to fill id_textures and
 * name_textures. Boolean flags track whether the parser is inside model, textures, texture, id and
 * name, and text is buffered only within model/textures/texture. Closing a name element appends
 * the current id and name as one pair, so each texture must give its id before its name.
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

public class ModelParserTextureWS extends DefaultHandler {

	private XMLReader xr;
	private String data;

	/**
	 * These hold the text of the current id and name; each is reset to null when its element opens
	 * and after each pair is stored.
	 */
	private String id_buffer = null;
	private String name_buffer = null;

	public ArrayList<String> id_textures;
	public ArrayList<String> name_textures;

	private boolean inModel = false;
	private boolean inTextures = false;
	private boolean inTexture = false;
	private boolean inID = false;
	private boolean inName = false;
	
	private int targetFlag;

	/**
	 * When true, progress, parse errors and the collected pairs are written to the log.
	 */
	private boolean comment = true;

	public ModelParserTextureWS(String data, boolean comment) {

		this.data = data;
		this.comment = comment;

		this.id_textures = new ArrayList<String>();
		this.name_textures = new ArrayList<String>();
		if (comment) {
			Log.e("", "MANIFEST READER");
		}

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
		if (localName.trim().equals("model")) {
			this.inModel = true;
		} else if (localName.trim().equals("textures")) {
			this.inTextures = true;
		} else if (localName.trim().equals("texture")) {
			this.inTexture = true;
		} else if (localName.trim().equals("id")) {
			this.inID = true;
			// Clearing here drops any text left from an earlier id that was never paired with a
			// name.
			this.id_buffer = null;
		} else if (localName.trim().equals("name")) {
			this.inName = true;
			this.name_buffer = null;
		} 

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if (name.trim().equals("model")) {
			this.inModel = false;
		} else if (name.trim().equals("textures")) {
			this.inTextures = false;
		} else if (name.trim().equals("texture")) {
			this.inTexture = false;
		} else if (name.trim().equals("id")) {
			this.inID = false;
		} else if (name.trim().equals("name")) {
			this.inName = false;
			// Example: <texture><id>7</id><name>wood.png</name></texture> adds 7 and wood.png at
			// the same index. If name comes first, the pair gets the id null, and an empty name
			// also stores null.
			this.id_textures.add(this.id_buffer);
			this.name_textures.add(this.name_buffer);
			this.id_buffer = null;
			this.name_buffer = null;
		}

	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Takes the slice start..start+length of the buffer; the text is not trimmed, so <id> 7
		// </id> stores " 7 ".
		String chars = (new String(ch).substring(start, start + length));
		try {
			if (this.inModel) {
				if (this.comment) {
					Log.e("", "on passsse:" + chars);
				}
				
				// Text directly inside texture but outside id or name, such as whitespace between
				// tags, is ignored because neither flag is set.
				if (this.inTextures && this.inTexture) {
					if (this.inID) {
						// SAX may split one text node across several characters calls. The
						// pieces are joined here.
						this.id_buffer  = (this.id_buffer == null) ? chars : this.id_buffer + chars;
					}
					if (this.inName) {
						this.name_buffer = (this.name_buffer == null) ? chars : this.name_buffer + chars;
					}
				}
			}
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		}
	}
	
	public void parseXML() {
		// Errors are caught below and not rethrown, so after a failure the lists keep whatever
		// pairs were stored before it; SAX and configuration errors are logged only when comment
		// is true.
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
		} catch (ParserConfigurationException e) {
			if (this.comment) {
				Log.e("NewsDroid", e.toString());
			}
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
	
	/**
	 * Uses the positions of the id list to index name_textures; both lists grow together in
	 * endElement, so their sizes match.
	 */
	private void checkupfindings() {
		Log.e("AndroidARMAnifestReader", "Model information");
		Log.e("AndroidARMAnifestReader", "placemark information");

		for (int i = 0; i < this.id_textures.size(); i++) {
			Log
					.e("AndroidARMAnifestReader", "id: " + this.id_textures.get(i) 
							+ ",name:"+this.name_textures.get(i) );
		}
		Log.e("AndroidARMAnifestReader", "END");
	}

}
