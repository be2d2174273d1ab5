/*
 * Declares two int accessors that a shader exposes, one for a shadow matrix reference and one for
 * a shadow map sampler.
 */
package com.selrifen.androidar.data.representation.shader;

public interface ShaderShadowMap {
	public abstract int getUShadowMatrixRef();
	public abstract int getUShadowMapSampler();
}
