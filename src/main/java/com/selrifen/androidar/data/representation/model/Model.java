/*
 * Holds one loaded model: its meshes, transforms, textures and animations, model-wide vertex,
 * texture-coordinate, normal and colour lists with their counts, and per-axis bounds. addVertex
 * and addMesh widen the bounds from every vertex they see. addMesh and setMeshes keep the index
 * count in step with the meshes. Loading and loaded flags let other code record progress;
 * processed is volatile, so a value written on one thread is seen by others reading loaded().
 */
package com.selrifen.androidar.data.representation.model;

import com.selrifen.androidar.data.representation.vector.Vector2f;

import java.io.Serializable;
import java.util.ArrayList;

public class Model implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values meant for setType; the type field is not checked against them.
	 */
	public static final int TYPE_MODEL = 0;
	public static final int TYPE_SPRITE = 1;
	public static final int TYPE_BILLBOARD = 2;
	public static final int TYPE_MODEL_NOLIGHTING = 3;
	
	private int type;
	private int id;

	private String pathToModel;
	private String materialsFile;
	private String verticesFile;

	private Transform boundingBoxTransform;
	
	private boolean beingProcessed = false;
	
	private volatile boolean processed = false;

	private ArrayList<Mesh> meshes;
	private ArrayList<Transform> transforms;
	private ArrayList<Texture> textures;
	private ArrayList<AnimatedTransform> animations;
	
	private ArrayList<Vertex> vertices;
	protected ArrayList<TextureCoord> textureCoords;
	protected ArrayList<Normal> normals;
	protected ArrayList<ColourRGBA> colours;
	
	private int numVertices = 0;
	private int numColours;
	private int numTextureCoords = 0;
	private int numNormals = 0;
	private int numIndices = 0;
	
	/**
	 * Each vector holds the lowest value on one axis in x and the highest in y. The bounds start
	 * empty and only widen from the vector's starting values.
	 */
	protected Vector2f xSize = emptyBounds();
	protected Vector2f ySize = emptyBounds();
	protected Vector2f zSize = emptyBounds();
	
	/**
	 * Starting the low end at positive infinity and the high end at negative infinity lets the
	 * first vertex set both, e.g. a lone vertex with x = 2 gives xSize (2, 2).
	 */
	private static Vector2f emptyBounds()
	{
		Vector2f bounds = new Vector2f();
		bounds.x = Float.POSITIVE_INFINITY;
		bounds.y = Float.NEGATIVE_INFINITY;
		return bounds;
	}
	
	public Model(String path)
	{
		pathToModel = path;
		
		meshes = new ArrayList<Mesh>();
		transforms = new ArrayList<Transform>();
		textures = new ArrayList<Texture>();
		animations = new ArrayList<AnimatedTransform>();
		
		vertices = new ArrayList<Vertex>();
		textureCoords = new ArrayList<TextureCoord>();
		normals = new ArrayList<Normal>();
		colours = new ArrayList<ColourRGBA>();
	}

	/**
	 * Adds the mesh's index count but does not add its vertices to numVertices. The mesh's vertex
	 * list must be non-null, so a mesh from the no-argument constructor, or one whose data was
	 * released, cannot be added. Example: vertices with x of 2, -1 and 5 leave xSize at (-1, 5).
	 */
	public void addMesh(Mesh mesh)
	{
		meshes.add(mesh);
		numIndices += mesh.getNumIndices();
		
		for (Vertex vertex : mesh.getVertices())
		{
			if (vertex.getX() < xSize.x) xSize.x = vertex.getX();
			if (vertex.getX() > xSize.y) xSize.y = vertex.getX();
	
			if (vertex.getY() < ySize.x) ySize.x = vertex.getY();
			if (vertex.getY() > ySize.y) ySize.y = vertex.getY();
	
			if (vertex.getZ() < zSize.x) zSize.x = vertex.getZ();
			if (vertex.getZ() > zSize.y) zSize.y = vertex.getZ();
		}
	}
	
	public ArrayList<Mesh> getMeshes()
	{
		return meshes;
	}
	
	public ArrayList<Texture> getTextures() {
		return textures;
	}

	public void setTextures(ArrayList<Texture> textures) {
		this.textures = textures;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ArrayList<Transform> getTransforms() {
		return transforms;
	}

	public void setTransforms(ArrayList<Transform> transforms) {
		this.transforms = transforms;
	}
	
	public void setAnimations(ArrayList<AnimatedTransform> animations)
	{
		this.animations = animations;
	}
	
	public ArrayList<AnimatedTransform> getAnimations()
	{
		return animations;
	}

	/**
	 * Recounts numIndices from scratch over the new list; the bounds are not recomputed, so they
	 * still cover every vertex seen before.
	 */
	public void setMeshes(ArrayList<Mesh> meshes)
	{
		this.meshes = meshes;
		
		numIndices = 0;
		
		for (Mesh mesh : meshes)
		{
			numIndices += mesh.getNumIndices();
		}
	}
	
	public String getMaterialsFile()
	{
		return materialsFile;
	}
	
	public void setMaterialsFile(String materialsFile)
	{
		this.materialsFile = materialsFile;
	}
	
	public String getVerticesFile()
	{
		return verticesFile;
	}
	
	public void setVerticesFile(String verticesFile)
	{
		this.verticesFile = verticesFile;
	}
	
	/**
	 * Updates the bounds and the count together; addTextureCoord, addNormal and addColour only
	 * append and count.
	 */
	public void addVertex(Vertex vertex)
	{
		vertices.add(vertex);
		if (vertex.getX() < xSize.x) xSize.x = vertex.getX();
		if (vertex.getX() > xSize.y) xSize.y = vertex.getX();

		if (vertex.getY() < ySize.x) ySize.x = vertex.getY();
		if (vertex.getY() > ySize.y) ySize.y = vertex.getY();

		if (vertex.getZ() < zSize.x) zSize.x = vertex.getZ();
		if (vertex.getZ() > zSize.y) zSize.y = vertex.getZ();
		numVertices++;
	}
	
	public void addTextureCoord(TextureCoord textureCoord)
	{
		textureCoords.add(textureCoord);
		numTextureCoords++;
	}
	
	public void addNormal(Normal normal)
	{
		normals.add(normal);
		numNormals++;
	}
	
	public void addColour(ColourRGBA colour)
	{
		colours.add(colour);
		numColours++;
	}
	
	public ArrayList<Vertex> getVertices()
	{
		return vertices;
	}
	
	public ArrayList<TextureCoord> getTextureCoords()
	{
		return textureCoords;
	}
	
	public ArrayList<Normal> getNormals()
	{
		return normals;
	}
	
	public ArrayList<ColourRGBA> getColours()
	{
		return colours;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public String getPathToModel()
	{
		return pathToModel;
	}

	/**
	 * Reads the volatile flag written by setLoaded; nothing in this class clears it once true.
	 */
	public boolean loaded() 
	{
		return this.processed;
	}

	public void setLoaded() 
	{
		this.processed = true;
	}
	
	/**
	 * Marks loading as begun; nothing in this class clears it.
	 */
	public void setLoading() 
	{
		this.beingProcessed = true;
	}
	
	public boolean loading() 
	{
		return this.beingProcessed;
	}
	
	public void setBoundingBox(Transform box)
	{
		this.boundingBoxTransform = box;
	}

	public Transform getBoundingBox() 
	{
		return this.boundingBoxTransform;
	}
	
	public int getNumColours()
	{
		return numColours;
	}
	
	/**
	 * Counts set this way overwrite the running totals and need not match the list sizes.
	 */
	public void setNumColours(int numColours)
	{
		this.numColours = numColours;
	}
	
	public void setNumVertices(int numVertices) {
		this.numVertices = numVertices;
	}

	public void setNumTextureCoords(int numTextureCoords) {
		this.numTextureCoords = numTextureCoords;
	}

	public void setNumNormals(int numNormals) {
		this.numNormals = numNormals;
	}

	public void setNumIndices(int numIndices) {
		this.numIndices = numIndices;
	}

	public Vector2f getxSize() {
		return xSize;
	}

	public Vector2f getySize() {
		return ySize;
	}

	public Vector2f getzSize() {
		return zSize;
	}

	/**
	 * Replaces the bounds vector itself, so later addVertex and addMesh calls widen the supplied
	 * vector in place.
	 */
	public void setXSize(Vector2f xSize) {
		this.xSize = xSize;
	}

	public void setYSize(Vector2f ySize) {
		this.ySize = ySize;
	}

	public void setZSize(Vector2f zSize) {
		this.zSize = zSize;
	}

	public int getNumVertices() {
		return numVertices;
	}

	public int getNumNormals() {
		return numNormals;
	}

	public int getNumTextureCoords() {
		return numTextureCoords;
	}

	public int getNumIndices() {
		return numIndices;
	}

	public void setPathToModel(String path) {
		this.pathToModel = path;
	}
}
