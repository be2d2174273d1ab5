package com.selrifen.outdoorar.api;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.selrifen.androidar.data.renderer.ARConfigChooser;
import com.selrifen.androidar.data.renderer.Data3DRenderer;
import com.selrifen.androidar.data.representation.SceneGraph;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.vector.Quaternion;
import com.selrifen.androidar.data.representation.vector.Vector3f;
import com.selrifen.androidar.tracking.TrackerEvent;
import com.selrifen.androidar.tracking.TrackerListener;
import com.selrifen.androidar.viewcomponents.ARViewComponent;
import com.selrifen.androidar.viewcomponents.helpers.BoxGLHelperComponent;
import com.selrifen.outdoorar.data.OADataManager;

/**
 * The 3D world of the AR and VR views: an OpenGL ES 2.0 surface, drawn over the camera preview,
 * rendering a scene graph of the data manager's models. Its camera stands where the sensor
 * manager's fixes put the user and turns as the device turns: the default camera looks out of the
 * device's back with its right edge up, as the phone is held in landscape. It sees with the device
 * camera's field of view. Nothing is drawn until startLoading.
 */
public class OAARVRViewComponent extends GLSurfaceView implements ARViewComponent.FovListener {

	private SceneGraph sceneGraph;
	private Data3DRenderer renderer;
	private BoxGLHelperComponent grid;
	private boolean gridVisible = false;
	private Quaternion rotation = new Quaternion();

	public OAARVRViewComponent(Context context, OADataManager dataManager, OASensorManager sensorManager) {
		super(context);

		final Camera camera = new Camera();
		sceneGraph = new SceneGraph(dataManager.getModelPath(), camera);
		renderer = new Data3DRenderer(true, sceneGraph);
		renderer.stopRendering();

		// Ground 40 m across, 1.5 m below the eye
		grid = new BoxGLHelperComponent(new ColourRGBA(0.5f, 0.5f, 0.5f, 1f), new Vector3f(20f, 0.01f, 20f),
				new Vector3f(0f, -1.5f, 0f));
		grid.setName("grid");

		setEGLContextClientVersion(2);
		setEGLConfigChooser(new ARConfigChooser());
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		setRenderer(renderer);

		sensorManager.addSensorListener(new TrackerListener() {
			@Override
			public void updatePose(TrackerEvent event) {
				if (event.getEventType() == TrackerEvent.EVENT_SENSOR_ORIENTATION) {
					// The tracker's quaternion turns the device into the world, the camera's turns
					// the world into the view: its inverse
					Quaternion device = event.getQuaternion();
					rotation.setX(-device.getX());
					rotation.setY(-device.getY());
					rotation.setZ(-device.getZ());
					rotation.setW(device.getW());
					camera.updateRotation(rotation);
				} else {
					camera.getGeoLocation().setLatitude(event.getPosition().getLatitude());
					camera.getGeoLocation().setLongitude(event.getPosition().getLongitude());
				}
			}
		});
	}

	@Override
	public void updateFov(float fovWidth, float fovHeight) {
		sceneGraph.setFov(fovWidth, fovHeight);
	}

	/**
	 * The scene graph reads the touched pixel in GL window coordinates, counted from the bottom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			sceneGraph.touch((int) event.getX(), getHeight() - (int) event.getY());
		}
		return true;
	}

	public void setGridVisible(boolean visible) {
		if (visible && !gridVisible) {
			sceneGraph.queueLodForNodeTree(grid);
		} else if (!visible && gridVisible) {
			sceneGraph.removeLODNode(grid);
		}
		gridVisible = visible;
	}

	public void addTouchListener(TouchListener listener) {
		sceneGraph.addTouchListener(listener);
	}

	public void startLoading() {
		renderer.startRendering();
	}

	public boolean initialised() {
		return sceneGraph.isInitialised();
	}

	public SceneGraph getSceneGraph() {
		return sceneGraph;
	}

	public Data3DRenderer getRenderingSurface() {
		return renderer;
	}
}
