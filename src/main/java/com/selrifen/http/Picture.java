/*
 * Fetches a URL with HTTP GET and streams the response body into a local file, returning false
 * when any step throws; a partly written local file is then deleted.
 */
package com.selrifen.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads of pictures and other files.
 */
public class Picture {

	/**
	 * path_in_local is the file written (created or truncated), path_web the URL read.
	 */
	public static boolean downloadFileFromWebToLocal(String path_in_local, String path_web) {
		HttpURLConnection httpconn = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bfos = null;
		boolean ok = false;
		try{
			int BUFFER_SIZE=1*1;
			URL url = new URL(path_web);

			URLConnection ucon = url.openConnection();

			httpconn = (HttpURLConnection) ucon;
			httpconn.setDoOutput(false);
			httpconn.setRequestMethod("GET");

			httpconn.connect();

			bis = new BufferedInputStream(httpconn.getInputStream());
			bfos = new BufferedOutputStream(new FileOutputStream(path_in_local));
			byte[] buffer = new byte[BUFFER_SIZE];
			int bufferLength = 0;

			// read returns -1 at the end of the body, which ends the copy.
			while ( (bufferLength=bis.read(buffer))>0) {
				bfos.write(buffer, 0, bufferLength);
			}
			bfos.flush(); bfos.close(); bis.close();
			ok = true;
		}
		catch(Exception e){
			e.printStackTrace();
			System.out.println("Impossible de dl l'image");
			return false;
		}
		finally {
			// After a failure the streams may still be open; closing them quietly keeps a close
			// error from hiding the result.
			closeQuietly(bfos);
			closeQuietly(bis);
			if (httpconn != null) {
				httpconn.disconnect();
			}
			// bfos is set only once the local file has been opened, so a failure before that
			// leaves any existing file alone.
			if (!ok && bfos != null) {
				new File(path_in_local).delete();
			}
		}
		return true;

	}

	/**
	 * Accepts null and swallows IOException.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
