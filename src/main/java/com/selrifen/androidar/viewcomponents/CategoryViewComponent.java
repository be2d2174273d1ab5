/*
 * Builds one category tile from an inflated layout with a title and a 50-pixel picture. A
 * background thread downloads the category image to external storage when no cached copy exists,
 * then posts to a handler so the UI thread decodes the file, falls back to a placeholder image and
 * scales it. The handler binds to the constructing thread, so the component is to be built on the
 * UI thread.
 */
package com.selrifen.androidar.viewcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class CategoryViewComponent {

	
	Context _context;
	public View view;
	String name_category;
	TextView titleView;
	ImageView picture;
	final Handler mHandler = new Handler();
	final Runnable mload_Picture = new Runnable() {
		public void run() {
			load_PictureDisplayUI();
		}
	};
	/**
	 * buttonChecked is changed in place: a category without an entry gets false, and an existing
	 * value is kept.
	 */
	public CategoryViewComponent(Context context,android.view.View.OnClickListener buttonChange,String title,String name_category,Map<String,Boolean> buttonChecked) {
		
		_context=context;
		this.name_category=name_category;
		LayoutInflater factory = LayoutInflater.from(context);

		view = factory.inflate(R.layout.contentcategory, null);
		view.setTag(title);
		view.setClickable(true);
		view.setPadding(5, 5, 5, 5);
		
		if(!buttonChecked.containsKey(name_category)){
			buttonChecked.put(name_category, false);
			System.out.println("name_category didn't exist");
		}
		
		picture= (ImageView)view.findViewById(R.id.ImageViewPictureComment);
		this.titleView=(TextView)view.findViewById(R.id.TextViewusername);
		
		view.setOnClickListener(buttonChange);
		
		// Starts the background load; the title is set right away without waiting for it.
		setPicture();
		
		this.titleView.setText(title);
		
	}
	

	
	/**
	 * Runs on mHandler's thread. A cached file that fails to decode is deleted, so the next
	 * setPicture downloads it again.
	 */
	private void loadPicture(){
		
		 
		Bitmap im;
		
			/* Load the image from the storage if it exist */
			File f = new File(Environment.getExternalStorageDirectory().toString()+_context.getResources().getString(R.string.sdcard_path_categories)+name_category+".png");
			
			im=null;
			if(f.exists()){
	           	 im=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+_context.getResources().getString(R.string.sdcard_path_categories)+name_category+".png");
	           	 if(im==null){
	           		 f.delete();
	           	 }
			}
			if(im==null)
			{
	        	// Used when the cached file is absent or unreadable, for example after a failed download.
	        	im=BitmapUtil.prepareBitmap(_context.getResources().getDrawable(R.drawable.nopic),100,100);
			}
			/* Load the image */
			
	           int w = im.getWidth();
	           int h = im.getHeight();

	           Matrix m = new Matrix();
	           // Scales the longer side to 50 pixels and keeps the aspect ratio. Example: 200x100
	           // gives factor 50/200 = 0.25 and a 50x25 bitmap.
	           float factorw=50f/w;
	           float factorh=50f/h;
	           if(w>h){
	        	   m.postScale(factorw, factorw);
	           }
	           else
	           {
	        	   m.postScale(factorh, factorh);
	           }
	           
	           picture.setImageBitmap(Bitmap.createBitmap(im,0,0,w,h, m, true));
		
	}
	/**
	 * Load the picture of the category
	 */
	private void setPicture(){
		
		// The file check and the network download run off the handler's thread.
		Thread t2 = new Thread() {
        	public void run() {
        		//Check if the file exist and download the file.
		        if(!new File(Environment.getExternalStorageDirectory().toString()+_context.getResources().getString(R.string.sdcard_path_categories)+name_category+".png").exists())
				{
		        	DownloadFile(Environment.getExternalStorageDirectory().toString()+_context.getResources().getString(R.string.sdcard_path_categories)+name_category,"png",_context.getResources().getString(R.string.web_path_getcategoriesPictures)+name_category+".png");
		        	
				}
		        
	        	// Posted whether or not the download succeeded; loadPicture handles a missing or
	        	// broken file.
	        	mHandler.post(mload_Picture);
        	}
        };
        t2.start();
	}
	/**
	 * Update the display of the picture
	 */
	private void load_PictureDisplayUI() {
        loadPicture();
    }
	

	/**
	 * @param where2save
	 * @param format
	 * @param adressURL
	 * @return download the file and save it into the sdcard
	 */
	private boolean DownloadFile(String where2save,String format,String adressURL){
        HttpURLConnection httpconnection = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
               URL url = new URL(adressURL);
               httpconnection = (HttpURLConnection)url.openConnection();
     
               httpconnection.setDoOutput(false);
               httpconnection.setRequestMethod("GET");
               httpconnection.connect();
     
               // download the file
               in = new BufferedInputStream(httpconnection.getInputStream() );
               out = new BufferedOutputStream(new FileOutputStream(where2save+"."+format));
     
               // Reads one byte per call; the buffered streams keep this from reaching the network
               // and file one byte at a time.
               byte[] read = new byte[1];
               int len;
     
               while((len = in.read(read)) > 0 ){
                      out.write(read, 0, len);
               }
               out.flush();
               out.close();
               in.close();
     
               
               return true;
        } catch (Exception e) {
               
               e.printStackTrace();
               System.out.println("Impossible de dl l'image");
               return false;
        } finally {
               if(out!=null){
                      try { out.close(); } catch (IOException e) { e.printStackTrace(); }
               }
               if(in!=null){
                      try { in.close(); } catch (IOException e) { e.printStackTrace(); }
               }
               // Frees the connection after the streams are closed, on success or failure.
               if(httpconnection!=null){
                      httpconnection.disconnect();
               }
        }
	}
}
