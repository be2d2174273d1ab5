/*
 * Applies Transform data to the matrix stack during traversal, handling static and animated
 * transforms differently. Animated ones, meaning AnimatedTransform or non-static data, push the
 * matrix in prePass, apply matrix, translation, scale and rotation in that order, and pop in
 * postPass. A chain of static transforms is folded into one matrix: the chain head resets the
 * shared currentMatrix to identity, each static node multiplies its own transform into it, and a
 * node that also has a non-transform child copies the result and registers itself in the head's
 * jump list. The head's traversePreRender then replays each jump by multiplying its cached matrix
 * and traversing only that node's non-transform children.
 */
package com.selrifen.androidar.data.representation.graph;

import com.selrifen.androidar.data.representation.matrix.Matrix;
import com.selrifen.androidar.data.representation.matrix.MatrixTrackingCPU;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.utils.Pair;

import java.util.ArrayList;

/**
 * TransformationNode represents an affine transformation
 */
public class TransformNode extends Node<Transform> {

    /**
     * Shared by every TransformNode. Static nodes accumulate into it in traversal order, so a
     * chain's product is only valid until the next head resets it.
     */
    protected static float[] currentMatrix;

    // The pre-calculated jump list
    private ArrayList<Pair<Node<?>, float[]>> jumpList;
    // For optimisation, the array is also retrieved
    private Object[] jumpListArray;

    /**
     * A private copy of currentMatrix taken at the end of a chain, needed because later chains
     * overwrite the shared array.
     */
    private float[] cachedMatrix;

    /**
     * The chain head this node reports its jump pair to. A parent sets it through setHeadOfStack,
     * or setParent sets it to this node when the parent is not a static transform.
     */
    private TransformNode headOfStack = null;

    /**
     * Created once and reused, so the head receives the same array object on every rebuild while
     * its contents are refreshed.
     */
    private Pair<Node<?>, float[]> jumpPair;

    private boolean isHeadOfStack = true;
    /**
     * Set once any child that is not a static transform is added. It marks the node whose
     * accumulated matrix is cached and jumped to.
     */
    private boolean isEndOfStack = false;

    /**
     * Starts true so the first static traversal builds the jump list before it is read.
     */
    private boolean requireUpdate = true;

    private boolean transformCached = false;

    private int cacheIndex = 0;
    private int jumpIndex = 0;
    private int childIndex = 0;

    public TransformNode(Transform data) {
        super();

        // Only the first construction allocates the shared array.
        if (currentMatrix == null) {
            currentMatrix = new float[16];
        }

        // A dynamic transform or a static one
        if (data instanceof AnimatedTransform || !data.isStatic()) {
            type = NODE_TRANSFORM_ANIMATED;
        } else {
            type = NODE_TRANSFORM;
        }
        object = data;
    }

    /**
     * Called only for children of type NODE_TRANSFORM, so the cast holds. A head hands itself to
     * the child, and a non-head passes its own head down, so every node of a static chain points
     * at the same head, and that head is flagged to rebuild its jump list.
     */
    private void setChildStackHead(Node<?> c) {
        if (isHeadOfStack) {
        	((TransformNode)c).setHeadOfStack(this);
            // Update the current head node
            this.requireUpdate();
        } else if (headOfStack != null) {
            // We have a parent transformations, so set the stack head as a child 
        	((TransformNode)c).setHeadOfStack(headOfStack);
            headOfStack.requireUpdate();
        }
    }

    protected void requireUpdate() {
        requireUpdate = true;
    }

    protected void addJumpListChild(Pair<Node<?>, float[]> p) {
        // Only a head keeps a jump list; pairs sent to a non-head are dropped.
        if (isHeadOfStack) {
            jumpList.add(p);
        }
    }

    @Override
    public void addChild(Node<?> c) {
        super.addChild(c);

        // Static transform children join the stack; anything else ends it
        if (c.type == NODE_TRANSFORM) {
            setChildStackHead(c);
        } else {
            isEndOfStack = true;
        }
    }

    @Override
    public void removeChild(Node<?> c) {
        super.removeChild(c);
    }

    @Override
    public void addChildPriority(Node<?> c) {
        super.addChildPriority(c);
        // Static transform children join the stack; anything else ends it
        if (c.type == NODE_TRANSFORM) {
            setChildStackHead(c);
        } else {
            isEndOfStack = true;
        }
    }

    @Override
    public void setParent(Node<?> p) {
        super.setParent(p);
        if (p != null) {
            // A static transform parent makes this node part of its chain rather than the start of
            // a new one.
            if (p.type == NODE_TRANSFORM) {
                // We now are not head of the stack
                isHeadOfStack = false;
            } else {
                // Otherwise we are our own stack head
                headOfStack = this;
            }

            // Finally, a dynamic transform is never a head of stack
            if (type == NODE_TRANSFORM_ANIMATED) {
                isHeadOfStack = false;
            }
        }
    }

    @Override
    public void traversePreRender(MatrixTrackingCPU glCPU) {
        // When flagged, the list is rebuilt empty before super.traversePreRender, so pairs added
        // by addJumpListChild while the subtree is traversed land in a fresh list. The array
        // snapshot is taken afterwards for indexed access.
        if (type == NODE_TRANSFORM) {
            if (requireUpdate) {
                jumpList = new ArrayList<Pair<Node<?>, float[]>>();
                super.traversePreRender(glCPU);
                jumpListArray = jumpList.toArray();
                requireUpdate = false;
            }
            // Each jump is applied inside its own push and pop, so one cached matrix never leaks
            // into the next. With jumps for nodes A and B, A's children see only A's matrix and
            // B's children see only B's.
            jumpIndex = 0;
            while (jumpIndex < jumpList.size()) {
                glCPU.glPushMatrix();
                Pair<Node<?>, float[]> jump = (Pair<Node<?>, float[]>) jumpListArray[jumpIndex];
                glCPU.glMultMatrixf(jump.second, 0);

                Object[] jumpChildren = jump.first.getChildList();
                childIndex = 0;
                while (childIndex < jump.first.getChildren().size()) {
                    Node<?> jumpChild = (Node<?>) jumpChildren[childIndex];
                    // Static transform children are skipped because their matrices are already
                    // folded into the chain and reached through their own jump entries.
                    if (jumpChild.type != NODE_TRANSFORM) {
                        jumpChild.traversePreRender(glCPU);
                    }
                    childIndex++;
                }
                glCPU.glPopMatrix();
                jumpIndex++;
            }

        } else {
            // A dynamic transform is traversed as a simple transform node
            super.traversePreRender(glCPU);
        }
    }

    protected void setHeadOfStack(TransformNode headOfStack) {
        this.headOfStack = headOfStack;
    }

    @Override
    public void prePass(MatrixTrackingCPU glCPU) {
        super.prePass(glCPU);
        // If a dynamic node
        if (type == NODE_TRANSFORM_ANIMATED) {
            // This push pairs with the pop in postPass, which limits this transform to the node's
            // subtree.
            glCPU.glPushMatrix();

            // A raw matrix
            if (object.isMatrix()) {
                glCPU.glMultMatrixf(object.getMatrix(), 0);
            }
            // A translation
            if (object.isTranslation()) {
                glCPU.glTranslatef(object.getTranslation().getX(), object.getTranslation().getY(), object.getTranslation()
                        .getZ());
            }

            // A scale
            if (object.isScale()) {
                glCPU.glScalef(object.getScale().getX(), object.getScale().getY(), object.getScale().getZ());
            }

            // A rotation
            if (object.isRotation()) {
                glCPU.glRotatef(object.getRotationAngle(), object.getRotation().getX(), object.getRotation().getY(), object
                        .getRotation().getZ());
            }
            return;
        } else {
            // Only the head starts from identity; the rest of the chain multiplies onto whatever
            // earlier nodes left in currentMatrix.
            if (isHeadOfStack) {
                Matrix.setIdentityM(currentMatrix, 0);
            }

            if (object.isMatrix()) {
                // Operations are applied in the same order as in the animated branch: matrix,
                // translation, scale, rotation.
                multiplyInto(currentMatrix, object.getMatrix());
            }
            if (object.isTranslation()) {
                Matrix.translateM(currentMatrix, 0, object.getTranslation().getX(), object.getTranslation().getY(), object
                        .getTranslation().getZ());
            }
            if (object.isScale()) {
                Matrix.scaleM(currentMatrix, 0, object.getScale().getX(), object.getScale().getY(), object.getScale().getZ());
            }
            if (object.isRotation()) {
                // Skip the rotation when all axis components are zero
                if (object.getRotation().getX() != 0 || object.getRotation().getY() != 0 || object.getRotation().getZ() != 0) {
                    Matrix.rotateM(currentMatrix, 0, object.getRotationAngle(), object.getRotation().getX(), object.getRotation()
                            .getY(), object.getRotation().getZ());
                }
            }
            if (isEndOfStack) {
                if (cachedMatrix == null) {
                    cachedMatrix = new float[16];
                }
                // All 16 entries are copied so the cache keeps this node's value after later nodes
                // change currentMatrix.
                cacheIndex = 0;
                while (cacheIndex < 16) {
                    cachedMatrix[cacheIndex] = currentMatrix[cacheIndex];
                    cacheIndex++;
                }
                if (jumpPair == null) {
                    jumpPair = new Pair<Node<?>, float[]>(this, cachedMatrix);
                }
                headOfStack.addJumpListChild(jumpPair);

            }
        }
    }

    @Override
    public void postPass(MatrixTrackingCPU glCPU) {
        super.postPass(glCPU);
        if (type == NODE_TRANSFORM_ANIMATED) {
            glCPU.glPopMatrix();
        }
    }

    public void setTransform(Transform data) {
        object = data;
    }

    // Post-multiplies the column-major matrix m by rhs, storing the result in m.
    private static void multiplyInto(float[] m, float[] rhs) {
        // A separate result array is needed because m is both input and output; writing into m
        // directly would feed overwritten entries into later sums. The entry at row i, column j
        // sits at i + 4*j, so when m is the identity the result equals rhs.
        float[] r = new float[16];
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                float s = 0;
                for (int k = 0; k < 4; k++) {
                    s += m[i + 4 * k] * rhs[k + 4 * j];
                }
                r[i + 4 * j] = s;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public Transform getTransform() {
        return getObject();
    }

    @Override
    public String toString() {
        return "TransformNode" + getID();
    }

    @Override
    protected String prefixStringDOT() {
        String transform = "";
        String rotation = "";
        String scale = "";

        if (object.isTranslation()) {
            // The doubled backslash writes a literal \n into the DOT label, which Graphviz shows
            // as a line break.
            transform = "\\n tX:" + object.getTranslation().getX() + "\\n tY:" + object.getTranslation().getY() + "\\n tZ:"
                    + object.getTranslation().getZ();
        }

        if (object.isScale()) {
            scale = "\\n sX:" + object.getScale().getX() + "\\n sY:" + object.getScale().getY() + "\\n sZ:" + object.getScale().getZ();
        }

        if (object.isRotation()) {
            rotation = "\\n rX:" + object.getRotation().getX() + "\\n rY:" + object.getRotation().getY() + "\\n rZ:"
                    + object.getRotation().getZ() + "\\n";

        }

        String type = "";
        if (this.type == NODE_TRANSFORM) {
            type = "STATIC_TRANSFORM \\n";
        } else {
            type = "DYNAMIC_TRANSFORM \\n";
        }

        return toString() + " [shape=box,label = \"" + toString() + transform + rotation + scale + type
                + "\"]\n";
    }

    @Override
    protected String suffixStringDOT() {
        String ret = super.suffixStringDOT();
        // Each jump becomes a dotted edge from the head to the node whose cached matrix it
        // replays. The list stays null until the first static traversal.
        if (jumpList != null) {
            for (Pair<Node<?>, float[]> p : jumpList) {
                ret = ret.concat("\"" + toString() + "\"" + " -> " + "\"" + p.first.toString() + "\"" + " [style=dotted]"
                        + ";\n");
            }
        }

        return ret;
    }

    @Override
    public void destroyTree() {
        super.destroyTree();
    }

}
