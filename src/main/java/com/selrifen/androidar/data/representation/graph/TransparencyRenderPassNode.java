/*
 * Switches GL state: preExecution turns on depth testing and back-face culling and turns off
 * dithering, and postExecution turns depth testing and culling off again. Each hook issues its
 * calls through the Android GLES20 bindings or through the desktop GL2ES2 context, chosen by
 * glVersion. Any other value leaves the state unchanged.
 */
package com.selrifen.androidar.data.representation.graph;

import android.opengl.GLES20;

import com.selrifen.androidar.data.representation.model.Renderable;

import javax.media.opengl.GL2ES2;

/**
 * This is a state change node that sets up transparency rendering.
 */
public class TransparencyRenderPassNode extends Node<Renderable> {

    public TransparencyRenderPassNode() {
        super();
        type = 4;
    }

    @Override
    public void postExecution() {
        super.postExecution();
        // Transparency		
        switch (this.glVersion) {
            case NODE_ANDROID_GLES20: {
                // Depth test and culling are switched off here rather than returned to earlier
                // values, so the state after this node is fixed whatever was set before.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);

                GLES20.glDisable(GLES20.GL_CULL_FACE);
                break;
            }

            case NODE_DESKTOP_GLES20: {
                GL2ES2 myGl2 = (GL2ES2) glContext;
                myGl2.glDisable(GL2ES2.GL_DEPTH_TEST);

                myGl2.glDisable(GL2ES2.GL_CULL_FACE);
                break;
            }
        }
    }

    @Override
    public void preExecution() {
        super.preExecution();
        // Transparency, with back-face culling
        switch (this.glVersion) {
            case NODE_ANDROID_GLES20: {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(GLES20.GL_DITHER);
                GLES20.glEnable(GLES20.GL_CULL_FACE);
                GLES20.glCullFace(GLES20.GL_BACK);
                break;
            }

            case NODE_DESKTOP_GLES20: {
                GL2ES2 myGl2 = (GL2ES2) glContext;
                myGl2.glEnable(GL2ES2.GL_DEPTH_TEST);
                myGl2.glDisable(GL2ES2.GL_DITHER);
                myGl2.glEnable(GL2ES2.GL_CULL_FACE);
                myGl2.glCullFace(GL2ES2.GL_BACK);
                break;
            }
        }
    }

    @Override
    public String toString() {
        return "TransparencyNode" + getID();
    }

}
