package com.selrifen.androidar.data.representation.cameras;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

/**
 * A virtual camera that can alter the view of the 3D environment.
 */
public class Camera extends Renderable{

	
	/**
	 * Timestamps in milliseconds of the previous and latest updateRotation calls while
	 * interpolating.
	 */
	private long quatLastLerpTime;

	private long quatLerpTime;

	private boolean quatInterpolated = false;

	/**
	 * Length in milliseconds of the current slerp.
	 */
	private int quatLerpPeriod = 100;

	private float horizontalFov = 40f;

	private float verticalFov = 30f;

	// Distance of the near plane from the camera
	private float near = 1.8f;
	
	// Distance of the far plane from the camera
	private float far = 2000f;

	private boolean translateFirst = false;

	/**
	 * getPosition returns this object itself, so changing it in place moves the camera without
	 * setting dirty.
	 */
	private Vector3f position = new Vector3f(0f, 0f, 0f);;
	
	/**
	 * The defaults are perpendicular: heading -Y, up +X.
	 */
	private Vector3f headingDirection = new Vector3f(0f, -1f, 0f);
	
	private Vector3f upVector = new Vector3f(1f, 0f, 0f);
	
	private Vector3f rightDirection;
	
	/**
	 * w is 1 so the 4x4 rotation matrix applies to it directly.
	 */
	private Vector4f headingDirectionVec4 = new Vector4f(0f, -1f, 0f, 1f);
	
	private Vector4f headingDirectionVec4Buffer = new Vector4f();
	
	private Quaternion rotationQuat = new Quaternion();
	
	private Quaternion quatOld = new Quaternion();

	private Quaternion quatNew = new Quaternion();


	private GeoCoords geoCoords = new GeoCoords();

	/*
	 * ======================================================================
	 * Constructor
	 * ======================================================================
	 */
	
	public Camera() {
		
		dirty = true;
		
	}

	/**
	 * Constructor to set the initial position and heading direction of the camera upon creation.
	 * @param xPos The x position of the camera.
	 * @param yPos The y position of the camera.
	 * @param zPos The z position of the camera.
	 * @param xHeadingDir The x component of the headingDirection of the camera.
	 * @param yHeadingDir The y component of the headingDirection of the camera.
	 * @param zHeadingDir The z component of the headingDirection of the camera.
	 */
	public Camera(float xPos, float yPos, float zPos,
			float xHeadingDir, float yHeadingDir, float zHeadingDir) {

		this();
		
		setPosition(xPos, yPos, zPos);
		setHeadingDirection(xHeadingDir, yHeadingDir, zHeadingDir);

	}



	/*
	 * ======================================================================
	 * Getters and Setters
	 * ======================================================================
	 */

	/**
	 * Returns the position of the camera.
	 * @return The position of the camera as a Vector3f.
	 */
	public Vector3f getPosition() {
		return position;
	}

	/**
	 * Sets the position of the camera.
	 * @param position A Vector3f representation of the position.
	 */
	public void setPosition(Vector3f position) {
		this.position = position;
		dirty = true;
	}
	
	/**
	 * Sets the position of the camera.
	 * @param x The x position of the camera.
	 * @param y The y position of the camera.
	 * @param z The z position of the camera.
	 */
	public void setPosition(float x, float y, float z) {
		
		position.setX(x);
		position.setY(y);
		position.setZ(z);
		
		dirty = true;
	}

	/**
	 * Returns the heading direction rotated by the rotation quaternion and negated.
	 */
	public Vector4f getCameraFinalLookAt() {
		
		// Rotates the stored heading by rotationQuat into a reused buffer, then negates x, y and
		// z. Every call returns the same buffer instance.
		Matrix.multiplyMV(headingDirectionVec4Buffer.ToArray(), 0,
				rotationQuat.getMatrix4x4().getMatrix(), 0,
				headingDirectionVec4.ToArray(), 0);

		
		headingDirectionVec4Buffer.x(-headingDirectionVec4Buffer.x());
		headingDirectionVec4Buffer.y(-headingDirectionVec4Buffer.y());
		headingDirectionVec4Buffer.z(-headingDirectionVec4Buffer.z());
		
		
		return headingDirectionVec4Buffer;
		
	}
	
	public Vector3f getCameraFinalPosition(){

		return position;
	}
	
	/**
	 * Returns the heading direction of the camera. Please note this is the local heading direction of the camera, and not necessarily the global heading direction.
	 * @return The heading directions of the camera.
	 */
	public Vector3f getHeadingDirection() {
		return headingDirection;
	}

	/**
	 * Sets the heading direction of the camera.
	 * @param dir A Vector3f representation of the new heading vector.
	 */
	public void setHeadingDirection(Vector3f dir) {

		// Keeps the vector object the caller passed in, not a copy.
		headingDirection = dir;
		
		headingDirectionVec4.setX(dir.x());
		headingDirectionVec4.setY(dir.y());
		headingDirectionVec4.setZ(dir.z());
		
		headingDirectionVec4.normalize();
		headingDirection.normalize();
		
		// Must run after the heading is normalized. It rebuilds the up and right vectors against
		// the new heading.
		rectifyUpVectorAndUpdateRightDirection();

		dirty = true;
	}
	
	/**
	 * Sets the heading direction of the camera.
	 * @param x The x component of the heading direction vector.
	 * @param y The y component of the heading direction vector.
	 * @param z The z component of the heading direction vector.
	 */
	public void setHeadingDirection(float x, float y, float z) {
		
		setHeadingDirection(new Vector3f(x, y, z));
	}
	
	/**
	 * Returns the up vector of the camera.
	 * @return A Vector3f representation of the up vector.
	 */
	public Vector3f getUpVector() {
		return upVector;
	}
	
	/**
	 * Sets the up vector of the camera.
	 * @param up A Vector3f representation of the up vector.
	 */
	public void setUpVector(Vector3f up) {
		
		upVector = up;
		
		upVector.normalize();
		
		rectifyUpVectorAndUpdateRightDirection();
		
		dirty = true;
	}
	
	/**
	 * Sets the up vector of the camera.
	 * @param x The x component of the up vector.
	 * @param y The y component of the up vector.
	 * @param z The z component of the up vector.
	 */
	public void setUpVector(float x, float y, float z) {
		
		setUpVector(new Vector3f(x, y, z));
		
	}
	
	/**
	 * For unit vectors |a × b| equals the sine of the angle between them. sin(1°) ≈ 0.0175, so any
	 * vector within about 1° of parallel to the heading counts as parallel. If the heading lies
	 * along ±Y, the fallback up vector is -Z.
	 */
	private void rectifyUpVectorAndUpdateRightDirection() {

		// if heading direction is parallel with the up vector, then change the
		// up vector to some other value which is not parallel: either the
		// y-axis or the negative z-axis
		// TODO: below computation of THRESHOLD isn't correct but it might solve
		// all edge cases, check and rectify for it.
		float THRESHOLD = (float)Math.sin(Math.toRadians(1f));
		
		if ( headingDirection.crossProduct(upVector).getLength() < THRESHOLD ) {
			Vector3f  Yaxis = new Vector3f (0f, 1f, 0f);
			if ( headingDirection.crossProduct(Yaxis).getLength() < THRESHOLD ) {
				Vector3f  Xaxis = new Vector3f (1f, 0f, 0f);
				if ( headingDirection.crossProduct(Xaxis).getLength() < THRESHOLD ) {
					upVector = Xaxis;
				}
				else {
					upVector = new Vector3f  (0f, 0f, -1f);
				}
			}
			else {
				upVector = Yaxis;
			}
		}
		
		// right = heading × up, then up = right × heading, which makes up perpendicular to the
		// heading on the same side as before. rightDirection is not normalized here: its length is
		// the sine of the angle between the heading and the up vector used.
		rightDirection = headingDirection.crossProduct(upVector);;
		upVector = rightDirection.crossProduct(headingDirection);
		
		upVector.normalize();
	}



	public void lerpCamera(long updatePeriod){

		
	}
	
	
	/**
	 * Make the camera look at a particular point (the up vector will be reset whilst this procedure is being performed)
	 * @param lookAt The point in 3D space that the camera will look at.
	 */	
	public void lookAt(Vector3f lookAt) {
		
		// Copies the target so the caller's point is left unchanged. A target equal to the
		// position gives a zero heading.
		Vector3f heading = new Vector3f(lookAt);
		heading.subtract(position);
        setHeadingDirection(heading);
	}

	/**
	 * Orients the camera to look at a specific point in space. (The up vector will be reset whilst this procedure is being performed)
	 * @param x The x position of the point of interest.
	 * @param y The y position of the point of interest.
	 * @param z The z position of the point of interest.
	 */
	public void lookAt(float x, float y, float z) {
		
		lookAt(new Vector3f(x, y, z));
		
	}

	/**
	 * Returns the rightDirection vector of the camera.
	 * @return A Vector3f representation of the rightDirection vector.
	 */
	public Vector3f getRightDirection() {
		return rightDirection;
	}

	/**
	 * Sets the location of the viewpoint.
	 * @param location A GeoCoords object representing the location of the viewpoint.
	 */
	public void setGeoLocation(GeoCoords location) {
		this.geoCoords = location;
		dirty = true;
	}

	/**
	 * Returns the GeoCoords for the viewpoint.
	 * @return A GeoCoords object representing the viewpoint.
	 */
	public GeoCoords getGeoLocation(){
		return geoCoords;
	}
	
	/**
	 * t runs from 0 to 1 over quatLerpPeriod milliseconds. Example: quatLerpTime 1000, period 50,
	 * time 1025 gives t = 0.5. Once the period has passed, rotationQuat keeps the last
	 * interpolated value.
	 */
	private void lerpQuat(long time){
		
		if(time < quatLerpTime + quatLerpPeriod){

			float t = (float) (time - quatLerpTime) / quatLerpPeriod; 

			quatOld.slerp(quatNew, rotationQuat, t);

		}
	}
	
	/**
	 * Sets the rotation of the viewpoint
	 * @param quat A Quaternion representing the rotation of the viewpoint.
	 */
	public void setRotationQuat(Quaternion quat){
		
		// Stores the caller's quaternion itself. updateRotation copies into it instead.
		this.rotationQuat = quat;
		
	}
	
	/**
	 * Returns the rotation quaternion of the viewpoint
	 * @return A Quaternion representing the rotation of the viewpoint
	 */
	public Quaternion getRotationQuat(){
		
		// Interpolation only advances when the rotation is read.
		if(quatInterpolated){
			lerpQuat(System.currentTimeMillis());
		}
		
		return rotationQuat;
		
	}
	
	/**
	 * Updates the rotation quaternion
	 * @param quat The new rotation quaternion
	 */
	public void updateRotation(Quaternion quat){
		
		if(quatInterpolated){
		
			Quaternion bufferQuat;

			// Recycles the oldest quaternion as the new target, so no object is allocated per
			// update.
			bufferQuat = quatOld;

			quatOld = quatNew;

			bufferQuat.set(quat);
			
			quatLastLerpTime = quatLerpTime;
			quatLerpTime = System.currentTimeMillis();
			// The slerp lasts as long as the gap between the last two updates plus 16 ms. Example:
			// updates at 1000 and 1040 give a period of 56. The first update keeps the 100 ms default.
			if (quatLastLerpTime != 0) {
				quatLerpPeriod = (int)(quatLerpTime - quatLastLerpTime) + 16;
			}

			quatNew = bufferQuat;

		} else{

			// Copies into the existing rotationQuat, so references handed out earlier see the
			// change.
			rotationQuat.set(quat);
			
		}
		
	}
	
	/**
	 * Sets if the quaternion should be interpolated.
	 * @param interpolated True if it should be interpolated, false otherwise.
	 */
	public void setInterpolated(boolean interpolated){
		
		quatInterpolated = interpolated;
		
	}
	
	/**
	 * Sets the horizontal and vertical field of view (FOV) of the camera.
	 * 
	 * @param horizontalFovDegrees
	 *            the new horizontal field-of-view angle in degrees.
	 * @param verticalFovDegrees
	 *            the new vertical field-of-view angle in degrees.
	 */
	public void setFov(float horizontalFovDegrees, float verticalFovDegrees) {
		
		// The field-of-view setters do not set dirty.
		setHorizontalFov(horizontalFovDegrees);
		
		setVerticalFov(verticalFovDegrees);
	}

	/**
	 * Sets the horizontal field-of-view of the camera.
	 * 
	 * @param degrees the new horizontal field-of-view angle in degrees.
	 */
	public void setHorizontalFov(float degrees) {
		
		horizontalFov = degrees;
	}
	
	/**
	 * Sets the vertical field-of-view of the camera.
	 * 
	 * @param degrees the new vertical field-of-view angle in degrees.
	 */
	public void setVerticalFov(float degrees) {
		
		verticalFov = degrees;
	}

	/**
	 * Returns the field of view (FOV) angle of this camera when measuring along the horizontal axis.
	 * (As entered in setHorizontalFov). 
	 */
	public float getHorizontalFovAngle() {
		return horizontalFov;
	}
	
	/**
	 * Returns the field of view (FOV) angle of this camera when measuring along the vertical axis.
	 * (As entered in setVerticalFov). 
	 */
	public float getVerticalFovAngle() {
		return verticalFov;
	}
	
	/**
	 * Returns the distance of the near plane from the camera.
	 */
	public float getNear() {
		return near;
	}

	/**
	 * Returns the distance of the far plane from the camera.
	 */
	public float getFar() {
		return far;
	}

	/**
	 * Sets the distance of the near and far planes from the camera.
	 * @param near Distance of the near plane from the camera.
	 * @param far Distance of the far plane from the camera.
	 */
	public void setNearFar(float near, float far) {
		// An invalid pair is ignored and leaves both planes unchanged. near must be positive and
		// far must be greater than near.
		if (near <= 0 || far <= near)
			return;
		
		this.near = near;
		this.far = far;
		
		dirty = true;
	}

	/**
	 * Sets the distance of the near plane from the camera.
	 * @param near Distance of the near plane from the camera.
	 */
	public void setNear(float near) {
		if (near <= 0)
			return;
		
		this.near = near;
		
		dirty = true;
	}
	
	/**
	 * Sets the distance of the far plane from the camera.
	 * @param far Distance of the far plane from the camera.
	 */
	public void setFar(float far) {
		// Only the sign is checked here. Unlike setNearFar, far is not compared with near.
		if (far <= 0)
			return;
		
		this.far = far;
		
		dirty = true;
	}

	
	public boolean translateFirst() {
		
		return translateFirst;
		
	}

	public void setTranslateFirst(boolean state) {
		
		translateFirst = state;
		
	}

}
