/*
 * Creates the application's folder tree on external storage. setup runs create_Folders, which
 * joins the external storage root with ten path strings from the app resources and makes each
 * directory, and setup reports whether an exception escaped.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.os.Environment;

import com.selrifen.androidar.components.R;

import java.io.File;

public class InitSystem {
	/**
	 * Set to 1 while setup runs and back to 0 only after the folders are made; after an exception
	 * it stays 1.
	 */
	public static int state=0;


	public static boolean setup(Context _context){
		boolean bsetupdone=true;
		try{
			state=1;

			create_Folders(_context);
			
			
			state=0;
		}
		catch(Exception e){
			// False only when something throws, such as a missing string resource lookup.
			bsetupdone=false;
		}
		return bsetupdone;
	}

	



	//Créer les dossiers Models,Categories,Projects,Pictures etc. sur la carte sd
	private static void create_Folders(Context _context) {

		System.out.println("create folders");
		// Each resource string is appended straight to the root path, so it must begin with a
		// separator.
		File sdarFolder = new File(Environment.getExternalStorageDirectory().toString() + _context.getResources().getString(R.string.sdcard_path_projectname));
		// mkdir makes only the last path component, so a folder inside another needs that parent
		// created earlier in this sequence; its boolean result is ignored, so an existing or
		// uncreatable folder is passed over silently.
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




	
}
