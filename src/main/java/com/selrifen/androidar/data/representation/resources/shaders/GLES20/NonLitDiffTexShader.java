/*
 * Describes an unlit textured program: each fragment is the texel at the interpolated coordinate
 * times a flat colour, which is d_Colour plus e_Colour. No shadow test is made. The constructor
 * attaches the GLSL, and loadProgram loads the program and looks up nine locations by name for the
 * getters to hand out. Locations stay -1 until loadProgram runs. Vertex colour, ambient colour and
 * opacity are reported as 0 or null.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * This class serves as a description for the NonLit diffuse texture shader
 */
public class NonLitDiffTexShader extends ShaderProgram{

	/**
	 * Unlike the other colour programs here, d_Colour's alpha is kept, so the colour is d_Colour
	 * plus e_Colour on all four channels. For example, d (1, 1, 1, 0.5) with e (0, 0, 0, 0) gives
	 * half alpha. Several declarations have no trailing newline and run onto one source line,
	 * which GLSL accepts.
	 */
	private String vSource =
			"uniform mat4 uMVPMatrix;   \n" +
				"uniform mat4 uMVMatrix; \n" +
				"uniform vec4 d_Colour;" +
						"uniform vec4 e_Colour;" +
						"uniform vec4 lightPos;" +
						"attribute vec4 vPosition; \n" +
				"attribute vec3 vNormal; \n" +
				"attribute vec2 vTexCoord; \n" +
				"varying vec2 v_tex; \n" +
				"varying vec4 v_Colour;\t\n" +
				"void main(){              \n" +
					" v_Colour = vec4(d_Colour.x, d_Colour.y, d_Colour.z,  d_Colour.w);" +
						" v_Colour = v_Colour + e_Colour;\n" +
					" gl_Position = uMVPMatrix * vPosition; \n" +
					" v_tex = vTexCoord; \n" +
				"}                         \n";

	/**
	 * The texel is multiplied by v_Colour one component at a time. Example: texel (0.8, 0.6, 0.4,
	 * 1.0) with v_Colour (1, 1, 1, 0.5) gives (0.8, 0.6, 0.4, 0.5).
	 */
	private String fSource = "precision mediump float;  \n" +
			"varying vec4 v_Colour;\t\n" +
					"varying vec2 v_tex; \n" +
					"uniform sampler2D s_texture; \n" +
				"void main(){              \n" +
						"\tgl_FragColor = texture2D(s_texture, v_tex)*v_Colour;\n" +
				"}                         \n";
	
	/**
	 * -1 until loadProgram fills them.
	 */
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;
	
	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int texSamplerHandle = -1;
	
	// shader attribute names
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	/**
	 * Must match vTexCoord in vSource. getTexCRef and getTexCAtt hand this attribute out.
	 */
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String texSamplerUniName = "s_texture";
	
	public NonLitDiffTexShader() {
		super("NonLitDiffTexture Shader");	
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), "NonLit Diffuse Texture Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), "NonLit Diffuse Texture fragment Shader");
		// fSource already carries its precision line, so no Node.glVersion check is made here.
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
		// The location of s_texture, which getTexSamplerRef returns.
		this.texSamplerHandle = glGetUniformLocation(this.texSamplerUniName);
		
		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
		this.vertexNormalHandle = glGetAttribLocation(this.normAttName);
		this.vertexTextHandle = glGetAttribLocation(this.textAttName);
	}
	
	@Override
	public int getTexSamplerRef() {
		return this.texSamplerHandle;
	}

	@Override
	public String getTexSamplerUni() {
		return this.texSamplerUniName;
	}
	
	@Override
	public int getVertRef() {
		return this.vertexPositionHandle;
	}

	@Override
	public int getTexCRef() {
		return this.vertexTextHandle;
	}

	@Override
	public int getNormRef() {
		return this.vertexNormalHandle;
	}

	/**
	 * There is no per-vertex colour attribute; the colour comes from the d_Colour and e_Colour
	 * uniforms.
	 */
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
		return this.textAttName;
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
	public String getLightUni() {
		return this.lightUniName;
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

	/**
	 * No light matrix uniform exists here, so 0 is returned.
	 */
	@Override
	public int getLightMatRef() {
		return 0;
	}

}
