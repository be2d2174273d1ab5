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

/**
 * Class which permits to ask the server the informations the user
 * 
 */
public class Mylists {

	private Context context;

	public ArrayList<List> myLists;

	public ArrayList<Organization> otherLists;

	/**
	 * Main contructor of the class. Creates the object
	 * 
	 * @param context
	 *            Context: context
	 * @param userName
	 *            String: name of the user
	 * @param getViewScenesAsWell
	 *            : also fetch the lists the user can only view
	 */
	public Mylists(Context context, String userName, boolean getViewScenesAsWell) {

		// The constructor does network I/O, so build this object off the UI thread.
		this.context = context;

		/**
		 * Downloading the information
		 */
		String buffer;
		// The viewable endpoint also returns lists the user can only view. The other one returns
		// only edit and admin lists.
		if (getViewScenesAsWell) {
			buffer = this.DownloadUserInformationViewEditAdmin(userName);
		} else {
			buffer = this.DownloadUserInformationEditAdmin(userName);
		}

		/**
		 * Parsing the information
		 */
		this.Parse(buffer);

	}

	/**
	 * Parsing of the information received
	 * 
	 * @param xml
	 *            String : xml format
	 */
	private void Parse(String xml) {
		try {
			ListsParser listsParser = new ListsParser(this.context, xml);
			listsParser.startParsing();
			// Both lists stay null if parsing throws.
			this.myLists = listsParser.getMyLists();
			this.otherLists = listsParser.getOtherLists();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Function which download the information of the end user
	 * 
	 * @param userName
	 * 
	 * @return information received
	 */
	private String DownloadUserInformationEditAdmin(String userName) {
		String buffer = "";
		HttpURLConnection connection = null;

		try {

			// The URL is base + userName/userKey/.
			URL url = new URL(this.context.getResources().getString(
					R.string.web_path_get_user_lists_auth)
					+ userName
					+ "/"
					+ PreferencesAndroidAR.getUserKey(this.context) + "/");

			String method = "GET";

			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod(method);

			connection.connect();

			// read the reply using a BufferedReader
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			// The reply's lines are joined, so it may arrive over several lines.
			String line;
			while ((line = br.readLine()) != null) {
				buffer += line;
			}

			System.out.println(buffer);
			br.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// Returns "" on error or an empty reply.
		return buffer;

	}
	
	/**
	 * Function which download the information of the end user
	 * 
	 * @param userName
	 * 
	 * @return information received
	 */
	private String DownloadUserInformationViewEditAdmin(String userName) {
		String buffer = "";
		HttpURLConnection connection = null;

		try {

			// Same request as DownloadUserInformationEditAdmin, except it uses the viewable-lists
			// endpoint.
			URL url = new URL(this.context.getResources().getString(
					R.string.web_path_get_user_lists_viewable_auth)
					+ userName
					+ "/"
					+ PreferencesAndroidAR.getUserKey(this.context) + "/");

			String method = "GET";

			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod(method);

			connection.connect();

			// read the reply using a BufferedReader
			BufferedReader br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			// The reply's lines are joined; an empty reply leaves "".
			String line;
			while ((line = br.readLine()) != null) {
				buffer += line;
			}

			System.out.println(buffer);
			br.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return buffer;

	}

}
