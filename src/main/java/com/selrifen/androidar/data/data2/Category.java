/*
 * Fetches category listings over HTTP GET and keeps them as three parallel string lists of ids,
 * names and scene counts, where entry i of each describes the same category. Either fetch method
 * reads the whole response, hands it to CategoryParser and copies the parser's lists into the
 * fields. toTableString then turns those lists into display labels, so it needs a successful fetch
 * first.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.PreferencesAndroidAR;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Category {

	private Context _context;
	
	public ArrayList<String> id_category;
	public ArrayList<String> name_category;
	public ArrayList<String> nb_scene;

	public Category(Context context) {
		this._context = context;
	}
	public boolean getCategoriesAndNumberOfscene(double Latitude,double longitude,float distance_kms) throws IOException {
		

		try{
			System.out.println("username:"+PreferencesAndroidAR.getUsername(_context));
			
			// The path is the resource prefix followed by username, user key, 33, latitude,
			// longitude and distance, slash-separated; latitude 48.85, longitude 2.35 and distance
			// 5.0 end the URL with "/33/48.85/2.35/5.0".
			URL url = new URL(this._context.getResources() .getString(
							R.string.sdcard_path_getcategoriesAroundUserAuth)+PreferencesAndroidAR.getUsername(_context)+"/"+PreferencesAndroidAR.getUserKey(_context)+"/33/"+Latitude+"/"+longitude+"/"+distance_kms);
			// open connection 
			String method = "GET";
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			BufferedReader br = null;
			try {
			connection.setRequestMethod(method);
			connection.connect();
			// get answer
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String readLine ;
			String answer = "";
			// The response lines are joined and parsed as one XML document, which replaces all
			// three lists.
			while(null != (readLine = br.readLine()))
			{
				System.out.println(readLine);
				answer += readLine;
			}
			//parse answer
			CategoryParser parserCategory = new CategoryParser(answer,true);
			this.id_category = parserCategory.getID_Category();
			this.name_category = parserCategory.getName_Category();
			this.nb_scene = parserCategory.getNB_scene_Category();
			} finally {
				connection.disconnect();
				if (br != null) br.close();
			}
		} 
		catch(Exception e)
		{
			// Any failure, such as a bad URL or an I/O error, ends up here and is reported as
			// false, and the three lists keep what they held before, null if never filled.
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same flow as the located variant, but the URL is a fixed resource string with no user or
	 * position parts.
	 */
	public boolean getCategoriesAndNumberOfscene() throws IOException {
		

		try{
			URL url = new URL(this._context.getResources() .getString(
							R.string.sdcard_path_getcategoriesavailableInTheDatabase));
			// open connection 
			String method = "GET";
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			BufferedReader br = null;
			try {
			connection.setRequestMethod(method);
			connection.connect();
			// get answer
			br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String readLine ;
			String answer = "";
			while(null != (readLine = br.readLine()))
			{
				System.out.println(readLine);
				answer += readLine;
			}
			//parse answer
			CategoryParser parserCategory = new CategoryParser(answer,true);
			this.id_category = parserCategory.getID_Category();
			this.name_category = parserCategory.getName_Category();
			this.nb_scene = parserCategory.getNB_scene_Category();
			} finally {
				connection.disconnect();
				if (br != null) br.close();
			}
		} 
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}
	
	public String[] toTableString(){
		String[] tableString=new String[name_category.size()];
		for (int i=0; i<name_category.size();i++){
			// Each label is the name with its count in parentheses, such as "Parks (4)"; nb_scene
			// must have at least as many entries as name_category.
			tableString[i]=name_category.get(i)+" ("+nb_scene.get(i)+")";
		}
		return tableString;
	}
}
