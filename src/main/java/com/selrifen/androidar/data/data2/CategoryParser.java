/*
 * Parses an XML string with SAX and collects, in document order, the text of id_type, name_type
 * and number elements found inside category elements into three lists. Parsing runs from the
 * constructor, so the lists are complete once the object exists, and the getters return those same
 * lists. The handler methods share a text buffer and flags: startElement empties the buffer,
 * characters appends to it while inside a category, and endElement copies it into the matching
 * list. Parse errors are caught, and the lists keep whatever was read before the error.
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

public class CategoryParser extends DefaultHandler {

	private XMLReader xr;
	
	private boolean inCategory = false;
	private boolean inid_type = false;
	private boolean inname_type = false;
	private boolean innumber = false;
	
	public ArrayList<String> id_category;
	public ArrayList<String> name_category;
	public ArrayList<String> nb_scene;
	private StringBuilder text = new StringBuilder();

	// enables debug logging
	private boolean comment=false;
	private String data;
	
	/**
	 * The second argument turns on debug logging, including the dump of the parsed lists after
	 * parsing.
	 */
	public CategoryParser(String XMLData, boolean _comment) {
		this.data = XMLData;
		this.comment=_comment;
		id_category = new ArrayList<String>();
		name_category = new ArrayList<String>();
		nb_scene = new ArrayList<String>();
		
		if(comment){
			Log.e("","MANIFEST READER");
		}
		
		this.parseXML();
	}
	@Override
	public void endDocument() throws SAXException
	{
		if(comment){
			Log.e("","End READER");	
		}
		super.endDocument();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if(comment){
			Log.e("","oulalaSTART:"+localName);
		
		}
		// Emptying the buffer at every opening tag means only the text of the element opened last
		// reaches a list; in <category><id_type>7</id_type>, the buffer is cleared at id_type
		// before "7" is appended.
		text.setLength(0);
		if (localName.trim().equals("category"))
		{
			inCategory= true;
		}
		else if (localName.trim().equals("id_type"))
		{
			inid_type = true;
		}
		else if (localName.trim().equals("name_type"))
		{
			inname_type = true;
		}
		else if (localName.trim().equals("number"))
		{
			innumber = true;
		}
			
		super.startElement(namespaceURI, localName, qName, atts);
		
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		if (localName.trim().equals("category"))
		{
			inCategory= false;
		}
		else if (localName.trim().equals("id_type"))
		{
			// Text is only kept inside a category, so an id_type outside one is dropped; the three
			// lists line up only if each category holds exactly one of each element.
			if (inCategory) id_category.add(text.toString());
			inid_type = false;
		}
		else if (localName.trim().equals("name_type"))
		{
			if (inCategory) name_category.add(text.toString());
			inname_type = false;
		}
		else if (localName.trim().equals("number"))
		{
			if (inCategory) nb_scene.add(text.toString());
			innumber = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		String chars = (new String(ch).substring(start, start + length));
		
		try
		{						
			// SAX may deliver one element's text over several calls; the pieces are joined and
			// added, untrimmed, once the element closes.
			if (inCategory)
			{
				if(comment){
					Log.e("","on passsse:"+chars);	
				}
				text.append(chars);
			}
			
		}catch(NumberFormatException nfe)
		{
			nfe.printStackTrace();
		}
	}

	public void parseXML()
	{
		try 
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			xr = sp.getXMLReader();
			try {
				// Both external-entity features are switched off before parsing; a parser that
				// rejects either feature is still used as is.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser does not support turning off external entities
			}
			xr.setContentHandler(this);
			if(comment){
				Log.e("","Check 1");	
			}
			InputSource file = new InputSource(new StringReader(data));
			if(comment){
				Log.e("","Check 2");	
			}
			xr.parse(file);
			if(comment){
				Log.e("","Check parsing file");	
			}
			if (comment)
			{
				this.checkupfindings();
			}
						
		} catch (SAXException e) 
		{
			if(comment){
				Log.e("NewsDroid", e.toString());	
			}
		} catch (ParserConfigurationException e)
		{
			if(comment){
				Log.e("NewsDroid", e.toString());	
			}
		} catch (FileNotFoundException e) {
			if(comment){
				Log.e("NewsDroid", e.toString());	
			}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(comment){
				Log.e("NewsDroid", e.toString());	
			}
		}
	}

	private void checkupfindings(){
		Log.e("AndroidARMAnifestReader", "Model information");
		Log.e("AndroidARMAnifestReader", "placemark information");
		// Loops over the name list's size and reads the other two lists at the same index, so it
		// expects all three to be of equal length.
		for(int i=0; i<this.name_category.size(); i++){
			Log.e("AndroidARMAnifestReader", "id: "+this.id_category.get(i)+",name:"+name_category.get(i)+","+nb_scene.get(i));
		}
		Log.e("AndroidARMAnifestReader", "END");
	}

	public ArrayList<String> getID_Category(){
		return this.id_category;
	}
	
	public ArrayList<String> getName_Category(){
		return this.name_category;
	}
	
	public ArrayList<String> getNB_scene_Category(){
		return this.nb_scene;
	}
}
