/*
 * Draws one mesh as a node of the scene graph. During the pre-render traversal prePass reads the
 * tracked projection and modelview from the shared static matGrabber into two per-node arrays.
 * During the render traversal preExecution rebuilds the mesh's GPU buffers if the mesh is dirty.
 * For the two GLES20 variants it then binds the mesh's vertex buffer, points the current shader's
 * attributes into it, uploads the saved matrices and issues one indexed draw. A frame therefore
 * needs traversePreRender before traverseRender, or the draw uses the previous frame's matrices.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.os.Build;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

import javax.media.opengl.GL2ES2;
import javax.microedition.khronos.opengles.GL11;

public class MeshNode extends Node<Mesh> {

	// Native replacements used when android22ComaptbilityFix is set
	public native static void glDrawElements(int mode, int count, int type,
			int indices);

	/**
	 * Takes the attribute start as an int byte offset into the bound GL_ARRAY_BUFFER, exactly as
	 * renderGL20 passes it.
	 */
	public native static void glVertexAttribPointer(int indx, int size,
			int type, boolean normalized, int stride, int offset);

	protected static int V_POS = 0;
	protected static int N_POS = 1;
	protected static int T_POS = 2;
	/**
	 * Static, so once any constructor sets it, every MeshNode draws through the native methods.
	 */
	private static boolean android22ComaptbilityFix = false;

	static {
		// Loads the library behind the two native methods, and only on the Android platform.
		if (platform == PLATFORM_ANDROID) {
			System.loadLibrary("fixgles");
		}
	}

	/**
	 * Global switch that both GLES20 paths combine with the material's draw type to force
	 * GL_LINES.
	 */
	public static boolean useWireframeMode = false;
	public static boolean drawNormals = false;

	// Matrix State
	private float[] mvpMatrixState;
	/**
	 * Both 16-float arrays are filled in prePass and sent as uniforms at render time:
	 * mvpMatrixState holds projection times modelview, this one the modelview alone.
	 */
	private float[] mvMatrixState;
	int i = 0;

	/**
	 * Builds GPU data for the mesh to suit glVersion; the GL10 case builds nothing and a null mesh
	 * is skipped. It is run from preExecution only while the mesh reports dirty.
	 */
	private void init() {
		// Set up mesh
		if (object != null) {
			switch (glVersion) {
			case NODE_GL10:

				break;

			case NODE_GL11:
				object.buildForGL11();
				break;
			case NODE_ANDROID_GLES20:
				object.buildForGLES20();
				break;
			case NODE_DESKTOP_GLES20:
				object.buildforDesktopGLES20();
				break;
			}

		}
	}

	public MeshNode(Mesh mesh) {
		super();
		object = mesh;
		type = NODE_MESH;
		mvpMatrixState = new float[16];
		mvMatrixState = new float[16];

		// The native fallback is switched on only for Android GLES20 on SDK levels below 9.
		if (glVersion == NODE_ANDROID_GLES20) {
			if (android22ComaptbilityFix == false) {

				if (Build.VERSION.SDK_INT < 9) {
					android22ComaptbilityFix = true;
				}
			}
		}
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);

		matGrabber.getCurrentModelView(glCPU);

		// Projection is the left operand and modelview the right.
		Matrix.multiplyMM(mvpMatrixState, 0, matGrabber.mProjection, 0,
				matGrabber.mModelView, 0);

		// Copies the values element by element, so later changes to matGrabber's array do not
		// reach this node's uniform.
		for (i = 0; i < 16; i++) {
			mvMatrixState[i] = matGrabber.mModelView[i];
		}
	}

	@Override
	public void postExecution() {
		super.postExecution();

	}

	/**
	 * Offsets from the mesh count floats, and multiplying by 4 gives bytes: a normalOffset of 3
	 * becomes byte 12. The index count is passed to glDrawArrays as a vertex count, and
	 * useWireframeMode is not checked here.
	 */
	public void renderGL11(GL11 gl) {

		if (object.gl11VBOGenerated()) {

			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, object.getElementBuffer());
			if (object.useVerts()) {
				gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
				gl.glVertexPointer(object.vertSize(), GL11.GL_FLOAT,
						object.stride(), object.vertOffset() * 4);
			}
			if (object.useNormals()) {
				gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
				gl.glNormalPointer(GL11.GL_FLOAT, object.stride(),
						object.normalOffset() * 4);
			}
			if (object.useTexCoords()) {
				gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				gl.glTexCoordPointer(object.textCoordSize(), GL11.GL_FLOAT,
						object.stride(), object.texCoord0Offset() * 4);
			}

		}

		gl.glFrontFace(GL11.GL_CCW);

		int mode = GL11.GL_TRIANGLES;

		// POLYGON_WIREFRAME renders the mesh as lines
		if (object.getMaterial().getDrawType() == Material.POLYGON_WIREFRAME) {
			mode = GL11.GL_LINES;
		}

		gl.glDrawArrays(mode, 0, object.getNumIndices());

	}

	public void renderGL20() {

		ShaderProgram sp = shaderManager.getCurrentProgram();

		// Attribute pointers are set only once the mesh reports its GLES20 buffers were generated.
		if (object.gl20VBOGenerated()) {

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, object.getElementBuffer());
			// An attribute is enabled only when the mesh has that data and the shader reads it, so
			// a shader without normals leaves normal data untouched.
			if (object.useVerts() && sp.usesVertices()) {
				GLES20.glEnableVertexAttribArray(sp.getVPos());
				if (!android22ComaptbilityFix) {
					GLES20.glVertexAttribPointer(sp.getVPos(),
							3, GLES20.GL_FLOAT, false, object.stride(),
							object.vertOffset() * 4);
				} else {
					glVertexAttribPointer(sp.getVPos(), 3,
							GLES20.GL_FLOAT, false, object.stride(),
							object.vertOffset() * 4);
				}
			}
			if (object.useNormals() && sp.usesNormals()) {
				GLES20.glEnableVertexAttribArray(sp.getNPos());
				if (!android22ComaptbilityFix) {
					GLES20.glVertexAttribPointer(sp.getNPos(), 3,
							GLES20.GL_FLOAT, false, object.stride(),
							object.normalOffset() * 4);
				} else {
					glVertexAttribPointer(sp.getNPos(), 3,
							GLES20.GL_FLOAT, false, object.stride(),
							object.normalOffset() * 4);
				}
			}
			if (object.useTexCoords() && sp.usesTextures()) {
				GLES20.glEnableVertexAttribArray(sp.getTPos());
				if (!android22ComaptbilityFix) {
					GLES20.glVertexAttribPointer(sp.getTPos(),
							2, GLES20.GL_FLOAT, false, object.stride(),
							object.texCoord0Offset() * 4);
				} else {
					glVertexAttribPointer(sp.getTPos(), 2,
							GLES20.GL_FLOAT, false, object.stride(),
							object.texCoord0Offset() * 4);
				}

			}

		}

		// These uniforms come from the arrays filled in prePass.
		if (sp.usesMVPMatrix()) {
			GLES20.glUniformMatrix4fv(sp.getMVPMatrixRef(),
					1, false, mvpMatrixState, 0);
		}

		if (sp.usesMVMatrix()) {
			GLES20.glUniformMatrix4fv(sp.getMVMatrixRef(), 1,
					false, mvMatrixState, 0);
		}

		int mode = GLES20.GL_TRIANGLES;

		// POLYGON_WIREFRAME renders the mesh as lines
		if (object.getMaterial().getDrawType() == Material.POLYGON_WIREFRAME || useWireframeMode) {
			mode = GLES20.GL_LINES;
		}

		// Indices are read as 16-bit unsigned values from offset 0 of the mesh's element buffer,
		// so each index can reach at most 65535.
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,
				object.getIndiceBuffer());

		if (!android22ComaptbilityFix) {
			GLES20.glDrawElements(mode, object.getNumIndices(),
					GLES20.GL_UNSIGNED_SHORT, 0);
		} else {
			glDrawElements(mode, object.getNumIndices(),
					GLES20.GL_UNSIGNED_SHORT, 0);
		}

		// Attribute arrays are disabled after the draw, so the next node drawn with the same
		// program does not inherit them.
		if (object.useVerts() && sp.usesVertices()) {
			GLES20.glDisableVertexAttribArray(sp.getVPos());
		}
		if (object.useNormals() && sp.usesNormals()) {
			GLES20.glDisableVertexAttribArray(sp.getNPos());
		}
		if (object.useTexCoords() && sp.usesTextures()) {
			GLES20.glDisableVertexAttribArray(sp.getTPos());
		}

	}

	private void renderDesktopGLES20() {
		ShaderProgram sp = shaderManager.getCurrentProgram();
		// The static context set through setDesktopGLContext is used as GL2ES2, and the calls then
		// follow renderGL20 without the native fallback.
		GL2ES2 glc = (GL2ES2) glContext;

		if (object.gl20VBOGenerated()) {

			glc.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, object.getElementBuffer());
			if (object.useVerts() && sp.usesVertices()) {
				glc.glEnableVertexAttribArray(sp.getVPos());
				glc.glVertexAttribPointer(sp.getVPos(), 3,
						GLES20.GL_FLOAT, false, object.stride(),
						object.vertOffset() * 4);
			}
			if (object.useNormals() && sp.usesNormals()) {
				glc.glEnableVertexAttribArray(sp.getNPos());
				glc.glVertexAttribPointer(sp.getNPos(), 3,
						GLES20.GL_FLOAT, false, object.stride(),
						object.normalOffset() * 4);
			}
			if (object.useTexCoords() && sp.usesTextures()) {
				glc.glEnableVertexAttribArray(sp.getTPos());
				glc.glVertexAttribPointer(sp.getTPos(), 2,
						GLES20.GL_FLOAT, false, object.stride(),
						object.texCoord0Offset() * 4);
			}

		}

		if (sp.usesMVPMatrix()) {
			glc.glUniformMatrix4fv(sp.getMVPMatrixRef(),
					1, false, mvpMatrixState, 0);
		}

		if (sp.usesMVMatrix()) {
			glc.glUniformMatrix4fv(sp.getMVMatrixRef(), 1,
					false, mvMatrixState, 0);
		}

		int mode = GLES20.GL_TRIANGLES;

		// POLYGON_WIREFRAME renders the mesh as lines
		if (object.getMaterial().getDrawType() == Material.POLYGON_WIREFRAME || useWireframeMode) {
			mode = GLES20.GL_LINES;
		}

		glc.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER,
				object.getIndiceBuffer());

		glc.glDrawElements(mode, object.getNumIndices(),
				GLES20.GL_UNSIGNED_SHORT, 0L);

		// These disable tests repeat the enable tests, so each array this draw switched on is
		// switched off again.
		if (object.useVerts() && sp.usesVertices()) {
			glc.glDisableVertexAttribArray(sp.getVPos());
		}
		if (object.useNormals() && sp.usesNormals()) {
			glc.glDisableVertexAttribArray(sp.getNPos());
		}
		if (object.useTexCoords() && sp.usesTextures()) {
			glc.glDisableVertexAttribArray(sp.getTPos());
		}

	}

	@Override
	public void preExecution() {
		super.preExecution();

		// Buffers are rebuilt before drawing, and the mesh is marked clean so the rebuild happens
		// once per dirty change.
		if (object.dirty()) {
			init();
			object.setClean();
		}

		// Only the two GLES20 versions draw from here; GL10 and GL11 do nothing in this step.
		switch (glVersion) {
		case NODE_GL10:

			break;

		case NODE_GL11:

			break;
		case NODE_ANDROID_GLES20:
			renderGL20();
			break;
		case NODE_DESKTOP_GLES20:
			this.renderDesktopGLES20();
			break;
		}

	}

	/**
	 * The new mesh is not marked dirty, so its buffers are built only if it already reports dirty.
	 */
	public void setMesh(Mesh mesh) {
		object = mesh;
	}

	@Override
	public String toString() {
		// The quotes make the name a quoted identifier in the DOT text from dumpGraphDOT.
		return "\"MeshNode" + getID() + "\"";
	}

	@Override
	public void destroyTree() {
		// Marking the mesh dirty before releasing it means that, if it is drawn again, the next
		// preExecution rebuilds its buffers through init.
		object.setDirty();

		object.destroyMesh();

		super.destroyTree();
	}

}
