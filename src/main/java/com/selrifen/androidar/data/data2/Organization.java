/*
 * Models an organization with a name, an id and edit levels, and sends its changes to a web
 * service. Each network method builds a URL from a string resource, a user name and the stored
 * user key, and sends an XML body in an HTTP PUT. Each one shuts down its client's connection
 * manager in a finally block, whatever happens. updateLevelOfEditListOnOrganization and
 * createOrganization return the reply's first line or the string "error"; getMembers instead
 * replaces members with the parsed reply and returns a boolean. Levels are held as the LEVEL_
 * constants and turned into words only when sent.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Organization{


	/**
	 * Both constructors create these lists empty; getMembers replaces members as a whole rather
	 * than adding to it.
	 */
	public ArrayList<List> lists;
	public ArrayList<User> members;


	private String name;
	private String id;

	
	/**
	 * Set only by the three-argument constructor and its setter; the four-argument constructor,
	 * which OrganizationsParser uses, leaves it at 0, the value of LEVEL_ADMIN.
	 */
	private int levelOfEdit;

	/**
	 * The values 0 to 3 double as positions in OrganizationView's level spinner, which passes the
	 * selected position straight in as a level.
	 */
	public static final int LEVEL_ADMIN = 0;
	public static final int LEVEL_EDIT = 1;
	public static final int LEVEL_VIEW = 2;
	public static final int LEVEL_EXCLUDED = 3;
	public static final int LEVEL_NOT_KNOWN = -1;
	
	
	private int levelofedituseronorganization;
	private int levelofeditlistonorganization;
	
	
	public Organization(String name, String id, int levelOfEdit) {
		super();
		this.name = name;
		this.id = id;
		this.levelOfEdit = levelOfEdit;
		lists = new ArrayList<List>();
		members = new ArrayList<User>();
		
	}
	
	
	public Organization(String name, String id, int levelofedituseronorganization,
			int levelofeditlistonorganization) {
		super();
		this.name = name;
		this.id = id;
		this.levelofedituseronorganization = levelofedituseronorganization;
		this.levelofeditlistonorganization = levelofeditlistonorganization;
		lists = new ArrayList<List>();
		members = new ArrayList<User>();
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

	public int getLevelofeditlistonorganization() {
		return levelofeditlistonorganization;
	}


	public void setLevelofeditlistonorganization(int levelofeditlistonorganization) {
		this.levelofeditlistonorganization = levelofeditlistonorganization;
	}


	public int getLevelofedituseronorganization() {
		return levelofedituseronorganization;
	}


	public void setLevelofedituseronorganization(int levelofedituseronorganization) {
		this.levelofedituseronorganization = levelofedituseronorganization;
	}


	/**
	 * Returns the first line of the server's reply, or "error" when the reply is empty or an
	 * exception is thrown; callers test for that string. newlevelOfEdit is sent as a word, e.g.
	 * LEVEL_VIEW (2) goes out as <levelOfEdit>view</levelOfEdit>. It blocks on the network, and
	 * OrganizationView calls it from a worker thread.
	 */
	public String updateLevelOfEditListOnOrganization(Context context, String userName, int newlevelOfEdit,
			String list_id) {


		DefaultHttpClient httpClient=new DefaultHttpClient();
		try {
			HttpPut httpput = new HttpPut(context.getResources().getString(R.string.web_path_modifylistoflevel_listtoorganization_auth)+userName+"/"+PreferencesAndroidAR.getUserKey(context)+"/");
			StringEntity st = new StringEntity("<list><listId>"+xmlText(list_id)+"</listId><organizationName>"+xmlText(getName())+"</organizationName><levelOfEdit>"+getStringLevelOfEdit(newlevelOfEdit)+"</levelOfEdit></list>", "UTF-8");
			System.out.println(st.toString());
			httpput.setEntity(st);
			httpput.setHeader("Content-Type", "application/xml; charset=UTF-8");

			HttpResponse response=httpClient.execute(httpput);
			HttpEntity entity=response.getEntity();
			// Only the first line is returned; anything after it is dropped.
			String s = new BufferedReader(new InputStreamReader(entity.getContent())).readLine();

			if (s!=null){
				System.out.println(s);
				return s;
			}



		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so each call's client is shut down.
			httpClient.getConnectionManager().shutdown();
		}
		return "error";

	}


	/**
	 * Escapes text for an XML element. & is replaced first so the &lt; and &gt; added afterwards
	 * are not escaped again, e.g. "a<b&c" becomes "a&lt;b&amp;c". A null value becomes the text
	 * "null" through String.valueOf.
	 */
	private static String xmlText(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}


	/**
	 * Maps 0, 1 and 2 to "admin", "edit" and "view"; every other value, LEVEL_EXCLUDED (3) and
	 * LEVEL_NOT_KNOWN (-1) alike, becomes "excluded".
	 */
	private String getStringLevelOfEdit(int newlevelOfEdit) {
		return newlevelOfEdit==LEVEL_ADMIN ? "admin" : newlevelOfEdit==LEVEL_EDIT ? "edit" : newlevelOfEdit==LEVEL_VIEW ? "view" : newlevelOfEdit==LEVEL_EXCLUDED ? "excluded" : "excluded";
		
	}


	/**
	 * Sends only the organization's name; the reply's first line, or "error" on an empty reply or
	 * an exception, is returned unchanged.
	 */
	public String createOrganization(Context context, String userName) {

		DefaultHttpClient httpClient=new DefaultHttpClient();
		try {
			HttpPut httpput = new HttpPut(context.getResources().getString(R.string.web_path_create_organization_auth)+userName+"/"+PreferencesAndroidAR.getUserKey(context)+"/");
			StringEntity st = new StringEntity("<organization><name>"+xmlText(getName())+"</name></organization>", "UTF-8");
			System.out.println(st.toString());
			httpput.setEntity(st);
			httpput.setHeader("Content-Type", "application/xml; charset=UTF-8");

			HttpResponse response=httpClient.execute(httpput);
			HttpEntity entity=response.getEntity();
			String s = new BufferedReader(new InputStreamReader(entity.getContent())).readLine();

			if (s!=null){
				System.out.println(s);
				return s;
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
		return "error";

	}


/**
 * Unlike the other requests, this one takes the user name from the stored preferences rather than
 * from a parameter. It returns false only when an IOException is thrown, which also covers the
 * protocol and encoding exceptions. Otherwise members is replaced by whatever the parser produces,
 * even from an empty reply.
 */
public boolean getMembers(Context context){
	
	DefaultHttpClient httpClient=new DefaultHttpClient();
	try {
		HttpPut httpput = new HttpPut(context.getResources().getString(R.string.web_path_getmembers_ofanorganization_auth)+PreferencesAndroidAR.getUsername(context)+"/"+PreferencesAndroidAR.getUserKey(context)+"/");
		StringEntity st = new StringEntity("<organization><name>"+xmlText(getName())+"</name></organization>", "UTF-8");
		System.out.println(st.toString());
		httpput.setEntity(st);
		httpput.setHeader("Content-Type", "application/xml; charset=UTF-8");

		HttpResponse response=httpClient.execute(httpput);
		HttpEntity entity=response.getEntity();
		BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		String s = "";
		String xml = "";
		// The reply's lines are joined and parsed together. An empty reply parses "".
		while ((s = br.readLine())!= null){
		 // No newline is kept between the joined lines.
		 xml += s;
		 System.out.println(s);
		}
		

			//A PARSER!!!!! :-D
			UsersParser parser = new UsersParser(context, xml);
			parser.startParsing();
			members = parser.getMembers();
			return true;



	} catch (IOException e) {
	e.printStackTrace();	
	} finally {
		httpClient.getConnectionManager().shutdown();
	}
	return false;
}


}
