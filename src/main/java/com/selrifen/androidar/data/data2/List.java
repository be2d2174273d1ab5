/*
 * Holds one list's name, id, visibility string and numeric edit level, and can ask the server to
 * create the list. createList sends an HTTP PUT whose XML body carries the name and visibility,
 * with the user id and stored user key as path segments, and returns the first line of the reply
 * or "error".
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.text.TextUtils;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class  List {
	
	/**
	 * ListsParser maps the attribute words admin, edit and view to the first three codes and
	 * anything else to LEVEL_NOT_KNOWN; ListView turns them back into text.
	 */
	public static final int LEVEL_ADMIN = 0;
	public static final int LEVEL_EDIT = 1;
	public static final int LEVEL_VIEW = 2;
	public static final int LEVEL_NOT_KNOWN = -1;
	public static final int EXCLUDED = 3;

	private String id;
	private int levelOfEdit;
	private String name;
	private String levelofright;
	
	public List(String name, String id,String levelofright,int levelOfEdit){ 
		this.name=name;
		this.id=id;
		this.levelofright = levelofright;
		this.levelOfEdit=levelOfEdit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getLevelOfEdit() {
		return levelOfEdit;
	}

	public void setLevelOfEdit(int levelOfEdit) {
		this.levelOfEdit = levelOfEdit;
	}

	public String getLevelofright() {
		return levelofright;
	}

	public void setLevelofright(String levelofright) {
		this.levelofright = levelofright;
	}
	
	
	public String createList(Context _context,String facebook_id_user){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// The create-list resource string is followed by the user id and the key from
			// preferences, each ending in a slash.
			HttpPut httpput = new HttpPut(_context.getResources().getString(R.string.web_path_createlist_auth)+facebook_id_user+"/"+PreferencesAndroidAR.getUserKey(_context)+"/");
			
            StringEntity st = new StringEntity("<list><name>" + escapeXml(this.name) + "</name>" +
            										  "<levelofright>"+escapeXml(this.levelofright)+"</levelofright>" +
            		
            		"</list>", "UTF-8");
            System.out.println(st.toString());
            httpput.setEntity(st);
            
			httpput.setHeader("Content-Type", "application/xml; charset=UTF-8"); //to server
              HttpResponse response = httpClient.execute(httpput); 
			
			HttpEntity entity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader((entity.getContent())));
			
			String output;
			try {
				// Only the first response line is kept, and the reader is closed even if reading
				// fails.
				output = reader.readLine();
			} finally {
				reader.close();
			}
		
			// An empty body gives null here and falls through to "error", as do all caught
			// exceptions, so callers compare against that literal.
			if (output!= null) {
				System.out.println(output);
				return output;
			}
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing this one-off client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return "error";
		
	}
	
	// keeps markup characters in values from breaking the request body
	private static String escapeXml(String value) {
		// A null value stays null, and the concatenation in createList then writes the text null
		// into the element.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	
	

}
