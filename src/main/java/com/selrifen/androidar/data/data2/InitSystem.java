package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.os.Environment;

import com.selrifen.androidar.components.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * One-time setup of the storage folders.
 */
public class InitSystem {
	/**
	 * Set to 1 while setup runs and back to 0 on success. It stays 1 if setup throws.
	 */
	public static int state=0;


	/**
	 * False only when an exception escapes. Failed mkdir calls return false without throwing, so
	 * true does not prove the folders exist.
	 */
	public static boolean setup(Context _context){
		boolean bsetupdone=true;
		try{
			state=1;

			create_Folders(_context);
			
			
			state=0;
		}
		catch(Exception e){
			bsetupdone=false;
		}
		return bsetupdone;
	}

	



	//Créer les dossiers Models,Categories,Projects,Pictures etc. sur la carte sd
	private static void create_Folders(Context _context) {

		System.out.println("create folders");
		// Each resource path is appended straight to the storage root, so it must start with a
		// separator. mkdir creates only the last path element, so a folder nested in another one
		// listed here must come after its parent.
		File sdarFolder = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_projectname));
		sdarFolder.mkdir();
		File sdarFolder1 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_models));
		sdarFolder1.mkdir();
		File sdarFolder2 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_categories));
		sdarFolder2.mkdir();
		File sdarFolder3 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_pictures));
		sdarFolder3.mkdir();
		File sdarFolder4 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_zip));
		sdarFolder4.mkdir();		
		File sdarFolder5 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_view));
		sdarFolder5.mkdir();	
		File sdarFolder6 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_buffer));
		sdarFolder6.mkdir();	
		File sdarFolder7 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_buffer_xml));
		sdarFolder7.mkdir();
		File sdarFolder8 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_buffer_pic));
		sdarFolder8.mkdir();
		File sdarFolder9 = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_my_scenes));
		sdarFolder9.mkdir();
		System.out.println("create folders end");

	}


	/**
	 * Copies the body at path_web to the file path_in_local. Returns false on any error.
	 */
	private static boolean downloadFileFromWebToLocal(String path_in_local, String path_web) {
		try{
			// 1*1 is 1, so each loop iteration moves one byte. The buffered streams batch the real
			// reads and writes.
			int BUFFER_SIZE=1*1;
			URL url = new URL(path_web);

			URLConnection ucon = url.openConnection();

			HttpURLConnection httpconn = (HttpURLConnection) ucon;
			httpconn.setDoOutput(true);
			httpconn.setRequestMethod("GET");

			httpconn.connect();

			BufferedInputStream bis = new BufferedInputStream(httpconn.getInputStream());
			BufferedOutputStream bfos = new BufferedOutputStream(new FileOutputStream(path_in_local));
			byte[] buffer = new byte[BUFFER_SIZE];
			int bufferLength = 0;

			while ( (bufferLength=bis.read(buffer))>0) {
				bfos.write(buffer, 0, bufferLength);
			}
			bfos.flush(); bfos.close(); bis.close();
		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println("Impossible de dl l'image");
			return false;
		}
		return true;

	}


	
}
