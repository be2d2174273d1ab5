/*
 * Describes a shadow-mapped colour program for GLES 2.0 in which each vertex is lit by one light.
 * The constructor places the embedded GLSL in two Shader objects and attaches them. loadProgram
 * runs the superclass load and then looks up each uniform and attribute location by name, and the
 * getters hand those locations and names out. Location fields stay -1 until loadProgram has run.
 * Inputs the GLSL lacks are reported as 0 or null.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderShadowMap;

/**
 * This class serves as a description for the diffuse shader i.e. this shader has 
 * an attribute for the diffuse colour of a shape
 */
public class DiffColShader extends ShaderProgram implements ShaderShadowMap {

	/**
	 * Position and normal go to eye space through uMVMatrix, and the light position goes there
	 * through uMVMatrixLight. The lambert term is clamped below at 0.1, so faces turned away keep
	 * a tenth of d_Colour. Example: d_Colour (0.8, 0.4, 0.2) with a dot product of -0.3 gives
	 * diffuse 0.1 and colour (0.08, 0.04, 0.02, 1.0) before e_Colour is added, and e_Colour's w is
	 * added to that alpha of 1.0.
	 */
	private String vSource =
			"uniform mat4 uMVPMatrix;   \n" +
					"uniform mat4 uMVMatrix; \n" +
					"uniform mat4 uMVMatrixLight; \n" +
					"uniform mat4 uShadMatrix; \n" +
					"uniform vec4 e_Colour; \n" +
					"uniform vec4 lightPos; \n" +
					"uniform vec4 d_Colour; \n" +
					"attribute vec4 vPosition; \n" +
					"attribute vec3 vNormal; \n" +
					"varying vec4 v_Colour;\t\n" +
					"varying vec4 vShadCoord; \n" +
					"void main(){              \n" +
					" vec3 mv_pos = vec3(uMVMatrix * vPosition);\n" +
					" vec3 mv_norm = normalize(mat3(uMVMatrix[0], uMVMatrix[1], uMVMatrix[2]) * vNormal); \n" +
					" vec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
					" vec3 lightPosDiff = normalize(mv_light - mv_pos); \n" +
					" float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +
					" v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
					" v_Colour = v_Colour + e_Colour;\n" +
					" vShadCoord = uShadMatrix * uMVMatrix * vec4(mv_pos, 1.0); \n" +
					" gl_Position = uMVPMatrix *  vPosition; \n" +
					"}                         \n";

	/**
	 * The shadow coordinate is divided by w and its depth is raised by 0.0005. The colour is
	 * halved when the shadow map holds a smaller depth at that spot, and passes unchanged when w
	 * is not positive. Example: a stored 0.40 against a fragment depth of 0.42 tests 0.40 <
	 * 0.4205, so the fragment is drawn at half brightness.
	 */
	private String fSource = 
			"uniform sampler2D sShadowMap; \n" +
					"varying vec4 v_Colour;\t\n" +
					"varying vec4 vShadCoord; \n" +
					"void main(){              \n" +
					"vec4 shadowCoordinateWdivide = vShadCoord / vShadCoord.w ; \n" +
					"shadowCoordinateWdivide.z += 0.0005; \n" +
					"float distanceFromLight = texture2D(sShadowMap,shadowCoordinateWdivide.st).z; \n" +
					" float shadow = 1.0; \n" +
					"if (vShadCoord.w > 0.0) \n" +
					" \tshadow = distanceFromLight < shadowCoordinateWdivide.z ? 0.5 : 1.0 ; \n" +
					"  gl_FragColor = v_Colour * shadow; \n" +
					"}                         \n";
	
	/**
	 * Filled by loadProgram; -1 means not yet looked up.
	 */
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	
	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;
	private int shadMatHandle = -1;
	private int shadTexSamplerhandle = -1;
	
	// shader attribute names
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	/**
	 * Each name must match its identifier in vSource or fSource exactly, because loadProgram finds
	 * locations by these strings.
	 */
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String mvLightName = "uMVMatrixLight";
	private String shadMatUniName = "uShadMatrix";
	private String shadSamplerUniName = "sShadowMap";
	
	public DiffColShader() {
		super("DiffColour Shader");	
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "Diffuse Colour Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "Diffuse Colour fragment Shader");
		
		// add default precision to fragment shader for ES2
		if(Node.glVersion == Node.NODE_ANDROID_GLES20 ) {
			// Node.glVersion is read only here, so it must be set before this object is built.
			this.fSource = "precision mediump float;  \n" + this.fSource;
		}
		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}
	
	@Override
	public void loadProgram() {
		// Runs the superclass load before any lookup below.
		super.loadProgram();
		this.mvpMatrixhandle = glGetUniformLocation(this.mvpUniName);
		this.mvMatrixHandle = glGetUniformLocation(this.mvUniName);
		this.colourDiffPositionHandle = glGetUniformLocation(this.colUniName);
		
		this.colourEmissPositionHandle = glGetUniformLocation(this.emissUniName);
		this.lightPositionHandle = glGetUniformLocation(this.lightUniName);
		this.lightMatrixHandle = glGetUniformLocation(this.mvLightName);
		this.shadMatHandle = glGetUniformLocation(this.shadMatUniName);
		this.shadTexSamplerhandle = glGetUniformLocation(this.shadSamplerUniName);
		
		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
		this.vertexNormalHandle = glGetAttribLocation(this.normAttName);
	}
	
	@Override
	public int getVertRef() {
		return this.vertexPositionHandle;
	}

	/**
	 * This program has no texture coordinate input. This getter and the getters for vertex colour,
	 * ambient colour, opacity and texture sampler therefore return 0 or null.
	 */
	@Override
	public int getTexCRef() {
		return 0;
	}

	@Override
	public int getNormRef() {
		return this.vertexNormalHandle;
	}

	@Override
	public int getColRef() {
		return 0;
	}

	@Override
	public String getVertAtt() {
		return this.vertAttName;
	}

	@Override
	public String getTexCAtt() {
		return null;
	}

	@Override
	public String getNormAtt() {
		return this.normAttName;
	}

	@Override
	public String getColAtt() {
		return null;
	}

	@Override
	public int getMVPMatrixRef() {
		return this.mvpMatrixhandle;
	}

	@Override
	public String getMVPMatrixUni() {
		return this.mvpUniName;
	}

	@Override
	public int getMVMatrixRef() {
		return this.mvMatrixHandle;
	}

	@Override
	public String getMVMatrixUni() {
		return this.mvUniName;
	}

	@Override
	public int getLightRef() {
		return this.lightPositionHandle;
	}

	/**
	 * Location of uMVMatrixLight, which moves the light position into eye space before the diffuse
	 * term is taken.
	 */
	@Override
	public int getLightMatRef() {
		return this.lightMatrixHandle;
	}
	
	@Override
	public String getLightUni() {
		return this.lightUniName;
	}
	
	@Override
	public String getLightMatrixUni() {
		return this.mvLightName;
	}

	@Override
	public String getDiffColUni() {
		return this.colUniName;
	}

	@Override
	public String getAmbColUni() {
		return null;
	}

	@Override
	public String getEmissColUni() {
		return this.emissUniName;
	}

	@Override
	public int getDiffColRef() {
		return this.colourDiffPositionHandle;
	}

	@Override
	public int getAmbColRef() {
		return 0;
	}

	@Override
	public int getEmissColRef() {
		return this.colourEmissPositionHandle;
	}

	@Override
	public int getOpacityRef() {
		return 0;
	}

	@Override
	public String getOpacityUni() {
		return null;
	}

	@Override
	public int getTexSamplerRef() {
		return 0;
	}

	@Override
	public String getTexSamplerUni() {
		return null;
	}

	/**
	 * Location of uShadMatrix, which turns the position into the coordinate used to sample
	 * sShadowMap. Together with getUShadowMapSampler it meets ShaderShadowMap.
	 */
	@Override
	public int getUShadowMatrixRef() {
		return this.shadMatHandle;
	}

	@Override
	public int getUShadowMapSampler() {
		return this.shadTexSamplerhandle;
	}

}
