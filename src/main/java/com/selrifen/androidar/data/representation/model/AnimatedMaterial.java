/*
 * Animates a material's ambient, diffuse, emissive and specular colours, opacity and shininess
 * between keyframe materials. addMaterial stores keyframes in an Animation. After
 * setAnimationTimer registers a listener, each timer tick looks up the keyframe pair around the
 * current time, computes how far it has moved from the earlier frame to the later one, and marks
 * every cached property stale. Each getter recomputes its cached value from that pair on its first
 * call after a tick, either blending linearly or copying the later frame depending on setLerped.
 * It then returns that same cached value until the next tick.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.animation.Animation;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.animation.AnimationTimerListener;
import com.selrifen.androidar.data.representation.animation.KeyFrame;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * 动态材料
 */
public class AnimatedMaterial extends Material {

	private static final long serialVersionUID = 1L;

	// time
	private AnimationTimer timer;
	private Animation<Material> animation; // 动画
	/**
	 * Holds the keyframes before and after the current animation time, as returned by the
	 * animation. It stays null until the first tick, and every getter skips recomputation while it
	 * is null.
	 */
	private KeyFrame<Material>[] framePair; // 帧
	/**
	 * Fraction of the way from framePair[0] to framePair[1], computed on each tick and used as the
	 * blend weight by every getter; 0 means the earlier frame's value.
	 */
	private float timeScaleValue; // 时间比例值

	// cached
	private Vector4f cachedAmbient;
	/**
	 * The cached vectors are overwritten in place and returned directly, so a caller holding a
	 * returned vector sees it change after the next tick's recomputation.
	 */
	private Vector4f cachedDiffuse;
	private Vector4f cachedEmission;
	private Vector4f cachedSpecular;
	private float cachedOpacity;
	private float cachedShine;
 
	/**
	 * Dirty flags: the tick sets all six to true and each getter clears its own after recomputing,
	 * so a property is recomputed at most once per tick and only when it is read.
	 */
	private boolean diffuseUpdate = true; // 是否更新diffuse，若更新过则false
	private boolean specularUpdate = true;
	private boolean ambientUpdate = true;
	private boolean opacityUpdate = true;
	private boolean shineUpdate = true;
	private boolean emissionUpdate = true;

	/**
	 * Chooses between blending the pair and copying the later frame's value; set by setLerped and
	 * read by every getter.
	 */
	private boolean interpolate = true; // 是否插值
	
	public AnimatedMaterial(String matName){
		super(matName);
		init();
	}
	
	public AnimatedMaterial(String matName, AnimationTimer timer){
		super(matName);
		this.timer = timer;
		init();
	}
	
	@SuppressWarnings("unchecked")
	private void init(){
		animation = new Animation<Material>();

		cachedAmbient = new Vector4f();
		cachedDiffuse = new Vector4f();
		cachedEmission = new Vector4f();
		cachedSpecular = new Vector4f();
		
		// Opacity and shininess start at 1 and are returned unchanged until the first tick sets
		// framePair.
		cachedOpacity = 1.0f;
		cachedShine = 1.0f;
		
	}
	
	/**
	 * Lookup of keyframes by time is left to the Animation that receives them.
	 */
	public void addMaterial(Material material, long keyFrameTime){
		animation.addKeyFrame(new KeyFrame<Material>(material, keyFrameTime));
	}

	// 设置动画计时器
	public void setAnimationTimer(AnimationTimer animationTimer){
		// 创建时钟滴答监听
		AnimationTimerListener timerListener = new AnimationTimerListener(){
			
			private static final long serialVersionUID = 1L;

			@Override
			public void tick() {
				// Finds the keyframes around the timer's current time; animationProgress is how
				// far the animation time has moved past the earlier frame's time.
				framePair = animation.getKeyFramePair(timer.getTime());
				long animationProgress = animation.getAnimationTime(timer.getTime()) - framePair[0].getFrameTime();
				// When both entries are the same frame, the span between them is zero, so the
				// weight is fixed at 0 instead of dividing by zero. Otherwise frames at 1000 and
				// 3000 with an animation time of 1500 give 500 / 2000 = 0.25.
				if (framePair[0].equals(framePair[1])){
					timeScaleValue = 0;
				} else {
					timeScaleValue = (float) animationProgress
							/ ((float) framePair[1].getFrameTime() - (float) framePair[0].getFrameTime());
				}
				// Mark as not updated
				diffuseUpdate = true;
				specularUpdate = true;
				ambientUpdate = true;
				opacityUpdate = true;
				shineUpdate = true;
				emissionUpdate = true;
			}
		};

		// The listener reads this field rather than the argument, so a later call also changes
		// which clock earlier listeners query.
		timer = animationTimer;
		timer.addListener(timerListener);
	}

	// 向量对插值
	private void interpolateVectorPair(Vector4f a, Vector4f b, float timeScaleValue, Vector4f result){
		// Each component is a + (b - a) * t, so a.x = 2, b.x = 6 and t = 0.25 give 3. Passing the
		// same vector as a and b with t = 0 copies it.
		result.setX(a.getX() + (b.getX() - a.getX()) * timeScaleValue);
		result.setY(a.getY() + (b.getY() - a.getY()) * timeScaleValue);
		result.setZ(a.getZ() + (b.getZ() - a.getZ()) * timeScaleValue);
		result.setW(a.getW() + (b.getW() - a.getW()) * timeScaleValue);

	}

	@Override
	public Vector4f getAmbientColour() {
		// Recomputes only after a tick has supplied a frame pair and marked ambient stale. The
		// non-interpolating branch reuses the helper with t = 0 to copy the later frame's colour
		// into the cache.
		if (framePair != null && ambientUpdate ){
			// If using interpolation
			if (interpolate){
				// Interpolate colour
				interpolateVectorPair(framePair[0].getKeyFrameObject().getAmbientColour(),
						framePair[1].getKeyFrameObject().getAmbientColour(),
						timeScaleValue, cachedAmbient);
			} else {
				// If not interpolating then just set to equal current frame's value
				interpolateVectorPair(framePair[1].getKeyFrameObject().getAmbientColour(),
						framePair[1].getKeyFrameObject().getAmbientColour(),
						0, cachedAmbient);
			}
			// Mark as up to date
			ambientUpdate = false;
		}

		return cachedAmbient;
	}

	@Override
	public Vector4f getDiffuseColour() {
		if (framePair != null && diffuseUpdate){
			// If using interpolation
			if (interpolate){
				// Interpolate colour
				interpolateVectorPair(framePair[0].getKeyFrameObject().getDiffuseColour(),
						framePair[1].getKeyFrameObject().getDiffuseColour(),
						timeScaleValue, cachedDiffuse);
			} else {
				// If not interpolating then just set to equal current frame's value
				interpolateVectorPair(framePair[1].getKeyFrameObject().getDiffuseColour(),
						framePair[1].getKeyFrameObject().getDiffuseColour(),
						0, cachedDiffuse);
			}
			// Mark as up to date
			diffuseUpdate = false;
		}

		return cachedDiffuse;
	}

	@Override
	public Vector4f getEmissiveness() {
		// Same lazy recomputation as the colour getters, applied to the emissive vector.
		if (framePair != null && emissionUpdate) {
			if (interpolate){
				interpolateVectorPair(framePair[0].getKeyFrameObject().getEmissiveness(),
						framePair[1].getKeyFrameObject().getEmissiveness(),
						timeScaleValue, cachedEmission);
			} else {
				interpolateVectorPair(framePair[1].getKeyFrameObject().getEmissiveness(),
						framePair[1].getKeyFrameObject().getEmissiveness(),
						0, cachedEmission);
			}
			// Mark as up to date
			emissionUpdate = false;
		}

		return cachedEmission;
	}

	@Override
	public float getOpacity() {
		// Opacities of 0.2 and 0.6 with a weight of 0.5 blend to 0.4. When both frames hold equal
		// opacity, the later frame's value is copied without blending.
		if (framePair != null && opacityUpdate ){
			// The value is interpolated when the two frames differ.
			// Equal values are copied from the later frame.
			if (framePair[0].getKeyFrameObject().getOpacity() != framePair[1].getKeyFrameObject().getOpacity()){
				if (interpolate) {
					cachedOpacity = framePair[0].getKeyFrameObject().getOpacity() + ((framePair[1].getKeyFrameObject().getOpacity() -
							framePair[0].getKeyFrameObject().getOpacity()) * timeScaleValue);
				} else {
					cachedOpacity = framePair[1].getKeyFrameObject().getOpacity();
				}
				// Mark as up to date
				opacityUpdate = false;
			} else {
				cachedOpacity = framePair[1].getKeyFrameObject().getOpacity();
				opacityUpdate = false;
			}
		}

		return cachedOpacity;
	}

	@Override
	public float getShininess() {
		// Opacities of 0.2 and 0.6 with a weight of 0.5 blend to 0.4. When both frames hold equal
		// opacity, the later frame's value is copied without blending.
		if (framePair != null && shineUpdate ){
			// As with opacity, equal shininess on both frames is copied from the later
			// frame.
			if (framePair[0].getKeyFrameObject().getShininess() != framePair[1].getKeyFrameObject().getShininess()){
				if (interpolate){
					cachedShine = framePair[0].getKeyFrameObject().getShininess() + ((framePair[1].getKeyFrameObject().getShininess() -
							framePair[0].getKeyFrameObject().getShininess()) * timeScaleValue);
				} else {
					cachedShine = framePair[1].getKeyFrameObject().getShininess();
				}
				// Mark as up to date
				shineUpdate = false;
			} else {
				cachedShine = framePair[1].getKeyFrameObject().getShininess();
				shineUpdate = false;
			}
		}

		return cachedShine;
	}


	@Override
	public Vector4f getSpecularColour() {
		// Same pattern for the specular colour: blend the pair, or copy the later frame with t =
		// 0.
		if (framePair != null && specularUpdate ){
			// If using interpolation
			if (interpolate){
				interpolateVectorPair(framePair[0].getKeyFrameObject().getSpecularColour(),
						framePair[1].getKeyFrameObject().getSpecularColour(),
						timeScaleValue, cachedSpecular);
			} else {
				// If not interpolating then just set to equal current frame's value
				interpolateVectorPair(framePair[1].getKeyFrameObject().getSpecularColour(),
						framePair[1].getKeyFrameObject().getSpecularColour(),
						0, cachedSpecular);
			}
			// Mark as up to date
			specularUpdate = false;
		}

		return cachedSpecular;
	}

	/**
	 * Takes effect at the next recomputation; values already cached since the last tick keep the
	 * previous mode.
	 */
	public void setLerped(boolean lerp){
		interpolate = lerp;
	}

	/**
	 * Returns the internal animation itself, so keyframes added through it feed the same tick
	 * lookups.
	 */
	public Animation getAnimation(){
		return animation;
	}

}
