/*
 * Reads a Wavefront OBJ model and its MTL material library into a Model supplied by the caller,
 * from a local file or from Android assets, as chosen by static settings that every loader shares.
 * getModel normalises the model folder and may try a serialized cache first; otherwise it streams
 * the OBJ line by line. Vertex, normal and texture-coordinate lines grow the Model's lists, mtllib
 * lines parse the material file at once, usemtl lines switch the current Mesh, and face lines
 * append Indice entries to that mesh. The material file must be named before the usemtl lines that
 * refer to it, and loadFromLocalAssets must be called before getModel for asset loading.
 */
package com.selrifen.androidar.data.representation.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.Texture;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.vector.Vector4f;
import com.selrifen.androidar.utils.ObjectSerialisation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

public class MTLOBJLoader {

	/* Static class members */
	// Loader source: 0 = network, 1 = local file, 2 = local assets
	private static int loaderSource = 1;

	/**
	 * Character buffer size for the BufferedReader used by both parsers.
	 */
	private static final int READ_BUFFER_SIZE = 8192;
	/**
	 * Set only by loadFromLocalAssets and cleared by the other two source setters; getModel takes
	 * the AssetManager from it.
	 */
	private static Context assetContext = null;

	private static int BUFFER_SIZE = 80920;
	
	/**
	 * No method turns this back off, so once set, all later loads in the process deduplicate face
	 * indices.
	 */
	private static boolean optimizeIndiceMemoryFootprint = false;

	public static void loadFromLocalFile() {
		loaderSource = 1;
		assetContext = null;
	}

	public static void loadFromLocalAssets(Context context) {
		loaderSource = 2;
		assetContext = context;
	}

	public static void loadFromNetwork() {
		loaderSource = 0;
		assetContext = null;
	}

	public static int currentLoaderSource() {
		return loaderSource;
	}

	public static Context currentAssetContext() {
		return assetContext;
	}
	
	public static void optimizeMemoryFootprint(){
		optimizeIndiceMemoryFootprint = true;
	}

	private AssetManager assetManager = null;

	/**
	 * Chooses between android.util.Log and System.out for the status messages.
	 */
	private boolean runningAndroid = false;
	/**
	 * Defaults to true, which makes getModel skip the cache lookup entirely.
	 */
	private boolean alwaysLoadSource = true;
	private boolean autoCaching = false;
	private int i = 0;
	/**
	 * These three are replaced or refilled on each getModel call and shared by the parse methods.
	 */
	ArrayList<Material> materials;
	ArrayList<Mesh> meshes;
	Model model;

	/**
	 * Splitting on runs of whitespace lets tabs or repeated spaces separate tokens; slashPattern
	 * splits the v/t/n parts of a face token.
	 */
	private final Pattern wsPattern = Pattern.compile("\\s+");
	private final Pattern slashPattern = Pattern.compile("/");

	protected int sceneIndex = 0;
	/**
	 * Always ends in "/" after getModel and is the prefix for mtllib and map_Kd paths.
	 */
	private String pathToModel = "";

	public MTLOBJLoader() {

		final Properties p = System.getProperties();
		p.keys();

		final String type = (String) p.get("java.vm.name");

		// Compares the java.vm.name system property with "Dalvik" to detect an Android runtime.
		if (type.equals("Dalvik")) {
			runningAndroid = true;
		}

	}

	public void alwaysLoadSource(boolean loadFromSource) {
		alwaysLoadSource = loadFromSource;
	}

	public void allowAutoCaching(boolean allowCaching) {
		autoCaching = allowCaching;
	}

	/**
	 * Fills the given model in place rather than returning one; the result is the meshes built
	 * from the source OBJ or the fields copied from a cache.
	 */
	public void getModel(String verticesFileName, String pathToModel,
			Model model) {
		this.model = model;
		String verticesFileFullPath;

		// For example "models/cube" with "cube.obj" gives "models/cube/cube.obj", the same as
		// "models/cube/".
		if (pathToModel.endsWith("/")) {
			this.pathToModel = pathToModel;
		} else {
			this.pathToModel = pathToModel + "/";
		}

		verticesFileFullPath = this.pathToModel + verticesFileName;

		// Fresh material and mesh lists for each call, so meshes from an earlier load do not carry
		// into this model.
		materials = new ArrayList<Material>();
		meshes = new ArrayList<Mesh>();

		if (!runningAndroid) {
			System.out.println("Getting model: " + verticesFileFullPath);
		} else {
			Log.i("MTLOBJLoader", "Getting model: " + verticesFileFullPath);
		}

		// With no asset context, assetManager keeps its earlier value, null on a first call, and
		// then both parse methods return without reading.
		if (loaderSource == 2) {
			if (assetContext != null) {
				assetManager = assetContext.getAssets();
			} else if (runningAndroid) {
				Log.e("mtlobjloader", "No context provided for loading from assets. "
						+ this.pathToModel);
			} else {
				System.out
				.print("mtlobjloader : Loader.ASSET_LOCAL has been set, yet you are not running an android environment. Please set use the function loadFromLocalFile");
			}
		}

		// Load from a cache
		final String cacheFile = verticesFileFullPath.concat(".cache");
		// Because of the short-circuit, the cache is consulted only when alwaysLoadSource is
		// false; a failed cache read returns false and falls through to the source.
		if (alwaysLoadSource || !loadModelFromCache(cacheFile)) {
			try {

				loadVerticesFromSource(verticesFileFullPath);

			} catch (final IOException e) {

				// The model still receives whatever meshes were parsed before the failure,
				// possibly none.
				e.printStackTrace();

				if (runningAndroid) {
					Log.i("mtlobjloader",
							"Unable to load the vertices / material files for this object. Check they are named correctly and it the proper locations, vertices : "
									+ verticesFileFullPath);
				} else {
					System.out
							.print("mtlobjloader : Unable to load the vertices / material files for this object, vertices : "
									+ verticesFileFullPath);
				}
			}
			
			// Done only on the source path; after a cache hit the meshes were already copied by
			// loadModelFromCache.
			model.setMeshes(meshes);
			
			model.setVerticesFile(verticesFileFullPath);

		}

		if (runningAndroid) {

			Log.i("MTLOBJLoader", "Finished loading the model "
					+ verticesFileFullPath 
					+ ", Loaded " + model.getNumVertices() + "Vertices "
					+ model.getNumNormals() + "Normals "
					+ model.getNumIndices() + "Indicies");

		} else {

			System.out.print("MTLOBJLoader : Finished loading the model "
					+ verticesFileFullPath + ", Loaded " + model.getNumVertices() + "Vertices "
					+ model.getNumNormals() + "Normals "
					+ model.getNumIndices() + "Indicies");

		}

	}

	/**
	 * Adds each newmtl block to materials and fills its colours, shininess, opacity and diffuse
	 * texture from the lines that follow it.
	 */
	private void loadMaterials(String materialsFile) throws IOException {

		InputStream istream = null;

		if (loaderSource == 1) {
			final File file = new File(materialsFile);
			istream = new FileInputStream(file);

		} else if (loaderSource == 2) {
			if (assetManager == null)
				return;

			// AssetManager paths are relative to the assets root, so pathToModel must be an
			// asset-relative folder here.
			istream = assetManager.open(materialsFile);

		}

		if (istream != null) {

			final BufferedReader br = new BufferedReader(
					new InputStreamReader(istream), READ_BUFFER_SIZE);

			/* Temporary indice variables */
			String newline = "";

			String[] substrings;
			int substringsCount;
			int keywordLen;
			String subFilePath;
			Texture tex;
			char keyword;
			try {
				// Properties that come before the first newmtl land in this placeholder, which is
				// never added to materials.
				Material bufferMaterial = new Material("UNIDENTIFIED");

				// Take a line out of the file
				while ((newline = br.readLine()) != null) {

					newline = newline.trim();
					// Skip empty lines and comments
					if (newline.length() != 0 && newline.charAt(0) != '#') {

						// With limit 0, trailing empty strings are dropped; "Kd 1 0.5 0" yields
						// four tokens.
						substrings = wsPattern.split(newline, 0);
						substringsCount = substrings.length;
						// A keyword with no value, such as a bare "newmtl", is ignored.
						if (substringsCount >= 2) {
							keywordLen = substrings[0].length();
							// Dispatch is by keyword length first, then by name, so unknown
							// keywords of other lengths are skipped silently.
							if (keywordLen == 6) {
								if (substrings[0].startsWith("newmtl", 0)) {
									bufferMaterial = new Material(
											substrings[1]);

									materials.add(bufferMaterial);

								} else if (newline.startsWith("map_Kd", 0)) {
									subFilePath = substrings[1];
									// For example "./tex/wood.png" becomes pathToModel +
									// "tex/wood.png"; backslash-dot prefixes are stripped the same
									// way.
									if ((subFilePath.startsWith("./", 0))
											|| (subFilePath.startsWith(".\\", 0))) {
										subFilePath = subFilePath.substring(2);
									}
									tex = new Texture(
											pathToModel + subFilePath);
									tex.setPathType(Texture.PATH_LOADER);
									bufferMaterial.setTexture(tex);
								}
							} else if (keywordLen == 2) {
								if (newline.startsWith("Ka", 0)) {
									// Ka, Kd and Ks each need three numbers; fewer throw an index
									// exception, which ends parsing in the catch below. Only x, y
									// and z are set; the fourth component keeps the material's
									// default.
									final Vector4f ambient_Color_Ka = bufferMaterial
											.getAmbientColour();
									ambient_Color_Ka
											.setX(Float
													.parseFloat(substrings[1]));
									ambient_Color_Ka
											.setY(Float
													.parseFloat(substrings[2]));
									ambient_Color_Ka
											.setZ(Float
													.parseFloat(substrings[3]));

								} else if (newline.startsWith("Kd", 0)) {
									final Vector4f diffuse_Color_Kd = bufferMaterial
											.getDiffuseColour();
									diffuse_Color_Kd
											.setX(Float
													.parseFloat(substrings[1]));
									diffuse_Color_Kd
											.setY(Float
													.parseFloat(substrings[2]));
									diffuse_Color_Kd
											.setZ(Float
													.parseFloat(substrings[3]));

								} else if (newline.startsWith("Ks", 0)) {
									final Vector4f specular_Color_Ks = bufferMaterial
											.getSpecularColour();
									specular_Color_Ks
											.setX(Float
													.parseFloat(substrings[1]));
									specular_Color_Ks
											.setY(Float
													.parseFloat(substrings[2]));
									specular_Color_Ks
											.setZ(Float
													.parseFloat(substrings[3]));

								} else if (newline.startsWith("Ns", 0)) {
									bufferMaterial
											.setShininess(Float
													.parseFloat(substrings[1]));
								}
							} else if (keywordLen == 1) {
								keyword = newline.charAt(0);
								// Of the one-letter keywords, only "d" (opacity) is read.
								if (keyword == 'd') {
									bufferMaterial
											.setOpacity(Float
													.parseFloat(substrings[1]));
								}
							}
						}
					}
				}
			} catch (final Exception e) {

				// A malformed line stops parsing; what was read so far is kept.
				e.printStackTrace();

				Log.e("MTLOBJLoader", "Error while parsing " + materialsFile + " at line: " + newline);

			}

			// Reached after a normal end or a caught exception, so the stream is closed in both
			// cases.
			br.close();

			istream.close();
		}

	}

	/**
	 * Appends vertices, normals and texture coordinates to the model, and builds one Mesh per
	 * material from the face lines.
	 */
	private void loadVerticesFromSource(final String verticesFile) throws IOException {

		InputStream istream = null;

		if (loaderSource == 1) {
			final File file = new File(verticesFile);
			istream = new FileInputStream(file);

		} else if (loaderSource == 2) {
			if (assetManager == null)
				return;

			istream = assetManager.open(verticesFile);

		}

		if (istream != null) {

			final BufferedReader br = new BufferedReader(
					new InputStreamReader(istream), READ_BUFFER_SIZE);

			/* Temporary indice variables */
			String newline = "";
			int vertexIndice;
			int normalIndice;
			int texCoordIndice;

			String[] substrings;
			int substringsCount;
			int keywordLen;
			String subFilePath;
			String materialsFile;
			char keyword;
			String[] indices;
			int indicesCount;
			String materialName;
			
			TextureCoord textureCoord;

			boolean foundExistingIndice;

			// Faces before the first usemtl, or in a file without one, go into this mesh.
			Mesh bufferMesh = new Mesh(model.getVertices(), model.getNormals(), model.getTextureCoords(), new Material("UNIDENTIFIED"));
			// Running number given to each new Indice in the current mesh; as a short it wraps to
			// negative past 32767.
			short indiceIndex = 0;

			
			// Used only when optimizeIndiceMemoryFootprint is set, to find repeated v/t/n
			// combinations.
			ArrayList<Indice> foundIndices = new ArrayList<Indice>();
			Indice newIndice;
			
			try {
				// Take a line out of the file
				while ((newline = br.readLine()) != null) {

					newline = newline.trim();
					// Skip empty lines and comments
					if (newline.length() != 0 && newline.charAt(0) != '#') {

						substrings = wsPattern.split(newline, 0);
						substringsCount = substrings.length;
						if (substringsCount >= 2) {
							keywordLen = substrings[0].length();
							if (keywordLen == 6) {
								if (substrings[0].startsWith("mtllib", 0)) {
									subFilePath = substrings[1];
									if ((subFilePath.startsWith("./", 0))
											|| (subFilePath
													.startsWith(".\\", 0))) {
										subFilePath = subFilePath.substring(2);
									}
									materialsFile = pathToModel
											+ subFilePath;
									
									model.setMaterialsFile(materialsFile);

									try {
										// Materials are parsed at once; an IOException is caught
										// here, so a missing MTL file leaves materials empty and
										// later usemtl lines match nothing.
										loadMaterials(materialsFile);
									} catch (final IOException e) {
										e.printStackTrace();
									}
								} else if (substrings[0].startsWith("usemtl", 0)) {
											
										materialName = substrings[1];
										// Clearing means deduplication only sees indices added
										// since the last usemtl, even when an existing mesh is
										// reused.
										foundIndices.clear();
										
										boolean alreadyCached = false;
										
										// The loop does not break, so if several meshes share a
										// name the last one wins.
										for(Mesh cacheMesh : meshes){
											if(cacheMesh.getMaterial().getName().equals(materialName)){
												alreadyCached = true;
												bufferMesh = cacheMesh;
												// Numbering continues after the mesh's highest
												// value; a highest of 11 makes the next new Indice
												// 12.
												indiceIndex = (short) (cacheMesh.getHighestIndice() + 1);
											}
										}

										// If no material has this name, bufferMesh stays the
										// previous mesh and the following faces are added to it.
										if(!alreadyCached){
											// Keep a reference, so that we can attach them 
											// to the meshes that use them.
											for (Material mat : materials) {
												if (mat.getName().equals(
														materialName)) {
													bufferMesh = new Mesh(model.getVertices(), model.getNormals(), model.getTextureCoords(), mat);
													meshes.add(bufferMesh);
													indiceIndex = 0;
											
												}
											}
										
										}
								}

							} else if (keywordLen == 2) {
								// Only u and v are read; an optional third w value is ignored.
								if (substrings[0].startsWith("vt", 0)) {

									// vt 0.500 -1.352 [w]
									textureCoord = new TextureCoord(
											Float.valueOf(substrings[1])
													.floatValue(),
											Float.valueOf(substrings[2])
													.floatValue());
									
									model.addTextureCoord(textureCoord);
										
									
								} else if (substrings[0].startsWith("vn", 0)) {
									model.addNormal(new Normal(
											Float.valueOf(substrings[1])
													.floatValue(),
											Float.valueOf(substrings[2])
													.floatValue(),
											Float.valueOf(substrings[3])
													.floatValue()
											));

								}
							} else if (keywordLen == 1) {
								keyword = substrings[0].charAt(0);
								// For example "v 1.0 -2 0.5" appends Vertex(1.0, -2.0, 0.5).
								if (keyword == 'v') {
									model.addVertex(
											new Vertex(
													Float.valueOf(substrings[1])
													.floatValue(),
													Float.valueOf(substrings[2])
													.floatValue(),
													Float.valueOf(substrings[3])
													.floatValue()
											));

								} else if (keyword == 'f') {
									// The placeholder mesh is added only once faces actually use
									// it, so a file whose faces all follow a usemtl gets no
									// UNIDENTIFIED mesh.
									if (!meshes.contains(bufferMesh)) {
										meshes.add(bufferMesh);
									}

									// When the model's lists have grown since the mesh last took
									// them, the mesh is given the model's current lists, so faces
									// can use vertices declared after the mesh was created.
									if (model.getNumVertices() != bufferMesh.getNumVertices()){
										bufferMesh.setVertices(model.getVertices());
									}
									if (model.getNumNormals() != bufferMesh.getNumNormals()){
										bufferMesh.setNormals(model.getNormals());
									}
									if (model.getNumTextureCoords() != bufferMesh.getNumTextureCoords()){
										bufferMesh.setTextureCoords(model.getTextureCoords());
									}

									
									
									// f (vi/ti/ni) (vi+1/ti+1/ni+1)
									// (vi+2/ti+2/ni+2)

									for (int i = 1; i < substrings.length; i++) {

										indices = slashPattern.split(
												substrings[i], 0);

										indicesCount = indices.length;
										texCoordIndice = 0;
										normalIndice = 0;
										// "4//9" splits to ["4", "", "9"], giving vertex 4 and
										// normal 9 with no texture; "3/7/2" sets all three.
										if (indicesCount == 3) {
											if (indices[1].length() == 0) {
												vertexIndice = Integer
														.valueOf(indices[0]);
												normalIndice = Integer
														.valueOf(indices[2]);
											} else {
												vertexIndice = Integer
														.valueOf(indices[0]);
												texCoordIndice = Integer
														.valueOf(indices[1]);
												normalIndice = Integer
														.valueOf(indices[2]);

											}
										} else if (indicesCount == 2) {

											vertexIndice = Integer
													.valueOf(indices[0]);

											texCoordIndice = Integer
													.valueOf(indices[1]);
												
											
										} else if (indicesCount == 1) {
											// A token such as "5//" also lands here, because the
											// trailing empty parts are dropped by the split.
											vertexIndice = Integer
													.valueOf(indices[0]);

										} else {
											// this should only occur if some
											// really bad data is passed in
											continue;
										}

										// OBJ indices start at 1; "3/7/2" becomes 2, 6, 1, while
										// an absent part goes from 0 to -1.
										vertexIndice--; // Start at 1
										normalIndice--; // hence have to remove
														// 1 to
										texCoordIndice--; // get the actual
														// index.

										newIndice = new Indice(vertexIndice,
												normalIndice, texCoordIndice,
												indiceIndex);
										
											// A matching earlier Indice is added again as the same
											// object and the counter does not advance; the face
											// "1/1/1 2/2/2 1/1/1" uses numbers 0, 1 and 0 and
											// leaves the counter at 2. The linear scan costs more
											// as distinct indices grow.
											if(optimizeIndiceMemoryFootprint){
												foundExistingIndice = false;
												for(Indice indice : foundIndices){
													if(indice.compare(newIndice)){
														bufferMesh.addIndice(indice);
														foundExistingIndice = true;
														break;
													}
												}
												
												if(!foundExistingIndice){
													foundIndices.add(newIndice);
													bufferMesh.addIndice(newIndice);
													indiceIndex += 1;
												}
												
											}else{
												
												// Without deduplication, every face token gets its
												// own number, even when it repeats an earlier
												// combination.
												bufferMesh.addIndice(newIndice);
												indiceIndex += 1;

											}
										

									}
								}
							}

						}

					}

				}
				
			} catch (final Exception e) {

				// A malformed line stops parsing; what was read so far is kept.
				e.printStackTrace();

				Log.e("MTLOBJLoader", "Error while parsing " + verticesFile + " at line: " + newline);

			}
			
			// Closing here also runs when a parse exception was caught above.
			br.close();

			istream.close();
		}

	}

	/**
	 * Returns true only when a cache stream was opened and deserialised into a non-null Model
	 * whose fields were copied into model.
	 */
	@SuppressWarnings("resource")
	private boolean loadModelFromCache(String cacheFile) {

		boolean returnValue = true;
		InputStream istream = null;

		// A missing file throws FileNotFoundException, an IOException, so it is handled by the
		// catch that returns false.
		if (loaderSource == 1) {

			try {
				final File file = new File(cacheFile);
				istream = new FileInputStream(file);
			} catch (final IOException e) {
				e.printStackTrace();

				if (runningAndroid) {
					Log.i("mtlloader","Unable to load cache file from disk, reverting to source OBJ file");
				} else {
					System.out.println("MTLOBJLoader : Unable to load cache file from disk, reverting to source OBJ file");
				}

				returnValue = false;
			}

		} else if (loaderSource == 2) {

			// Without an AssetManager, the open is skipped and the source OBJ is used instead.
			if (assetManager == null) {
				returnValue = false;
			}

			if (returnValue) {
				try {

					istream = assetManager.open(cacheFile);
				} catch (final Exception e) {

					if (runningAndroid) {
						Log.i("mtlloader", "Asset Manager Present but no cache file dfound. Will now attempt to load from source obj file");
					} else {
						System.out.println("MTLOBJLoader: Asset Manager Present but no cache file dfound. Will now attempt to load from source obj file");
					}

					returnValue = false;
				}
			}
		}

		if (istream != null) {

			final long start = System.currentTimeMillis();
			Model bufferModel;
			try {
				bufferModel = (Model) ObjectSerialisation.deserializeObject(istream);
				if (bufferModel == null)
					throw new IOException("unreadable cache");
			} catch (Exception e) {
				// The cache cannot be read: returning false makes getModel load the source OBJ instead.
				e.printStackTrace();
				// An empty Model is copied in on failure, so model's meshes, sizes and file names
				// are reset before getModel reloads the source.
				bufferModel = new Model("");
				returnValue = false;
			}
			
			final long end = System.currentTimeMillis();
			if (runningAndroid) {
				Log.i("mtlobjloader", "Object deserialisation took: "
						+ (end - start) + "ms");
			}
			// Meshes, sizes and file names come from the cached Model; the counts that getModel
			// logs afterwards are read back from model.
			model.setMeshes(bufferModel.getMeshes());
			model.setXSize(bufferModel.getxSize());
			model.setYSize(bufferModel.getySize());
			model.setZSize(bufferModel.getzSize());
			model.setMaterialsFile(bufferModel.getMaterialsFile());
			model.setVerticesFile(bufferModel.getVerticesFile());
		
		}

		return returnValue;
	}

}
