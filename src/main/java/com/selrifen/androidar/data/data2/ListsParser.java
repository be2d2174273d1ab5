/*
 * SAX handler that reads an XML description of lists grouped under mylists and under
 * organizations. The constructor only stores the XML; startParsing must run before getMyLists and
 * getOtherLists return anything. startElement builds a List or Organization from each element's
 * attributes, and endElement files each closed list under mylists or the current organization and
 * adds each closed organization to otherLists. Element text is ignored; every value comes from
 * attributes.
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ListsParser extends DefaultHandler {

	private XMLReader xr;
	private String data = null;

	// Parsing control
	private boolean inCategorylists = false;
	/**
	 * When a list closes, inMyLists and then inOrganizations decide which collection receives it.
	 */
	private boolean inMyLists = false;
	private boolean inList = false;
	private boolean inOrganizations = false;
	private boolean inOrganization = false;

	private Context context;
	private String XML_Content;

	private ArrayList<com.selrifen.androidar.data.data2.List> myLists;
	private ArrayList<Organization> otherLists;
	private boolean comment;
	/**
	 * Replaced at each list start and stored at its end.
	 */
	private List listBuffer;
	/**
	 * Lists closed inside organizations are added to its lists, so an organization start must have
	 * set it first.
	 */
	private Organization organizationBuffer;
	
	public ListsParser(Context context,String XML_Content) throws IOException {

		this.context = context;
		myLists = new ArrayList<com.selrifen.androidar.data.data2.List>();
		otherLists = new ArrayList<Organization>();
		this.XML_Content=XML_Content;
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
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {

		Log.e("", "oulalaSTART:" + localName);

		if (localName.trim().equals("categorylists")) {
			inCategorylists = true;
		} else if (localName.trim().equals("mylists")) {
			inMyLists = true;
		}else if (localName.trim().equals("organizations")) {
			inOrganizations = true;
		}
		else if (localName.trim().equals("organization")) {
			inOrganization = true;
			// Missing name or id attributes leave empty strings, and the organization starts at
			// LEVEL_NOT_KNOWN.
			if (attributes != null) {
				String nameOrganization = "";
				String idOrganization = "";
				for (int i = 0; i < attributes.getLength(); i++) {
					System.out.println("Attribute Name:"
							+ attributes.getQName(i) + ", Value:"
							+ attributes.getValue(i));

					// Attributes are matched by qualified name, so a prefixed attribute such as
					// x:name is not recognised.
					if (attributes.getQName(i).equals("name")) {
						nameOrganization = attributes.getValue(i);
					} else if (attributes.getQName(i).equals("id")) {
						idOrganization = attributes.getValue(i);
					}
				}
				organizationBuffer = new Organization(nameOrganization, idOrganization, List.LEVEL_NOT_KNOWN);
			}			
		} else if (localName.trim().equals("list")) {
			inList = true;
			if (attributes != null) {
				String nameList = "";
				String idList = "";
				String levelOfEdit = "";
				String levelOfRight = "";
				
				
				// levelofedit and levelofright
				for (int i = 0; i < attributes.getLength(); i++) {
					System.out.println("Attribute Name:"
							+ attributes.getQName(i) + ", Value:"
							+ attributes.getValue(i));

					if (attributes.getQName(i).equals("name")) {
						nameList = attributes.getValue(i);
					} else if (attributes.getQName(i).equals("id")) {
						idList = attributes.getValue(i);
					} else if (attributes.getQName(i).equals("levelofedit")){
						levelOfEdit = attributes.getValue(i);
					} else if (attributes.getQName(i).equals("levelofright")){
						levelOfRight = attributes.getValue(i);
					}
				}
				
				// levelofedit="admin" gives LEVEL_ADMIN (0); a missing or unknown value stays
				// LEVEL_NOT_KNOWN (-1).
				int levelOfEditInt = List.LEVEL_NOT_KNOWN;
				if (levelOfEdit.equals("edit")) {
					levelOfEditInt = List.LEVEL_EDIT;
				} 
				else if (levelOfEdit.equals("admin")) {
					levelOfEditInt = List.LEVEL_ADMIN;
				} 
				else if (levelOfEdit.equals("view")) {
					levelOfEditInt = List.LEVEL_VIEW;
				}
				
				
				listBuffer = new List(nameList, idList, levelOfRight, levelOfEditInt);

				
				
			}
			
		}

		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if (name.trim().equals("categorylists")) {
			inCategorylists = false;
		} else if (name.trim().equals("mylists")) {
			inMyLists = false;
		} else if (name.trim().equals("organizations")){ 
			inOrganizations = false; 
		} else if (name.trim().equals("organization")) {
			inOrganization = false; 
			// Added at its end tag, after its nested lists have been attached.
			otherLists.add(organizationBuffer); 
		} else if (name.trim().equals("list")) {
			inList = false;
			
			// A list inside both mylists and organizations goes to myLists only; one in neither,
			// such as directly under categorylists, is dropped.
			if (inMyLists) {
				myLists.add(listBuffer);
			} else if (inOrganizations) {
				organizationBuffer.lists.add(listBuffer);
			}
		} 
	}

	@Override
	public void characters(char[] ch, int start, int length) {

	}

	/**
	 * Parse errors are only logged. The lists then hold only the
	 * entries closed before the error.
	 */
	public void startParsing() {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			xr.setContentHandler(this);
			// external entities resolve to nothing
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			if (comment) {
				Log.e("", "Check 1");
			}

			System.out.println("start pardsing : "+XML_Content);
			InputSource file = new InputSource(new StringReader(XML_Content));

			Log.e("", "Check 2");

			Log.e("", "Check 2");
			xr.parse(file);

			Log.e("", "Check parsing file");
		} catch (SAXException e) {
			// A SAXException is logged always; the other failures log only when comment is true.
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
	
	
	public ArrayList<com.selrifen.androidar.data.data2.List> getMyLists() {
		return myLists;
	}

	public ArrayList<Organization> getOtherLists() {
		return otherLists;
	}

}
