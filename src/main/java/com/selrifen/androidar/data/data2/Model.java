/*
 * Fetches one 3D model, named by id_model, from web paths held in string resources and stores it
 * under external storage folders that are also named by resources. downloadModel saves an obj
 * file, an mtl file and any listed textures into a folder for the model. downloadZippedModel saves
 * one zip, and unZIPModel then extracts and deletes it; Models calls them in that order. Each of
 * these three methods reports failure by returning false and printing the exception.
 */
package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.os.Environment;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.utils.ZipArchiveTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Model {
	String name_Model = null;

	String id_model;

	/**
	 * Paired by index with id_textures: entry i is the local file name for the texture whose
	 * server id is entry i of that list.
	 */
	ArrayList<String> name_textures;

	ArrayList<String> id_textures;

	private Context _context = null;

	/**
	 * Both texture lists start empty, and while they are empty downloadModel fetches only the obj
	 * and mtl files.
	 */
	public Model(Context context, String id_model) {
		this.id_model = id_model;

		/**
		 * Define the context
		 */
		this._context = context;

		/**
		 * Initialization textures informations
		 */
		this.name_textures = new ArrayList<String>();
		this.id_textures = new ArrayList<String>();

	}

	public boolean downloadModel() {
		String obj_Path;
		String mtl_Path;
		String linkURL;

		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ this._context.getResources().getString(
							R.string.sdcard_path_models) + this.id_model);
			// mkdir creates only the last folder, and its result is ignored; if the folder is
			// absent, opening the output file in DownloadFile fails and false is returned.
			file.mkdir();
			String pathOnSDCARD = Environment.getExternalStorageDirectory()
					.toString()
					+ this._context.getResources().getString(
							R.string.sdcard_path_models)
					+ this.id_model + "/";

			linkURL = this._context.getResources().getString(
					R.string.web_path_getPictures);

			// Both files are saved as "model" plus their extension, for example .../<id>/model.obj
			// and .../<id>/model.mtl. DownloadFile reports failure by returning false rather than
			// throwing, so its result is checked here.
			if (!DownloadFile(pathOnSDCARD + "model", "obj", linkURL + "obj/"
					+ this.id_model + ".obj")) {
				return false;
			}
			if (!DownloadFile(pathOnSDCARD + "model", "mtl", linkURL + "mtl/"
					+ this.id_model + ".mtl")) {
				return false;
			}

			// name_textures must hold at least as many entries as id_textures, or get(i) throws
			// and the catch returns false. A failed texture download leaves the result unchanged.
			for (int i = 0; i < this.id_textures.size(); i++) {
				String texturePath = pathOnSDCARD + this.name_textures.get(i);
				// Canonical paths resolve any .. in a name, so a texture name that lands outside
				// the model folder is skipped.
				if (!isInsideFolder(file, new File(texturePath))) {
					continue;
				}
				DownloadTexture(texturePath,
						linkURL + "textures/" + this.id_textures.get(i)
								+ ".png");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Downloads the zipped model to the sdcard.
	 * 
	 * @return false if an error occurred, otherwise true
	 */

	public boolean downloadZippedModel() {
		String linkURL;
		String pathOnSDCARD;

		// The zip is written as the zip folder path plus id_model plus .zip, which is the exact
		// path unZIPModel reads, so this must succeed first.
		try {
			// Downloading files....
			pathOnSDCARD = Environment.getExternalStorageDirectory().toString()
					+ this._context.getResources().getString(
							R.string.sdcard_path_zip);
			linkURL = this._context.getResources().getString(
					R.string.web_path_downloadmodel);

			// DOWNLOAD THE ADEQUAT FILE ...
			if (!DownloadFile(pathOnSDCARD + this.id_model, "zip", linkURL
					+ this.id_model + ".zip")) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean unZIPModel() {
		try {
			System.out.println("unzip");

			// Create ZipArchiveTools
			final ZipArchiveTools zipper = new ZipArchiveTools();
			zipper.setAndroidDebug();

			// An extraction error is printed and returns false, and the zip is kept.
			try {
				zipper
						.decompressArchiveToPath(
								Environment.getExternalStorageDirectory()
										.toString()
										+ this._context.getResources()
												.getString(
														R.string.sdcard_path_zip)
										+ this.id_model + ".zip",
								Environment.getExternalStorageDirectory()
										.toString()
										+ this._context.getResources()
												.getString(
														R.string.sdcard_path_models));

			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				return false;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				return false;
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				return false;
			} catch (IOException e2) {
				e2.printStackTrace();
				return false;
			}

			// DELETING the zip...
			File file = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ this._context.getResources().getString(
							R.string.sdcard_path_zip)
					+ this.id_model + ".zip");
			// The delete result is only printed, so a zip that cannot be deleted still leaves the
			// result true.
			System.out.println(file.delete());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * The appended separator keeps sibling names from matching. For folder /sd/models/42 the base
	 * is /sd/models/42/, so /sd/models/42/wood.png passes, while /sd/models/421/wood.png and
	 * /sd/models/42/../43/wood.png (canonically /sd/models/43/wood.png) fail.
	 */
	private static boolean isInsideFolder(File folder, File target)
			throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Called from finally blocks, so streams also close on the error path; a close failure is
	 * printed rather than thrown, so it cannot replace the caller's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the same copy as DownloadFile but to the exact path given, with no extension added; any
	 * exception, such as the one getInputStream throws on an HTTP error status, yields false.
	 */
	private boolean DownloadTexture(String where2save, String adressURL) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			URL url = new URL(adressURL);

			HttpURLConnection httpconnexion = (HttpURLConnection) url.openConnection();
			httpconnexion.setDoOutput(false);
			httpconnexion.setRequestMethod("GET");
			httpconnexion.connect();

			in = new BufferedInputStream(httpconnexion
					.getInputStream());
			out = new BufferedOutputStream(
					new FileOutputStream(where2save));
			byte[] donnees = new byte[1];
			int len;
			// With a one-byte buffer, read returns 1 per byte and -1 at end of stream, which ends
			// the loop.
			while ((len = in.read(donnees)) > 0) {
				out.write(donnees, 0, len);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Impossible de dl l'image");
			return false;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		return true;

	}

	/**
	 * Saves the body of a GET on adressURL to where2save + "." + format; a failure after the file
	 * is opened leaves the partial file in place.
	 */
	private boolean DownloadFile(String where2save, String format,
			String adressURL) {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			URL url = new URL(adressURL);

			HttpURLConnection httpconnexion = (HttpURLConnection) url.openConnection();
			httpconnexion.setDoOutput(false);
			httpconnexion.setRequestMethod("GET");
			httpconnexion.connect();

			System.out.println("1");
			in = new BufferedInputStream(httpconnexion
					.getInputStream());

			System.out.println("2 " + where2save + "." + format);
			out = new BufferedOutputStream(
					new FileOutputStream(where2save + "." + format));

			System.out.println("3");
			byte[] donnees = new byte[1];

			int len;
			while ((len = in.read(donnees)) > 0) {
				out.write(donnees, 0, len);
			}

			// Finishing
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Impossible de dl l'image");
			return false;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
		return true;

	}

}
