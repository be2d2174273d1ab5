/*
 * Describes a GL program that lights each vertex with one point light and multiplies the sampled
 * texel by that lit colour per fragment. The constructor builds vertex and fragment Shader objects
 * from the GLSL strings. loadProgram then looks up each uniform and attribute location, and the
 * getters pair those GLSL names and handles for the renderer. Handles read -1 until loadProgram
 * has run. The protected constructor lets a subclass such as TransTexShader keep this vertex stage
 * and handle set while supplying its own fragment source.
 */
package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.shader.Shader;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

/**
 * This class serves as a description for the lit diffuse texture shader: the lighting of
 * DiffColShader, with the texel multiplied by the lit colour.
 */
public class DiffTexShader extends ShaderProgram {

	/**
	 * Position and normal go into eye space through uMVMatrix, and the light through its own
	 * uMVMatrixLight. The Lambert term is floored at 0.1, so a face turned away from the light
	 * still gets a tenth of d_Colour, while one facing it head on (dot 1) gets all of it. e_Colour
	 * is then added to all four channels, so the varying alpha is 1.0 plus e_Colour's alpha.
	 */
	private String vSource =
			"uniform mat4 uMVPMatrix;   \n" +
					"uniform mat4 uMVMatrix; \n" +
					"uniform mat4 uMVMatrixLight; \n" +
					"uniform vec4 e_Colour; \n" +
					"uniform vec4 lightPos; \n" +
					"uniform vec4 d_Colour; \n" +
					"attribute vec4 vPosition; \n" +
					"attribute vec3 vNormal; \n" +
					"attribute vec2 vTexCoord; \n" +
					"varying vec2 v_tex; \n" +
					"varying vec4 v_Colour;\t\n" +
					"void main(){              \n" +
					" vec3 mv_pos = vec3(uMVMatrix * vPosition);\n" +
					" vec3 mv_norm = normalize(mat3(uMVMatrix[0], uMVMatrix[1], uMVMatrix[2]) * vNormal); \n" +
					" vec3 mv_light = vec3(uMVMatrixLight * lightPos); \n" +
					" vec3 lightPosDiff = normalize(mv_light - mv_pos); \n" +
					" float diffuse = max(dot(mv_norm, lightPosDiff), 0.1);\n" +
					" v_Colour = vec4(d_Colour.x * diffuse, d_Colour.y * diffuse, d_Colour.z * diffuse, 1.0); \n" +
					" v_Colour = v_Colour + e_Colour;\n" +
					" v_tex = vTexCoord; \n" +
					" gl_Position = uMVPMatrix *  vPosition; \n" +
					"}                         \n";

	/**
	 * Static so the no-argument constructor can pass it through this(...), where instance fields
	 * cannot yet be referenced. The texel is multiplied by the lit colour channel by channel,
	 * alpha included.
	 */
	private static final String FSOURCE =
			"uniform sampler2D s_texture; \n" +
					"varying vec4 v_Colour;\t\n" +
					"varying vec2 v_tex; \n" +
					"void main(){              \n" +
					"  gl_FragColor = texture2D(s_texture, v_tex) * v_Colour; \n" +
					"}                         \n";

	/**
	 * Uniform and attribute locations, -1 until loadProgram fills them.
	 */
	private int vertexPositionHandle = -1;
	private int vertexNormalHandle = -1;
	private int vertexTextHandle = -1;
	private int mvpMatrixhandle = -1;
	private int mvMatrixHandle = -1;
	private int colourDiffPositionHandle = -1;

	private int colourEmissPositionHandle = -1;
	private int lightPositionHandle = -1;
	private int lightMatrixHandle = -1;
	private int texSamplerHandle = -1;

	// shader attribute names
	private String vertAttName = "vPosition";
	private String normAttName = "vNormal";
	private String textAttName = "vTexCoord";
	private String mvpUniName = "uMVPMatrix";
	private String mvUniName = "uMVMatrix";
	private String colUniName = "d_Colour";
	private String lightUniName = "lightPos";
	private String emissUniName = "e_Colour";
	private String mvLightName = "uMVMatrixLight";
	private String texSamplerUniName = "s_texture";

	public DiffTexShader() {
		this("DiffTexture Shader", "Diffuse Texture", FSOURCE);
	}

	/**
	 * For a shader with this one's lighting, texture and handles, whose fragments come from fSource.
	 */
	protected DiffTexShader(String programName, String shaderName, String fSource) {
		super(programName);
		Shader vShader = new Shader(Shader.getShaderInt(Shader.VSHADER), shaderName + " Vertex Shader");
		Shader fShader = new Shader(Shader.getShaderInt(Shader.PSHADER), shaderName + " fragment Shader");

		// add default precision to fragment shader for ES2
		if(Node.glVersion == Node.NODE_ANDROID_GLES20 ) {
			// GLSL ES fragment shaders have no default float precision, so under GLES20 one is
			// prepended, including to a source passed in by a subclass.
			fSource = "precision mediump float;  \n" + fSource;
		}
		// vSource is an instance field, and it is already set here because field initialisers run
		// once super(programName) returns.
		vShader.setSource(this.vSource);
		fShader.setSource(fSource);
		this.setVertexShader(vShader);
		this.setFragmentShader(fShader);
	}

	@Override
	public void loadProgram() {
		// The lookups follow the superclass load. Each name must match a declaration in the
		// sources, and TransTexShader adds its opacity lookup after calling this method.
		super.loadProgram();
		this.mvpMatrixhandle = glGetUniformLocation(this.mvpUniName);
		this.mvMatrixHandle = glGetUniformLocation(this.mvUniName);
		this.colourDiffPositionHandle = glGetUniformLocation(this.colUniName);

		this.colourEmissPositionHandle = glGetUniformLocation(this.emissUniName);
		this.lightPositionHandle = glGetUniformLocation(this.lightUniName);
		this.lightMatrixHandle = glGetUniformLocation(this.mvLightName);
		this.texSamplerHandle = glGetUniformLocation(this.texSamplerUniName);

		this.vertexPositionHandle = glGetAttribLocation(this.vertAttName);
		this.vertexNormalHandle = glGetAttribLocation(this.normAttName);
		this.vertexTextHandle = glGetAttribLocation(this.textAttName);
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

	@Override
	public int getColRef() {
		// vSource declares no per-vertex colour attribute, so no handle is looked up: this returns
		// 0 and getColAtt returns null.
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

	/**
	 * The sources declare no ambient uniform, so its handle is 0 and its name null.
	 */
	@Override
	public int getAmbColRef() {
		return 0;
	}

	@Override
	public int getEmissColRef() {
		return this.colourEmissPositionHandle;
	}

	/**
	 * There is no opacity uniform here; TransTexShader overrides this and getOpacityUni with its
	 * own.
	 */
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
		return this.texSamplerHandle;
	}

	@Override
	public String getTexSamplerUni() {
		return this.texSamplerUniName;
	}

}
