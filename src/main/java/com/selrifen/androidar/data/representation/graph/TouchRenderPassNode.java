/*
 * Picks the scene under a touch point by reading back one pixel of a colour-coded pass. touch
 * stores the coordinates and activates the node. prePass clears requirePrePass, and only after
 * that does postExecution read the pixel at the stored point. It turns that pixel's alpha byte
 * into an index into scenes and passes the matching SceneData, or none, to every registered
 * TouchListener in a TouchEvent. preExecution first clears colour and depth to zero, so background
 * pixels carry alpha 0, and the node deactivates itself after the read unless bounding-box
 * debugging is on.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.SceneData;
import com.selrifen.androidar.data.representation.SceneGraphOperations;
import com.selrifen.androidar.data.representation.TouchEvent;
import com.selrifen.androidar.data.representation.TouchListener;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.media.opengl.GL2ES2;

public class TouchRenderPassNode extends Node<Renderable> {

    private ArrayList<SceneData> scenes;

    /**
     * Starts true so postExecution does nothing until prePass has run at least once after
     * construction, a touch or destroyTree.
     */
    private boolean requirePrePass = true;

    private ArrayList<TouchListener> listeners;
    private int colourIndex;

    /**
     * Both are -1 until touch is called, which keeps postExecution from reading any pixel before a
     * real touch.
     */
    private int touchX, touchY;

    public static final int portrait = 0;

    public static final int landscape = 1;

    public TouchRenderPassNode(ArrayList<SceneData> scenes) {
        this.scenes = scenes;
        type = NODE_TOUCH_RENDER_PASS;
        listeners = new ArrayList<TouchListener>();
        touchX = -1;
        touchY = -1;

    }

    @Override
    public void postExecution() {
        // A touch or destroyTree sets the flag again, so each read waits for the next prePass.
        if (!requirePrePass) {
            super.postExecution();

            if (touchX >= 0 && touchY >= 0) {
                // Four bytes hold one RGBA pixel of unsigned bytes. For any glVersion other than
                // the two cases below nothing is read, and the zero-filled buffer yields index -1.
                ByteBuffer colour = ByteBuffer.allocateDirect(4);
                colour.order(ByteOrder.nativeOrder());
                switch (this.glVersion) {
                    case NODE_ANDROID_GLES20: {
                        GLES20.glReadPixels(touchX, touchY, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, colour);
                        break;
                    }

                    case NODE_DESKTOP_GLES20: {
                        GL2ES2 myGl2 = (GL2ES2) glContext;
                        myGl2.glReadPixels(touchX, touchY, 1, 1, GL2ES2.GL_RGBA, GL2ES2.GL_UNSIGNED_BYTE, colour);
                        break;
                    }
                }
                byte[] array = new byte[4];
                colour.get(array);

                // The alpha channel holds the scene index plus one; zero means nothing was hit
                colourIndex = (int) array[3] - 1;
                // The byte is taken as signed: alpha 3 gives index 2 and selects scenes.get(2),
                // while alpha 0 gives -1.
                if (colourIndex >= 0) {
                    fireTouchEvent(colourIndex);
                } else {
                    fireTouchEvent(-1);
                }

            }

            if (!SceneGraphOperations.debugBoundingBoxes) {
                deactivate();
            }
        }
    }

    /**
     * An index outside scenes, or a null scenes list, produces an event with a null scene and id
     * 0. Listeners are called in the order they were added.
     */
    private void fireTouchEvent(int i) {
        SceneData scene = null;
        int id = 0;
        if (scenes != null && i >= 0 && i < scenes.size()) {
            scene = scenes.get(i);
            id = scene.id;
        }
        TouchEvent e = new TouchEvent(this, scene, id);

        for (TouchListener listener : listeners) {
            listener.touched(e);
        }

    }

    @Override
    public void preExecution() {
        super.preExecution();
        switch (this.glVersion) {
            case NODE_ANDROID_GLES20: {
                // Alpha 0 in the clear colour is what postExecution later reads as no hit.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                // GL_LIGHTING
                GLES20.glDisable(2896);
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                // Dithering could alter the written colours, which would corrupt the index read
                // back from the pixel.
                GLES20.glDisable(GLES20.GL_DITHER);
                GLES20.glDisable(GLES20.GL_CULL_FACE);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                break;
            }

            case NODE_DESKTOP_GLES20: {
                GL2ES2 myGl2 = (GL2ES2) glContext;
                myGl2.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                myGl2.glEnable(GL2ES2.GL_DEPTH_TEST);
                myGl2.glDisable(GL2ES2.GL_DITHER);
                myGl2.glDisable(GL2ES2.GL_CULL_FACE);
                myGl2.glClear(GL2ES2.GL_COLOR_BUFFER_BIT | GL2ES2.GL_DEPTH_BUFFER_BIT);
                break;
            }
        }
    }

    public void addTouchListener(TouchListener l) {
        listeners.add(l);
    }

    public void removeTouchListener(TouchListener l) {
        listeners.remove(l);
    }

    public void setScenes(ArrayList<SceneData> childScenes) {
        this.scenes = childScenes;
    }

    /**
     * The coordinates go straight to glReadPixels, so they are window coordinates; if either is
     * negative, no read happens.
     */
    public void touch(int x, int y) {
        this.touchX = x;
        this.touchY = y;
        requirePrePass = true;
        activate();
    }

    @Override
    public void prePass(MatrixTrackingCPU glCPU) {
        super.prePass(glCPU);
        if (requirePrePass) {

            requirePrePass = false;
        }
    }

    @Override
    public String toString() {
        return "TouchPass" + getID();
    }

    @Override
    public void destroyTree() {
        // Resetting the flag stops postExecution from reading until a new prePass has run.
        requirePrePass = true;
        super.destroyTree();
    }
}
