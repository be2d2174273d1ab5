/*
 * SAX handler that turns an XML string of comment elements into a list of Comment objects. The
 * constructor creates the list and parses at once through parseXML, so getComments can be called
 * right after construction. startElement clears the text buffer and raises the flag for a
 * recognised element, characters copies text into the Comment being filled while the matching
 * flags are up, and endElement lowers the flags and, at each closing comment, stores the buffer
 * and starts a fresh Comment. The boolean constructor argument only switches debug logging.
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

public class CommentsParser extends DefaultHandler {
	private XMLReader xr;
	
	private Context _context;
	private String data;
	private boolean comment;




	/**
	 * A field value is copied only while inComment and that field's own flag are both true.
	 */
	private boolean inComment=false;
	private boolean inName_user = false;
	private boolean inId_user = false;
	private boolean inComment_content = false;
	private boolean inid_comments = false;
	private boolean indate_commented = false;
	private boolean inname_type_comment = false;
	private boolean inid_content = false;
	private boolean invalue_rate = false;
	
	
	private ArrayList<Comment> mycomments;

	
	/**
	 * A new object is created up front and after every closing comment tag, so each list entry is
	 * a distinct Comment.
	 */
	private Comment commentBuffer;
	/**
	 * A SAX parser may deliver one text node over several characters calls, so chunks are gathered
	 * here; startElement clears it, keeping text of the previous element out.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	

	

	
	public CommentsParser(Context context,String data,boolean comment) {
		this._context=context;
		this.data=data;
		this.comment=comment;
		
		mycomments = new ArrayList<Comment>();
		commentBuffer = new Comment(_context);
		
		if(comment){Log.e("","MANIFEST READER");}
		parseXML();
		
		
	}

	@Override
	public void endDocument() throws SAXException {
		if(comment){Log.e("","End READER");}
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		if(comment){Log.e("","oulalaSTART:"+localName);}
		textBuffer.setLength(0);
		
		if (localName.trim().equals("comment")) {
			inComment = true;
		} 
		else if (localName.trim().equals("name_user")) {
			inName_user = true;
		}
		else if (localName.trim().equals("id_user")) {
			inId_user = true;
		}
		else if (localName.trim().equals("comment_content")) {
			inComment_content = true;
		}
		else if (localName.trim().equals("id_comments")) {
			inid_comments = true;
		}
		else if (localName.trim().equals("date_commented")) {
			indate_commented = true;
		}
		else if (localName.trim().equals("name_type_comment")) {
			inname_type_comment = true;
		}
		else if (localName.trim().equals("id_content")) {
			inid_content = true;
		}
		else if (localName.trim().equals("value_rate")) {
			invalue_rate = true;
		}
		
		
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String name, String qName)
			throws SAXException {
		if (name.trim().equals("comment")) {
			inComment = false;
			// A comment element is stored even if none of its fields appeared, holding whatever
			// the new Comment started with.
			mycomments.add(commentBuffer);
			commentBuffer = null;
			commentBuffer = new Comment(_context);
		}
		else if (name.trim().equals("name_user")) {
			inName_user = false;
		}
		else if (name.trim().equals("id_user")) {
			inId_user = false;
		}
		else if (name.trim().equals("comment_content")) {
			inComment_content = false;
		}
		else if (name.trim().equals("id_comments")) {
			inid_comments = false;
		}
		else if (name.trim().equals("date_commented")) {
			indate_commented = false;
		}
		else if (name.trim().equals("name_type_comment")) {
			inname_type_comment = false;
		}
		else if (name.trim().equals("id_content")) {
			inid_content = false;
		}
		else if (name.trim().equals("value_rate")) {
			invalue_rate = false;
		}
		
		
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Copies only this call's slice of ch; text then holds everything read since the element
		// began, so a value split over two calls is stored whole after the second.
		String chars = new String(ch).substring(start, start + length);
		String text = textBuffer.append(chars).toString();
		
		try {


			if (inComment) {
				if(comment){Log.e("","on passsse:"+chars);}
				if (inName_user) {
					
					commentBuffer.userName = text;
				}	
				if (inId_user) {
					
					commentBuffer.id_user = text;
				}	
				if (inComment_content) {
					
					commentBuffer.comment = text;
				}	
				if (inid_comments) {
					
					commentBuffer.id_comment = text;
				}
				if (indate_commented) {
					
					commentBuffer.date_comment_posted = text;
				}	
				if (inname_type_comment) {
					// Type and rate look only at the current chunk, not the gathered text; a type
					// other than "picture" leaves which_support_for_content unchanged.
					if(!chars.equals("null")){
						if(chars.equals("picture")){
							commentBuffer.which_support_for_content = Comment.PICTURE;
						}
					}				
				}
				if (inid_content) {
					commentBuffer.id_content = text;
				}	
				if (invalue_rate) {
					if(!chars.equals("null")){
						commentBuffer.comment_has_been_rated_by_same_user = true;
						// The rated flag is set before parsing, so a non-numeric chunk sets it
						// true, throws NumberFormatException, which the catch below only prints,
						// and leaves comment_rate as it was.
						commentBuffer.comment_rate = Integer.valueOf(chars);
					}
					else{
						commentBuffer.comment_has_been_rated_by_same_user = false;
					}
					
				}					
				
			}

		
		
		
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a SAX reader with this object as content handler and runs it over the data string;
	 * errors are caught, so the list keeps the comments closed before the error.
	 */
	public void parseXML() {
		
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
			if(comment){Log.e("","Check 1");}
			InputSource file = new InputSource(new StringReader(data));
			
			if(comment){Log.e("","Check 2");}
			
			
			xr.parse(file);
			
			if(comment){Log.e("","Check parsing file");}

			if(comment){checkupfindings();}

		} catch (SAXException e) {
			// Malformed XML is logged even with debug logging off; the other failures log only
			// when it is on.
			Log.e("NewsDroid", e.toString());
		}
		catch (ParserConfigurationException e) {
			if(comment){Log.e("NewsDroid", e.toString());}
		}
		catch (FileNotFoundException e) {
			if(comment){Log.e("NewsDroid", e.toString());}
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(comment){Log.e("NewsDroid", e.toString());}
		}

	}
	
	
	
	/**
	 * Logs each parsed comment's user name, text, rate and support type; parseXML calls it only
	 * when debug logging is on.
	 */
	private void checkupfindings() {
		
		
		Log.e("AndroidARMAnifestReader","Model information");
	
		
		Log.e("AndroidARMAnifestReader","placemark information");
		for(Comment commment : mycomments){
			Log.e("AndroidARMAnifestReader","name: "+commment.userName+",comment:"+commment.comment+",rate:"+commment.comment_rate+",support:"+commment.which_support_for_content);
		}

		
		Log.e("AndroidARMAnifestReader","END");
	}

	public ArrayList<Comment> getComments() {
		return mycomments;
	}

}
