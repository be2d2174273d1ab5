/*
 * Holds one organization member (id, name and an integer level) and sends two XML requests over
 * HTTP PUT: one changes a member's level and one adds a member by name. The two static transform
 * methods convert between the integer levels and the words "admin", "edit", "view" and "excluded".
 * These words fill the request bodies and the String constructor that UsersParser uses. Each
 * request builds its URL from a string resource plus the stored username and key. It returns the
 * first line of the reply, or a fixed error string when nothing could be read.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class User {

	/**
	 * UserView uses these values directly as spinner item positions and reads positions back as
	 * levels, so 0 to 3 also index the level list shown there.
	 */
	public static final int LEVEL_ADMIN = 0;
	public static final int LEVEL_EDIT = 1;
	public static final int LEVEL_VIEW = 2;
	public static final int LEVEL_EXCLUDED = 3;
    public static final int LEVEL_NOT_KNOWN = -1;

	public User(String user_id, String user_name, int levelOfEdit) {
		super();
		this.user_id = user_id;
		this.user_name = user_name;
		this.levelOfEdit = levelOfEdit;
	}

	/**
	 * A missing or misspelled level such as "" or "Admin" becomes LEVEL_NOT_KNOWN, and a null one
	 * throws a NullPointerException in transformLevelOfEditToInt.
	 */
	public User(String user_id, String user_name, String levelOfEdit) {
		super();
		this.user_id = user_id;
		this.user_name = user_name;
		this.levelOfEdit = transformLevelOfEditToInt(levelOfEdit);
	}
	
	/**
	 * The id stays null and the level keeps the int default 0, which is LEVEL_ADMIN.
	 */
	public User(String user_name)
	{
		super();
		this.user_name = user_name;
	}
	
	public User()
	{
		
	}

	private String user_id;
	private String user_name;
	private int levelOfEdit;
	
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public int getLevelOfEdit() {
		return levelOfEdit;
	}
	public void setLevelOfEdit(int levelOfEdit) {
		this.levelOfEdit = levelOfEdit;
	}
	
	/**
	 * Only 0, 1 and 2 get their own words; every other value, including 3 and LEVEL_NOT_KNOWN
	 * (-1), comes out as "excluded".
	 */
	public static String transformLevelOfEditToString(int levelOfEdit)
	{
		return levelOfEdit==LEVEL_ADMIN?"admin":levelOfEdit==LEVEL_EDIT?"edit":levelOfEdit==LEVEL_VIEW?"view":"excluded";
	}
	
	/**
	 * Matching is exact and case-sensitive: "view" gives 2, but "View" gives -1.
	 */
	public static int transformLevelOfEditToInt(String levelOfEdit)
	{
		return levelOfEdit.equals("admin")?LEVEL_ADMIN:levelOfEdit.equals("edit")?LEVEL_EDIT:levelOfEdit.equals("view")?LEVEL_VIEW:levelOfEdit.equals("excluded")?LEVEL_EXCLUDED:LEVEL_NOT_KNOWN;
	}
	
	// Escapes XML special characters so values cannot alter the request document
	private static String escapeXml(String value)
	{
		// The "&" is replaced first so that the entities added afterwards are not escaped again:
		// "<" becomes "&lt;", not "&amp;lt;". A null value is sent as the text "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Returns the reply's first line as is, or "error" after an exception or an empty reply;
	 * UserView.updateLOE checks for that value.
	 */
	public String updateLevelOfEditOnOrganization(Context c, String userId, String newLevelOfEdit, String organization_name)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			
			// The URL is the resource path followed by "<username>/<key>/", both read from
			// PreferencesAndroidAR.
			HttpPut httpput = new HttpPut(c.getResources().getString(R.string.web_path_modifylistoflevel_user_auth)+PreferencesAndroidAR.getUsername(c)+"/"+PreferencesAndroidAR.getUserKey(c)+"/");
			
			String st = "<user>" +
			"<organizationName>"+escapeXml(organization_name)+"</organizationName>" +
			"<userID>"+escapeXml(this.getUser_id())+"</userID>" +
			"<levelOfEdit>"+escapeXml(newLevelOfEdit)+"</levelOfEdit>" +
			"</user>";
			
			StringEntity xmlEntity = new StringEntity(st, "UTF-8");
			System.out.println(xmlEntity.toString());
			httpput.setEntity(xmlEntity);
			httpput.setHeader("Content-Type","application/xml; charset=UTF-8");
			HttpResponse response = httpClient.execute(httpput);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
	    	
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    	String line = reader.readLine();
	    	if(line != null) {
	    		System.out.println(line);
	    		return line;
	    	}
			
	    	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs on every path, after the reply line has been read, so the connections are
			// released whether a line was returned or the call failed.
			httpClient.getConnectionManager().shutdown();
		}
		
		return "error";
	}

	/**
	 * The level is written through transformLevelOfEditToString, so a user whose level is -1 is
	 * sent as "excluded".
	 */
	public String addUserNameToOrganization(Context c, String organization_name)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			
		HttpPut httpput = new HttpPut(c.getResources().getString(R.string.web_path_add_user_to_organization_auth)+PreferencesAndroidAR.getUsername(c)+"/"+PreferencesAndroidAR.getUserKey(c)+"/");
			
			String st = "<data>" +
			"<userNameToAdd>"+escapeXml(getUser_name())+"</userNameToAdd>" +
			"<levelOfEdit>"+transformLevelOfEditToString(getLevelOfEdit())+"</levelOfEdit>" +
			"<organization_name>"+escapeXml(organization_name)+"</organization_name>" +
			"</data>";
			
			StringEntity xmlEntity = new StringEntity(st, "UTF-8");
			System.out.println(xmlEntity.toString());
			httpput.setEntity(xmlEntity);
			httpput.setHeader("Content-Type","application/xml; charset=UTF-8");
			HttpResponse response = httpClient.execute(httpput);
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
	    	
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    	String line = reader.readLine();
	    	if(line != null) {
	    		System.out.println(line);
	    		return line;
	    	}
			
	    	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		// This fallback is shaped as XML, so a check for a "<error" prefix, like the one in
		// UserView.updateLOE, also catches it.
		return "<error>Internal error ...</error>";
		
	}
	
}
