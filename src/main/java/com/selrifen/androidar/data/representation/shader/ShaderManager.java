package com.selrifen.androidar.data.representation.shader;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.graph.CameraNode;
import com.selrifen.androidar.data.representation.graph.LightNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.ShadowRenderPassNode;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DepthShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffColShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.DiffTexShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.FlatWhiteShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.NonLitDiffColShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.NonLitDiffTexShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.TransColShader;
import com.selrifen.androidar.data.representation.resources.shaders.GLES20.TransTexShader;

import java.util.ArrayList;

import javax.media.opengl.GL2ES2;

/**
 * Handles all shader set up and changes.
 *
 */
public class ShaderManager {

	/**
	 * Initial stack capacity. pushShaderStack grows the stack in steps of this size, tracked by
	 * stackMult, up to four steps.
	 */
	private static int STACK_SIZE = 32;

	public static final int SHADER_DIFF_COL = 0;
	public static final int SHADER_DIFF_TEX = 1;
	public static final int SHADER_FLAT_WHITE = 2;
	public static final int SHADER_TRANS_COL = 3;
	public static final int SHADER_TRANS_TEX = 4;
	public static final int SHADER_DEPTH = 5;
	public static final int SHADER_NONLIT_DIFF_COL = 6;
	public static final int SHADER_NONLIT_DIFF_TEX = 7;

	/**
	 * stackPos is the top slot, and that slot holds the id of the active shader. useShader and
	 * useCustomProgram overwrite it; a custom index is stored as -(index+1), so it never equals a
	 * built-in id.
	 */
	private int stackPos = 0;
	private int stackMult = 1;

	private ArrayList<ShaderProgram> shaders;

	//The light node which contains all the light data and matrix data.
	private LightNode currentLightNode;

	//The shader program handles for the program that is currently in use.
	private ShaderProgram currentShader = null;
	//The shader program that was in use before the current one was set.
	private ShaderProgram previousProgram = null;

	//Keeps track of whether a shadow map texture has been bound. Is set to false whenever a shader without
	//a shadow map is set up, so that the texture gets re-bound.
	private boolean shadowMapBound = false;
	private int[] shaderStack = new int[STACK_SIZE];

	private Light currentLight;
	private CameraNode currentCamera;

	private ShadowRenderPassNode currentShadowMap;

	private boolean lightChanged;

	private int lastTextureUnit = -1;
	private int textureUnit = -1;

	//Set up the built in set of shaders 	
	private DiffColShader dcShader = new DiffColShader();
	private DiffTexShader dtShader = new DiffTexShader();
	private FlatWhiteShader fwShader = new FlatWhiteShader();
	private TransColShader tcShader = new TransColShader();
	private TransTexShader ttShader = new TransTexShader();
	private DepthShader dShader = new DepthShader();
	private NonLitDiffTexShader nldtShader = new NonLitDiffTexShader();
	private NonLitDiffColShader nldcShader = new NonLitDiffColShader();

	/**
	 * Creates a shader manager.
	 *
	 */
	public ShaderManager(){
		// Slot 0 matches the initial currentShader, so popping back down to the bottom restores
		// flat white.
		shaderStack[0] = SHADER_FLAT_WHITE;
		shaders = new ArrayList<ShaderProgram>();
		currentShader = fwShader;
	}

	public void setLight(Light light){
		currentLight = light;
		lightChanged = true;
	}

	/**
	 * Push the current shader onto the stack.
	 */
	public void pushShaderStack(){
		// Push copies the current top into the new slot, so the same shader stays active. A later
		// useShader changes only the new top, and pop returns to the copy below.
		int last = shaderStack[stackPos];
		stackPos ++;
		if(stackPos >= STACK_SIZE*4){
			Node.logError("shaderManager", "stack overflow! Pushed onto stack too many times, limit is "+(STACK_SIZE*4)+", this has been exceeded.\n");
			stackPos--;
		} else {
			// Example: on reaching stackPos 32 with stackMult 1, the array grows to 64 and the old
			// entries are copied across.
			if(stackPos >= STACK_SIZE*stackMult){
				stackMult++;
				int[] newArray = new int[STACK_SIZE*stackMult];
				System.arraycopy(shaderStack, 0, newArray, 0, shaderStack.length);
				shaderStack = newArray;
			}
			shaderStack[stackPos] = last;
		}
	}

	/**
	 * Pop the top of the shader stack off and make that the active shader.
	 */
	public void popShaderStack(){
		if(stackPos-1 >= 0){
			stackPos--;
			// The stored value is tried first as a built-in constant. Custom programs are stored
			// as -(index+1), so a negative value is decoded back to a custom-program index.
			if(!useShader(shaderStack[stackPos])){
				useCustomProgram(-shaderStack[stackPos] - 1);
			}
		} else {
			Node.logError("shaderManager", "Popped stack too many times, stack underflow");
		}
	}

	/**
	 * Sets the light node that is to be used when using a light enabled shader
	 * @param lightNode The LightNode containing the lights for this shader.
	 */
	public void setLightNode(LightNode lightNode) {
		currentLightNode = lightNode;
	}

	public void setShadowMap(ShadowRenderPassNode shadowMap){
		currentShadowMap = shadowMap;
	}

	/**
	 * Set the camera to be used. This is used when the shader requires the use of a camera/view matrix.
	 */
	public void setCamera(CameraNode camera){
		currentCamera = camera;
	}

	/**
	 * Set the texture unit to be used, this should be used before using a shader that requires texture data.
	 * @param unit The texture unit to be used in the shader.
	 */
	public void setTextureUnit(int unit){
		lastTextureUnit = textureUnit;
		textureUnit = unit;
	}

	/**
	 * Tells the shader manager to use a different shader.
	 * @param shaderNumber The id of the shader to be used
	 * @return Whether a new shader was set or not. If false the shader could not be found.
	 */
	public boolean useShader(int shaderNumber){
		boolean ret = true;
		// Recorded before switching, so setup can skip GL calls when the same program is chosen
		// again. An unknown number still overwrites it.
		previousProgram = currentShader;
		switch (shaderNumber) {
		case SHADER_DIFF_COL:
			currentShader = dcShader;
			break;
		case SHADER_DIFF_TEX:
			currentShader = dtShader;
			break;
		case SHADER_FLAT_WHITE:
			currentShader = fwShader;
			break;
		case SHADER_TRANS_COL:
			currentShader = tcShader;
			break;
		case SHADER_TRANS_TEX:
			currentShader = ttShader;
			break;
		case SHADER_DEPTH:
			currentShader = dShader;
			break;
		case SHADER_NONLIT_DIFF_COL:
			currentShader = nldcShader;
			break;
		case SHADER_NONLIT_DIFF_TEX:
			currentShader = nldtShader;
			break;
		default:
			ret = false;
			break;
		}
		if(ret){
			shaderStack[stackPos] = shaderNumber;
			programSetup();
		}
		return ret;
	}

	private void programSetup(){
		// Programs are linked lazily on first selection, or again after invalidateLinkStatus.
		if(!currentShader.getLinkStatus()){
			currentShader.loadProgram();
		}

		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20: 
			setupProgramAndroidGLES20();
			break;
		case Node.NODE_DESKTOP_GLES20: 
			setupProgramDesktopGLES20();
			break;
		default:
			break;
		}
	}

	private void setupProgramDesktopGLES20(){
		GL2ES2 context = (GL2ES2) Node.getDesktopGLContext();
		// Uniforms are uploaded only when the program changes. Reselecting the same program sends
		// nothing.
		if(previousProgram != currentShader){
			context.glUseProgram(currentShader.getProgramRef());
			if(currentLightNode != null && currentShader.useLights){
				context.glUniform4fv(currentShader.getLightRef(), 1, currentLightNode.currentLight.getPosition().ToArray(), 0);
				context.glUniformMatrix4fv(currentShader.getLightMatRef(), 1, false, currentLightNode.lightMatrixState,0);
			}
			// Shadow-map programs sample texture unit 0. The map is bound once and tracked by
			// shadowMapBound until a program without a shadow map clears the flag.
			if(currentShader instanceof ShaderShadowMap && currentShadowMap != null && currentShadowMap.getShadowMapTextureGLINT() != -1){
				context.glUniformMatrix4fv(((ShaderShadowMap) currentShader).getUShadowMatrixRef(), 1, false, currentShadowMap.getShadowMapMatrix(),0);
				if(!shadowMapBound){
					context.glActiveTexture(GLES20.GL_TEXTURE0);
					context.glBindTexture(GLES20.GL_TEXTURE_2D, currentShadowMap.getShadowMapTextureGLINT());
					shadowMapBound = true;
				}
				context.glUniform1i(((ShaderShadowMap) currentShader).getUShadowMapSampler(), 0);
			} else {
				context.glActiveTexture(GLES20.GL_TEXTURE2);
				context.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				shadowMapBound = false;
			}
			if(textureUnit != -1 && currentShader.useTexture && currentShader.useTexture){
				context.glUniform1i(currentShader.getTexSamplerRef(), textureUnit);
			}
		}
	}

	private void setupProgramAndroidGLES20(){
		// On this path only the light and texture-sampler uniforms are set. There is no shadow-map
		// binding.
		if(previousProgram != currentShader){
			GLES20.glUseProgram(currentShader.getProgramRef());
			if(currentLightNode != null && currentShader.useLights){
				GLES20.glUniform4fv(currentShader.getLightRef(), 1, currentLightNode.currentLight.getPosition().ToArray(), 0);
				GLES20.glUniformMatrix4fv(currentShader.getLightMatRef(), 1, false, currentLightNode.lightMatrixState,0);
			}
			// -1 means no unit has been set. Call setTextureUnit before selecting the program so
			// the sampler gets the unit.
			if(textureUnit != -1 && currentShader.useTexture){
				GLES20.glUniform1i(currentShader.getTexSamplerRef(), textureUnit);
			}
		}
	}

	/**
	 * Adds a custom shader to the shader manager and returns it's id for use later
	 * @param program The shader program to be added.
	 * @return The id of the shader that was passed in.
	 */
	public int addCustomShaderProg(ShaderProgram program){
		// Adding the same program again keeps one entry at the same index. Its link status is
		// invalidated either way, so it relinks on next use.
		if(!shaders.contains(program)){
			shaders.add(program);
		}
		program.invalidateLinkStatus();
		return shaders.indexOf(program);
	}

	/**
	 * Return the id of the shader program under the name given in the param
	 * @param name The name of the shader program whose ID is required
	 * @return The ID of the shader program.
	 */
	public int getShdrProgIndx(String name){
		int index = -1;
		// If several programs share a name, the last match wins. Returns -1 if none match.
		for(ShaderProgram program: shaders){
			if(program.getName().equals(name)){
				index = shaders.indexOf(program);
			}
		}
		return index;
	}

	/**
	 * Tells the shader manager to use a custom shader program
	 * @param index The ID of the shader program.
	 */
	public void useCustomProgram(int index){
		previousProgram = currentShader;
		// An out-of-range index is only logged, and the active program stays as it was.
		if(index < shaders.size() && index > -1){
			shaderStack[stackPos] = -index - 1;
			currentShader = shaders.get(index);
			programSetup();
		} else {
			Node.logError("shaderManager", "Shader index"+index+" is invalid.");
		}
	}

	public ShaderProgram getCurrentProgram(){
		return currentShader;
	}

	/**
	 * Marks all of the custom shaders that have been added to the shader manager for reloading.
	 */
	public void recompileCustomShaders(){
		// Affects custom programs only; built-in shaders keep their link state. Relinking happens
		// lazily in programSetup.
		for(ShaderProgram program: shaders){
			program.invalidateLinkStatus();
		}
	}
}
