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
import android.widget.RatingBar;
import android.widget.TextView;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.data2.Comment;
import com.selrifen.androidar.utils.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  Create a comment view component to add to the UI of the application.
 */
public class CommentView {

	// FIELDS //

	public View view;
	ImageView picture;
	TextView userName;
	RatingBar ratingBar;
	TextView date;
	TextView content;

	Context _context;
	Comment _comment;

	// METHODS //

	/**
	 * Constructor
	 * @param context
	 * @param comment
	 * @param clickListenerPicture
	 * @param clickListenerComment
	 */
	public CommentView(Context context,Comment comment,View.OnClickListener clickListenerPicture, View.OnClickListener clickListenerComment){

		_comment=comment;
		_context=context;

		// Inflate the layout
		LayoutInflater factory= LayoutInflater.from(context); // Requires a Context
		view= factory.inflate(R.layout.contentcomment, null);

		// OnclickListener
		view.setOnClickListener(clickListenerComment);
		// The comment id is stored as the tag so the shared comment listener can tell which
		// comment was clicked.
		view.setTag(comment.id_comment);
		view.setClickable(true);
		view.setPadding(5, 5, 5, 5);



		// Get all the elements
		picture=(ImageView)view.findViewById(R.id.ImageViewPictureComment);
		// The picture gets the same id as its tag but its own listener, so a tap on it is handled
		// apart from a tap on the rest of the comment.
		picture.setTag(comment.id_comment);
		picture.setOnClickListener(clickListenerPicture); // the picture has its own listener
		date=(TextView)view.findViewById(R.id.TextViewDate);
		userName=(TextView)view.findViewById(R.id.TextViewusername);
		ratingBar=(RatingBar)view.findViewById(R.id.RatingBarUser);
		content=(TextView)view.findViewById(R.id.TextViewContent);


		// Print out picture
		if (_comment.which_support_for_content==Comment.PICTURE){ // display picture

			// Returns at once: the download runs on a worker thread, and the picture is only set
			// later on the thread that built this view.
			setPicture(); // Download picture and display it

		}else{
			picture.setVisibility(View.GONE);
		}
		
		userName.setText("By "+_comment.userName);
		
		// Keeps only the first ten characters of the posted date; a shorter string throws
		// StringIndexOutOfBoundsException.
		date.setText("the "+comment.date_comment_posted.subSequence(0, 10));
		
		// A rate of -1 means the comment has no rating, so the bar is hidden rather than shown
		// empty.
		if (_comment.comment_rate!=-1){
			ratingBar.setNumStars(5);
			ratingBar.setRating(_comment.comment_rate);
		}else{
			ratingBar.setVisibility(View.GONE);
		}
		content.setText(_comment.comment);

	}

	/**
	 *  Load picture and display it
	 */
	private void loadPicture(){

		//Where the file is stored in local
		File file;
		String path;

		// Get the picture
		Bitmap im = null;

		// Check whether the picture is on the SDCARD
		String picture_name=_context.getResources().getString(R.string.sdcard_path_pictures)+_comment.id_comment+".jpg";
		// This path must match the one setPicture writes to (resource prefix, comment id, ".jpg"),
		// or the downloaded file is never found.
		file = new File(Environment.getExternalStorageDirectory().toString()+ picture_name);
		path=Environment.getExternalStorageDirectory().toString() + picture_name;

		if(file.exists()){
			// Decode the file that is chosen
			im=BitmapFactory.decodeFile(path);
			if(im==null){
				// The file cannot be decoded: remove it so that it is downloaded again next time
				file.delete();
			}
		}
		if(im==null){
			// If no usable file was saved, for example because the download failed, a 100x100
			// placeholder is shown instead.
			im= BitmapUtil.prepareBitmap(_context.getResources().getDrawable(R.drawable.nopic),100,100);
		}


		// Resize the picture
		final int nh = 100;
		final int nw = 100;
		int w = im.getWidth();
		int h = im.getHeight();

		Matrix m = new Matrix();

		// Resize the picture according to the biggest value
		float factorw= (float) nw/w;
		float factorh= (float) nh/h;
		if (w> h){
			m.postScale(factorw, factorw);  // the subjectif image is W>H
		}else{
			m.postScale(factorh, factorh); // the subjectif image is H>W
		}

		// Display new picture
		picture.setImageBitmap(Bitmap.createBitmap(im, 0, 0, w, h, m, true));

	}

	/**
	 *  Verify that the picture is availaible in the SDCARD otherwise download it
	 */
	private void setPicture(){

		//File to download
		Thread t= new Thread() {
			// Runs off the UI thread so the network and file I/O do not block it; the display
			// update is then posted back through mHandler.
			public void run() {
				String urlImage;

				File file;

				// Local path
				urlImage= Environment.getExternalStorageDirectory().toString()+ _context.getResources().getString(R.string.sdcard_path_pictures)+_comment.id_comment;
				// DownloadFile appends "." plus the format, so it writes exactly this file.
				file = new File(urlImage+".jpg");

				// Download the file if it is not on the SDCARD yet
				if(!file.exists()){	 
					// DL the file from the website
					DownloadFile(
							urlImage,
							"jpg",
							_context.getResources().getString(R.string.web_path_downloadPicture) +_comment.id_comment+".jpg"); // url of download
				} 

				// Update the display
				mHandler.post(mload_Picture);

			}
		};
		t.start();
	}

	/**
	 * Handler() binds to the Looper of the thread running the constructor, so a CommentView must
	 * be built on the UI thread for loadPicture to touch its views.
	 */
	final Handler mHandler = new Handler();
	// Runnable posted to the UI thread to display the picture
	final Runnable mload_Picture = new Runnable() {
		public void run() {
			load_PictureDisplayUI();
		}
	};

	/**
	 *  Load picture
	 */
	private void load_PictureDisplayUI(){

		loadPicture();

	}

	/**
	 * Method to Download a file from an URL
	 * @param where2save
	 * @param format
	 * @param adressURL
	 * @return
	 */
	private boolean DownloadFile(String where2save,String format, String adressURL) {
		// Any exception is caught and turned into false. The caller ignores the result and relies
		// on loadPicture falling back to the placeholder.
		try{
			URL url = new URL(adressURL);

			//Open a connection to that URL.
			HttpURLConnection httpconnection = (HttpURLConnection) url.openConnection();
			httpconnection.setDoOutput(false);
			httpconnection.setRequestMethod("GET");
			httpconnection.connect();

			//Define InputStreams to read from the URLConnection.
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			try{
			bis = new BufferedInputStream(httpconnection.getInputStream());

			//Write the picture to the SDCARD.
			bos = new BufferedOutputStream(new FileOutputStream(where2save + "." + format));
			  // Copies one byte per read; the buffered streams keep this from becoming one system
			  // call per byte. read returns -1 at end of stream, which ends the loop.
			  byte[] buffer = new byte[1];
			   int len1 = 0;
			   while ( (len1 = bis.read(buffer)) > 0 ) {
			            bos.write(buffer,0, len1);
			    }
			 
			   bos.flush();
			}finally{
			   if(bos!=null) bos.close();
			   if(bis!=null) bis.close();
			   httpconnection.disconnect();
			}

			return true;
		}catch(Exception ex){
			ex.printStackTrace(); 
			System.out.println("Impossible de dl l'image");
		}
		return false;
	}
}
