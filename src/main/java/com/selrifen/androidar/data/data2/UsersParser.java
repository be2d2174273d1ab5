/*
 * Parses an XML member list with SAX, turning each user element's name, id and levelofedit
 * attributes into a User stored in members. The constructor only keeps the text. startParsing runs
 * the parse synchronously on the calling thread, and getMembers should be read after it. Parse
 * errors are logged or printed and then swallowed, so the list keeps the users completed before
 * the error.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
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

/**
 * XML Reader.
 * 
 */
public class UsersParser extends DefaultHandler {

	private Context context;
	private boolean comment = false;

	/**
	 * Every startParsing call appends to this same list, so parsing twice lists each member twice.
	 */
	private ArrayList<User> members;
	
	private XMLReader xr;
	private String XML_Content;
	private String data = null;

	// --- states ---
	private boolean inOrganization = false;
	private boolean inUser = false;
	
	/**
	 * Holds the user built in startElement until endElement adds it to members.
	 */
	private User UserBuffer;
	
	/**
	 * Constructor.
	 * @param context Context
	 * @param xmlcontent XML content to parse
	 * @throws IOException IOException
	 */
	public UsersParser(Context context,String xmlcontent) throws IOException {
		
		this.context = context;

		members = new ArrayList<User>();

		this.XML_Content = xmlcontent;

		Log.e("", "MANIFEST READER");
	}

	@Override
	public void endDocument() throws SAXException {

		if (comment) {
			Log.e("", "End READER");
		}

		super.endDocument();
	}


	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		Log.e("", "oulalaSTART:"+localName);
		
		if (localName.trim().equals("organization")) {
			inOrganization = true;
		} 
		else if (localName.trim().equals("user")) {
			inUser = true;
			
			if (atts != null) {
				String user_id = "";
				String user_name = "";
				String user_levelOfEdit = "";
				
				// Attributes are matched exactly by qualified name. A missing attribute stays "",
				// so a user with no levelofedit gets LEVEL_NOT_KNOWN (-1).
				for (int i = 0; i < atts.getLength(); i++) {
					
					if(atts.getQName(i).equals("name"))
					{
						user_name = atts.getValue(i);
					}
					else if(atts.getQName(i).equals("id"))
					{
						user_id = atts.getValue(i);
					}
					else if(atts.getQName(i).equals("levelofedit"))
					{
						user_levelOfEdit = atts.getValue(i);
					}
				}
				UserBuffer = new User(user_id,user_name,user_levelOfEdit);
			}
		}
		
		super.startElement(namespaceURI, localName, qName, atts);
	}

	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.trim().equals("organization")) {
			inOrganization = false;
		} 
		else if (localName.trim().equals("user")) {
			inUser = false;
			members.add(UserBuffer);
		}
	}

	/**
	 * Element text is ignored; all member data comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		
	}

	/**
	 * Each caught error ends the parse quietly. Only a SAXException reaches the log, because
	 * comment stays false, and IOException and FileNotFoundException are only printed.
	 */
	public void startParsing() {
		
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			xr = sp.getXMLReader();

			xr.setContentHandler(this);
			// Never resolve external entities from the received document
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			
			if (comment) {
				Log.e("", "Check 1");
			}
			System.out.println("start pardsing : "+XML_Content);
			// Read the data from the XML string
			InputSource file = new InputSource(new StringReader(XML_Content));
			Log.e("", "Check 2");
			Log.e("", "Check 2");

			// Parse the xml
			xr.parse(file);
			Log.e("", "Check parsing file");

		} catch (SAXException e) {
			Log.e("NewsDroid", e.toString());
		} catch (ParserConfigurationException e) {
			if (comment) {
				Log.e("NewsDroid", e.toString());
			}
		} catch (FileNotFoundException e) {
			if (comment) {
				Log.e("NewsDroid", e.toString());
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (comment) {
				Log.e("NewsDroid", e.toString());
			}
		}
	}
	
	/**
	 * Returns the list itself, which is empty until startParsing has run.
	 */
	public ArrayList<User> getMembers()
	{
		return members;
	}
}
