/*
 * Builds a GLES 2.0 shader program that draws geometry in one flat colour. The vertex stage
 * multiplies each vPosition by uMVPMatrix and copies the d_Colour uniform into a varying, and the
 * fragment stage writes that varying unchanged. The constructor puts both sources into Shader
 * objects for ShaderProgram. Callers must run loadProgram before using the handle getters, since
 * every handle is -1 until then.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

public class TouchShader extends ShaderProgram {
	private String vSource = "uniform mat4 uMVPMatrix;   \n" +
			"uniform vec4 d_Colour; \n" +
			"attribute vec4 vPosition; \n" +
			"varying vec4 v_Colour;\t\n" +
			"void main(){              \n" +
			" v_Colour = d_Colour;\n" +
			" gl_Position = uMVPMatrix * vPosition; \n" +
			"}                         \n";
	
	private String fSource = "varying vec4 v_Colour;\t\n" +
							"void main(){              \n" +
							" gl_FragColor = v_Colour; \n" +
							"}                         \n";
	
	/**
	 * Attribute and uniform locations stay -1 until loadProgram reads them from the linked
	 * program.
	 */
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	
	/**
	 * These names must match the identifiers in vSource exactly, because loadProgram looks up each
	 * location by these strings.
	 */
	private String vertAttName = "vPosition";
	private String mvpUniName = "uMVPMatrix";
	private String colUniName = "d_Colour";
	
	public TouchShader(){
		super("Touch Shader");
		
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER),  "Touch Shader Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Touch Shader fragment Shader");

		// GLSL ES fragment shaders have no default float precision, so on Android a mediump
		// declaration is put in front; the desktop path keeps the source as it is.
		if(Node.glVersion == Node.NODE_ANDROID_GLES20){
			fSource = "precision mediump float;  \n" + fSource;
		}
		vShader.setSource(vSource);
		fShader.setSource(fSource);
		
		setVertexShader(vShader);
		setFragmentShader(fShader);
	}

	@Override
	public void loadProgram() {
		// The parent links the program first, and the location lookups below need that linked
		// program. ShaderManager calls this whenever the link status is false.
		super.loadProgram();
		
		// get handle to the vertex shader's uMVPMatrix member
		mvpMatrixhandle = glGetUniformLocation(mvpUniName);
		// get handle to the vertex shader's d_Colour member
		colourDiffPositionHandle = glGetUniformLocation(colUniName);
		
		// get handle to the vertex shader's vPosition member
		vertexPositionHandle = glGetAttribLocation(vertAttName);
	}

	@Override
	public int getVertRef() {
		return vertexPositionHandle;
	}

	/**
	 * vSource declares no texture coordinates, vertex colours, lights, opacity or sampler, so
	 * those getters return -1 or null.
	 */
	@Override
	public int getTexCRef() {
		return -1;
	}

	@Override
	public int getNormRef() {
		return vertexNormalHandle;
	}

	@Override
	public int getColRef() {
		return -1;
	}

	@Override
	public String getVertAtt() {
		return vertAttName;
	}

	@Override
	public String getTexCAtt() {
		return null;
	}

	@Override
	public String getNormAtt() {
		return null;
	}

	@Override
	public String getColAtt() {
		return null;
	}

	@Override
	public int getMVPMatrixRef() {
		return mvpMatrixhandle;
	}

	@Override
	public String getMVPMatrixUni() {
		return mvpUniName;
	}

	@Override
	public int getMVMatrixRef() {
		return mvMatrixHandle;
	}

	@Override
	public String getMVMatrixUni() {
		return null;
	}

	@Override
	public int getLightRef() {
		return -1;
	}

	@Override
	public String getLightUni() {
		return null;
	}
	
	@Override
	public String getDiffColUni(){
		return colUniName;
	}

	@Override
	public String getAmbColUni() {
		return null;
	}

	@Override
	public String getEmissColUni() {
		return null;
	}

	/**
	 * Location of d_Colour, the only colour input, so every fragment gets this one value.
	 */
	@Override
	public int getDiffColRef() {
		return colourDiffPositionHandle;
	}

	@Override
	public int getAmbColRef() {
		return -1;
	}

	@Override
	public int getEmissColRef() {
		return -1;
	}

	@Override
	public int getOpacityRef() {
		return -1;
	}

	@Override
	public String getOpacityUni() {
		return null;
	}

	@Override
	public int getTexSamplerRef() {
		return -1;
	}

	@Override
	public String getTexSamplerUni() {
		return null;
	}

	@Override
	public int getLightMatRef() {
		return 0;
	}
}
