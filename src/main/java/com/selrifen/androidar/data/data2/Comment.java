/*
 * Holds one user comment with its author, date, rating and optional picture, and draws it on a
 * Canvas as a list entry. loadPics fills the picture either from a cached file on external storage
 * or through a background thread that downloads it to that same file and then decodes it.
 * is_downloaded tells onDraw whether to show that bitmap or the loading image instead. onDraw and
 * isPushed both use the x, y and height stored by setPosition.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.selrifen.androidar.components.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Comment {

	public static final int NOTHING=0;
	public static final int PICTURE=1;
	public static final int AUDIO=2;
	public static final int VIDEO=3;
	
	private Context _context;
	
	public boolean STATE_SELECTED=false;
	private int x;
	private int y;
	private int high;
	
	public int which_support_for_content=NOTHING;
	private Bitmap image;
	
	public int comment_rate=-1;
	public boolean comment_has_been_rated_by_same_user=false;
	
	public String comment;
	public String userName;
	public String id_content;
	public String id_user;
	public String date_comment_posted;
	public String id_comment;
	
	/**
	 * Written by the download thread started in loadPics and read by onDraw, so the write has to
	 * be visible across threads.
	 */
	private volatile boolean is_downloaded=false; //defines if the content it downloaded or not
	
	//Bitmaps
	private Bitmap pic;
	
	public Comment(Context context) {
		this._context=context;
	}
	
	public void loadPics(){
		// Downloading the picture
		Thread download_picture=new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	// DownloadFile appends ".jpg" to the pictures path plus id_comment, the exact path
		    	// checked before this thread starts, so a later call finds the cached copy.
		    	if(DownloadFile(Environment.getExternalStorageDirectory().toString()+Comment.this._context.getResources().getString(R.string.sdcard_path_pictures)+Comment.this.id_comment,"jpg",Comment.this._context.getResources() .getString(R.string.web_path_downloadPicture)+Comment.this.id_comment+".jpg")){
		    		BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 5 asks the decoder for a reduced-resolution bitmap rather than
					// the full-size image.
					options.inSampleSize = 5;
					Comment.this.image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+Comment.this._context.getResources().getString(R.string.sdcard_path_pictures)+Comment.this.id_comment+".jpg",options);
					Comment.this.is_downloaded=Comment.this.image!=null;
		    	}
		    	else{
		    		Log.e("","ERROR DURING DOWNLOADING THE PICTURE");    		
		    	}
			}
		});

		// check if exist
		File image= new File(Environment.getExternalStorageDirectory().toString()+this._context.getResources().getString(R.string.sdcard_path_pictures)+this.id_comment+".jpg");
		if(image.exists()){
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5;
			this.image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString()+this._context.getResources().getString(R.string.sdcard_path_pictures)+this.id_comment+".jpg",options);
			this.is_downloaded=this.image!=null;
		}
		else{
			download_picture.start();
		}
	}
	/**
	 * Sets the drawing position and height of this comment
	 * 
	 * @param _x
	 * @param _y
	 * @param _high
	 */
	public void setPosition(int _x, int _y,int _high){
		this.x=_x;
		this.y=_y;
		this.high=_high;
	}
	
	public void onDraw(Canvas canvas, Paint paintBitmap,Paint textPaint,Bitmap background_without_picture,Bitmap background_with_picture,Bitmap starfull,Bitmap starlight,Bitmap loading){
		if(STATE_SELECTED){
			// The selection bar sits just left of x over the middle half of the entry's height;
			// with y 100 and high 80 it spans y 120 to 160.
			canvas.drawRect(x-20,y+high/4,x, (float) (y+high*0.75),paintBitmap);
		}
		
		// AUDIO and VIDEO entries match neither branch and get no background or text, only the
		// stars below.
		if(which_support_for_content==PICTURE){
			System.out.println("image on this one");
			canvas.drawBitmap(background_with_picture, x,y+5,textPaint);
			canvas.drawText(userName, x, y,textPaint);
			canvas.drawText(this.date_comment_posted, x+200, y,textPaint);
			if(comment!=null){
				canvas.drawText(comment,x+150, y+30,textPaint);
			}
			else{
				canvas.drawText("nc",x+10, y+30,textPaint);
			}
			
			if(is_downloaded){
				canvas.drawBitmap(image, x+10,y+20,textPaint);
			}
			else{
				canvas.drawBitmap(loading, x+40,y+40,textPaint);
			}
			
		}
		else if(which_support_for_content==NOTHING){
			canvas.drawBitmap(background_without_picture, x,y+5,textPaint);
			canvas.drawText(userName, x, y,textPaint);
			canvas.drawText(this.date_comment_posted, x+200, y,textPaint);
			if(comment!=null){
				canvas.drawText(comment,x+10, y+30,textPaint);
			}
			else{
				canvas.drawText("nc",x+10, y+30,textPaint);
			}
		}
		
		if(comment_has_been_rated_by_same_user){
			// print the rating stars on top right of the message
			for(int i=0;i<5;i++){
				// With comment_rate 3, stars one to three are full and four and five light, drawn
				// 15 pixels apart from x+100; the default -1 makes all five light.
				if (comment_rate>=(i+1)){
					canvas.drawBitmap(starfull,x+100+i*15,y-15, paintBitmap);
				}
				else{
					canvas.drawBitmap(starlight,x+100+i*15,y-15, paintBitmap);
				}
			}
		}
	}
	
	public boolean isPushed(int xPushed, int yPushed) {
		// A press counts when its y lies strictly between y and y+high; the x coordinate is not
		// tested.
		if ( (yPushed<y+high) && (yPushed>y) ){
			return true;
		}
		else return false;
	}
	/**
	 * Downloads the file form the server.
	 * add a '.' + the format you choose to the where2save String! 
	 * You've got to add the full path to the file and its name.
	 * @param where2save
	 * @param format
	 * @param adressURL
	 * @return true if succeded
	 */
	private boolean DownloadFile(String where2save, String format, String adressURL) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
		 URL url = new URL(adressURL);
		 HttpURLConnection httpconnection = (HttpURLConnection)url.openConnection();
		 httpconnection.setDoOutput(false);
		 httpconnection.setRequestMethod("GET");
		    httpconnection.connect();
		    in = new BufferedInputStream(httpconnection.getInputStream());
		 
		    out = new BufferedOutputStream(new FileOutputStream(where2save+"."+format));
		    // Copies the response one byte per read until read returns -1 at the end of the
		    // stream.
		    byte[] read = new byte[1];
		    int length = 0;
		 
		    while((length = in.read(read)) > 0) {
		      out.write(read,0,length);
		    }
		 
		    out.flush();
		    out.close();
		    out = null;
		    in.close();
		 
		   return true;
		 } catch (Exception e) {
		  e.printStackTrace();
		  System.out.println("Impossible de dl l'image");
		  // A partly written file is deleted here so that the existence check in loadPics does not
		  // later decode a truncated picture.
		  if(out!=null){
		    try { out.close(); } catch (Exception ignored) {}
		    new File(where2save+"."+format).delete();
		  }
		  if(in!=null){
		    try { in.close(); } catch (Exception ignored) {}
		  }
		  return false;
		 }
		
	}
	
}
