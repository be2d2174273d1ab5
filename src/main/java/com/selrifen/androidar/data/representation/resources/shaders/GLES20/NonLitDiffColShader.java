/*
 * Describes an unlit, shadow-mapped colour program: each vertex takes d_Colour with its alpha set
 * to 1.0, plus e_Colour, whatever the normal or light. The fragment stage darkens shadowed
 * fragments. It keeps the same uniform and attribute names, location fields and getters as
 * DiffColShader, so both expose the same set of locations. Locations stay -1 until loadProgram
 * runs, and the inputs it lacks are reported as 0 or null.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.shader.ShaderShadowMap;

/**
 * This class serves as a description for the Unlit Diffuse color shader
 */
public class NonLitDiffColShader extends ShaderProgram implements ShaderShadowMap{

	/**
	 * The colour is d_Colour's rgb with alpha 1.0, plus e_Colour. Example: e_Colour (0.1, 0.1,
	 * 0.1, 0.0) turns d_Colour (0.5, 0.2, 0.2, 0.3) into (0.6, 0.3, 0.3, 1.0). vShadCoord is built
	 * exactly as in DiffColShader.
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
					" v_Colour = vec4(d_Colour.x, d_Colour.y, d_Colour.z, 1.0); \n" +
					" v_Colour = v_Colour + e_Colour;\n" +
					" vShadCoord = uShadMatrix * uMVMatrix * vec4(mv_pos, 1.0); \n" +
					" gl_Position = uMVPMatrix *  vPosition; \n" +
					"}                         \n";

	/**
	 * The precision line is part of the source itself, so it is present whatever Node.glVersion
	 * is. A fragment gets half colour when the shadow-map depth is below its own depth plus
	 * 0.0005. A vShadCoord.w that is not above 0 skips the test.
	 */
	private String fSource = 
			// add default precision to fragment shader for ES2
			"precision mediump float;  \n" +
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
	 * Filled by loadProgram; -1 until then.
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
	/**
	 * Each name must match an identifier in vSource or fSource, because loadProgram finds
	 * locations by these strings.
	 */
	private String normAttName = "vNormal";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String mvLightName = "uMVMatrixLight";
	private String shadMatUniName = "uShadMatrix";
	private String shadSamplerUniName = "sShadowMap";
	
	public NonLitDiffColShader() {
		super("NonLitDiffColour Shader");	
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "NonLit Diffuse Colour Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "NonLit Diffuse Colour fragment Shader");
		// The sources are attached as written. Unlike DiffColShader, no version check changes
		// fSource here.
		vShader.setSource(this.vSource);
		fShader.setSource(this.fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}
	
	@Override
	public void loadProgram() {
		// Loads the program before the lookups below.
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
	 * Texture coordinates, vertex colour, ambient colour, opacity and texture sampler are absent,
	 * so their getters return 0 or null.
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
	 * Shadow matrix and shadow sampler locations, which meet ShaderShadowMap in the same way as in
	 * DiffColShader.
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
