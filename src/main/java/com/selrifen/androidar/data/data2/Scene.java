/*
 * Holds a scene's placement and model details and uploads them with one HTTP PUT. The constructor
 * sets the scene name, coordinates, rotation, model name and user name. The setters add the
 * optional model details and must be called before addNewScene for those details to be sent.
 * addNewScene puts the user, the stored user key and the coordinates in the URL path, sends the
 * escaped fields as XML elements, and returns the reply's first line or "error".
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;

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

public class Scene{
	/**
	 * Every field starts null, and any detail not set before addNewScene is sent as the text
	 * "null".
	 */
	private String name_scene = null;
	private String latitude = null;
	private String longitude = null;
	private String animationRotation = null;
	private String model_name = null;
	private String modelDescription = null;
	private String modelAdress = null;
	private String modelPhone = null;
	private String modelWebsite = null;
	private String modelEmail = null;
	private String modelListID = null;
	private String userName = null;

	private Context _context;

	public Scene(Context _context, String name_scene, String latitude,
			String longitude, String animationRotation, String model_name, String userName) {
		super();
		this._context = _context;
		this.name_scene = name_scene;
		this.latitude = latitude;
		this.longitude = longitude;
		this.animationRotation = animationRotation;
		this.model_name = model_name;
		this.userName = userName;
		System.out.println("name_scene,"+name_scene+",latitude,"+latitude+",longitude,"+longitude+",animationRotation,"+animationRotation+",model_name,"+model_name+",userName,"+userName);
	}





	public String addNewScene() {
		
		DefaultHttpClient httpClient=new DefaultHttpClient();
		try {
			// The path segments come in the order user, key, longitude, latitude, rotation, so
			// longitude comes before latitude.
			HttpPut httpput = new HttpPut(_context.getResources().getString(R.string.web_path_addscene_v2_auth)+userName+"/"+PreferencesAndroidAR.getUserKey(_context)+"/"+longitude+"/"+latitude+"/"+animationRotation+"/");

			System.out.println("<sceneName>"+name_scene+"</sceneName><modelName>"+model_name+"</modelName><modelDescription>"+modelDescription+"</modelDescription><modelPhone>"+modelPhone+"</modelPhone><modelAdress>"+modelAdress+"</modelAdress><modelWebsite>"+modelWebsite+"</modelWebsite><modelEmail>"+modelEmail+"</modelEmail><modelListID>"+modelListID+"</modelListID>");
			
			// The body is a run of sibling elements with no enclosing root element. Each value
			// goes through xmlText, so "A & B" is sent as "A &amp; B".
			httpput.setEntity(new StringEntity("<sceneName>"+xmlText(name_scene)+"</sceneName><modelName>"+xmlText(model_name)+"</modelName><modelDescription>"+xmlText(modelDescription)+"</modelDescription><modelPhone>"+xmlText(modelPhone)+"</modelPhone><modelAdress>"+xmlText(modelAdress)+"</modelAdress><modelWebsite>"+xmlText(modelWebsite)+"</modelWebsite><modelEmail>"+xmlText(modelEmail)+"</modelEmail><modelListID>"+xmlText(modelListID)+"</modelListID>", "UTF-8"));
			httpput.setHeader("Content-Type", "application/xml; charset=UTF-8");

			HttpResponse response=httpClient.execute(httpput);
			HttpEntity entity=response.getEntity();
			// Only the first reply line is returned; an empty reply or any exception yields
			// "error".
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
	 * Same escaping as in Organization: & is replaced first, then < and >, and null becomes
	 * "null".
	 */
	private static String xmlText(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}





	public void setDescription(String description) {
		modelDescription = description;
	}





	public void setAdress(String adress) {
		modelAdress = adress;
	}





	public void setPhone(String phone) {
		modelPhone = phone;
	}





	public void setWebsite(String website) {
		modelWebsite = website;
	}





	public void setEmail(String eMail) {
		modelEmail = eMail;
	}





	/**
	 * Sets the list id that is sent as modelListID.
	 */
	public void setListLI(String listID) {
		modelListID = listID;
	}

}
