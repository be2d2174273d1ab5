/*
 * Fetches one page of a scene's comments over HTTP GET and keeps the parsed result.
 * getCommentsFromServer reads the whole response into a string, hands it to CommentsParser and
 * stores the returned list, which getMycomments exposes; the list is null until a fetch succeeds.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Comments {

	private String serverAddress;






	private Context _context;
	/**
	 * Replaced on each successful fetch; a failed fetch leaves the previous list in place.
	 */
	private ArrayList<Comment> mycomments;
	
	public Comments(Context context,String serverAddress)
	{
		_context=context;
		this.serverAddress = serverAddress;
	}

	
	
	public boolean getCommentsFromServer(String id_scene,int page,int nbCommentPerPage){
		HttpURLConnection connection = null;
		BufferedReader br = null;
		try{
			// Scene "7", page 2 and 10 per page append "7/2/10/", so serverAddress must end with
			// its own separator.
			URL url = new URL(serverAddress+id_scene+"/"+page+"/"+nbCommentPerPage+"/");
		    String method = "GET";
		    
		    
		    
			connection =( HttpURLConnection ) url.openConnection();
			connection.setRequestMethod(method);
		    connection.connect();
		    
		    br = new BufferedReader(new InputStreamReader((connection.getInputStream())));

		    String output = "";
		    String data = "";
		    while ((output = br.readLine() )!= null) {
		    	System.out.println(output);
		    	// Lines are joined with no separator, so line breaks in the XML are dropped.
		    	data+=output;
		    }
		    
		    System.out.println("sent:"+data);
		    CommentsParser parserComments=new CommentsParser(_context,data,false);
		    mycomments = parserComments.getComments();
		}
		catch (Exception e) {
			// Any exception thrown in the try block returns false; the finally block still closes
			// the reader and disconnects.
			return false;
		}
		finally {
			if (br != null) {
				try { br.close(); } catch (Exception e) { }
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return true;

	}

	public ArrayList<Comment> getMycomments() {
		return mycomments;
	}


	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}




	
}
