/*
 * Parses an XML reply that lists organizations into Organization objects with SAX. The constructor
 * only stores the text; startParsing runs the parse with this object as content handler, and
 * getMyOrganizations returns the collected list afterwards. Each opening organization element
 * builds organizationBuffer from its attributes, and each closing one appends that buffer to the
 * list. An organization is therefore kept only once its end tag is reached.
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

public class OrganizationsParser  extends DefaultHandler {
	private XMLReader xr;
	/**
	 * Filled in document order by endElement; after a parse error it holds the organizations
	 * completed before the error.
	 */
	private ArrayList<Organization> organizations;
	private List listBuffer;

	
	private Organization organizationBuffer;
	private String data = null;
	private String XML_Content;
	private boolean comment;

	private Context context;

	private boolean inCategorylists = false;
	private boolean inMyLists = false;
	private boolean inList = false;
	
	private boolean inOrganizations = false;
	private boolean inOrganization = false;

	public OrganizationsParser(Context context, String XML_Content) throws IOException {
		this.context = context;

		organizations =  new ArrayList<Organization>();

		this.XML_Content = XML_Content;

		Log.e("", "MANIFEST READER");

	}

	@Override
	public void endDocument() throws SAXException {
		if (comment)Log.e("", "End READER");
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		Log.e("", "oulalaSTART:"+localName);

		// Tags are compared by localName after trimming; other elements are ignored.
		if(localName.trim().equals("organizations")){
			inOrganizations = true;

		}else if(localName.trim().equals("organization")){
			inOrganization = true;
			
			if(attributes != null){
				// Attributes that are absent keep "" and so fall into the excluded branch below.
				String nameOrganization = "";
				String idOrganization = "";
				String levelofeditlistonorganization = "";
				String levelofedituseronorganization = "";
				
				for(int i = 0; i < attributes.getLength(); i++) {
					System.out.println("Attribute Name:"+attributes.getQName(i)+", Value:"+attributes.getValue(i));

					if(attributes.getQName(i).equals("name")){
						nameOrganization = attributes.getValue(i);
					}else if(attributes.getQName(i).equals("id")){
						idOrganization = attributes.getValue(i);
					}else if(attributes.getQName(i).equals("levelofeditlistonorganization")){
						levelofeditlistonorganization = attributes.getValue(i);
					}else if(attributes.getQName(i).equals("levelofedituseronorganization")){
						levelofedituseronorganization = attributes.getValue(i);
					}
				}
	
				int levelofeditlistonorganizationINT;
				// Only the exact words "admin", "edit" and "view" map to their constants; anything
				// else, including a missing attribute, becomes LEVEL_EXCLUDED, not
				// LEVEL_NOT_KNOWN.
				if(levelofeditlistonorganization.equals("admin")){
					levelofeditlistonorganizationINT=Organization.LEVEL_ADMIN;
				}else if(levelofeditlistonorganization.equals("edit")){
					levelofeditlistonorganizationINT=Organization.LEVEL_EDIT;
				}else if(levelofeditlistonorganization.equals("view")){
					levelofeditlistonorganizationINT=Organization.LEVEL_VIEW;
				}else{ //excluded
					levelofeditlistonorganizationINT=Organization.LEVEL_EXCLUDED;
				}
				
				int levelofedituseronorganizationINT;
				if(levelofedituseronorganization.equals("admin")){
					levelofedituseronorganizationINT=Organization.LEVEL_ADMIN;
				}else if(levelofedituseronorganization.equals("edit")){
					levelofedituseronorganizationINT=Organization.LEVEL_EDIT;
				}else if(levelofedituseronorganization.equals("view")){
					levelofedituseronorganizationINT=Organization.LEVEL_VIEW;
				}else{ //excluded
					levelofedituseronorganizationINT=Organization.LEVEL_EXCLUDED;
				}
				
				
				// The four-argument constructor takes the user level before the list level, the
				// reverse of the order in which the two were converted above.
				organizationBuffer = new Organization(
						nameOrganization, idOrganization, levelofedituseronorganizationINT,levelofeditlistonorganizationINT);
			}
			
		} 
		super.startElement(uri, localName, name, attributes);
	}


	@Override
	public void endElement(String uri, String name, String qName)
	throws SAXException {

		if(name.trim().equals("organizations")){
			inOrganizations = false;
		}
		
		
		else if(name.trim().equals("organization")){
			inOrganization = false;
			// Appends whatever startElement last built; entries that share a name or id are all
			// kept.
			organizations.add(organizationBuffer);

		} 


	}

	public void startParsing(){
		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			xr = sp.getXMLReader();
			// Do not resolve external entities in the server response
			try {
				// If either feature cannot be set, the error is ignored and parsing goes on with
				// the reader's defaults.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the reader does not support these features
			}

			xr.setContentHandler(this);
			if (comment)Log.e("", "Check 1");
			System.out.println("start pardsing : " + XML_Content);
			InputSource file = new InputSource(new StringReader(
					XML_Content));
			Log.e("", "Check 2");

			Log.e("", "Check 2");
			// Parses synchronously, so all handler callbacks have run by the time this returns.
			xr.parse(file);
			Log.e("", "Check parsing file");


		} catch (SAXException e) {
			// Exceptions are caught here, so a caller can tell a failed parse from a short reply
			// only by the list's contents.
			Log.e("NewsDroid", e.toString());
		} catch (ParserConfigurationException e) {
			if (comment) Log.e("NewsDroid", e.toString());
		}catch (FileNotFoundException e){
			if (comment) Log.e("NewsDroid", e.toString());
			e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
			if (comment) Log.e("NewsDroid", e.toString());
		}

	}

	/**
	 * Element text is ignored; every value the parser uses comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}
	
	public ArrayList<Organization> getMyOrganizations() {
		return organizations;
	}
	

	
}
