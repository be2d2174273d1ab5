package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.GeoCoords;
import com.selrifen.androidar.data.representation.matrix.RotationMatrix;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL11;

/**
 * The Class LightSun.
 * 
 * Creates a non-fixed lighting source for the scene, this light
 * source represents the Sun and has tilt values and adjustments made for
 * seasonal changes based upon a date and GPS position.
 */
public class LightSun extends Light {

	/** The update period. */
	private static long updatePeriod = 300000;

	/** The angle modifier roll. */
	private float angleModifierRoll;

	/** The angle modifier up down. */
	private float angleModifierUpDown;

	/** The current latitude. */
	private float currentLatitude;

	/** The current longitude. */
	private float currentLongitude;

	/** The last latitude. */
	private float lastLatitude;

	/** The last longitude. */
	private float lastLongitude;

	/** The last update time. */
	private long lastUpdateTime = 0;

	/** The update position. */
	private boolean updatePosition;

	/**
	 * updatePeriod is 300000 ms, which is five minutes between forced recalculations.
	 */
	public LightSun(float x, float y, float z, float w) {
		super(x, y, z, w);
		updatePosition = true;
		lightModel = GL11.GL_LIGHT_MODEL_AMBIENT;
	}

	/**
	 * updatePosition is not set here, but the first getPosition still recalculates. lastUpdateTime
	 * starts at 0, so the period check passes at once.
	 */
	public LightSun(float x, float y, float z, float w, Vector4f lightAmbient,
			Vector4f lightSpecular, Vector4f lightDiffuse) {
		super(x, y, z, w, lightAmbient, lightSpecular, lightDiffuse);
		lightModel = GL11.GL_LIGHT_MODEL_AMBIENT;
	}

	public void setGeoPosition(GeoCoords geoCoords) {
		// The next getPosition recomputes from these coordinates instead of waiting for the period
		// to expire.
		lastLatitude = (float) geoCoords.getLatitude();
		lastLongitude = (float) geoCoords.getLongitude();
		updatePosition = true;
	}

	@Override
	public Vector4f getPosition() {
		/* Check if a certain amount of time has occurred since last pos update */
		long currentUpdateTime = System.currentTimeMillis();
		if (currentUpdateTime > lastUpdateTime + updatePeriod) {
			updatePosition = true;
			lastUpdateTime = currentUpdateTime;
		}

		if (updatePosition) {
			float axisAngle = 23.5f;
			Calendar calendar = Calendar.getInstance();
			// get the date at which the earth is pointing (dec 21)
			Calendar dec21Cal = Calendar.getInstance();
			// The year's December 21 is the reference day for the orbit position.
			dec21Cal.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 21);

			// find the % or degree around the sun we are at for this day
			int daysInYear = calendar.getMaximum(Calendar.DAY_OF_YEAR);

			// work out the day of the year relative to the december date
			int dayOfYear = (calendar.get(Calendar.DAY_OF_YEAR) + (daysInYear - dec21Cal
					.get(Calendar.DAY_OF_YEAR))) % daysInYear;

			// getMaximum(DAY_OF_YEAR) is 366 for a Gregorian calendar in every year, so the ratio
			// stays below 1. For example, in a non-leap year Dec 21 is day 355, so Jan 1 gives (1
			// + 366 - 355) % 366 = 12.
			double yearDayRatio = ((double) dayOfYear / daysInYear);
			angleModifierUpDown = (float) (Math.cos(Math.toRadians(360
					* yearDayRatio)));
			angleModifierRoll = (float) (Math.sin(Math.toRadians(360
					* yearDayRatio)));

			long mSecondsInADay = 86400000;
			// currentTimeMillis counts from the UTC epoch, so this is the number of milliseconds
			// since UTC midnight. For example, 06:00 UTC gives 21600000, a ratio of 0.25 and an
			// angle of 90 degrees.
			long currentTime = System.currentTimeMillis() % mSecondsInADay;
			double timeOfDayRatio = (double) (currentTime) / mSecondsInADay;

			double timeOfDayAngle = 360 * timeOfDayRatio;
			currentLongitude = (float) (lastLongitude - timeOfDayAngle);

			currentLatitude = lastLatitude;

			// get current position, and rotate it using 4x4 matricies
			Vector4f position = super.getPosition();

			position.setX(0);
			position.setY(1);
			position.setZ(0);
			position.setW(1);

			Vector3f tiltRotation = new Vector3f(-angleModifierUpDown, -angleModifierRoll, 0);
			RotationMatrix tiltRotationMatrix = new RotationMatrix(tiltRotation, axisAngle);

			Vector3f rotateLongitude = new Vector3f(0, 0, 1);
			RotationMatrix rotateLongitudeMatrix = new RotationMatrix(rotateLongitude, -currentLongitude);

			Vector3f rotateLatitude = new Vector3f(1, 0, 0);
			RotationMatrix rotateLatitudeMatrix = new RotationMatrix(rotateLatitude, -currentLatitude);

			rotateLongitudeMatrix.multiplyMatrix4x4ByMatrix(tiltRotationMatrix);

			rotateLatitudeMatrix.multiplyMatrix4x4ByMatrix(tiltRotationMatrix);
			/* Rotate the vector */
			tiltRotationMatrix.multiplyVector4fByMatrix(position);
			/* Normalise direction so light is consistent */
			Vector4f sunLocation = super.getPosition();
			position.normalize();
			sunLocation.setX(position.getX());
			sunLocation.setY(position.getY());
			sunLocation.setZ(position.getZ());
			// In OpenGL, a light position with w = 0 is a directional light. Normalising first
			// keeps its direction at unit length, so the shading does not change with magnitude.
			sunLocation.setW(0);

		}

		return super.getPosition();
	}

}
