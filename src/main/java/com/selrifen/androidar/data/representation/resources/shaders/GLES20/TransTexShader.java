package com.selrifen.androidar.data.representation.resources.shaders.GLES20;

/**
 * This class serves as a description for the transparent texture shader: the lighting of
 * DiffTexShader, with alpha the texel's alpha times the opacity uniform.
 */
public class TransTexShader extends DiffTexShader {

	private static final String FSOURCE =
			"uniform sampler2D s_texture; \n" +
					"uniform float opacity; \n" +
					"varying vec4 v_Colour;\t\n" +
					"varying vec2 v_tex; \n" +
					"void main(){              \n" +
					"  vec4 texel = texture2D(s_texture, v_tex); \n" +
					"  gl_FragColor = vec4(texel.rgb * v_Colour.rgb, texel.a * opacity); \n" +
					"}                         \n";

	private int opacityHandle = -1;

	private String opacityUniName = "opacity";

	public TransTexShader() {
		super("TransTexture Shader", "Transparent Texture", FSOURCE);
	}

	@Override
	public void loadProgram() {
		super.loadProgram();
		this.opacityHandle = glGetUniformLocation(this.opacityUniName);
	}

	@Override
	public int getOpacityRef() {
		return this.opacityHandle;
	}

	@Override
	public String getOpacityUni() {
		return this.opacityUniName;
	}

}
