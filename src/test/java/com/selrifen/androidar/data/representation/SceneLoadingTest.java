package com.selrifen.androidar.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrifen.androidar.data.ModelData;
import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.SceneLocation;
import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.loader.LoadingThread;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The box (src/test/assets/models/box: 2 x 1 x 4, red sides, a glass top) loaded as the app loads
 * its models and drawn through the renderer as the GL surface drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneLoadingTest {

	private static SceneData boxScene(String name, double latitude) {
		SceneLocation location = new SceneLocation();
		location.setLatitude(latitude);
		location.setLongitude(172.6337);
		SceneData scene = new SceneData(location, 1, name, "", "");
		Transform shift = new Transform();
		shift.setTranslation(new Vector3f(3, 0, 0));
		scene.addTransform(shift);
		ModelData model = new ModelData();
		model.id = "box";
		Transform lift = new Transform();
		lift.setTranslation(new Vector3f(0, 2, 0));
		model.addTransform(lift);
		scene.models.add(model);
		return scene;
	}

	/** Draws frames until the scene is in the tree, then until both trees have been prepared. */
	private static void drawUntilShown(Data3DRenderer renderer, SceneGraph graph, String name) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !graph.getSceneGraphAsDOT().contains(name)) {
			renderer.onDrawFrame(null);
		}
		for (int i = 0; i < 4; i++) {
			renderer.onDrawFrame(null);
		}
	}

	@Test
	public void boxIsLoadedPlacedAndDrawnAndTheOneBehindIsCulled() {
		MTLOBJLoader.loadFromLocalAssets(RuntimeEnvironment.getApplication());
		LoadingThread.setModelFileName("model.msh");

		Camera camera = new Camera();
		camera.getGeoLocation().setLatitude(-43.5331);
		camera.getGeoLocation().setLongitude(172.6337);
		camera.setHeadingDirection(0, 0, -1);
		camera.setUpVector(0, 1, 0);

		SceneGraph graph = new SceneGraph("models/", camera);
		graph.addLight(new Light(0, 100, 0, 1));
		// About 100 m north of the camera, and 100 m south of it.
		SceneData ahead = boxScene("ahead", -43.5322);
		SceneData behind = boxScene("behind", -43.5340);
		Data3DRenderer renderer = new Data3DRenderer(true, graph);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 640, 480);
		graph.addSceneToNodeTree(ahead);
		drawUntilShown(renderer, graph, "ahead");
		// The second box comes from the loader's cache.
		graph.addSceneToNodeTree(behind);
		drawUntilShown(renderer, graph, "behind");

		// Model: 8 corners, one mesh per material, three corners per triangle.
		LOD lod = ahead.getAssociatedLOD();
		Model model = lod.getModels().get(0);
		assertEquals(8, model.getNumVertices());
		assertEquals(-2f, model.getzSize().x, 0);
		assertEquals(1f, model.getySize().y, 0);
		Mesh red = model.getMeshes().get(0);
		Mesh glass = model.getMeshes().get(1);
		assertEquals("red", red.getMaterial().getName());
		assertEquals(30, red.getNumIndices());
		assertEquals(6, glass.getNumIndices());
		assertEquals(0.5f, glass.getMaterial().getOpacity(), 0);
		// Drawn: the buffers were built, position and normal per corner.
		assertTrue(red.gl20VBOGenerated() && glass.gl20VBOGenerated());
		assertEquals(24, red.stride());

		// The LOD sits where the geo location and the scene's shift put it, seen straight ahead
		// (read from what the LOD nodes computed, as the next frame is being prepared meanwhile).
		assertEquals(3f, lod.getScreenSpacePosition().getX(), 0.01);
		assertEquals(-100f, lod.getScreenSpacePosition().getZ(), 0.5);
		// the view's width spans the camera's horizontal 40 degrees
		assertEquals(3 / 100.0 / Math.tan(Math.toRadians(20)), lod.getViewCoordPosition().x, 0.002);

		assertEquals(2, behind.getAssociatedLOD().getModels().get(0).getMeshes().size());
		assertEquals(100f, behind.getAssociatedLOD().getScreenSpacePosition().getZ(), 0.5);

		String dot = graph.getSceneGraphAsDOT();
		assertTrue(dot, dot.matches("(?s).*LODNode\\d+_ahead\\\\nNode State : ENABLED.*"));
		assertTrue(dot, dot.matches("(?s).*LODNode\\d+_behind\\\\nNode State : DISABLED.*"));
		// The model's own lift, below the LOD's geo and base transforms.
		assertTrue(dot, dot.contains("tX:0.0\\n tY:2.0\\n tZ:0.0"));
		assertTrue(dot, dot.contains("tZ:-99.99"));
		// Opaque red in the normal pass, the glass top in the transparency pass.
		assertTrue(dot, dot.matches("(?s).*NormalPassNode.*diff R:1.0 G:0.0 B:0.0A:1.0.*TransparencyNode.*B:1.0A:0.5.*opacity : 0.5.*"));
		// Touch box around the model: half the extents plus 0.1, at the model's centre.
		assertTrue(dot, dot.contains("tY:0.5\\n tZ:0.0\\n sX:1.1\\n sY:0.6\\n sZ:2.1"));
		assertTrue(Node.getShaderManager().getShdrProgIndx("Touch Shader") >= 0);
	}
}
