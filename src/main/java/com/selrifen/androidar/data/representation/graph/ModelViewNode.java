/*
 * Starts the modelview part of the scene graph for the nodes below it. In the pre-render pass it
 * saves the current projection into the shared matGrabber, then switches the tracked matrix mode
 * to modelview and resets it to identity, so transforms under it start from a clean matrix. In the
 * render pass it advances the shared frame counter, and its DOT output shows the saved projection.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.Renderable;

import javax.microedition.khronos.opengles.GL10;

public class ModelViewNode extends Node<Renderable> {

    public ModelViewNode() {
        super();

        type = NODE_MODELVIEW;
    }

    @Override
    public void prePass(MatrixTrackingCPU glCPU) {
        super.prePass(glCPU);

        // The projection must be captured before the mode change, while it is still the active
        // matrix.
        matGrabber.getCurrentProjection(glCPU);
        glCPU.glMatrixMode(GL10.GL_MODELVIEW);
        // Children then multiply their transforms onto identity, and MeshNode later reads the
        // result.
        glCPU.glLoadIdentity();
    }

    @Override
    public void postExecution() {
        super.postExecution();
    }

    /**
     * frameID is static, so it goes up once for each ModelViewNode that the render pass reaches.
     */
    @Override
    public void preExecution() {
        super.preExecution();

        // This will advance the FrameID
        frameID++;
    }

    @Override
    public String toString() {
        return "ModelView" + getID();
    }

    /**
     * Builds a record-shaped DOT node whose label is the node name beside the 16 projection
     * values.
     */
    @Override
    protected String prefixStringDOT() {
        String retValue;
        // This is the shared static array, so the label shows the projection captured by the most
        // recent prePass.
        float[] mat = matGrabber.mProjection;

        retValue = toString() + " [shape = record,label = \"";
        retValue = retValue.concat("{ ").concat(toString()).concat(" | ")
                .concat(" { ");
        // Values are written in array order in four groups of four, indices 0 to 3 in the first
        // group.
        retValue = retValue.concat(String.valueOf(mat[0])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[1])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[2])).concat(" | ");
        retValue = retValue
                .concat(String.valueOf(mat[3]).concat(" } | { "));
        retValue = retValue.concat(String.valueOf(mat[4])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[5])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[6])).concat(" | ");
        retValue = retValue
                .concat(String.valueOf(mat[7]).concat(" } | { "));
        retValue = retValue.concat(String.valueOf(mat[8])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[9])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[10])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[11])
                .concat(" } | { "));
        retValue = retValue.concat(String.valueOf(mat[12])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[13])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[14])).concat(" | ");
        retValue = retValue.concat(String.valueOf(mat[15]).concat(" }"))
                .concat(" }");
        retValue = retValue.concat("\"]").concat("\n");

        return retValue;
    }
}
