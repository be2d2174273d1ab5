/*
 * Scene graph node that turns a Material into shader state. processMaterial derives flags for
 * lighting, transparency, emission and ambient colour, and registers any override shader. prePass
 * samples the material's current diffuse colour, emissive colour and opacity. preExecution
 * reprocesses a dirty material, picks the custom program or one of six default shaders from the
 * flags, and uploads the sampled values as uniforms. The upload goes through the Android GLES20
 * API or the desktop GL2ES2 context, chosen by glVersion.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;
import android.util.Log;

import com.selrifen.androidar.data.representation.animation.KeyFrame;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.AnimatedMaterial;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.data.representation.shader.ShaderProgram;

import java.util.ArrayList;

import javax.media.opengl.GL2ES2;

public class MaterialNode extends Node<Material> {

	private boolean textured;
	private boolean transparent;
	private boolean lit;
	private boolean emissive;
	private boolean ambientColour;

	private float[] diffuseColourArray;
	private float[] ambientColourArray;
	private float[] emissiveColourArray;
	private float opacity;

	/**
	 * -1 means no override program is registered; any other value is the reference returned by the
	 * shader manager.
	 */
	private int customProgramRef;

	public MaterialNode(Material material) {
		textured = false;
		transparent = false;
		lit = true;
		emissive = false;
		ambientColour = false;

		diffuseColourArray = new float[] { 0, 0, 0, 1 };
		ambientColourArray = new float[] { 0, 0, 0, 1 };
		emissiveColourArray = new float[] { 0, 0, 0, 0 };
		opacity = 1;

		customProgramRef = -1;

		this.object = material;
		processMaterial(material);

		// textured is decided here, after processMaterial, from whether the material has a
		// texture.
		if (material.getTexture() != null) {
			textured = true;
		}

		this.type = NODE_MATERIAL;
	}

	/**
	 * Only lit is reassigned outright. transparent, emissive and ambientColour are only ever set
	 * to true, so once set they stay set on later calls.
	 */
	private void processMaterial(Material mat) {

		this.lit = mat.getLit();

		if (mat.getOpacity() < 1.0f) {
			transparent = true;
		}

		if (mat instanceof AnimatedMaterial) {

			// Does this material contain an animation?
			AnimatedMaterial aniMat = (AnimatedMaterial) mat;
			// For an animated material, a single keyframe with emission, transparency or
			// non-default ambient colour sets the flag for the whole node.
			ArrayList<KeyFrame<Material>> frameList = aniMat.getAnimation().getKeyFrames();

			for (KeyFrame<Material> frame : frameList) {
				// Scan the contained frames to see if custom data is
				// contained...
				Material currentMat = frame.getKeyFrameObject();

				// Emission counts as present when any of the four components is non-zero.
				if (currentMat.getEmissiveness().getX() != 0 || currentMat.getEmissiveness().getY() != 0
						|| currentMat.getEmissiveness().getZ() != 0 || currentMat.getEmissiveness().getW() != 0) {
					emissive = true;
				}

				if (currentMat.getOpacity() < 1.0f) {
					transparent = true;
				}

				// Ambient colour counts as custom when it differs from (0, 0, 0, 1), for example
				// an alpha of 0.5 with black RGB.
				if (currentMat.getAmbientColour().getX() != 0 || currentMat.getAmbientColour().getY() != 0
						|| currentMat.getAmbientColour().getZ() != 0 || currentMat.getAmbientColour().getW() != 1) {
					ambientColour = true;
				}
			}
		}

		if (mat.getOverrideProgram() != null) {
			// Register the custom shader program with the shader manager
			customProgramRef = shaderManager.addCustomShaderProg(mat.getOverrideProgram());

			// Test override material settings

			if (mat.getEmissiveness().getX() != 0 || mat.getEmissiveness().getY() != 0
					|| mat.getEmissiveness().getZ() != 0 || mat.getEmissiveness().getW() != 0) {
				emissive = true;
			}

			if (mat.getOpacity() < 1.0f) {
				transparent = true;
			}

			if (mat.getAmbientColour().getX() != 0 || mat.getAmbientColour().getY() != 0
					|| mat.getAmbientColour().getZ() != 0 || mat.getAmbientColour().getW() != 1) {
				ambientColour = true;
			}

			if (platform == PLATFORM_ANDROID) {
				Log.i("materialNode", "Override shader detected: " + mat.getOverrideProgram().getName());
			} else {
				System.out.println("materialNode: Override shader detected: " + mat.getOverrideProgram().getName());
			}
		}
		// Clearing the dirty flag stops preExecution from calling this again until the material is
		// dirtied once more.
		object.setClean();
	}

	@Override
	public void postExecution() {

		super.postExecution();
	}

	@Override
	public void preExecution() {

		// Reprocessing happens before shader selection, so flags changed by a dirtied material
		// choose this frame's shader.
		if (object.dirty()) {
			// If the material has been dirtied, recalculate material aspects.
			processMaterial(object);
		}

		// A registered override program takes precedence over every flag-based choice below.
		if (customProgramRef != -1) {
			// If a custom program has been specified, switch to this program.

			this.shaderManager.useCustomProgram(customProgramRef);

		} else {

			// Otherwise pick one of the default shaders
			if (transparent) {
				// See if a blend material needs to be run
				if (!textured) {
					this.shaderManager.useShader(ShaderManager.SHADER_TRANS_COL);
				} else {
					this.shaderManager.useShader(ShaderManager.SHADER_TRANS_TEX);
				}
			} else {
				// Example: an opaque, untextured, unlit material selects SHADER_NONLIT_DIFF_COL.
				// For transparent materials the lit flag is ignored.
				if (!textured) {
					if (lit) {
						this.shaderManager.useShader(ShaderManager.SHADER_DIFF_COL);
					} else {
						this.shaderManager.useShader(ShaderManager.SHADER_NONLIT_DIFF_COL);
					}
				} else {
					// Decide if the texture only or lit texture shader should
					// be used
					if (lit) {
						this.shaderManager.useShader(ShaderManager.SHADER_DIFF_TEX);
					} else {
						this.shaderManager.useShader(ShaderManager.SHADER_NONLIT_DIFF_TEX);
					}
				}
			}
		}

		// Upload the material properties to the current program

		ShaderProgram current = this.shaderManager.getCurrentProgram();

		// The uploaded values are those sampled in the last prePass, or the constructor defaults
		// (opaque black diffuse, opacity 1) before one runs.
		if (glVersion == NODE_ANDROID_GLES20) {
			if (current.usesDiffuse()) {
				GLES20.glUniform4fv(current.getDiffColRef(), 1, this.diffuseColourArray, 0);
			}

			// Put emissive color
			if (current.usesEmissive() && emissive) {

				GLES20.glUniform4fv(this.shaderManager.getCurrentProgram().getEmissColRef(), 1,
						this.emissiveColourArray, 0);
			}
			// Opacity is sent whenever the material is transparent, without checking whether the
			// program uses it.
			if (transparent) {
				GLES20.glUniform1f(this.shaderManager.getCurrentProgram().getOpacityRef(), this.opacity);
			}
		}

		if (glVersion == NODE_DESKTOP_GLES20) {
			// On desktop the stored glContext is cast to GL2ES2 to issue the same uniform calls.
			GL2ES2 context = (GL2ES2) glContext;
			if (current.usesDiffuse()) {
				context.glUniform4fv(current.getDiffColRef(), 1, this.diffuseColourArray, 0);
			}

			// Put emissive color
			if (current.usesEmissive() && emissive) {

				context.glUniform4fv(this.shaderManager.getCurrentProgram().getEmissColRef(), 1,
						this.emissiveColourArray, 0);
			}
			if (transparent) {
				context.glUniform1f(this.shaderManager.getCurrentProgram().getOpacityRef(), this.opacity);
			}
		}
	}

	@Override
	public void prePass(MatrixTrackingCPU glCPU) {

		// Reading the colours every pass picks up material changes, such as animation, without the
		// material having to be dirtied.
		super.prePass(glCPU);

		// Get colours, and other properties at the time of execution
		this.diffuseColourArray = object.getDiffuseColour().ToArray();
		this.opacity = object.getOpacity();
		this.emissiveColourArray = object.getEmissiveness().ToArray();
	}

	public void setMaterial(Material material) {
		this.object = material;
		// The flags are rederived for the new material; the shader choice changes on the next
		// preExecution.
		processMaterial(material);
	}

	public Material getMaterial() {
		return getObject();
	}

	@Override
	public String toString() {
		return "MaterialNode" + getID();
	}

	@Override
	protected String prefixStringDOT() {
		String diffuse, emissive, ambient, opacity;

		opacity = "";

		diffuse = "diff R:" + this.diffuseColourArray[0] + " G:" + this.diffuseColourArray[1] + " B:"
				+ this.diffuseColourArray[2] + "A:" + this.diffuseColourArray[3] + "\\n";

		emissive = "em R:" + this.emissiveColourArray[0] + " G:" + this.emissiveColourArray[1] + " B:"
				+ this.emissiveColourArray[2] + "A:" + this.emissiveColourArray[3] + "\\n";

		ambient = "am R:" + this.ambientColourArray[0] + " G:" + this.ambientColourArray[1] + " B:"
				+ this.ambientColourArray[2] + "A:" + this.ambientColourArray[3] + "\\n";

		opacity = "opacity : " + this.opacity;

		return this.toString() + " [shape=box,label = \"" + this.toString() + diffuse + emissive + ambient + opacity
				+ "\"]\n";
	}

	@Override
	public void destroyTree() {
		// The material is left flagged dirty before this node drops its reference and the base
		// teardown runs.
		object.setDirty();
		this.object = null;
		super.destroyTree();
	}

	public void setLit(boolean enabled) {
		// A later processMaterial on a dirty or replaced material overwrites this with the
		// material's own lit value.
		lit = enabled;
	}

	public boolean getLit() {
		return lit;
	}

}
