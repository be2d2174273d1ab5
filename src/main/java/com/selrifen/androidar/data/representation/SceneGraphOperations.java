package com.selrifen.androidar.data.representation;

import com.selrifen.androidar.data.representation.cameras.Camera;
import com.selrifen.androidar.data.representation.graph.LODNode;
import com.selrifen.androidar.data.representation.graph.MaterialNode;
import com.selrifen.androidar.data.representation.graph.MeshNode;
import com.selrifen.androidar.data.representation.graph.Node;
import com.selrifen.androidar.data.representation.graph.TextureNode;
import com.selrifen.androidar.data.representation.graph.TransformNode;
import com.selrifen.androidar.data.representation.model.AnimatedTransform;
import com.selrifen.androidar.data.representation.model.BillboardTransform;
import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.LOD;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Model;
import com.selrifen.androidar.data.representation.model.SpriteTransform;
import com.selrifen.androidar.data.representation.model.Transform;
import com.selrifen.androidar.data.representation.resources.BoundingBox;
import com.selrifen.androidar.data.representation.vector.Vector3f;

/**
 * Operations for building and changing the scene graph.
 */
public abstract class SceneGraphOperations {

	static public boolean debugBoundingBoxes = false;

	protected int textureCounter = 0;
	protected int lodCounter = 0;
	protected int materialCounter = 0;
	protected int meshCounter = 0;
	protected int transformCounter = 0;
	protected int lightCounter = 0;
	protected int cameraCounter = 0;
	protected int cullingCounter = 0;

	/**
	 * builds subgraphs for the LOD and adds them to the scene graph under the
	 * supplied parent nodes
	 * 
	 * @param lod
	 * @param touchParent
	 * @param transparencyParent
	 * @param normalParent
	 * @param shadowMapParent
	 * @param camera
	 */
	public void addLODNode(LOD lod, Node<?> touchParent, Node<?> transparencyParent, Node<?> normalParent, Node<?> shadowMapParent, Camera camera) {


		// The touch tree is built first, so its LOD node takes the lowest lodCounter value of this
		// call. With lodCounter at 10 it gets 10, then transparent 11, normal 12 and shadow 13.
		if (lod.getTouchable()) {
			buildTouchNodeTree(lod, touchParent,camera);
		}

		// counter of models added to the scene graph
		int modelID = 0;
		// The normal and transparent copies are always made. The shadow copy exists only when a
		// shadow parent is given, so the later shadow steps all check for null.
		Node<?> transparentLODNode = new LODNode(lod, modelID, camera);
		Node<?> normalLODNode = new LODNode(lod, modelID, camera);
		Node<?> shadowLODNode = null;
		if (shadowMapParent != null) {
			shadowLODNode = new LODNode(lod, modelID, camera);
		}
		
		
		// Every copy is registered with the LOD, so the LOD knows each node built for it.
		lod.addAssociatedNode((LODNode) normalLODNode);
		lod.addAssociatedNode((LODNode) transparentLODNode);
		if (shadowLODNode != null) {
			lod.addAssociatedNode((LODNode) shadowLODNode);
		}
		

		transparentLODNode.setID(lodCounter);
		lodCounter++;
		normalLODNode.setID(lodCounter);
		lodCounter++;
		if (shadowLODNode != null) {
			shadowLODNode.setID(lodCounter);
			lodCounter++;
		}

		Node<?> transTransformNode = addLODTransforms(lod, null, transparentLODNode, camera, 0);
		Node<?> normalTransformNode = addLODTransforms(lod, null, normalLODNode, camera, 0);
		Node<?> shadowTransformNode = null;
		if (shadowLODNode != null) {
			shadowTransformNode = addLODTransforms(lod, null, shadowLODNode, camera, 0);
		}

		// Lighting type 0 attaches through addChildPriority; any other value uses plain addChild.
		if (lod.getLightingType() == LOD.LOD_NOLIGHTS) {
			normalParent.addChildPriority(normalLODNode);
			transparencyParent.addChildPriority(transparentLODNode);
		} else {
			normalParent.addChild(normalLODNode);
			transparencyParent.addChild(transparentLODNode);
		}
		if (shadowLODNode != null && shadowMapParent != null) {
			shadowMapParent.addChild(shadowLODNode);
		}

		// The LOD nodes are already attached to the live graph here. This is why the mesh
		// additions below take the parent's lock.
		for (Model model : lod.getModels()) {
			Node<?> transformParent = addModelTransforms(lod, model, normalTransformNode, camera, model.getType());
			boolean transformParentUsed = false;
			Node<?> transformParentTransparent = addModelTransforms(lod, model, transTransformNode, camera, model.getType());
			boolean transParentTransformParentUsed = false;
			Node<?> transformParentShadow = null;
			if (shadowTransformNode != null) {
				transformParentShadow = addModelTransforms(lod, model, shadowTransformNode, camera, model.getType());
			}

			for (Mesh mesh : model.getMeshes()) {
				// Any opacity below 1.0 sends the mesh to the transparency subtree. A fully opaque
				// mesh goes to the normal subtree, so each mesh appears in exactly one of the two.
				if (mesh.getMaterial().getOpacity() < 1.0f) {
					transparencyParent.getLock().lock();
					addMesh(mesh, addMaterialNode(mesh, addTextureNode(mesh, transformParentTransparent)), lod.getIndex());
					transparencyParent.getLock().unlock();
					transParentTransformParentUsed = true;
				} else {
					normalParent.getLock().lock();
					addMesh(mesh, addMaterialNode(mesh, addTextureNode(mesh, transformParent)), lod.getIndex());
					normalParent.getLock().unlock();
					transformParentUsed = true;
				}
				// The shadow chain gets the bare mesh with no texture or material node above it.
				if (transformParentShadow != null) {
					shadowMapParent.getLock().lock();
					addMesh(mesh, transformParentShadow, lod.getIndex());
					shadowMapParent.getLock().unlock();
				}
			}
			Node<?> node;
			node = transformParent;

			// cleaning up in the case nodes weren't used removing the longest
			// chain first.
			if (!transformParentUsed) {
				normalParent.getLock().lock();
				while (node != normalTransformNode) {
					Node<?> last = node;
					node = last.getParent();
					node.removeChild(last);

				}
				normalParent.getLock().unlock();
			}

			node = transformParentTransparent;

			// cleaning up in the case nodes weren't used removing the longest
			// chain
			// first.
			if (!transParentTransformParentUsed) {
				transparencyParent.getLock().lock();
				while (node != transTransformNode) {
					Node<?> last = node;
					node = last.getParent();
					node.removeChild(last);

				}
				transparencyParent.getLock().unlock();
			}

			modelID++;
		}
	}

	/**
	 * Makes a bounding box for debug or touch collisions.
	 * 
	 * @param lod
	 * @return the bounding box
	 */
	private BoundingBox makeBoundBox(LOD lod) {
		BoundingBox box;

		// debugBoundingBoxes is static, so it switches the box colour for every instance at once.
		if (debugBoundingBoxes)
			box = new BoundingBox(new ColourRGBA(153, 204, 255, 255));
		else
			box = new BoundingBox(new ColourRGBA(lod.getIndex() + 1, lod.getIndex() + 1, lod.getIndex() + 1, lod.getIndex() + 1));
		if (debugBoundingBoxes)
			try {
				box.getMaterial().setDrawType(Material.POLYGON_WIREFRAME);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return box;
	}

	/**
	 * Sets up the touch collision system.
	 * 
	 * @param lod
	 * @param touchParent
	 * @param camera
	 */
	private void buildTouchNodeTree(LOD lod, Node<?> touchParent, Camera camera) {
		// counter of models added to the scene graph
		int modelID = 0;

		// The touch subtree is built while detached. It is attached under touchParent's lock only
		// at the end.
		Node<?> touchLODNode = new LODNode(lod, modelID, camera);
		lod.addAssociatedNode((LODNode) touchLODNode);
		touchLODNode.setID(lodCounter);
		lodCounter++;

		// A box on the LOD hangs directly under the LOD's own transform chain, without any model
		// transforms.
		if (lod.getBoundingBox() != null) {
			Node<?> touchTransformNode = addLODTransforms(lod, null, touchLODNode, camera, 0);

			BoundingBox box = makeBoundBox(lod);

			MaterialNode matNode = new MaterialNode(box.getMaterial());
			matNode.setID(materialCounter);
			materialCounter++;
			Transform modelTrans = lod.getBoundingBox();
			Node<?> modelTransNode = new TransformNode(modelTrans);
			modelTransNode.setID(transformCounter);
			transformCounter++;
			MeshNode boxMeshNode = new MeshNode(box);
			boxMeshNode.setID(meshCounter);
			meshCounter++;

			touchTransformNode.addChild(modelTransNode);
			modelTransNode.addChild(matNode);
			matNode.addChild(boxMeshNode);
		}

		for (Model model : lod.getModels()) {

			if (model.getBoundingBox() != null) {
				// A model's box sits below both the LOD chain and that model's chain, so it
				// follows the model's placement.
				Node<?> touchTransformNode = addLODTransforms(lod, model, touchLODNode, camera, model.getType());
				touchTransformNode = addModelTransforms(lod, model, touchTransformNode, camera, model.getType());

				BoundingBox box = makeBoundBox(lod);

				MaterialNode matNode = new MaterialNode(box.getMaterial());
				matNode.setID(materialCounter);
				materialCounter++;
				Transform modelTrans = model.getBoundingBox();
				Node<?> modelTransNode = new TransformNode(modelTrans);
				modelTransNode.setID(transformCounter);
				transformCounter++;
				MeshNode boxMeshNode = new MeshNode(box);
				boxMeshNode.setID(meshCounter);
				meshCounter++;

				touchTransformNode.addChild(modelTransNode);
				modelTransNode.addChild(matNode);
				matNode.addChild(boxMeshNode);
			}

			for (Mesh mesh : model.getMeshes()) {

				// without any bounding box, a box is built from the model's extents
				if (lod.getBoundingBox() == null && model.getBoundingBox() == null) {
					Node<?> touchTransformNode = addLODTransforms(lod, model, touchLODNode, camera, model.getType());
					touchTransformNode = addModelTransforms(lod, model, touchTransformNode, camera, model.getType());

					BoundingBox box = makeBoundBox(lod);

					MaterialNode matNode = new MaterialNode(box.getMaterial());
					matNode.setID(materialCounter);
					materialCounter++;
					
					Transform modelTrans = new Transform();
					Node<?> modelTransNode = new TransformNode(modelTrans);
					modelTransNode.setID(transformCounter);
					transformCounter++;
					// Each size pair holds min in x and max in y. The scale is half the extent
					// plus a 0.1 margin, so x from -1 to 3 gives a scale of 2.1.
					modelTrans.setScale(new Vector3f((model.getxSize().y - model.getxSize().x) / 2f + 0.1f, (model.getySize().y - model.getySize().x) / 2f + 0.1f, (model.getzSize().y - model.getzSize().x) / 2f + 0.1f));
					
					// The translation is the midpoint of each extent; x from -1 to 3 gives 1.
					modelTrans.setTranslation(new Vector3f((model.getxSize().y + model.getxSize().x) / 2f, (model.getySize().y + model.getySize().x) / 2f, (model.getzSize().y + model.getzSize().x) / 2f));
					MeshNode boxMeshNode = new MeshNode(box);
					boxMeshNode.setID(meshCounter);
					meshCounter++;

					touchTransformNode.addChild(modelTransNode);
					modelTransNode.addChild(matNode);
					matNode.addChild(boxMeshNode);
				}
			}

			modelID++;
		}
		touchParent.getLock().lock();
		touchParent.addChild(touchLODNode);
		touchParent.getLock().unlock();
	}

	/**
	 * checks to see if a texture node needs to be added, if so it is added, if
	 * not the existing one is returned.
	 * 
	 * @param mesh
	 * @param parent
	 * @return the texture node, or the parent if the mesh has no texture
	 */
	private Node<?> addTextureNode(Mesh mesh, Node<?> parent) {
		boolean uniqueTexture;
		Node<?> bufferTexNode = null;
		if (mesh.getMaterial().getTexture() != null) {
			uniqueTexture = true;
			// check to se if the texture has already been added to the scene
			// graph
			for (Node<?> texNode : parent.getChildren()) {
				// NODE_TEXTURE marks a texture node. Only the parent's direct children are
				// searched.
				if (texNode.getNodeType() == Node.NODE_TEXTURE) {
					if (((TextureNode) texNode).getTexture().getTextureFilePath().equals(mesh.getMaterial().getTexture().getTextureFilePath())) {
						uniqueTexture = false;
						bufferTexNode = texNode;
					}

				}
			}
			// Add the texture node if not
			if (uniqueTexture) {
				bufferTexNode = new TextureNode(mesh.getMaterial().getTexture());
				bufferTexNode.setID(textureCounter);

				textureCounter++;
				parent.addChild(bufferTexNode);

			}
			return bufferTexNode;
		} else
			return parent;

	}

	/**
	 * Checks to see if a new materials node needs to be made, if not the old
	 * one is used.
	 * 
	 * @param mesh
	 * @param parent
	 * @return the material node
	 */
	private Node<?> addMaterialNode(Mesh mesh, Node<?> parent) {
		// Materials are matched by name among the parent's direct children, where NODE_MATERIAL
		// marks a material. If several match, the last one is reused.
		MaterialNode bufferMatNode = null;
		boolean uniqueMaterial = true;
		// check to se if the material has already been added to the scene graph
		for (Node<?> matNode : parent.getChildren()) {

			// if so set it to the already existing material node in the scene
			// graph
			if (matNode.getNodeType() == Node.NODE_MATERIAL)
				if (((MaterialNode) matNode).getMaterial().getName().equals(mesh.getMaterial().getName())) {
					uniqueMaterial = false;
					bufferMatNode = (MaterialNode) matNode;
				}

		}
		// Add the material node if not
		if (uniqueMaterial) {
			bufferMatNode = new MaterialNode(mesh.getMaterial());
			bufferMatNode.setID(materialCounter);
			materialCounter++;

			parent.addChild(bufferMatNode);

		}

		return bufferMatNode;
	}

	/**
	 * Adds the transforms and animations of a LOD to the graph as a chain.
	 * 
	 * @param lod
	 * @param model
	 * @param parent
	 * @param camera
	 * @param modelType
	 * @return the last node of the chain, or the parent if none was added
	 */
	private Node<?> addLODTransforms(LOD lod, Model model, Node<?> parent, Camera camera, int modelType) {
		TransformNode bufferTransNode;
		Node<?> currentTransNode = null;
		if (lod != null)
			for (Transform transform : lod.getTransforms()) {
				bufferTransNode = new TransformNode(transform);
				bufferTransNode.setID(transformCounter);

				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;

				} else {
					currentTransNode.addChild(bufferTransNode);
					currentTransNode = bufferTransNode;

				}
			}

		if (lod != null)
			if (lod.getAnimations() != null)
				for (AnimatedTransform animation : lod.getAnimations()) {
					TransformNode animNode = new TransformNode(animation);
					animNode.setID(transformCounter);
					transformCounter++;
					if (currentTransNode == null) {
						parent.addChild(animNode);
						currentTransNode = animNode;
					} else {
						currentTransNode.addChild(animNode);
						currentTransNode = animNode;
					}

				}

		if (currentTransNode == null)
			currentTransNode = parent;

		return currentTransNode;
	}

	/**
	 * Adds the transforms and animations for a model to the graph, followed by
	 * a sprite or billboard transform for those model types.
	 * 
	 * @param lod
	 * @param model
	 * @param parent
	 * @param camera
	 * @param modelType
	 * @return the last node of the chain, or the parent if none was added
	 */
	private Node<?> addModelTransforms(LOD lod, Model model, Node<?> parent, Camera camera, int modelType) {
		TransformNode bufferTransNode;
		Node<?> currentTransNode = null;
		if (model != null) {
			// A model with no transforms still gets one zero-translation node. This guarantees a
			// fresh chain end that the cleanup in addLODNode can remove.
			if (model.getTransforms().size() == 0) {
				Transform modelTransform = new Transform();
				modelTransform.setTranslation(new Vector3f(0, 0, 0));
				bufferTransNode = new TransformNode(modelTransform);
				bufferTransNode.setID(transformCounter);
				transformCounter++;
				parent.addChild(bufferTransNode);
				currentTransNode = bufferTransNode;

			} else {

				for (Transform modelTransform : model.getTransforms()) {
					bufferTransNode = new TransformNode(modelTransform);
					bufferTransNode.setID(transformCounter);
					transformCounter++;
					if (currentTransNode == null) {
						parent.addChild(bufferTransNode);
						currentTransNode = bufferTransNode;

					} else {
						currentTransNode.addChild(bufferTransNode);
						currentTransNode = bufferTransNode;

					}
				}

			}
			for (AnimatedTransform animation : model.getAnimations()) {
				TransformNode animNode = new TransformNode(animation);
				animNode.setID(transformCounter);
				transformCounter++;

				if (currentTransNode == null) {
					parent.addChild(animNode);
					currentTransNode = animNode;
				} else {
					currentTransNode.addChild(animNode);
					currentTransNode = animNode;
				}
			}

			// Type 1 appends a sprite transform and type 2 a billboard transform, each placed at
			// the end of the chain below the model's transforms and animations. Both are built
			// from the camera and the LOD position.
			if (modelType == Model.TYPE_SPRITE) {
				SpriteTransform spriteTransform = new SpriteTransform(camera, lod.getPosition());
				TransformNode spriteTransformNode = new TransformNode(spriteTransform);
				spriteTransformNode.setID(transformCounter);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(spriteTransformNode);
					currentTransNode = spriteTransformNode;

				} else {
					currentTransNode.addChild(spriteTransformNode);
					currentTransNode = spriteTransformNode;

				}
			} else if (modelType == Model.TYPE_BILLBOARD) {

				BillboardTransform billboardTransform = new BillboardTransform(camera, lod.getPosition());
				TransformNode billboardTransformNode = new TransformNode(billboardTransform);
				billboardTransformNode.setID(transformCounter);
				transformCounter++;
				if (currentTransNode == null) {
					parent.addChild(billboardTransformNode);
					currentTransNode = billboardTransformNode;

				} else {
					currentTransNode.addChild(billboardTransformNode);
					currentTransNode = billboardTransformNode;

				}
			}

		}

		if (currentTransNode == null) {
			currentTransNode = parent;
		}
		return currentTransNode;
	}

	/**
	 * Adds a mesh to the scene graph.
	 * 
	 * @param mesh
	 * @param parent
	 * @param id
	 * @return the new mesh node
	 */
	private Node<?> addMesh(Mesh mesh, Node<?> parent, int id) {

		// Mesh node IDs come from meshCounter.
		MeshNode bufferMeshNode = new MeshNode(mesh);
		bufferMeshNode.setID(meshCounter);
		meshCounter++;
		parent.addChild(bufferMeshNode);

		return bufferMeshNode;
	}

	/**
	 * Finds all of the nodes which have a parameter ID, and deactivates them.
	 * 
	 * 
	 * @param parent
	 * @param id
	 */
	protected void disableChildNodesWithID(Node<?> parent, int id) {
		// Children are handled depth first, before their parent's check. IDs come from separate
		// counters per node type, so one id can match nodes of several types.
		for (Node<?> node : parent.getChildren()) {

			this.disableChildNodesWithID(node, id);

			if (node.getID() == id) {
				node.deactivate();
			}

		}

	}

	/**
	 * Finds all of the nodes which have a parameter ID, and activates them.
	 * 
	 * 
	 * @param parent
	 * @param id
	 */
	protected void enableChildNodesWithID(Node<?> parent, int id) {
		// Same depth-first walk as disableChildNodesWithID, activating instead.
		for (Node<?> node : parent.getChildren()) {

			this.enableChildNodesWithID(node, id);

			if (node.getID() == id) {
				node.activate();
			}

		}

	}
}
