/*
 * Tests three engine rules on hand-built input. It parses OBJ and MTL text into one mesh per
 * material. It switches off LOD children under a CullingNode when they fall outside a perspective
 * frustum. It interpolates AnimatedTransform key frames driven by a clock the test sets. The
 * corners and lodAt helpers build the strings and LODs the assertions compare.
 */
package com.selrifen.androidar.data.representation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.CullingNode;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.loader.MTLOBJLoader;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.vector.Vector3f;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes each index of the mesh as vertex/texcoord/normal>packed index, separated by spaces,
	 * so a whole mesh compares as one string.
	 */
	private static String corners(Mesh mesh) {
		StringBuilder s = new StringBuilder();
		for (Indice i : mesh.getIndices()) {
			s.append(i.getVerticeIndex()).append('/').append(i.getTexCoordIndex()).append('/')
					.append(i.getNormalIndex()).append('>').append(i.getIndex()).append(' ');
		}
		// trim drops the space left after the last index.
		return s.toString().trim();
	}

	/**
	 * Builds an LOD whose only transform is a translation, so its position starts at (x, y, z)
	 * before any further transforms are added.
	 */
	private static LOD lodAt(float x, float y, float z) {
		LOD lod = new LOD();
		Transform t = new Transform();
		t.setTranslation(new Vector3f(x, y, z));
		lod.addTransform(t);
		return lod;
	}

	@Test
	public void objFacesOfEveryFormGoIntoOneMeshPerMaterial() throws Exception {
		File dir = folder.newFolder("m");
		// The faces use the four OBJ forms v/vt/vn, v/vt, v and v//vn. Two faces sit under each of
		// the materials tex and plain.
		Files.writeString(new File(dir, "model.obj").toPath(), "# quad\nmtllib ./parts.mtl\n"
				+ "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvn 0 0 1\n"
				+ "usemtl tex\nf 1/1/1 2/2/1 3/3/1\nf 1/1 3/3 4/2\nusemtl plain\nf 1 2 4\nf 2//1 3//1 4//1\n");
		Files.writeString(new File(dir, "parts.mtl").toPath(), "newmtl tex\nKa 0.1 0.2 0.3\nKd 0.5 0.5 0.5\n"
				+ "Ns 20\nmap_Kd ./wall.png\nnewmtl plain\nKd 0 1 0\nd 0.25\n");

		// Called before getModel so the loader reads the files from the temporary folder's path
		// rather than from app assets.
		MTLOBJLoader.loadFromLocalFile();
		Model model = new Model(dir.getPath());
		new MTLOBJLoader().getModel("model.obj", dir.getPath(), model);

		// There are four v lines and three vt lines, and the count of vertices is unaffected by
		// how many faces reuse them.
		assertEquals(4, model.getNumVertices());
		assertEquals(3, model.getNumTextureCoords());
		assertEquals(2, model.getMeshes().size());
		Mesh tex = model.getMeshes().get(0);
		Mesh plain = model.getMeshes().get(1);
		// vertex/texcoord/normal, 0-based, -1 when absent; then the packed index.
		assertEquals("0/0/0>0 1/1/0>1 2/2/0>2 0/0/-1>3 2/2/-1>4 3/1/-1>5", corners(tex));
		// Plain's first face "1 2 4" gives vertices 0, 1, 3 with no texcoord or normal. Its second
		// face "2//1 3//1 4//1" gives 1, 2, 3 with normal 0. The packed indices restart at 0 in
		// each mesh.
		assertEquals("0/-1/-1>0 1/-1/-1>1 3/-1/-1>2 1/-1/0>3 2/-1/0>4 3/-1/0>5", corners(plain));

		Material m = tex.getMaterial();
		assertEquals("tex", m.getName());
		// Ka 0.1 0.2 0.3 puts 0.2 in the ambient colour's second component.
		assertEquals(0.2f, m.getAmbientColour().getY(), 0);
		assertEquals(20f, m.getShininess(), 0);
		// map_Kd ./wall.png is resolved against the model's folder, with the leading "./" gone.
		assertEquals(dir.getPath() + "/wall.png", m.getTexture().getTextureFilePath());
		assertNull(plain.getMaterial().getTexture());
		assertEquals(1f, plain.getMaterial().getDiffuseColour().getY(), 0);
		// The d 0.25 dissolve line lands in the diffuse colour's W component.
		assertEquals(0.25f, plain.getMaterial().getDiffuseColour().getW(), 0);

		// Faces with no material statement keep a mesh of their own.
		Files.writeString(new File(dir, "bare.obj").toPath(), "v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
		Model bare = new Model(dir.getPath());
		new MTLOBJLoader().getModel("bare.obj", dir.getPath(), bare);
		assertEquals(1, bare.getMeshes().size());
		assertEquals("0/-1/-1>0 1/-1/-1>1 2/-1/-1>2", corners(bare.getMeshes().get(0)));
	}

	@Test
	public void lodsOutsideTheFrustumHaveTheirChildrenSwitchedOff() {
		MatrixTrackingCPU glCPU = new MatrixTrackingCPU();
		glCPU.glMatrixMode(GL10.GL_PROJECTION);
		// The projection uses a vertical angle of 60 degrees, aspect 1, near plane at 1 and far
		// plane at 100.
		glCPU.gluPerspective(60, 1, 1, 100);
		glCPU.glMatrixMode(GL10.GL_MODELVIEW);

		CullingNode culling = new CullingNode();
		// At 50 m the view is 50 tan 30 = 28.9 m wide each side.
		float[][] positions = { { 0, 0, -50 }, { 28, 0, -50 }, { 30, 0, -50 }, { 0, -30, -50 },
				{ 0, 0, 50 }, { 0, 0, -150 }, { 0, 0, -0.5f } };
		// Index 0 is at the centre and 1 is within 28.9 m, so both are shown. Index 2 is past 28.9
		// sideways, and 3 is too far down because aspect 1 gives the same half-height. Index 4 is
		// behind the camera, 5 is beyond the far plane at 100, and 6 is nearer than the near plane
		// at 1.
		boolean[] shown = { true, true, false, false, false, false, false };
		LODNode[] nodes = new LODNode[positions.length];
		for (int i = 0; i < positions.length; i++) {
			nodes[i] = new LODNode(lodAt(positions[i][0], positions[i][1], positions[i][2]), 0, new Camera());
			culling.addChild(nodes[i]);
		}
		// One pre-render traversal of the culling node settles every child's enabled state.
		culling.traversePreRender(glCPU);
		for (int i = 0; i < positions.length; i++) {
			assertEquals("LOD " + i, shown[i], nodes[i].childrenAreEnabled());
		}
	}

	@Test
	public void animatedTransformInterpolatesKeyFramesAndMovesTheLod() {
		// The time is kept in an array so the anonymous timer reads each new value the test sets.
		final long[] now = { 1000 };
		AnimationTimer timer = new AnimationTimer() {
			private static final long serialVersionUID = 1L;

			@Override
			public long getTime() {
				return now[0];
			}
		};
		AnimatedTransform anim = new AnimatedTransform(timer);
		Transform from = new Transform();
		from.setTranslation(new Vector3f(0, 0, 0));
		from.setRotation(new Vector3f(0, 1, 0));
		from.setRotationAngle(10);
		Transform to = new Transform();
		to.setTranslation(new Vector3f(10, 0, -20));
		to.setRotation(new Vector3f(0, 1, 0));
		to.setRotationAngle(100);
		anim.addTransform(from, 0);
		// Key frames at 0 and 1000 ms count from the first tick.
		anim.addTransform(to, 1000);

		LOD lod = lodAt(1, 0, 0);
		lod.addTransform(anim);

		// The first tick starts the clock; a quarter and then half of the way later:
		timer.tick();
		// 250 ms after the first tick is a quarter of the way. That gives translation (2.5, 0, -5)
		// and angle 10 + 0.25 × 90 = 32.5.
		now[0] = 1250;
		timer.tick();
		assertEquals(2.5f, anim.getTranslation().getX(), 1e-4);
		assertEquals(-5f, anim.getTranslation().getZ(), 1e-4);
		assertEquals(32.5f, anim.getRotationAngle(), 1e-4);
		// The LOD's position sums its translations: lodAt's x of 1 plus the animation's 2.5 gives
		// 3.5.
		assertEquals(3.5f, lod.getPosition().getX(), 1e-4);
		now[0] = 1500;
		timer.tick();
		// At 500 ms the angle is 10 + 45 = 55 and z is -20 / 2 = -10.
		assertEquals(55f, anim.getRotationAngle(), 1e-4);
		assertEquals(-10f, lod.getPosition().getZ(), 1e-4);
		// Past the last frame it starts over.
		now[0] = 2100;
		timer.tick();
		// 1100 ms after the start is past the last frame at 1000, so it reads as 100 ms into a new
		// run: 10 × 0.1 = 1.
		assertEquals(1f, anim.getTranslation().getX(), 1e-4);
	}
}
