package com.selrifen.androidar.data.representation.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL2ES2;

/**
 * Defines common functional behaviour for shaders
 *
 */
public class Shader {

	/**
	 * Named constants for getting shader types depending on what OpenGL version is being used.
	 */
	public static int
	VSHADER = 0,
	PSHADER = 1 ;

	private int shaderType = -1;
	protected String source;
	private String name = "defaultShader";
	private boolean compiled = false;
	protected int  glShaderRef = -1;

	/**
	 * Get the integer representation of the shader type. Depending on what version of opengl/opengl es is being used the int will have a different value.
	 * @param shaderTypeID Either a Shader.VSHADER or a Shader.PSHADER
	 * @return Int representation of the shader.
	 */
	public static int getShaderInt(int shaderTypeID){
		// Stays -1 when the ID is neither VSHADER nor PSHADER, or when glVersion is neither 2
		// (Android GLES20) nor 3 (desktop GL2ES2).
		int ret = -1;
		// 0 = vertex shader
		if(shaderTypeID == VSHADER){
			switch (Node.glVersion) {
			case Node.NODE_ANDROID_GLES20:
				ret = GLES20.GL_VERTEX_SHADER;
				break;
			case Node.NODE_DESKTOP_GLES20: 
				ret = GL2ES2.GL_VERTEX_SHADER;
				break;
			default:
				break;
			}
		}
		//1 = pixel or fragment shader
		if(shaderTypeID == PSHADER){
			switch (Node.glVersion) {
			case Node.NODE_ANDROID_GLES20:
				ret = GLES20.GL_FRAGMENT_SHADER;
				break;
			case Node.NODE_DESKTOP_GLES20: 
				ret = GL2ES2.GL_FRAGMENT_SHADER;
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Create a new Shader
	 * @param shaderType The type of shader to be created. Can be a vertex shader or a pixel shader
	 */
	public Shader(int shaderType, String shaderName){
		// shaderType stays -1 unless the value matches a vertex or fragment constant for the
		// current glVersion. Pass a value from getShaderInt taken under the same glVersion.
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			if(shaderType == GLES20.GL_FRAGMENT_SHADER || shaderType == GLES20.GL_VERTEX_SHADER){
				this.shaderType = shaderType;
			}
			break;
		case Node.NODE_DESKTOP_GLES20: 
			if(shaderType == GL2ES2.GL_FRAGMENT_SHADER || shaderType == GL2ES2.GL_VERTEX_SHADER){
				this.shaderType = shaderType;
			}
			break;
		default:
			break;
		}
		// A null name keeps "defaultShader", which appears in every log message.
		if(shaderName != null){
			name = shaderName;
		}
	}

	/**
	 * Create a new shader and set the source code for the shader
	 * @param shaderType The type of shader to be created. can be a vertex shader or a pixel shader
	 * @param source The source code for the shader
	 */
	public Shader(int shaderType, String shaderName, String source){
		this(shaderType, shaderName);
		this.setSource(source);
	}

	/**
	 * Set the source code for the shader. Must be compiled before use.
	 * @param source The source code for the shader to be compiled.
	 */
	public void setSource(String source){
		this.source = source;
	}

	/**
	 * Compile the shader for use within OpenGL
	 */
	public void compileShader(){
		// Any other glVersion does nothing, so isCompiled stays false.
		switch (Node.glVersion) {
		case Node.NODE_ANDROID_GLES20:
			compileAndroidGLES20();
			break;
		case Node.NODE_DESKTOP_GLES20: 
			compileDesktopGLES20();
			break;
		default:
			break;
		}
	}

	private void compileDesktopGLES20(){
		GL2ES2 context = (GL2ES2) Node.getDesktopGLContext();

		// load the shader and get a reference to it.
		glShaderRef = context.glCreateShader(shaderType);

		//Check to see whether the shader object creation was successful or not.
		if (glShaderRef == 0)
		{
			// Creation failure is only logged and the compile steps still run. Only the compile
			// status decides whether compiled is set.
			System.out.println("shader: "+name+" had a problem creating shader object");
		}
		// add the source code to the shader and compile it
		if(source != null){
			// JOGL takes parallel arrays plus an offset. Here one source string is passed along
			// with its length.
			String[] sourceArray = new String[1];
			sourceArray[0] = this.source;
			int[] lengthArray = new int[1];
			lengthArray[0] = this.source.length();
			context.glShaderSource( glShaderRef, 1, sourceArray, lengthArray, 0);
		} else {
			System.out.println("shader: "+name+" had a problem, the source code for the shader is null");
		}
		int[] status = new int[1];
		context.glCompileShader(glShaderRef);
		
		//Get the compilation status.
		context.glGetShaderiv(glShaderRef, GL2ES2.GL_COMPILE_STATUS, status, 0);
		//If the compilation failed, log the error.
		if (status[0] == 0)
		{
			// The log is read into a fixed 256-byte buffer and the returned length is not used.
			// All 256 bytes are appended to the message, and longer logs are cut at 256.
			IntBuffer length = IntBuffer.allocate(2);
			ByteBuffer info = ByteBuffer.allocateDirect(256);
			context.glGetShaderInfoLog(glShaderRef, 256, length, info);
			String error = "";
			info.position(0);
			while(info.position() < 256){
				error += (char)info.get();
			}
			System.out.println("shader: "+name+" had an error while compiling: "+error);
		} else {
			compiled = true;
		}
	}

	/**
	 * GLES20 calls are static and act on the GL context current on the calling thread.
	 */
	private void compileAndroidGLES20(){
		// load the shader and get a reference to it.
		glShaderRef = GLES20.glCreateShader(shaderType);
		
		//Check to see whether the shader object creation was successful or not.
		if (glShaderRef == 0)
		{
			Log.e("shader", name+" had a problem creating shader object");
		}
		// add the source code to the shader and compile it
		if(source != null){
			GLES20.glShaderSource( glShaderRef, source);
		} else {
			Log.e("shader", name+" had a problem, the source code for the shader is null");
		}
		int[] status = new int[1];
		GLES20.glCompileShader(glShaderRef);
		
		//Get the compilation status.
		GLES20.glGetShaderiv(glShaderRef, GLES20.GL_COMPILE_STATUS, status, 0);
		//If the compilation failed, log the error.
		if (status[0] == 0)
		{
			Log.e("shader", name+" had an error while compiling: "+GLES20.glGetShaderInfoLog(glShaderRef));
		} else {
			compiled = true;
		}
	}

	/**
	 * True only after a successful compile. Nothing in this class resets it.
	 */
	public boolean isCompiled(){
		return compiled;
	}

	public int getType(){
		return shaderType;
	}
}
