package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Holds a transformation for a mesh. A transformation consists of a
 * translation, scale, rotation and a transformation matrix.
 */
public class Transform extends Renderable
{

	private static final long serialVersionUID = 1L;

	/** Value chosen for CCW rotation direction */
	public static int ROT_CCW = 0;

	/** Value chosen for CW rotation direction */
	public static int ROT_CW = 1;

	/**
	 * Clockwise unless setRotationDirection is called.
	 */
	protected int rotationDirection = ROT_CW;

	/**
	 * Transforms start static and change only through setDynamic and setStatic.
	 */
	protected boolean isStatic = true;

	/** The translation. */
	protected Vector3f translation;

	/** The scale. */
	protected Vector3f scale;

	/** The rotation vector. */
	protected Vector3f rotation;

	/** The rotation angle. */
	protected float rotationAngle;

	/** The transformation matrix. */
	protected float matrix[];

	/**
	 * @return true if the transform is considered static
	 */
	public boolean isStatic()
	{
		return this.isStatic;
	}

	/**
	 * Sets the flag to consider the transform static
	 */
	public void setStatic()
	{
		this.isStatic = true;
	}

	/**
	 * Sets the flag to consider the transform dynamic
	 */
	public void setDynamic()
	{
		this.isStatic = false;
	}

	/**
	 * Sets the translation.
	 * 
	 * @param translation
	 *            the translation to set
	 */
	public void setTranslation(Vector3f translation)
	{
		// Stores the caller's reference, so later changes to that vector show through. The other
		// setters behave the same way.
		this.translation = translation;
	}

	/**
	 * Sets the matrix.
	 * 
	 * @param matrix
	 *            the new matrix
	 */
	public void setMatrix(float[] matrix)
	{
		// The array itself is kept, not its contents, so edits to the caller's array change this
		// transform.
		this.matrix = matrix;
	}

	/**
	 * Sets the rotation.
	 * 
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(Vector3f rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * Sets the scale.
	 * 
	 * @param scale
	 *            the new scale
	 */
	public void setScale(Vector3f scale)
	{
		this.scale = scale;
	}

	/**
	 * Sets the rotation angle.
	 * 
	 * @param rotationAngle
	 *            the new rotation angle
	 */
	public void setRotationAngle(float rotationAngle)
	{
		this.rotationAngle = rotationAngle;
	}

	/**
	 * Sets the rotation direction.
	 * 
	 * @param rot
	 *            the new rotation direction
	 */
	public void setRotationDirection(int rot)
	{
		this.rotationDirection = rot;
	}

	/**
	 * Gets the rotation direction.
	 * 
	 * @return an integer with value CW or CCW.
	 */
	public int getRotationDirection()
	{
		return this.rotationDirection;
	}

	/**
	 * Gets the translation.
	 * 
	 * @return the translation
	 */
	public Vector3f getTranslation()
	{
		return this.translation;
	}

	/**
	 * Gets the matrix.
	 * 
	 * @return the matrix
	 */
	public float[] getMatrix()
	{
		return this.matrix;
	}

	/**
	 * Gets the rotation.
	 * 
	 * @return the rotation
	 */
	public Vector3f getRotation()
	{
		return this.rotation;
	}

	/**
	 * Gets the rotation angle.
	 * 
	 * @return the rotation angle
	 */
	public float getRotationAngle()
	{
		return this.rotationAngle;
	}

	/**
	 * Gets the scale.
	 * 
	 * @return the scale
	 */
	public Vector3f getScale()
	{
		return this.scale;
	}

	/**
	 * Checks if is translation.
	 * 
	 * @return true, if is translation
	 */
	public boolean isTranslation()
	{
		// Each component is optional. A null field means the component is absent, and each isX
		// method checks only for null.
		return this.translation != null;
	}

	/**
	 * Checks if is rotation.
	 * 
	 * @return true, if is rotation
	 */
	public boolean isRotation()
	{
		return this.rotation != null;
	}

	/**
	 * Checks if is scale.
	 * 
	 * @return true, if is scale
	 */
	public boolean isScale()
	{
		return this.scale != null;
	}

	/**
	 * Checks if is matrix.
	 * 
	 * @return true, if is matrix
	 */
	public boolean isMatrix()
	{
		// True for any non-null array, whatever its length.
		return this.matrix != null;
	}
}
