/*
 * Maintains two copies of a render tree so one can be drawn while a background job prepares the
 * other for the next frame. initNodeTree builds both trees from per-index node arrays and starts
 * the prerender job. Each render call waits for that job, merges newly loaded and queued LODs into
 * both trees, swaps the finished tree in, resubmits the job and then draws. Scenes are loaded on a
 * separate two-thread pool whose results are drained during render. Both trees are edited under
 * Node.concurrentSaftey so the prerender thread sees consistent trees.
 */
package com.selrifen.androidar.data.representation;

import android.util.Log;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.CameraNode;
import com.selrifen.androidar.data.representation.graph.CullingNode;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.LightNode;
import com.selrifen.androidar.data.representation.graph.ModelViewNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.NormalRenderPassNode;
import com.selrifen.androidar.data.representation.graph.ProjectionNode;
import com.selrifen.androidar.data.representation.graph.RootNode;
import com.selrifen.androidar.data.representation.graph.ShadowRenderPassNode;
import com.selrifen.androidar.data.representation.graph.TouchRenderPassNode;
import com.selrifen.androidar.data.representation.graph.TransparencyRenderPassNode;
import com.selrifen.androidar.data.representation.loader.LoaderCache;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.LoadingIndicator;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.vector.Vector2f;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The scene graph contains a set of LOD objects, and produces a representation of the scene which can be rendered
 * 
 * Dual-buffered scene graph
 * 
 */
public class SceneGraph extends SceneGraphOperations {

	/* LODs queued to be added to the node trees */

	private LinkedList<LOD> queuedLods;

	/* Texture loader cache */

	private LoaderCache loaderCache;

	/**
	 * All LODs known to the graph; addLODNode inserts loaded LODs straight into the trees rather
	 * than into this list.
	 */
	private ArrayList<LOD> lods;

	/* Lights */
	private ArrayList<Light> lights;

	/* AnimTimer */
	private AnimationTimer animTimer;

	// Background color
	ColourRGBA backgroundColour = new ColourRGBA(0, 0, 0, 0);

	/**
	 * Runs LoadingThread jobs; pool wraps it so finished LODs can be polled in completion order.
	 */
	private final ExecutorService loadingThreadPool;

	private final CompletionService<LOD> pool;

	private String pathToModels;

	private final ExecutorService graphThreadService;

	/**
	 * With numFramesToRenderAhead at 1 this runs one prerender job at a time, and render keeps one
	 * in flight.
	 */
	private final CompletionService<Node<?>> graphPool;

	/**
	 * Tree that traverseRender draws; replaced by the prerender result on every swap.
	 */
	private RootNode renderBuffer;

	private RootNode preRenderBuffer;

	// One tree to render, one to submit to render
	private static final int NUM_PASSES = 2;

	/**
	 * Fixed size of the loading pool, so at most two scenes load at once and later submissions
	 * wait in its queue.
	 */
	private static final int numberOfLoadingThreads = 2;

	private PreRenderThread preRenderThread;

	private ArrayList<Node<?>> sceneNodes;

	private ArrayList<SceneData> scenes;

	/**
	 * Each two-slot node array holds index 0 for the tree rooted at renderBuffer and index 1 for
	 * the one at preRenderBuffer.
	 */
	private LightNode[] trlNode;

	/**
	 * Volatile so other threads reading isInitialised see the value set by initNodeTree or
	 * destroySceneGraph.
	 */
	private volatile boolean treeInitialised;

	private TouchRenderPassNode[] tNode;

	private LightNode[] lNode;

	private NormalRenderPassNode[] nPass;

	private TransparencyRenderPassNode[] trNode;

	private ModelViewNode[] mvNode;

	private ShadowRenderPassNode[] srNode;

	private CullingNode[] srcNode;

	private ProjectionNode[] prNode;

	/**
	 * Touch node index used by touch; flips between 0 and 1 on every swap and starts at 0,
	 * matching the tree built from index 0 nodes.
	 */
	private int currentlyRendering = 0;

	private boolean debug = false;

	private Camera camera;

	private int overrideFrameBuffer = -1;

	// Update the tree this frame
	private boolean treeUpdateRequired = false;

	private boolean geometryLoaded = false;

	private Transform screenRotation;

	private boolean generateSceneGraphFile = true;

	private int numFramesToRenderAhead = 1;

	/**
	 * Shared loop counter reused by init and the setter loops.
	 */
	private int i = 0;

	/**
	 * While false, setupBaseNodes leaves out the shadow pass and addLODNode passes no shadow
	 * culling node.
	 */
	private boolean renderShadowMaps = false;

	private boolean rendering = true;

	private int shadowMapWidth = 1024;

	private int shadowMapHeight = 1024;

	/**
	 * Starts true so the first render sets both projection matrices from the default 640 by 480
	 * size.
	 */
	private boolean screenSizeUpdateRequired = true;

	private int resolutionX = 640;

	private int resolutionY = 480;

	private boolean useFovAspectRatio = true;

	/**
	 * Both executors are created here and live for the object's lifetime; init only resets
	 * containers and can be run again by destroySceneGraph.
	 */
	public SceneGraph(String pathToModels, Camera camera) {

		this.camera = camera;
		this.pathToModels = pathToModels;
		loadingThreadPool = Executors.newFixedThreadPool(numberOfLoadingThreads);
		pool = new ExecutorCompletionService<LOD>(loadingThreadPool);

		graphThreadService = Executors.newFixedThreadPool(numFramesToRenderAhead);
		graphPool = new ExecutorCompletionService<Node<?>>(graphThreadService);

		init();

	}

	/**
	 * Allocates the node arrays, but apart from the touch nodes their slots stay null until
	 * initNodeTree fills them.
	 */
	private void init() {

		scenes = new ArrayList<SceneData>();

		renderBuffer = new RootNode();

		preRenderBuffer = new RootNode();

		mvNode = new ModelViewNode[NUM_PASSES];

		tNode = new TouchRenderPassNode[NUM_PASSES];

		trNode = new TransparencyRenderPassNode[NUM_PASSES];

		nPass = new NormalRenderPassNode[NUM_PASSES];

		srNode = new ShadowRenderPassNode[NUM_PASSES];

		prNode = new ProjectionNode[NUM_PASSES];

		trlNode = new LightNode[NUM_PASSES];

		lNode = new LightNode[NUM_PASSES];

		srcNode = new CullingNode[NUM_PASSES];

		// TODO fix this workaround

		for (i = 0; i < NUM_PASSES; i++) {
			// Touch nodes are made here rather than in initNodeTree so addTouchListener and touch
			// work before the trees exist.
			tNode[i] = new TouchRenderPassNode(scenes);
		}

		lods = new ArrayList<LOD>();

		queuedLods = new LinkedList<LOD>();

		// Cache for reusing loaded textures
		loaderCache = new LoaderCache();

		// List of scene lights
		lights = new ArrayList<Light>();

		treeInitialised = false;

		// Animation Timer
		animTimer = new AnimationTimer();

	}

	/**
	 * initNodeTree must have run first: the projection nodes are dereferenced and graphPool.take
	 * blocks until a prerender job has been submitted.
	 */
	public void render() {
		if (Node.getShaderManager() == null) {
			Node.setShaderManager(new ShaderManager());
		}

		if (screenSizeUpdateRequired) {
			// Both projection nodes are updated because either tree may be the one drawn next.
			prNode[0].updateProjectionMatrix(resolutionX, resolutionY);
			prNode[1].updateProjectionMatrix(resolutionX, resolutionY);
			screenSizeUpdateRequired = false;
		}
		// Get previously prerendered scene graph
		Future<Node<?>> finishedTree = null;
		try {
			// Blocks the render thread until the prerender job finishes, which keeps render and
			// prerender in lockstep.
			finishedTree = graphPool.take();
		} catch (Exception e1) {
			if (Node.platform == Node.PLATFORM_ANDROID) {
				Log.e("SceneGraph", "Exception while getting next prerendered frame");
			} else {
				System.out.println("SceneGraph: Exception while getting next prerendered frame");
			}
			e1.printStackTrace();
		}

		if (finishedTree != null) {
			// Update scene graph

			if (debug) {
				generateSceneDotFile();
			}
			// LOD insertion happens after the prerender job is done and before resubmission, so no
			// job is traversing a tree while nodes are added.
			updateNodeTrees();
			try {
				swapTrees(finishedTree.get());
			} catch (InterruptedException e) {
				if (Node.platform == Node.PLATFORM_ANDROID) {
					Log.e("SceneGraph", "Threw interrupt exception while trying to fetch prerendered frame");
				} else {
					System.out.println("SceneGraph: Threw interrupt exception while trying to fetch prerendered frame");
				}
				e.printStackTrace();
			} catch (ExecutionException e) {
				if (Node.platform == Node.PLATFORM_ANDROID) {
					Log.e("SceneGraph", "Threw exception while trying to fetch prerendered frame");
				} else {
					System.out.println("SceneGraph: Threw exception while trying to fetch prerendered frame");
				}
				e.printStackTrace();
			}

			// Resubmitted after the swap so the job works on the tree just handed to it while
			// renderBuffer is drawn below.
			graphPool.submit(preRenderThread);

			// Skipped for the frame if take threw, so nothing is drawn and no new job is
			// submitted.
			renderBuffer.traverseRender();
		}
	}

	/**
	 * The previous render tree goes back to the prerender thread for reuse and the completed tree
	 * becomes the one to draw.
	 */
	private void swapTrees(Node<?> finishedTree) {
		// Swap prerender and render buffers

		if (currentlyRendering == 1) {
			currentlyRendering = 0;
		} else {
			currentlyRendering = 1;
		}

		preRenderThread.swapTrees(renderBuffer);

		renderBuffer = (RootNode) finishedTree;
	}

	/**
	 * Requires at least one light added through addLight, since each shadow pass reads
	 * lights.get(0), which throws on an empty list.
	 */
	public void initNodeTree() {
		// Set up normal tree

		screenRotation = new Transform();

		for (int i = 0; i < NUM_PASSES; i++) {
			nPass[i] = new NormalRenderPassNode();
			nPass[i].setID(i);
			// Applies any colour set earlier through setClearColour, since the pass nodes did not
			// exist then.
			nPass[i].setClearColour(backgroundColour);
			srNode[i] = new ShadowRenderPassNode(shadowMapWidth, shadowMapHeight, lights.get(0));
			srNode[i].setID(i);
			trNode[i] = new TransparencyRenderPassNode();
			trNode[i].setID(i);
			lNode[i] = new LightNode(lights);
			lNode[i].setID(i);
			trlNode[i] = new LightNode(lights);
			trlNode[i].setID(i);
			mvNode[i] = new ModelViewNode();
			mvNode[i].setID(i);
			prNode[i] = new ProjectionNode(camera);
			prNode[i].setID(i);
			prNode[i].useFovAspectRatio(useFovAspectRatio);
			srcNode[i] = new CullingNode();
			srcNode[i].setID(i);
			mvNode[i].setID(i);
			// After the loop cullingCounter is NUM_PASSES minus 1, so the two culling nodes made
			// in setupBaseNodes get IDs 1 and 2.
			cullingCounter = i;
		}

		// Set up the root node and all its 'direct children'

		renderBuffer.setID(0);

		preRenderBuffer.setID(1);

		setupBaseNodes(renderBuffer, prNode[0], mvNode[0], tNode[0], srNode[0], srcNode[0], nPass[0], trNode[0],
				lNode[0], trlNode[0]);

		setupBaseNodes(preRenderBuffer, prNode[1], mvNode[1], tNode[1], srNode[1],
				srcNode[1], nPass[1], trNode[1], lNode[1], trlNode[1]);

		treeInitialised = true;

		preRenderThread = new PreRenderThread("PreRenderThread", animTimer, preRenderBuffer);

		// Submitting the first job here is what lets the first render call's take return.
		graphPool.submit(preRenderThread);
	}

	/**
	 * Tree layout: root, then the optional shadow pass, then projection, model-view, camera and a
	 * new culling node whose children are the touch pass, the normal pass with its light, and the
	 * transparency pass with its light.
	 */
	private void setupBaseNodes(Node root, ProjectionNode mainRoot, ModelViewNode modelView, TouchRenderPassNode touchNode,
			ShadowRenderPassNode shadowPass,
			CullingNode shadowCullingNode, NormalRenderPassNode normalPass, TransparencyRenderPassNode transparencyNode, LightNode mainLight,
			LightNode mainTransparentLight) {

		CameraNode cameraNode = new CameraNode(camera);

		if (renderShadowMaps) {
			root.addChild(shadowPass);
			shadowPass.addChild(shadowCullingNode);
			// The shadow pass is given the same camera node used by the main branch below.
			shadowPass.setExternalCameraNode(cameraNode);
		}

		root.addChild(mainRoot);

		mainRoot.addChild(modelView);

		CullingNode cullNode = new CullingNode();

		cullNode.setID(cullingCounter);

		cullingCounter += 1;

		modelView.addChild(cameraNode);

		cameraNode.addChild(cullNode);

		touchNode.setScenes(scenes);

		cullNode.addChild(touchNode);

		cullNode.addChild(normalPass);

		// Each call consumes two light IDs, so the two trees get four consecutive light IDs.
		mainLight.setID(lightCounter);

		lightCounter += 1;

		normalPass.addChild(mainLight);

		cullNode.addChild(transparencyNode);

		mainTransparentLight.setID(lightCounter);

		lightCounter += 1;

		transparencyNode.addChild(mainTransparentLight);

	}

	public void addLight(Light light) {
		lights.add(light);
	}

	/**
	 * Representation of the render scene graph in DOT format.
	 * 
	 * @return Scene graph in DOT format
	 */
	public String getSceneGraphAsDOT() {
		return renderBuffer.dumpGraphDOT();
	}

	public String getPreRenderGraphAsDOT() {
		return preRenderBuffer.dumpGraphDOT();
	}

	/**
	 * Applied to both trees so the setting survives the next swap.
	 */
	public void disableNodesWithID(int id) {
		disableChildNodesWithID(renderBuffer, id);
		disableChildNodesWithID(preRenderBuffer, id);
	}

	public void enableNodesWithID(int id) {
		enableChildNodesWithID(renderBuffer, id);
		enableChildNodesWithID(preRenderBuffer, id);
	}

	/**
	 * After shutdown, jobs already queued still run, but addSceneToNodeTree then fails because the
	 * executor rejects new tasks.
	 */
	public void stopLoading() {
		loadingThreadPool.shutdown();
	}

	private void updateNodeTrees() {
		long start = 0;
		if (debug) {
			start = System.currentTimeMillis();
		}

		try {
			// poll does not block; only loads already finished are inserted this frame and the
			// rest are picked up on later frames.
			Future<LOD> extraLods = pool.poll();
			while (extraLods != null) {
				// A failed or interrupted load ends the loop early; its future has already been
				// removed, and the remaining ones stay in the completion queue.
				addLODNode(extraLods.get());
				extraLods = pool.poll();
			}
		} catch (InterruptedException e) {
			if (Node.platform == Node.PLATFORM_ANDROID) {
				Log.e("Loading Error", "A loading job was interrupted before it could complete : " + e.getMessage());
			} else {
				System.out.println("Loading Error: A loading job was interrupted before it could complete : "
						+ e.getMessage());
			}
			e.printStackTrace();
		} catch (ExecutionException e) {
			if (Node.platform == Node.PLATFORM_ANDROID) {
				Log.e("Loading Error", "A loading job did not execute properly : " + e.getMessage());
			} else {
				System.out.println("Loading Error: A loading job did not execute properly : " + e.getMessage());
			}
			e.printStackTrace();
		}

		// LODs queued by queueLodForNodeTree are inserted here on the render thread rather than
		// when queued.
		while (queuedLods.size() > 0) {
			addLODNode(queuedLods.poll());
		}

		if (debug) {
			if (Node.platform == Node.PLATFORM_ANDROID) {
				Log.i("SceneGraph", "Updating nodes took" + (System.currentTimeMillis() - start));
			} else {
				System.out.println("SceneGraph: Updating nodes took" + (System.currentTimeMillis() - start));
			}
		}

	}

	/**
	 * Runs only when render's debug flag and generateSceneGraphFile are both true, rewriting both
	 * files every frame.
	 */
	private void generateSceneDotFile() {
		if (generateSceneGraphFile) {
			// Debug output
			try {
				String outFileR;
				String outFileP;
				if (Node.platform == Node.PLATFORM_ANDROID) {
					outFileR = "/sdcard/Android/data/graphRender.dot";
					outFileP = "/sdcard/Android/data/graphPreRender.dot";
				} else {
					outFileR = new StringBuilder().append(new File(".").getAbsolutePath()).append("graphRender.dot")
							.toString();
					outFileP = new StringBuilder().append(new File(".").getAbsolutePath())
							.append("graphPreRender.dot").toString();
				}
				BufferedWriter outR = new BufferedWriter(new FileWriter(outFileR));
				outR.write(getSceneGraphAsDOT());
				outR.close();
				BufferedWriter outP = new BufferedWriter(new FileWriter(outFileP));
				outP.write(getPreRenderGraphAsDOT());
				outP.close();
				if (Node.platform == Node.PLATFORM_ANDROID) {
					Log.i("render", "Generated graph dot file at /sdcard/graph.dot");
				} else {
					System.out.println("render: Generated graph dot file at /sdcard/graph.dot");
				}
			} catch (IOException e) {
				if (Node.platform == Node.PLATFORM_ANDROID) {
					Log.e("render", "Failed to generate scene graph as DOT file");
				} else {
					System.out.println("renderFailed to generate scene graph as DOT file");
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * Not thread-safe by itself; the LOD is inserted during the next render that finds a finished
	 * prerender job.
	 */
	public void queueLodForNodeTree(LOD lod) {
		queuedLods.add(lod);
	}

	/**
	 * Each LOD gets nodes in both trees; LOD_LIGHTS lighting puts it under the light nodes, other
	 * types under the transparency and normal pass nodes.
	 */
	private void addLODNode(LOD lod) {

		Node.concurrentSaftey(true);

		// Add the LOD to both buffered trees
		for (int i = 0; i < NUM_PASSES; i++) {

			CullingNode shadowNode = null;

			// With the default renderShadowMaps false, null is always passed as the shadow node.
			if (renderShadowMaps && lod.hasShadow()) {
				shadowNode = srcNode[i];
			}

			if (lod.getLightingType() == LOD.LOD_LIGHTS) {
				addLODNode(lod, tNode[i], trlNode[i], lNode[i], shadowNode, camera);
			} else {
				addLODNode(lod, tNode[i], trNode[i], nPass[i], shadowNode, camera);
			}

		}

		Node.concurrentSaftey(false);

	}

	/**
	 * The scene index is the position found by indexOf, so a scene added twice reports the index
	 * of its first entry.
	 */
	public void addSceneToNodeTree(SceneData scene) {
		scenes.add(scene);
		// Loading indicator
		LOD loadingLOD = new LoadingIndicator(pathToModels, scene);
		// The loading indicator LOD is passed to the job; the job's resulting LOD arrives through
		// pool and is inserted by updateNodeTrees.
		pool.submit(new LoadingThread(scene, loaderCache, camera, scenes.indexOf(scene), animTimer, pathToModels,
				loadingLOD));
	}

	public void removeSceneFromNodeTree(SceneData scene) {
		Node.concurrentSaftey(true);
		// Removal is wrapped in concurrentSaftey so node detachment does not interleave with the
		// prerender thread's traversal.
		removeLODNode(scene.getAssociatedLOD());
		scene.setAssociatedLOD(null);
		Node.concurrentSaftey(false);
	}

	/**
	 * Every node created for the LOD, one per tree, is destroyed and detached; a null LOD, such as
	 * one never loaded, does nothing.
	 */
	public void removeLODNode(LOD lod) {
		if (lod != null) {

			for (LODNode node : lod.getAssociatedLODNodes()) {

				if (node != null) {
					// Destroy tree
					node.destroyTree();
					// Remove from parent
					Node parent = node.getParent();
					if (parent != null) {
						parent.removeChild(node);
					}
				}

			}

			// Clearing the list means a second removal of the same LOD finds no nodes.
			lod.getAssociatedLODNodes().clear();

			System.gc();
		}
	}

	@Deprecated
	public boolean geometryLoaded() {
		return geometryLoaded;
	}

	public boolean isInitialised() {
		return treeInitialised;
	}

	public Camera getCamera() {
		return camera;
	}

	public AnimationTimer getAnimationTimer() {
		return animTimer;
	}

	public void addTouchListener(TouchListener listener) {
		tNode[0].addTouchListener(listener);
		tNode[1].addTouchListener(listener);

	}

	/**
	 * Routes the touch to the touch node at currentlyRendering.
	 */
	public void touch(int x, int y) {
		// TODO do this individually for each thread
		// Touch needs to run as fast as possible

		tNode[currentlyRendering].touch(x, y);

	}

	/**
	 * Waiting on graphPool first means the in-flight prerender job finishes before its tree is
	 * destroyed; an interrupt is re-asserted rather than swallowed.
	 */
	public void destroySceneGraph() {
		if (treeInitialised) {
			// Wait for and discard the prerender job still in flight before its tree is destroyed
			try {
				graphPool.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		treeInitialised = false;
		renderBuffer.destroyTree();
		preRenderBuffer.destroyTree();
		Node.destroySceneGraph();
		// init leaves the node slots empty, so initNodeTree must run again before the next render.
		init();
		currentlyRendering = 0;
	}

	public void setDOTGraphOutput(boolean output) {
		this.generateSceneGraphFile = output;
	}

	/**
	 * The new size takes effect at the start of the next render, not immediately.
	 */
	public void updateViewSize(int width, int height) {
		resolutionX = width;
		resolutionY = height;
		screenSizeUpdateRequired = true;
	}

	public Vector2f getViewCoordinatePosition(SceneData scene) {
		LOD lod = scene.getAssociatedLOD();
		// Returns a zero vector while the scene has no LOD, such as before loading finishes or
		// after removal.
		return (lod == null) ? new Vector2f() : lod.getViewCoordPosition();
	}

	public Vector3f getScreenSpacePosition(SceneData scene) {
		LOD lod = scene.getAssociatedLOD();
		return (lod == null) ? new Vector3f() : lod.getScreenSpacePosition();
	}

	public void setClearColour(float r, float g, float b, float a) {

		// Stored so that passes created later by initNodeTree also use it.
		backgroundColour = new ColourRGBA(r, g, b, a);

		// The null checks let these setters run before initNodeTree, when the array slots are
		// still empty.
		if (nPass != null) {
			for (i = 0; i < NUM_PASSES; i++) {
				if (nPass[i] != null) {
					nPass[i].setClearColour(backgroundColour);
				}
			}
		}
	}

	public void useFovAspectRatio(boolean enable) {

		useFovAspectRatio = enable;

		if (prNode != null) {
			for (i = 0; i < NUM_PASSES; i++) {
				if (prNode[i] != null) {
					prNode[i].useFovAspectRatio(enable);
				}
			}
		}
	}

	/**
	 * The camera changes at once, while the projection nodes are only marked so they rebuild their
	 * matrices when next used.
	 */
	public void setFov(float horizontalAngle, float verticalAngle) {
		camera.setFov(horizontalAngle, verticalAngle);
		if (prNode != null) {
			for (i = 0; i < NUM_PASSES; i++) {
				if (prNode[i] != null) {
					prNode[i].updateNeeded();
				}
			}
		}
	}

	/**
	 * Like setFov, it updates the shared camera and marks both projection nodes.
	 */
	public void setNearFar(float near, float far) {
		camera.setNearFar(near, far);
		if (prNode != null) {
			for (i = 0; i < NUM_PASSES; i++) {
				if (prNode[i] != null) {
					prNode[i].updateNeeded();
				}
			}
		}
	}

}
