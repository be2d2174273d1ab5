package com.selrifen.androidar.data.representation.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL2ES2;

/**
 * Base for a GL program that pairs one vertex and one fragment shader. Subclasses supply the
 * attribute and uniform names, and a null name means the program does not use that input.
 * Node.glVersion 2 selects the Android GLES20 path and 3 the desktop GL2ES2 path. Any other value
 * makes loading, linking and location lookups do nothing.
 */
public abstract class ShaderProgram {

	// shader positions
	private int V_POS = 0;
	/**
	 * These slots are bound to the vertex, normal and texture coordinate attributes before the
	 * relink, so 0, 1 and 2 must stay distinct.
	 */
	private int N_POS = 1;
	private int T_POS = 2;

	/**
	 * All use flags start false, and only performSelfDiagnostic sets them. Nothing resets them, so
	 * a flag set by an earlier load stays set.
	 */
	protected boolean useTexture = false;
	protected boolean useNormals = false;
	protected boolean useVertices = false;
	protected boolean useMVPMatrix = false;
	protected boolean useMVMatrix = false;
	protected boolean useColour = false;

	protected boolean useLights = false;
	protected boolean useDiffColour = false;
	protected boolean useEmissColour = false;
	protected boolean useAmbColour = false;

	private String name;

	private Shader vShader;
	private Shader pShader;
	private boolean linkStatus = false;

	/**
	 * Stays -1 until a GL program is created in loadProgram. The location lookups and linkProgram
	 * pass it straight to GL.
	 */
	protected int glProgramRef = -1;

	/**
	 * Class constructor for ShaderProgram sets all of the uses to false, this
	 * allows for the performSelfDiagnostic method to update they uses booleans
	 * 
	 * @param vShader
	 * @param fShader
	 * @param name
	 */
	public ShaderProgram(Shader vShader, Shader fShader, String name) {
		this.name = name;
		pShader = fShader;
		this.vShader = vShader;
	}

	/**
	 * Class constructor for ShaderProgram sets all of the uses to false, this
	 * allows for the performSelfDiagnostic method to update they uses booleans
	 * 
	 * @param name
	 */
	public ShaderProgram(String name) {
		this.name = name;
	}

	/***
	 * Sets a new vertex shader, checking that it is of the vertex shader type
	 * 
	 * @param vshader
	 *            Shader
	 */
	protected void setVertexShader(Shader vshader) {
		// Version 2 is checked against the GLES20 constant and version 3 against the GL2ES2
		// constant. A wrong type leaves the current shader in place.
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			if (vshader.getType() == GLES20.GL_VERTEX_SHADER)
				vShader = vshader;
			else {
				Log.e("shaderProgram", name
						+ " had an error setting the vertex shader. "
						+ "Shader is not of vertex shader type");
			}
			break;
		case Node.NODE_DESKTOP_GLES20:
			if (vshader.getType() == GL2ES2.GL_VERTEX_SHADER)
				vShader = vshader;
			else {
				System.out.println("shaderProgram: " + name
						+ " had an error setting the " + "vertex shader. "
						+ "Shader is not of vertex shader type");
			}
			break;
		default:
			break;
		}
	}

	/***
	 * Sets a new fragment shader, checking that it is of the fragment shader
	 * type
	 * 
	 * @param pshader
	 */
	protected void setFragmentShader(Shader pshader) {
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			if (pshader.getType() == GLES20.GL_FRAGMENT_SHADER)
				pShader = pshader;
			else {
				Log.e("shaderProgram", name
						+ " had an error setting the fragment shader. "
						+ "Shader is not of fragment shader type");
			}
			break;
		case Node.NODE_DESKTOP_GLES20:
			if (pshader.getType() == GL2ES2.GL_FRAGMENT_SHADER)
				pShader = pshader;
			else {
				System.out.println("shaderProgram: " + name
						+ " had an error setting the fragment shader. "
						+ "Shader is not of fragment shader type");
			}
			break;
		default:
			break;
		}
	}

	/***
	 * returns the glProgram associated with this shader Program
	 * 
	 * @return glProgramRef
	 */
	public int getProgramRef() {
		return glProgramRef;
	}

	/***
	 * Gets the linked status of the program object
	 * 
	 * @return boolean that represents the link status of the program
	 */
	public boolean getLinkStatus() {
		return linkStatus;
	}

	/***
	 * Invalidates the link status of the program
	 */
	public void invalidateLinkStatus() {
		linkStatus = false;
	}

	/**
	 * Needs both shaders set. If either is null it logs and returns, leaving glProgramRef and the
	 * link status unchanged.
	 */
	public void loadProgram() {

		if (vShader == null || pShader == null) {
			// Platform 1 logs through the Android log and any other platform prints to standard
			// output.
			if (Node.platform == Node.PLATFORM_ANDROID)
				Log.e("shaderProgram", name + " has failed to load because "
						+ "either the vertex shader or fragment shader is null");
			else
				System.out
						.println("shaderProgram: "
								+ name
								+ " has failed to load because "
								+ "either the vertex shader or fragment shader is null");
			return;
		}

		// Checks what the shader program uses
		performSelfDiagnostic();

		// based on GL version, call the appropriate method for setting up the
		// program
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			// The diagnostic must run first, because the load methods read the use flags to decide
			// which attribute slots to bind.
			loadProgramAndroidGLES20();
			break;
		case Node.NODE_DESKTOP_GLES20:
			loadProgramDesktopGLES20();
			break;
		default:
			break;
		}
	}

	/**
	 * The sequence is create, compile both shaders, attach only those that compiled, link, bind
	 * attribute slots, then link again. The link status is true only if the second link succeeds.
	 */
	protected void loadProgramDesktopGLES20() {
		GL2ES2 gl2es2 = (GL2ES2) Node.getDesktopGLContext();

		// Create empty program
		glProgramRef = gl2es2.glCreateProgram();

		vShader.compileShader();
		pShader.compileShader();

		// Add compiled vertex shader and pixel shader to program
		if (vShader.isCompiled())
			gl2es2.glAttachShader(glProgramRef, vShader.glShaderRef);

		if (pShader.isCompiled())
			gl2es2.glAttachShader(glProgramRef, pShader.glShaderRef);

		// Link Program
		gl2es2.glLinkProgram(glProgramRef);

		// Debugging stuff just makes sure the program is linked
		int[] linkStatus = new int[1];
		String logString;
		gl2es2.glGetProgramiv(glProgramRef, GL2ES2.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] == 0) {
			IntBuffer writtenReference = IntBuffer.allocate(2);
			// At most 256 bytes of the info log are read, and each byte becomes one char, so
			// longer logs are cut off.
			ByteBuffer logBuffer = ByteBuffer.allocateDirect(256);
			gl2es2.glGetProgramInfoLog(glProgramRef, 256, writtenReference,
					logBuffer);
			logString = "";
			logBuffer.position(0);
			while (logBuffer.position() < 256) {
				logString += (char) logBuffer.get();
			}
			System.out.println("shaderProgram:"+name+" failed to link: "
					+ logString);
			this.linkStatus = false;
		} else {
			System.out
					.println("shaderProgram: " + name + " has loaded successfully");
			if (useVertices)
				gl2es2.glBindAttribLocation(getProgramRef(), V_POS,
						getVertAtt());
			if (useNormals)
				gl2es2.glBindAttribLocation(getProgramRef(), N_POS,
						getNormAtt());
			if (useTexture)
				gl2es2.glBindAttribLocation(getProgramRef(), T_POS,
						getTexCAtt());
			// Bound attribute locations take effect only at the next link, so without this relink
			// the slots bound above would be ignored.
			linkProgram();
			// Debugging stuff just makes sure the program is linked
			int[] linkStatus2 = new int[1];
			gl2es2.glGetProgramiv(glProgramRef, GL2ES2.GL_LINK_STATUS,
					linkStatus2, 0);
			if (linkStatus2[0] == 0) {
				IntBuffer writtenReference = IntBuffer.allocate(2);
				ByteBuffer logBuffer = ByteBuffer.allocateDirect(256);
				gl2es2.glGetProgramInfoLog(glProgramRef, 256, writtenReference,
						logBuffer);
				logString = "";
				logBuffer.position(0);
				while (logBuffer.position() < 256) {
					logString += (char) logBuffer.get();
				}
				System.out.println("shaderProgram:"+name+" failed to link: "
						+ logString);
				this.linkStatus = false;
			} else {
				this.linkStatus = true;
			}
		}

	}

	/**
	 * Same sequence as the desktop path, but the info log comes back from GL as a string.
	 */
	protected void loadProgramAndroidGLES20() {

		// Create empty program
		glProgramRef = GLES20.glCreateProgram();

		vShader.compileShader();
		pShader.compileShader();

		// Add compiled vertex shader and pixel shader to program
		if (vShader.isCompiled())
			GLES20.glAttachShader(glProgramRef, vShader.glShaderRef);

		if (pShader.isCompiled())
			GLES20.glAttachShader(glProgramRef, pShader.glShaderRef);

		// Link Program
		GLES20.glLinkProgram(glProgramRef);

		// Debugging stuff just makes sure the program is linked
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(glProgramRef, GLES20.GL_LINK_STATUS, linkStatus,
				0);
		if (linkStatus[0] == 0) {
			Log.e("shaderProgram", name + " failed to link: "
					+ GLES20.glGetProgramInfoLog(glProgramRef));
			this.linkStatus = false;
		} else {
			Log.i("shaderProgram", name + " has loaded successfully");

			if (useVertices)
				GLES20.glBindAttribLocation(getProgramRef(), V_POS,
						getVertAtt());
			if (useNormals)
				GLES20.glBindAttribLocation(getProgramRef(), N_POS,
						getNormAtt());
			if (useTexture)
				GLES20.glBindAttribLocation(getProgramRef(), T_POS,
						getTexCAtt());
			linkProgram();

			// Debugging stuff just makes sure the program is linked
			GLES20.glGetProgramiv(glProgramRef, GLES20.GL_LINK_STATUS,
					linkStatus, 0);
			if (linkStatus[0] == 0) {
				Log.e("shaderProgram", name
						+ " failed to re-link after setting attributes: "
						+ GLES20.glGetProgramInfoLog(glProgramRef));
				this.linkStatus = false;
			} else {
				this.linkStatus = true;
			}
		}
	}

	/**
	 * Returns -1 for an unknown GL version. GL also returns -1 for a name that is not an active
	 * uniform. This is only meaningful after a program has been created.
	 */
	protected int glGetUniformLocation(String name) {
		int ref = -1;
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			ref = GLES20.glGetUniformLocation(getProgramRef(), name);
			break;
		case Node.NODE_DESKTOP_GLES20:
			GL2ES2 gl2es2 = (GL2ES2) Node.getDesktopGLContext();
			ref = gl2es2.glGetUniformLocation(getProgramRef(), name);
			break;
		default:
			break;
		}
		return ref;
	}

	protected int glGetAttribLocation(String name) {
		int ref = -1;
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			ref = GLES20.glGetAttribLocation(getProgramRef(), name);
			break;
		case Node.NODE_DESKTOP_GLES20:
			GL2ES2 gl2es2 = (GL2ES2) Node.getDesktopGLContext();
			ref = gl2es2.glGetAttribLocation(getProgramRef(), name);
			break;
		default:
			break;
		}
		return ref;
	}

	/***
	 * For error checking reasons this method goes through the children of the
	 * ShaderProgram class and updates the booleans if the corresponding
	 * attribute and uniform names are not null
	 */
	private void performSelfDiagnostic() {

		if (getMVMatrixUni() != null)
			useMVMatrix = true;

		if (getMVPMatrixUni() != null)
			useMVPMatrix = true;

		if (getLightUni() != null)
			useLights = true;

		if (getDiffColUni() != null)
			useDiffColour = true;

		if (getEmissColUni() != null)
			useEmissColour = true;

		if (getAmbColUni() != null)
			useAmbColour = true;

		if (getColAtt() != null)
			useColour = true;

		if (getNormAtt() != null)
			useNormals = true;

		if (getVertAtt() != null)
			useVertices = true;

		if (getTexCAtt() != null && getTexSamplerUni() != null)
			useTexture = true;
	}

	/**
	 * Relinks the current program without checking the result, so callers must query the link
	 * status themselves.
	 */
	public void linkProgram() {
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			GLES20.glLinkProgram(glProgramRef);
			break;
		case Node.NODE_DESKTOP_GLES20:
			GL2ES2 gl2es2 = (GL2ES2) Node.getDesktopGLContext();
			gl2es2.glLinkProgram(glProgramRef);
			break;
		default:
			break;
		}
	}

	/**
	 * Name getters return null for unused inputs. The ref getters return the locations subclasses
	 * looked up for them.
	 */
	public abstract String getVertAtt();

	public abstract String getNormAtt();

	public abstract String getColAtt();

	public abstract int getVertRef();

	public abstract int getNormRef();

	public abstract int getColRef();

	public abstract String getMVMatrixUni();

	public abstract int getMVMatrixRef();

	public abstract String getMVPMatrixUni();

	public abstract int getMVPMatrixRef();

	/**
	 * Defaults to null, and performSelfDiagnostic does not consult it.
	 */
	public String getLightMatrixUni() {
		return null;
	}

	public abstract int getLightMatRef();

	public abstract String getLightUni();

	public abstract int getLightRef();

	public abstract String getDiffColUni();

	public abstract int getDiffColRef();

	public abstract String getEmissColUni();

	public abstract int getEmissColRef();

	public abstract String getAmbColUni();

	public abstract int getAmbColRef();

	public abstract String getTexCAtt();

	public abstract int getTexCRef();

	public abstract String getTexSamplerUni();

	public abstract int getTexSamplerRef();

	public abstract String getOpacityUni();

	public abstract int getOpacityRef();

	public String getName() {
		return name;
	}

	public int getVPos() {
		return V_POS;
	}

	public int getTPos() {
		return T_POS;
	}

	public int getNPos() {
		return N_POS;
	}

	// Boolean responses
	public boolean usesVertices() {
		return useVertices;
	}

	public boolean usesNormals() {
		return useNormals;
	}

	public boolean usesTextures() {
		return useTexture;
	}

	public boolean usesLights() {
		return useLights;
	}

	public boolean usesDiffuse() {
		return useDiffColour;
	}

	public boolean usesEmissive() {
		return useEmissColour;
	}

	public boolean usesAmientColour() {
		return useAmbColour;
	}

	public boolean usesMVMatrix() {
		return useMVMatrix;
	}

	public boolean usesMVPMatrix() {
		return useMVPMatrix;
	}

}
