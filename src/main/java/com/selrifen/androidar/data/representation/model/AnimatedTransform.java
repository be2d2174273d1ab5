/*
 * Animates a transform's translation, rotation axis, rotation angle and scale between keyframe
 * transforms held in an Animation. addTransform stores each keyframe and records which components
 * any keyframe carries, and the isRotation, isScale and isTranslation overrides report those
 * records. setAnimationTimer, called by the timer-taking constructor or directly, registers a
 * listener whose tick finds the keyframe pair around the current time, derives the blend fraction
 * between them and marks the cached values stale. The getters then recompute their cached result
 * from the pair, either interpolating or copying the later frame. start, stop and pause delegate
 * to the Animation.
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.animation.Animation;
import com.selrifen.androidar.data.representation.animation.AnimationTimer;
import com.selrifen.androidar.data.representation.animation.AnimationTimerListener;
import com.selrifen.androidar.data.representation.animation.KeyFrame;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * 动画转换
 */
public class AnimatedTransform extends Transform {

	private static final long serialVersionUID = 1L;

	// 帧
    private KeyFrame<Transform>[] framePair;
	
	/**
	 * Blend weight between framePair[0] and framePair[1], set on each tick. Frames at 0 and 2000
	 * with an animation time of 500 give 0.25.
	 */
	private float timeScaleValue; // 时间比例值
	private boolean interpolate = true; // 是否插值
    // Cached
	private boolean transVecUpdate = true; // 转换向量是否更新，若更新过则false
    private boolean rotVecUpdate = true; // rotation向量是否更新，若更新过则false
    private boolean rotAngupdate = true; // rotation角度是否更新
    private boolean scaleVecUpdate = true; // scale向量是否更新，若更新过则false
    
    /**
     * Each flag is set once any added keyframe has the matching component and is never cleared;
     * these flags replace the base class's answers.
     */
    private boolean isTranslation = false;
	private boolean isRotation = false;
	private boolean isScale = false;
	
    private Animation<Transform> animation; // 动画
    
    /**
     * Returned directly and overwritten in place on recomputation. Scale starts at (1,1,1), while
     * translation and rotation start at the Vector3f defaults.
     */
    private Vector3f cachedTranslation;
    private Vector3f cachedRotation;
    private float cachedRotationAngle;
    private Vector3f cachedScale;
    
    private AnimationTimer timer;
    
    /**
     * No listener is registered here, so framePair stays null and the getters return the initial
     * caches until setAnimationTimer is called.
     */
    public AnimatedTransform() {
    	animation = new Animation<Transform>();
    	
		cachedTranslation = new Vector3f();
		cachedRotation = new Vector3f();
		cachedScale = new Vector3f(1,1,1);
		isStatic = false;
    }
    
    public AnimatedTransform(AnimationTimer animationTimer) {
    	timer = animationTimer;
    	
    	animation = new Animation<Transform>();
    	
		cachedTranslation = new Vector3f();
		cachedRotation = new Vector3f();
		cachedScale = new Vector3f(1,1,1);
		isStatic = false;
		
		setAnimationTimer(timer);
    }
    
    // 设置动画计时器
    public void setAnimationTimer(AnimationTimer animationTimer) {
    	// The listener reads this field at every tick, so a later call retargets earlier listeners
    	// too; each call registers one more listener object.
    	timer = animationTimer;
    	
    	// 创建时钟滴答监听
    	AnimationTimerListener timerListener = new AnimationTimerListener() {
			
			@Override
			public void tick() {
				// Locates the keyframes around the current time and measures how far the animation
				// time is past the earlier one.
				framePair = animation.getKeyFramePair(timer.getTime());
				long animationProgress = animation.getAnimationTime(timer.getTime()) - framePair[0].getFrameTime();
				
				// The same frame on both sides means a zero time span, so the weight is fixed at 0
				// instead of dividing by zero.
				if (framePair[0].equals(framePair[1])){
					timeScaleValue = 0;
				} else {
					timeScaleValue = (float) animationProgress/((float) framePair[1].getFrameTime() - (float) framePair[0].getFrameTime());
				}

				transVecUpdate = true;
				rotVecUpdate = true;
				rotAngupdate = true;
				scaleVecUpdate = true;
			}
		};
		
		timer.addListener(timerListener);
    }
    
    // 添加转变
    public void addTransform(Transform transform, long keyFrameTime){
    	// The flags only ever turn on, so a single keyframe with rotation makes the whole animated
    	// transform report rotation.
    	animation.addKeyFrame(new KeyFrame<Transform>(transform, keyFrameTime));
    	
    	if (transform.isRotation()) {
    		isRotation = true;
    	}
    	
    	if (transform.isTranslation()) {
    		isTranslation = true;
    	}
    	
    	if (transform.isScale()) {
    		isScale = true;
    	}
    }
    
    // 向量对插值
    private void interpolateVectorPair(Vector3f a, Vector3f b, float timeScaleValue, Vector3f result){
    	// A null end vector leaves result untouched, so the previous cached value remains.
    	// Otherwise each axis becomes a + (b - a) * t.
    	if (b != null) {
    		result.setX(a.getX() + (b.getX() - a.getX()) * timeScaleValue);
    		result.setY(a.getY() + (b.getY() - a.getY()) * timeScaleValue);
    		result.setZ(a.getZ() + (b.getZ() - a.getZ()) * timeScaleValue);    		
    	}

    }
    
    @Override
    public Vector3f getTranslation() {
    	// When interpolating, the two frames' translations are blended. Otherwise the helper gets
    	// the later frame as both ends with t = 0, which copies it.
    	if (framePair != null && transVecUpdate ){
            // 若使用插值
            if (interpolate) {
            	// 插值转换
            	interpolateVectorPair(framePair[0].getKeyFrameObject().translation, framePair[1].getKeyFrameObject().translation, timeScaleValue, cachedTranslation);
            } else {
            	// 若不使用插值，则cached结果为后一个frame的translation
            	interpolateVectorPair(framePair[1].getKeyFrameObject().translation, framePair[1].getKeyFrameObject().translation, 0, cachedTranslation);
            }
            
    		transVecUpdate = false;
    	}
    	
    	return cachedTranslation;
    }
    
    @Override
    public Vector3f getRotation() {
    	if (framePair != null && rotVecUpdate) {
              // If using interpolation
              if (interpolate){
                   // Interpolate transform
            	  interpolateVectorPair(framePair[0].getKeyFrameObject().rotation, framePair[1].getKeyFrameObject().rotation, timeScaleValue, cachedRotation);
              } else {
                   // If not interpolating then just set to equal current frame's value
                   interpolateVectorPair(framePair[1].getKeyFrameObject().rotation, framePair[1].getKeyFrameObject().rotation, 0, cachedRotation);
              }
              rotVecUpdate = false;
    	}
    	return cachedRotation;
    }
    
    @Override
    public float getRotationAngle() {
    	// Direction comes from the later frame. The difference uses Java's remainder, whose sign
    	// follows the dividend; it is scaled by the weight, then added for clockwise or subtracted
    	// otherwise. Clockwise from 0 to 450 at t = 0.5: 450 % 360 = 90, times 0.5 is 45, result
    	// 45. Counter-clockwise from 0 to 90 at t = 0.5: (0 - 90) % 360 = -90, times 0.5 is -45,
    	// result 0 - (-45) = 45.
    	if (framePair != null && rotAngupdate){
             // If using interpolation 
             if (interpolate){
                  // Interpolate transform
            	  float rotationDegrees;

                  // Interpolate rotation angle, check to see if it should go Clockwise (CW) or Counter Clockwise (CCW) 
                  if (framePair[1].getKeyFrameObject().getRotationDirection() == Transform.ROT_CW){
                       rotationDegrees = ((framePair[1].getKeyFrameObject().getRotationAngle() - framePair[0].getKeyFrameObject().getRotationAngle()) % 360);
                  } else {
                       rotationDegrees = ((framePair[0].getKeyFrameObject().getRotationAngle() - framePair[1].getKeyFrameObject().getRotationAngle()) % 360);
                  }

                  rotationDegrees *= timeScaleValue;

                  if (framePair[1].getKeyFrameObject().getRotationDirection() == Transform.ROT_CW){
                       cachedRotationAngle = framePair[0].getKeyFrameObject().getRotationAngle() + rotationDegrees;
                  } else {
                       cachedRotationAngle = framePair[0].getKeyFrameObject().getRotationAngle() - rotationDegrees;
                  }
             } else {
                  // If not interpolating then just set to equal current frame's value
                  cachedRotationAngle = framePair[1].getKeyFrameObject().getRotationAngle();
             }
       }
       return cachedRotationAngle;
    }
    
    @Override
    public Vector3f getScale() {
    	// Scale follows the same pattern; the non-interpolating branch copies the later frame's
    	// scale.
    	if (framePair != null && scaleVecUpdate){
            // If using interpolation
            if (interpolate) {
                 // Interpolate transform
                 interpolateVectorPair(framePair[0].getKeyFrameObject().scale, framePair[1].getKeyFrameObject().scale, timeScaleValue, cachedScale);
            } else {
                 // If not interpolating then just set to equal current frame's value
                 interpolateVectorPair(framePair[1].getKeyFrameObject().scale, framePair[1].getKeyFrameObject().scale, 0, cachedScale);
            }
            scaleVecUpdate = false;
       }
       return cachedScale;
    }

    /**
     * Affects later recomputations only; values cached since the last tick keep the old mode.
     */
    public void setLerped(boolean lerp){
         interpolate = lerp;
    }	

    @Override
    public boolean isRotation() {
         return isRotation;
    }

    @Override
    public boolean isScale() {
         return isScale;
    }

    @Override
    public boolean isTranslation() {
         return isTranslation;
    }

    /**
     * Playback control is delegated to the Animation, which the tick also asks for the animation
     * time.
     */
    public void start() {
    	animation.start();
    }
    
    public void stop() {
    	animation.stop();
    }
    
    public void pause() {
    	animation.pause();
    }
    
	public Animation<Transform> getAnimation(){
		return animation;
	}
}
