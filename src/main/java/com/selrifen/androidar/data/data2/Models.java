package com.selrifen.androidar.data.data2;

import android.content.Context;
import android.os.Environment;

import com.selrifen.androidar.components.R;
import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.utils.SceneXMLReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Lists the server's model names and fetches the models that are missing locally.
 */
public class Models {

	/**
	 * Model's list
	 */
	public ArrayList<String> name_models;

	/**
	 * Main context that is required for accessing other information such as
	 * ressources strings
	 */
	private Context _context = null;

	/**
	 * Basic constructeur of the class.
	 * 
	 * @param context
	 */
	public Models(Context context) {
		/**
		 * Define the context
		 */
		this._context = context;

	}

	/**
	 * Download, unZIP and delete the models of the manifest's scenes.
	 * 
	 * @param manifestReader
	 *            ManifestReader
	 * @return false if a model could not be downloaded or unzipped, otherwise
	 *         true
	 */
	public boolean uploadMissingModelsInLocal(SceneXMLReader manifestReader) {
		ArrayList<String> ids_model = new ArrayList<String>();
		for (SceneData scene : manifestReader.readManifest()) {
			for (ModelData model : scene.models) {
				ids_model.add(model.id);
			}
		}
		return uploadMissingModelsInLocal(ids_model);

	}

	/**
	 * Download, unZIP and delete files
	 * 
	 * @param ids_model
	 * @return false if a model could not be downloaded or unzipped, otherwise
	 *         true
	 */
	public boolean uploadMissingModelsInLocal(ArrayList<String> ids_model) {
		boolean successful = true;
		try {
			/**
			 * Nothing to download
			 */
			if (ids_model == null || ids_model.size() == 0) {
				return true;
			}

			ArrayList<String> models = this
					.CheckWhichModelsHaveToBeDownloaded(this._context,
							ids_model);

			System.out.println("dodo downlaod");
			for (String id_3D_Model : models) {
				System.out.println("dodo " + id_3D_Model + "download");
				Model bufferModel = new Model(this._context, id_3D_Model);
				// The unzip is still tried after a failed download. Either failure makes the
				// result false, but the remaining models are still processed.
				if (!bufferModel.downloadZippedModel()) {
					successful = false;
				}
				if (!bufferModel.unZIPModel()) {
					successful = false;
				}
			}

		} catch (Exception e2) {
			return false;
		}
		return successful;
	}

	/**
	 * Check which models have been already downloaded.
	 * 
	 * @param context
	 * @param list_models
	 * @return the models that are not yet on the sdcard
	 */
	private ArrayList<String> CheckWhichModelsHaveToBeDownloaded(
			Context context, ArrayList<String> list_models) {
		ArrayList<String> modelsToDownload = new ArrayList<String>();

		for (String id_model : list_models) {
			File file = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ context.getResources().getString(
							R.string.sdcard_path_models) + id_model);
			// A folder named after the id counts as already downloaded, even if it is empty or
			// incomplete.
			if (!file.exists()) {
				modelsToDownload.add(id_model);
				System.out.println("dodo has to be downloaded " + id_model);
			}
		}

		return modelsToDownload;
	}

	/**
	 * Fetches the model names of the selected categories from the server.
	 * 
	 * @param categories_Selected
	 * @return false if an error occurred, otherwise true
	 */
	public boolean getMyModels(ArrayList<String> categories_Selected) {
		HttpURLConnection connection = null;
		BufferedReader br = null;
		try {
			String messageTosend = "";
			// For categories "a" and "b" this builds "---a---b---". An empty list gives "---".
			for (String category : categories_Selected) {
				messageTosend += "---" + category;
			}
			messageTosend += "---";

			URL url = new URL(this._context.getResources().getString(
					R.string.web_path_getModels)
					+ messageTosend);

			// create the HttpURLConnection
			String method = "GET";
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod(method);

			connection.connect();
			// read the reply using a BufferedReader
			br = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			// Initialization
			String line;
			String data = "";

			// READING THE FILE *************************
			while ((line = br.readLine()) != null) {
				System.out.println(line);
				data += line;
			}
			// The reply's lines are parsed together as one document.
			ModelsGetParser parserModels = new ModelsGetParser(data, true);
			this.name_models = parserModels.get_name_models();

		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return true;
	}

	/**
	 * Get the models as a String array
	 * 
	 * @return
	 */
	public String[] toTableString() {
		// name_models stays null until getMyModels has parsed a reply, so calling this earlier
		// throws.
		String[] tableString = new String[this.name_models.size()];

		for (int i = 0; i < this.name_models.size(); i++) {
			tableString[i] = this.name_models.get(i);
		}

		return tableString;
	}
}
