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
public class MyOrganizations {

	private Context context;

	public ArrayList<Organization> organization;
	/**
	 * Main contructor of the class. Creates the object
	 * 
	 * @param context
	 *            Context: context
	 * @param userName
	 *            String: name of the user
	 */
	public MyOrganizations(Context context, String userName, String list_id) {

		this.context = context;

		/**
		 * Downloading the information
		 */
		String buffer = this.DownloadUserInformation(userName, list_id);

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
			OrganizationsParser organizationsParser = new OrganizationsParser(
					this.context, xml);
			organizationsParser.startParsing();
			// organization stays null if parsing throws.
			this.organization = organizationsParser.getMyOrganizations();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Function which download the information of the end user
	 * 
	 * @param userName
	 *            : name of the user
	 * @param list_id
	 *            : id of the list studies
	 * 
	 * @return information received
	 */
	private String DownloadUserInformation(String userName, String list_id) {
		String buffer = "";

		try {

			// The URL is base + userName/userKey/list_id/.
			URL url = new URL(this.context.getResources().getString(
					R.string.web_path_get_user_organizations_auth)
					+ userName
					+ "/"
					+ PreferencesAndroidAR.getUserKey(this.context) + "/"
					+ list_id + "/");

			String method = "GET";

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setRequestMethod(method);

				connection.connect();

				// read the reply using a BufferedReader
				BufferedReader br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				try {
					// The reply's lines are joined, so it may arrive over several lines.
					String line;
					while ((line = br.readLine()) != null) {
						buffer += line;
					}
				} finally {
					br.close();
				}

				System.out.println(buffer);
			} finally {
				connection.disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returns "" on error or an empty reply.
		return buffer;

	}

}
