/*
 * Builds one LOD for a scene as a Callable, copying the scene's transforms, animations, bounds and
 * flags, then turning each ModelData into a Model. A model is either preloaded or taken from the
 * shared LoaderCache. The first thread to find a path missing under the cache lock adds a
 * placeholder marked loading, loads it with MTLOBJLoader and notifies the static listeners. Other
 * threads spin until that placeholder is marked loaded and then build their own Model from its
 * meshes. Each model gets its materials, transforms, camera and timer before being added to the
 * LOD, and the optional indicator is disabled at the end.
 */
package com.selrifen.androidar.data.representation.loader;

import android.util.Log;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.model.AnimatedMaterial;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.BillboardTransform;
import com.selrifen.androidar.data.representation.model.GeoLocationTransform;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.SpriteTransform;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector2i;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.Callable;

public class LoadingThread implements Callable<LOD>
{
	private String pathModel;
	private SceneData scene;
	private LoaderCache cache;
	private Camera camera;
	private int sceneIndex;
	private AnimationTimer timer;
	private LOD loadingIndicator;
	
	private MTLOBJLoader loader;
	
	/**
	 * When true, every LOD gets a base transform of 90 degrees about the Y axis; when false, a
	 * zero translation instead.
	 */
	public static boolean OLD_MODEL_ORIENTATION_FIX = true;
	
	/**
	 * Static, so every loading thread reads the same file name both for loading and for the path
	 * reported to listeners.
	 */
	private static String modelFileName = "model.obj";
	
	private static ArrayList<LoadingListener> loadingListeners = new ArrayList<LoadingThread.LoadingListener>();
	
	/**
	 * contains relies on equals, so registering the same listener twice keeps a single entry.
	 */
	public static void addListener(LoadingListener listener)
	{
		if (!loadingListeners.contains(listener))
		{
			loadingListeners.add(listener);
		}
	}
	
	public static void removeListener(LoadingListener listener)
	{
		loadingListeners.remove(listener);
	}
	
	public static String getModelFileName()
	{
		return modelFileName;
	}

	public static void setModelFileName(String modelFileName)
	{
		LoadingThread.modelFileName = modelFileName;
	}
	
	/**
	 * Each thread gets its own MTLOBJLoader; index becomes the LOD's index.
	 */
	public LoadingThread(SceneData scene, LoaderCache loaderCache, Camera camera, int index, AnimationTimer animTimer, String pathModel, LOD loadingIndicator)
	{
		this.scene = scene;
		this.cache = loaderCache;
		this.camera = camera;
		this.sceneIndex = index;
		this.pathModel = pathModel;
		this.timer = animTimer;
		this.loadingIndicator = loadingIndicator;
		loader = new MTLOBJLoader();
	}

	@Override
	public LOD call() throws Exception
	{
		LOD bufferLOD = new LOD();
		
		scene.setAssociatedLOD(bufferLOD);

		if (!scene.getCullingEnabled())
		{
			bufferLOD.setAutoCull(false);
		}

		// A model this thread put in the cache and has not yet marked loaded
		Model ownedModel = null;
		try
		{
			new GeoCoords();
			
			// The LOD gets a new list holding the scene's transforms, so the scene and the LOD do
			// not hold the same list object.
			bufferLOD.setTransforms(new ArrayList<Transform>(scene.getTransforms()));
			
			bufferLOD.setAnimations(scene.getAnimations());
			bufferLOD.setIndex(sceneIndex);
			
			if (scene.getBoundingBox() != null)
			{
				bufferLOD.setBoundingBox(scene.getBoundingBox());
			}
			
			if (!(scene.location.getLatitude() == 999 || scene.location.getLongitude() == 999))
			{
				GeoLocationTransform geoLocationTransform = new GeoLocationTransform(this.camera, scene.location);
				bufferLOD.addTransform(geoLocationTransform);
			}
			
			bufferLOD.setTouchable(scene.getTouchable());
			
			Transform baseTransform = new Transform();
			if (OLD_MODEL_ORIENTATION_FIX)
			{
				baseTransform.setRotationAngle(90);
				baseTransform.setRotation(new Vector3f(0, 1, 0));
			}
			else
			{
				baseTransform.setTranslation(new Vector3f(0,0,0));
			}
			// Added after the optional geolocation transform, so the order is scene transforms,
			// geolocation, then base.
			bufferLOD.addTransform(baseTransform);
			
			if (scene.getSceneLit() == false)
			{
				bufferLOD.setLightingType(LOD.LOD_NOLIGHTS);
			}
			
			// Load all models in this scene			
			for (ModelData modelData : scene.models)
			{
				Model tempModel, bufferModel;
				
				if(modelData.getPreloadedModel() != null)
				{
					bufferModel = modelData.getPreloadedModel();
				}
				else
				{
					// Set only when this thread created the cache entry, which makes it
					// responsible for loading it.
					boolean threadOwnsModel = false;
					
					// Lookup and insert happen under one lock, so for a key such as pathModel
					// "scenes/" plus id "chair", giving "scenes/chair", only one thread ever
					// creates the placeholder.
					synchronized (cache)
					{
						tempModel = cache.getModel(pathModel + modelData.id);
						 
						if (tempModel == null)
						{
							Log.i("thread", "Creating new model for this object as it doesn't already exist " + modelData.id);
							tempModel = new Model(pathModel + modelData.id);
							tempModel.setLoading();
							
							// We are the thread responsible for ensuring the model is loaded
							threadOwnsModel = true;
							
							cache.addModel(tempModel);
						}
					}
					
					if (!threadOwnsModel)
					{
						Log.i("thread", "Model loaded from cache, no processing required for " + modelData.id);
						
						bufferModel = new Model(pathModel + modelData.id);
						bufferModel.setLoaded();
						
						// Ends only when the owning thread calls setLoaded, either after the model
						// is set up or in the finally block if loading throws.
						while (!tempModel.loaded())
						{
							// As the model is still loading, spin this thread until its done
						}
						
						// New Mesh objects are built from the cached meshes, so setMaterial below
						// replaces materials on this model's meshes rather than on the cached
						// ones.
						ArrayList<Mesh> meshes = new ArrayList<Mesh>();
						
						for (Mesh mesh : tempModel.getMeshes())
						{
							Mesh newMesh = new Mesh();
							newMesh.setColours(mesh.getColours());
							newMesh.setNormals(mesh.getNormals());
							newMesh.setMaterial(mesh.getMaterial());
							newMesh.setTextureCoords(mesh.getTextureCoords());
							newMesh.setVertices(mesh.getVertices());
							newMesh.setIndices(mesh.getIndices());
							meshes.add(newMesh);
						}
						bufferModel.setMeshes(meshes);
						bufferModel.setXSize(tempModel.getxSize());
						bufferModel.setYSize(tempModel.getySize());
						bufferModel.setZSize(tempModel.getzSize());
						bufferModel.setNumColours(tempModel.getNumColours());
						bufferModel.setNumIndices(tempModel.getNumIndices());
						bufferModel.setNumNormals(tempModel.getNumNormals());
						bufferModel.setNumTextureCoords(tempModel.getNumTextureCoords());
						bufferModel.setNumVertices(tempModel.getNumVertices());
						bufferModel.setId(tempModel.getId());
					}
					else
					{
						long timeStart = System.currentTimeMillis();

						// Recorded before loading so that a throwing loader still leaves finally
						// to mark the placeholder loaded and release waiting threads.
						ownedModel = tempModel;
						loader.getModel(modelFileName, pathModel + modelData.id, tempModel);
						
						// The owner keeps the cached object itself, so the setup below is applied
						// to the very model that waiting threads copy from.
						bufferModel = tempModel;
						
						long timeDelta = System.currentTimeMillis() - timeStart;

						Log.i("loadingthread", "Loaded Model " + modelData.id + "/" + modelFileName + " in " + timeDelta + "ms.");

						for (LoadingListener listener : loadingListeners)
						{
							// Reports directory and file joined with a slash, e.g.
							// "scenes/chair/model.obj"; only models this thread loaded are
							// reported, not cache hits or preloaded ones.
							listener.onModelLoaded(modelData.id, pathModel + modelData.id + "/" + modelFileName);
						}
					}
				}
				
				for (Mesh mesh : bufferModel.getMeshes())
				{
					// If we have an override material for this model, apply it and ignore loaded material
					if (modelData.getOverrideMaterial() != null)
					{
						// Every mesh of the model receives the same override Material object.
						mesh.setMaterial(modelData.getOverrideMaterial());
						
						// If this is an animated material then make sure it gets the animation timer
						if (modelData.getOverrideMaterial() instanceof AnimatedMaterial)
						{
							((AnimatedMaterial) modelData.getOverrideMaterial()).setAnimationTimer(timer);
							Log.i("thread", "Found animated material, adding timer to animation");
						}
					}
					else if(mesh.getMaterial() == null)
					{
						// A placeholder material means the setLit call below always has a material
						// to work on.
						mesh.setMaterial(new Material("fake"));
					}
					mesh.getMaterial().setLit(scene.getSceneLit());
				}
				bufferModel.setType(modelData.getModelType());
				bufferModel.setTransforms(modelData.getTransforms());

				for(Transform transform : modelData.getTransforms())
				{
					// Sprite and billboard transforms are handed the camera.
					if (transform instanceof SpriteTransform)
					{
						((SpriteTransform) transform).setCamera(camera);
					}
					else if(transform instanceof BillboardTransform)
					{
						((BillboardTransform) transform).setCamera(camera);
					}
				}

				if(modelData.getAnimations() !=null)
				{
					for(AnimatedTransform anim : modelData.getAnimations())
					{
						anim.setAnimationTimer(timer);
					}
					Log.i("thread", "Found animated model, adding timer to transform");

					bufferModel.setAnimations(modelData.getAnimations());
				}
				if (modelData.getBoundingBox() != null)
				{
					bufferModel.setBoundingBox(modelData.getBoundingBox());
				}
				bufferLOD.addModel(bufferModel, new Vector2i(0,9999));
				bufferLOD.setName(scene.name);
				// For an owned model this is its cache entry, marked loaded only after materials
				// and transforms are set, so waiters copy meshes that already carry them.
				bufferModel.setLoaded();
				ownedModel = null;
			}
		} catch(ConcurrentModificationException e){
			// The LOD is still returned, holding whatever models were added before the exception.
			Log.e("thread", "Concurrent modification exception, probably opening the AR view after closing it with out letting it load " + e.getMessage());
		} catch (Exception e){
			// Logged without rethrowing, so callers receive a partly filled LOD rather than an
			// exception.
			String cacheState;
			if(cache == null) cacheState = "cache : null";
			else cacheState = "cache : not null";
			
			Log.e("thread", "Error during scene loading, " + cacheState + " : " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Whatever stopped the load, the threads waiting on the model this thread owns are released.
			if (ownedModel != null) {
				ownedModel.setLoaded();
			}
		}

		Log.i("thread", "Finished loading LOD" + scene.name);
		
		// Disabled whether or not loading succeeded.
		if (loadingIndicator != null)
		{
			Log.i("loadingthread", "Attempting lock on LOD");
			loadingIndicator.disable();
		}
		
		return bufferLOD;
	}
	
	/**
	 * Invoked on the loading thread, once for each model that thread loaded itself.
	 */
	public interface LoadingListener
	{
		void onModelLoaded(String id, String modelPath);
	}
}
