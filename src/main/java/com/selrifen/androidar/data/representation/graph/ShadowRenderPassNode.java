/*
 * Renders the scene from a light's point of view as a depth pass and builds the matrix that maps
 * scene coordinates into that shadow map. prePass aims an internal light camera at the light,
 * loads its projection, model-view and camera transforms through three private helper nodes and
 * computes shadowMapMatrix. preExecution switches to the depth shader and, on the desktop path,
 * creates and binds an offscreen framebuffer; postExecution unbinds it and hands the node to the
 * shader manager. A framebuffer that fails its status check makes later calls skip the shadow
 * work.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Light;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import javax.media.opengl.GL2ES2;

public class ShadowRenderPassNode extends Node<Renderable>{
	
	/**
	 * Static, so every instance shares one texture, framebuffer and renderbuffer; since
	 * initialised is static too, they are generated only once, by the first node to run on the
	 * desktop path.
	 */
	private static int[] fboID, bufferID, renderID;
	private int shadowMapHeight = -1, shadowMapWidth = -1;
	private int[] OldViewport = new int[4];
	private String subSystemName = "ShadowMapRenderPass";
	private static boolean initialised = false;
	private boolean failedToGenerate = false;
	private boolean textureSizeUpdateRequired = true;
	private boolean viewPortInit = false;
	private ShaderProgram lastShader;
	// Error constants
	private String FRAMEBUFFER_INCOMPLETE_ATTACHEMENT = 
			"Not all framebuffer attachment points are framebuffer \n" + 
					"attachment complete. This means that at least one\n"+
					"attachment point with a renderbuffer or texture \n"+
					"attached has its attached object no longer in existence\n" + 
					"or has an attached image with a width or height of \n" + 
					"zero, or the color attachment point has a \n"+
					"non-color-renderable image attached, or the\n" +
					"depth attachment point has a non-depth-renderable\n" +
					"image attached, or the stencil attachment point has a\n"+
					"non-stencil-renderable image attached. \n";   
	private String FRAMEBUFFER_INCOMPLETE_DIMENSIONS = 
			"Not all attached images have the same width and height.";
	private String FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = 
			"No images are attached to the framebuffer.";
	private String FRAMEBUFFER_UNSUPPORTED=
			"The combination of internal formats of the attached images violates an implementation-dependent set of restrictions.";
	private float[] bias = new float[]
			{0.5f, 0.0f, 0.0f, 0.0f, 
			0.0f, 0.5f, 0.0f, 0.0f,
			0.0f, 0.0f, 0.5f, 0.0f,
			0.5f, 0.5f, 0.5f, 1.0f};
	private Light light;
	private MatrixTrackingCPU glCPUShadow;
	private Camera lightCamera;
	private ProjectionNode projNode;
	private ModelViewNode modNode;
	private CameraNode cameraNode;
	private float[] shadowMapMatrix;
	private float[] bufferMatrix;
	private CameraNode externalCamera;
	public static int glShadowMapID = -1;
	private float[] rotationMatrix;


	/**
	 * The light camera gets a 90 by 90 degree field of view, so ProjectionNode's FOV-based ratio
	 * is tan 45 / tan 45 = 1; the Euler rotation set here is replaced by setupCamera on each
	 * prePass.
	 */
	public ShadowRenderPassNode(int width, int height, Light light){
		shadowMapHeight = height;
		shadowMapWidth = width;
		this.light = light;
		glCPUShadow = new MatrixTrackingCPU();
		lightCamera = new Camera(0,1,0,0,0,-1);
		lightCamera.setFov(90,90);
		lightCamera.setUpVector(new Vector3f(0.0f,1.0f,0.0f));
		Quaternion rotate = new Quaternion();
		rotate.setEulerAngle(1,1,1);
		lightCamera.updateRotation(rotate);
		projNode = new ProjectionNode(lightCamera);
		modNode = new ModelViewNode();
		cameraNode = new CameraNode(lightCamera);
		shadowMapMatrix = new float[16];
		bufferMatrix = new float[16];
		rotationMatrix = new float[16];
	}

	/**
	 * Must be called before the first prePass that gets past the failure check, since
	 * getTextureMatrix reads this camera's position and rotation.
	 */
	public void setExternalCameraNode(CameraNode cameraNode){
		externalCamera = cameraNode; 
	}


	@Override
	public void preExecution() {
		// Once failedToGenerate is set, only the inherited preExecution still runs.
		if (!failedToGenerate){
			shaderManager.useShader(ShaderManager.SHADER_DEPTH);
			switch(glVersion)
			{
				case NODE_ANDROID_GLES20:
					if (!initialised){
						genFrameBufferAndroidGLES20();
					}
					renderShadowsAndroidpGLES20();
					break;
				case NODE_DESKTOP_GLES20:
					// On the desktop path the frame that creates the framebuffer does not render
					// into it; rendering starts on the following frame.
					if (!initialised){
						genFrameBufferDesktopGLES20();
					}
					else{
						renderShadowsDesktopGLES20();
					}
					break;
			}
			// On its desktop path the helper node sets the viewport from the shadow map size given
			// to it in prePass.
			projNode.preExecution();
		}
		super.preExecution();
	}

	@Override
	public void postExecution() {
		if (!failedToGenerate){
			switch(glVersion)
			{
				case NODE_ANDROID_GLES20:
					// Binding 0 returns drawing to the default framebuffer, and the colour writes
					// masked off for the depth pass are turned back on.
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					GLES20.glColorMask(true, true, true, true);
					break;
				case NODE_DESKTOP_GLES20:
					GL2ES2 gl2es2 = (GL2ES2)glContext;
					gl2es2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, 0);
					break;
			}
			super.postExecution();
			// Only reached when the framebuffer did not fail.
			shaderManager.setShadowMap(this);
		}
	}

	public int getShadowMapTextureGLINT(){
		return bufferID[0];
	}
	
	public int getShadowMapFramebufferGLINT(){
		return fboID[0];
	}

	public void renderShadowsDesktopGLES20(){
		GL2ES2 gl2es2 = (GL2ES2)glContext;
		// Stores the current viewport in OldViewport before this framebuffer is bound.
		gl2es2.glGetIntegerv(GL2ES2.GL_VIEWPORT,OldViewport,0);
		gl2es2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, fboID[0]);
		gl2es2.glClear(GL2ES2.GL_COLOR_BUFFER_BIT | GL2ES2.GL_DEPTH_BUFFER_BIT);
		// Culling front faces while writing depth means the depth stored comes from back faces.
		gl2es2.glCullFace(GL2ES2.GL_FRONT); 
		gl2es2.glEnable(GL2ES2.GL_DEPTH_TEST);
	}

	public void renderShadowsAndroidpGLES20(){
		// No framebuffer is bound on Android: only depth is cleared and colour writes are masked,
		// so depth goes into whatever framebuffer is current.
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glColorMask(false, false, false, false);
		GLES20.glCullFace(GLES20.GL_FRONT);
	}

	private void genFrameBufferDesktopGLES20(){

		GL2ES2 gl2es2 = (GL2ES2)glContext;

		if(bufferID == null) bufferID = new int[1];

		if(fboID == null) fboID = new int[1];

		if(renderID == null) renderID = new int[1];

		// Generate texture, frame buffer and render buffers.
		gl2es2.glGenTextures(1, bufferID, 0);
		gl2es2.glGenFramebuffers(1, fboID, 0);
		gl2es2.glGenRenderbuffers(1, renderID, 0);

		// Colour target: an RGBA texture of the shadow map size with nearest filtering and clamped
		// edges, allocated with no initial data.
		gl2es2.glBindTexture(GL2ES2.GL_TEXTURE_2D, bufferID[0]);
		gl2es2.glTexParameteri(GL2ES2.GL_TEXTURE_2D, GL2ES2.GL_TEXTURE_MIN_FILTER, GL2ES2.GL_NEAREST);
		gl2es2.glTexParameteri(GL2ES2.GL_TEXTURE_2D, GL2ES2.GL_TEXTURE_MAG_FILTER, GL2ES2.GL_NEAREST);
		gl2es2.glTexParameterf(GL2ES2.GL_TEXTURE_2D, GL2ES2.GL_TEXTURE_WRAP_S, GL2ES2.GL_CLAMP_TO_EDGE);     
		gl2es2.glTexParameterf(GL2ES2.GL_TEXTURE_2D, GL2ES2.GL_TEXTURE_WRAP_T, GL2ES2.GL_CLAMP_TO_EDGE);      
		gl2es2.glTexImage2D(GL2ES2.GL_TEXTURE_2D, 0, GL2ES2.GL_RGBA, shadowMapWidth, shadowMapHeight, 0, GL2ES2.GL_RGBA, GL2ES2.GL_UNSIGNED_BYTE, null);  
		gl2es2.glBindTexture(GL2ES2.GL_TEXTURE_2D, 0);

		gl2es2.glBindRenderbuffer(GL2ES2.GL_RENDERBUFFER, renderID[0]);

		// Generate the allocate space for the render buffer
		gl2es2.glRenderbufferStorage(GL2ES2.GL_RENDERBUFFER, GL2ES2.GL_DEPTH_COMPONENT16, shadowMapWidth, shadowMapHeight);

		gl2es2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, fboID[0]);

		gl2es2.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_COLOR_ATTACHMENT0, GL2ES2.GL_TEXTURE_2D, bufferID[0], 0);
		// A 16-bit depth renderbuffer of the same size serves as the depth attachment.
		gl2es2.glFramebufferRenderbuffer(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_DEPTH_ATTACHMENT, GL2ES2.GL_RENDERBUFFER, renderID[0]);
		int statusFlag = gl2es2.glCheckFramebufferStatus(GL2ES2.GL_FRAMEBUFFER);

		// Any status other than complete logs a message and sets failedToGenerate.
		switch(statusFlag){
			case GL2ES2.GL_FRAMEBUFFER_UNSUPPORTED:
				logError(subSystemName,FRAMEBUFFER_UNSUPPORTED);
				failedToGenerate = true;
				break;
			case GL2ES2.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
				logError(subSystemName,FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT);
				failedToGenerate = true;
				break;
			case GL2ES2.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
				logError(subSystemName,FRAMEBUFFER_INCOMPLETE_ATTACHEMENT);
				failedToGenerate = true;
				break;
			case GL2ES2.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
				logError(subSystemName,FRAMEBUFFER_INCOMPLETE_DIMENSIONS);
				failedToGenerate = true;
				break;
			case GL2ES2.GL_FRAMEBUFFER_COMPLETE:
				break;
			default:
				logError(subSystemName,"Unknown error with frame buffer status\n");
				failedToGenerate = true;
				break;
		}
		// Set even after a failure, so generation is never retried.
		initialised = true;
		gl2es2.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER,0);
		gl2es2.glBindRenderbuffer(GL2ES2.GL_RENDERBUFFER,0);
	}

	private void genFrameBufferAndroidGLES20() {
	}

	public float[] getShadowMapMatrix(){
		return shadowMapMatrix;
	}

	private void getTextureMatrix(MatrixTrackingCPU glCPU)
	{
		matGrabber.getCurrentModelView(glCPU);
		matGrabber.getCurrentProjection(glCPU);
		float[] temp1 = new float[16];
		// With P the light's projection, T a translation by the external camera's position and Rt
		// the transpose of that camera's rotation matrix, the result is P·T·Rt·MV when
		// translateFirst is false and P·Rt·T·MV when it is true; for a pure rotation the transpose
		// is its inverse.
		System.arraycopy(matGrabber.mProjection, 0, bufferMatrix, 0, 16);
		if (!externalCamera.getObject().translateFirst()){
			Matrix.translateM(bufferMatrix, 0, 
					externalCamera.getPosition().getX(),
					externalCamera.getPosition().getY(),
					externalCamera.getPosition().getZ());
		}
		float temp[] = new float[16];
		Matrix.setIdentityM(temp, 0);
		Matrix.transposeM(temp, 0,
				externalCamera.getObject().getRotationQuat().
				getMatrix4x4().getMatrix(), 0);
		Matrix.multiplyMM(temp1, 0, bufferMatrix, 0, temp, 0);
		if (externalCamera.getObject().translateFirst()){
			Matrix.translateM(temp1, 0, 
					externalCamera.getPosition().getX(),
					externalCamera.getPosition().getY(), 
					externalCamera.getPosition().getZ());
		}
		Matrix.multiplyMM(shadowMapMatrix, 0, temp1, 0, matGrabber.mModelView, 0);
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {
		super.prePass(glCPU);
		if (!failedToGenerate){
			setupCamera();
			// Runs only on the first prePass; shadowMapWidth and shadowMapHeight are fixed at
			// construction, so the size never needs pushing again.
			if (textureSizeUpdateRequired) {
				projNode.updateProjectionMatrix(shadowMapWidth,shadowMapHeight);
				textureSizeUpdateRequired = false;
			}
			// Projection, model-view and camera transforms must be loaded before getTextureMatrix
			// reads the current matrices.
			projNode.prePass(glCPU);
			modNode.prePass(glCPU);
			cameraNode.prePass(glCPU);
			getTextureMatrix(glCPU);
		}
	}

	private void setupCamera(){
		float currentHorzRot,currentVertRot;
		Quaternion cameraRotation = lightCamera.getRotationQuat();
		Vector4f lightPosition = light.getPosition();
		lightCamera.setPosition(lightPosition.x(), lightPosition.y(), lightPosition.z());
		// Horizontal angle comes from atan2(x, z) and the elevation is measured from +Y: a light
		// at (1, 0, 1) gives 45 and 90 degrees, one at (0, 1, 0) gives 0 and 0, an identity
		// rotation.
		currentHorzRot = (float)Math.toDegrees(Math.atan2(lightPosition.getX(), lightPosition.getZ()));
		currentVertRot =(float) Math.toDegrees(Math.atan2(Math.sqrt(lightPosition.getX() * lightPosition.getX() + lightPosition.getZ() * lightPosition.getZ()), lightPosition.getY()));
		Matrix.setIdentityM(rotationMatrix,0);
		// Rotates about X by the elevation, then about Y by the negated horizontal angle, and
		// stores the result in the light camera's quaternion.
		Matrix.rotateM(rotationMatrix, 0, currentVertRot, 1, 0, 0);
		Matrix.rotateM(rotationMatrix, 0, -currentHorzRot, 0, 1, 0);
		cameraRotation.setRowMajor(rotationMatrix);
		lightCamera.updateRotation(cameraRotation);
	}



	@Override
	public void postPass(MatrixTrackingCPU glCPU) {
		if (!failedToGenerate){
			super.postPass(glCPU);
			// Pops the helper nodes in the reverse of their prePass order.
			cameraNode.postPass(glCPU);
			modNode.postPass(glCPU);
			projNode.postPass(glCPU);
		}
	}

	@Override
	public String toString() {
		return "\"ShadowMapNode" + getID()+"\"";
	}


	@Override
	public void traversePreRender(MatrixTrackingCPU glCPU) {
		// Hands glCPUShadow, built in the constructor, to the inherited traversal in place of the
		// caller's MatrixTrackingCPU.
		super.traversePreRender(glCPUShadow);
	}



}
