package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES10;
import android.opengl.GLES20;
import android.util.Log;

import com.selrifen.androidar.data.representation.matrix.MatrixGrabber;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;
import com.selrifen.androidar.data.representation.shader.ShaderManager;
import com.selrifen.androidar.utils.GLTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;

/**
 * Base scene-graph node. The pre-render pass runs prePass, then the children, then postPass. The
 * render pass runs preExecution, then the children, then postExecution. enabled=false skips the
 * whole branch; functional=false skips only this node's own hooks; childrenEnabled=false skips
 * only the children.
 */
public class Node<T extends Renderable> {
	// Contains Matricies
	protected static MatrixGrabber matGrabber;
	protected static ShaderManager shaderManager;
	protected static GL glContext;

	protected static int frameID = 0;
	public static int glVersion = -1;
	public static final int NODE_GL10 = 0;
	public static final int NODE_GL11 = 1;
	public static final int NODE_ANDROID_GLES20 = 2;
	public static final int NODE_DESKTOP_GLES20 = 3;
	/**
	 * Node type codes overlap the GL version codes (NODE_TRANSFORM equals NODE_ANDROID_GLES20).
	 * Compare type only against type constants.
	 */
	public static final int NODE_TRANSFORM = 2;
	public static final int NODE_MODELVIEW = 3;
	public static final int NODE_NORMAL_RENDER_PASS = 4;
	public static final int NODE_LIGHT = 5;
	public static final int NODE_MESH = 6;
	public static final int NODE_CAMERA = 7;
	public static final int NODE_MATERIAL = 8;
	public static final int NODE_TOUCH_RENDER_PASS = 9;
	public static final int NODE_COLOUR = 10;
	public static final int NODE_ANIMATED_MESH = 11;
	public static final int NODE_SURFACE_TEXTURE = 12;
	public static final int NODE_PROJECTION = 13;
	public static final int NODE_TRANSFORM_ANIMATED = 14;
	public static final int NODE_CULLING = 15;
	public static final int NODE_TEXTURE = 1;
	public static final int NODE = 0;

	private static boolean speedTested = false;
	public static boolean viewTouchPassOnly = false;

	protected static CullingNode cullNode;

	// Needed for buffering of rendering data
	public static int BUFFER_0 = 0;
	public static int BUFFER_1 = 1;
	public static int NUM_BUFFERS = 2;

	public static void setDesktopGLContext(GL glc) {
		glContext = glc;
	}

	public static GL getDesktopGLContext() {
		return glContext;
	}

	private static boolean treeConcurrentAccess = false;

	public static final int PLATFORM_DESKTOP = 2;
	public static final int PLATFORM_ANDROID = 1;
	public static int platform = -1;

	private int id = 0;
	protected T object;

	// The Node that this can be used to locate its parent.
	private Node<?> parent;
	/**
	 * When concurrentSaftey(true) is set, the parent tryLocks this during traversal. Holding it
	 * from another thread makes that pass skip this whole branch.
	 */
	private ReentrantLock lock = new ReentrantLock();
	// The number of children of this node
	private int numChildren = 0;

	// Loop index shared by the traversal methods
	private int i = 0;
	/**
	 * Loop state lives per instance, so recursing into a child never disturbs the parent's loop.
	 * One node must not be traversed by two threads at once.
	 */
	private int childSize = 0;
	private boolean enabled = true; // stops anything from happening
	private boolean functional = true; // stops functional code from happening
										// but allows children to carry on.
	private boolean childrenEnabled = true; // Automatically disables all
											// children

	// The children of this node
	private LinkedList<Node<?>> children = new LinkedList<Node<?>>();

	// Array copy of the children used during traversal
	private Object[] childList = new Node[0];

	// The type of this node
	protected int type = NODE;

	public Node() {
		super();

		// Created by the first Node. destroySceneGraph nulls it so that the next constructor
		// creates a new one.
		if (matGrabber == null) {
			matGrabber = new MatrixGrabber();
			matGrabber.glVersion = NODE_ANDROID_GLES20;
		}

		// -1 means not yet detected. GL10 and GL11 leave platform at -1, so logNotification and
		// logError print nothing in that case.
		if (glVersion == -1) { // Only do this once

			glVersion = GLTools.getGLVersion();

			switch (glVersion) {
			case NODE_ANDROID_GLES20:
				platform = PLATFORM_ANDROID;
				break;
			case NODE_DESKTOP_GLES20:
				platform = PLATFORM_DESKTOP;
				break;
			}

		}
	}

	public void traversePreRender(MatrixTrackingCPU glCPU) {
		// Pre scene processing/traversal
		// This Permits transferring glstate

		if (enabled) {
			// Disable functionality
			if (functional)
				prePass(glCPU);
			// End disable functionality
			// Disable whole branch
			if (childrenEnabled) {
				try {
					// Only traverse if the children aren't currently being
					// modified
					if (children.size() == childList.length) {
						// A size mismatch means an add or remove has updated the list but not yet
						// the snapshot. The branch is skipped for this pass instead of iterating a
						// stale array.
						childSize = children.size();

						for (i = 0; i < childSize; i++) {
							Node<?> tmp = (Node<?>) childList[i];

							if (treeConcurrentAccess) {
								// Only run if the lock can be taken
								if (tmp.getLock().tryLock()) {
									try {
										tmp.traversePreRender(glCPU);
									} finally {
										tmp.getLock().unlock();
									}
								}
							} else {
								// No locking
								tmp.traversePreRender(glCPU);
							}
						}

					} else {
						logNotification(this.toString(),
								"Node being modified, will leave and come back later\n");
					}
					// End disable whole branch
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					logError(toString(),
							"Index of child array was out of bounds! "
									+ getParentStack() + "\n");
				}
			}
			// And here we have disable functionality but not the branch
			if (functional)
				postPass(glCPU);
		}
	}

	/**
	 * Builds "this<-parent<-...<-root<-" for error messages.
	 */
	private String getParentStack() {
		String ret = this.toString() + "<-";
		if (parent != null) {
			ret += parent.getParentStack();
		}
		return ret;
	}

	public void traverseRender() {
		// Run pre processing before starting to render
		// Will setup/retrieve prerequisite GL state
		// bindings etc

		if (enabled) {
			// Disable functionality
			if (functional)
				preExecution();
			// End disable functionality

			// Disable whole branch
			if (childrenEnabled) {
				try {
					for (i = 0; i < children.size(); i++) {

						Node<?> tmp = (Node<?>) childList[i];
						if (treeConcurrentAccess) {
							// Only run if the lock can be taken
							if (tmp.getLock().tryLock()) {
								try {
									tmp.traverseRender();
								} finally {
									tmp.getLock().unlock();
								}
							}
						} else {
							// No locking
							tmp.traverseRender();
						}
					}
				} catch (Exception e) {
					// Any exception thrown below this node is caught here, and the remaining
					// children are skipped for this frame.
					e.printStackTrace();
					logError(toString(),
							"Index of child array was out of bounds! "
									+ getParentStack() + "\n");
				}
				// End disable whole branch
			}

			// Disable functionality
			if (functional)
				postExecution();
			// End disable functionality
		}
	}

	private void checkGLError() {
		int error = 0;

		while ((error = GLES10.glGetError()) != GLES10.GL_NO_ERROR) {
			Log.e("Node" + type, "glError :" + error + " on " + this.toString());
		}

	}

	// These methods are here to be overridden by subclasses

	public void prePass(MatrixTrackingCPU glCPU) {
		// a matrix grabber is essentially an instance of
		// GL10 which is recording changes
		// as well as recording the state of the matricies
	}

	public void postPass(MatrixTrackingCPU glCPU) {
		// Will be run directly after all it's children are ran
	}

	public void preExecution() {
		// Will run directly before children and after prepass

	}

	public void postExecution() {
		// Will run after it's children have run

	}

	/**
	 * Depth-first and including this node; every node with a matching ID is returned.
	 */
	public ArrayList<Node<?>> findByID(int ID) {
		ArrayList<Node<?>> foundNodes = new ArrayList<Node<?>>();

		if (this.id == ID) {
			foundNodes.add(this);
		}

		Iterator<Node<?>> iterator = this.children.iterator();

		while (iterator.hasNext()) {
			Node<?> node = iterator.next();
			foundNodes.addAll(node.findByID(ID));
		}

		return foundNodes;
	}

	public ArrayList<Node<?>> findByIDAndType(int ID, int type) {
		ArrayList<Node<?>> foundNodes = new ArrayList<Node<?>>();

		if (this.id == ID && this.type == type) {
			foundNodes.add(this);
		}

		Iterator<Node<?>> iterator = this.children.iterator();

		while (iterator.hasNext()) {
			Node<?> node = iterator.next();
			foundNodes.addAll(node.findByIDAndType(ID, type));
		}

		return foundNodes;
	}

	public void addChild(Node<?> child) {
		// Child is the node to add
		children.add(child);
		child.setParent(this);
		// Traversal reads childList, so the snapshot is rebuilt after every change to children.
		childList = children.toArray();
		numChildren += 1;
	}

	public void removeChild(Node<?> child) {
		children.remove(child);
		child.setParent(null);
		childList = children.toArray();
		numChildren -= 1;
	}

	/**
	 * Inserted at the front, so it is traversed before the existing children.
	 */
	public void addChildPriority(Node<?> child) {
		// Child is the node to add
		children.addFirst(child);
		child.setParent(this);
		childList = children.toArray();
		numChildren += 1;

	}

	public LinkedList<Node<?>> getChildren() {
		return children;
	}

	public Object[] getChildList() {
		return childList;
	}

	public void setParent(Node<?> p) {
		parent = p;

	}

	public Node<?> getParent() {
		return parent;
	}

	public int getNodeType() {
		return type;
	}

	public void deactivate() {
		enabled = false;
	}

	public void activate() {
		enabled = true;
	}

	public void activateFunctionality() {
		functional = true;
	}

	public void deactivateFunctionality() {
		functional = false;
	}

	public void disableChildren() {
		childrenEnabled = false;
	}

	public void enableChildren() {
		childrenEnabled = true;
	}

	// This allows for disable functionality/enable of nodes during traversal.
	protected void setChildState(boolean state) {
		childrenEnabled = state;
	}

	protected void setNodeState(boolean state) {
		enabled = state;
	}

	protected void setFunctionalityState(boolean state) {
		functional = state;
	}

	public void setID(int ID) {
		id = ID;
	}

	public int getID() {
		return id;
	}

	public ReentrantLock getLock() {
		return lock;
	}

	public String dumpGraphDOT() {
		String retValue = prefixStringDOT();

		Iterator<Node<?>> it = children.iterator();
		while (it.hasNext()) {
			retValue = retValue.concat(it.next().dumpGraphDOT());
		}

		retValue = retValue.concat(suffixStringDOT());

		return retValue;
	}

	protected String prefixStringDOT() {
		String retValue;

		retValue = toString() + " [shape=box]" + "\n";

		return retValue;
	}

	protected String suffixStringDOT() {
		String retValue = "";

		Iterator<Node<?>> it = getChildren().iterator();

		while (it.hasNext()) {
			retValue = retValue.concat(toString() + " -> "
					+ it.next().toString() + ";" + "\n");
		}

		return retValue;
	}

	/**
	 * Unlike findByID, this node itself is never included.
	 */
	public ArrayList<Node<?>> getNodesOfType(int type) {
		// Collects matching nodes from the whole branch recursively
		ArrayList<Node<?>> collectedNodes = new ArrayList<Node<?>>();

		Iterator<Node<?>> it = getChildren().iterator();

		while (it.hasNext()) {
			Node<?> tmp = it.next();

			if (tmp.getNodeType() == type) {
				collectedNodes.add(tmp);
			}

			collectedNodes.addAll(tmp.getNodesOfType(type));
		}

		return collectedNodes;
	}

	public void destroyTree() {
		Iterator<Node<?>> it = children.iterator();

		while (it.hasNext()) {
			Node<?> tmp = it.next();

			if (tmp != null)
				tmp.destroyTree();

			tmp.setParent(null);
		}

		children.clear();
		childList = children.toArray();
	}

	/**
	 * Resets shared state so the next Node constructor detects the GL version and creates a new
	 * matGrabber. frameID, platform and glContext are kept.
	 */
	public static void destroySceneGraph() {
		shaderManager = null;

		cullNode = null;

		glVersion = -1;

		matGrabber = null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isFunctional() {
		return functional;
	}

	public boolean childrenAreEnabled() {
		return childrenEnabled;
	}

	public T getObject() {
		return object;
	}

	public static boolean checkGLErrors() {
		boolean retValue = false;
		int error = 0;

		// For GL10 and GL11 nothing is checked and false is returned.
		switch (glVersion) {
		case NODE_ANDROID_GLES20:
			error = GLES20.glGetError();
			while (error != GLES20.GL_NO_ERROR) {

				String tmp;
				switch (error) {
				// Decimal values of the standard GL error enums. glGetError reports one flag per
				// call, so the loop drains every queued error.
				case 1280:
					tmp = "GL_INVALID_ENUM";
					break;
				case 1281:
					tmp = "GL_INVALID_VALUE";
					break;

				case 1282:
					tmp = "GL_INVALID_OPERATION";
					break;

				case 1285:
					tmp = "GL_OUT_OF_MEMORY";
					break;

				default:
					tmp = "" + error;
					break;
				}

				Log.e("Node GL error", "GL ERROR NUM: " + tmp);
				error = GLES20.glGetError();

				retValue = true;
			}
			break;

		case NODE_DESKTOP_GLES20:
			int errorCode = 0;
			GL2ES2 glc = (GL2ES2) glContext;
			errorCode = glc.glGetError();
			while (errorCode != GL2ES2.GL_NO_ERROR) {

				String errorString;
				switch (errorCode) {
				case 1280:
					errorString = "GL_INVALID_ENUM";
					break;
				case 1281:
					errorString = "GL_INVALID_VALUE";
					break;

				case 1282:
					errorString = "GL_INVALID_OPERATION";
					break;

				case 1285:
					errorString = "GL_OUT_OF_MEMORY";
					break;

				default:
					errorString = "" + errorCode;
					break;
				}

				System.out.println("Node GL error:" + "GL ERROR NUM: "
						+ errorString);

				errorCode = glc.glGetError();

				retValue = true;
			}
			break;
		}

		return retValue;
	}

	public static void setShaderManager(ShaderManager sm) {
		shaderManager = sm;

	}

	public static ShaderManager getShaderManager() {
		return shaderManager;
	}

	/**
	 * When true, traversal tryLocks each child and skips any that are held.
	 */
	public static void concurrentSaftey(boolean state) {
		treeConcurrentAccess = state;
	}

	public static void logNotification(String name, String message) {
		switch (platform) {
		case PLATFORM_ANDROID:
			Log.i(name, message);
			break;
		case PLATFORM_DESKTOP:
			System.out.print(name + ": " + message);
			break;
		}
	}

	public static void logError(String name, String message) {
		switch (platform) {
		case PLATFORM_ANDROID:
			Log.e(name, message);
			break;
		case PLATFORM_DESKTOP:
			System.out.print(name + ": " + message);
			break;
		}
	}

	@Override
	public String toString() {
		return "GenericNode" + getID();
	}

}
