/*
 * Holds one mesh's vertices, normals, texture coordinates, colours, material and indices, and
 * turns them into GPU buffers for drawing. A build method calls loadIntoBuffers. That method
 * interleaves position, normal and texture data into one float array with one element per distinct
 * index, and copies the indices into a short buffer. The build method then uploads both into GL
 * buffer objects, generating their ids only on the first call. The offsets, stride and use flags
 * that a renderer needs to read the interleaved layout are set during that step, so they hold real
 * values only after a build. A static switch shared by every mesh lets the source lists be dropped
 * once loaded.
 */
package com.selrifen.androidar.data.representation.model;

import android.opengl.GLES20;
import android.util.Log;

import com.selrifen.androidar.data.representation.graph.Node;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.media.opengl.GL2ES2;

/**
 * A class to store the materials, vertices, indices, vertex normals and texture coords associated with
 * a mesh.
 */
public class Mesh extends Renderable 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Highest index seen by addIndice, or -1 before any; setIndices does not update it.
	 */
	protected short maxIndice = -1;
	protected int numUniqueVertices = -1;
	
	boolean GL11VBOsGenerated = false;
	boolean GL20VBOsGenerated = false;
	
	/**
	 * GL buffer object ids; -1 means not yet generated, so a build call generates each id once and
	 * re-uploads into the same object on later calls.
	 */
	int elementBufferObject = -1;
	int indiceBufferObject = -1;
	int colourBufferObject = -1;

	/**
	 * Static and one-way: once set, every mesh that loads its buffers afterwards nulls its vertex,
	 * normal, texture-coordinate and index lists, and those getters then return null.
	 */
	private static boolean releaseDataAfterLoadedIntoBuffers = false;
	
	public static void releaseDataAfterLoadedIntoBuffers()
	{
		Mesh.releaseDataAfterLoadedIntoBuffers = true;
	}
	
	protected short[] indicesData;
	
	private FloatBuffer elementBuffer;
	private ByteBuffer indexBuffer;
	private ByteBuffer ibb;
	private ByteBuffer colourBuffer;
	
	private boolean useVerts = false;
	private boolean useNormals = false;
	private boolean useTexCoords = false;
	private boolean useColours = false;

	/**
	 * Offsets count floats within one interleaved element; these defaults stay until
	 * loadIntoBuffers recomputes them for the attributes present.
	 */
	private int vertOffset = 0;
	private int normalOffset = 3;
	private int texCoord0Offset = 6;
	
	private final int vertSize = 3, normalSize = 3, textCoordSize = 2, colourSize = 4;
	private int elementSize = 0;
	/**
	 * Byte distance between consecutive interleaved elements: elementSize times four bytes per
	 * float.
	 */
	private int stride = 0;
	
	protected ArrayList<Vertex> vertices = null;
	protected ArrayList<TextureCoord> textureCoords = null;
	protected ArrayList<Normal> normals = null;
	protected ArrayList<ColourRGBA> colours = null;
	protected Material material = null;
	protected ArrayList<Indice> indices = null;

	protected int numVertices, numTextureCoords, numNormals, numIndices, numColours;

	public Mesh()
	{
		indices = new ArrayList<Indice>();
		numVertices = 0;
		numTextureCoords = 0;
		numNormals = 0;
		numIndices = 0;
		numColours = 0;
	}

	/**
	 * All three lists must be non-null, since their sizes are read; colours stay null and the
	 * index list starts empty.
	 */
	public Mesh(ArrayList<Vertex> verts, ArrayList<Normal> norms, ArrayList<TextureCoord> coords, Material mat)
	{
		vertices = verts;
		normals = norms;
		textureCoords = coords;
		material = mat;

		indices = new ArrayList<Indice>();
		numVertices = verts.size();
		numTextureCoords = coords.size();
		numNormals = norms.size();
		numIndices = 0;
		numColours = 0;
	}

	public ArrayList<Vertex> getVertices()
	{
		return vertices;
	}

	public ArrayList<ColourRGBA> getColours()
	{
		return colours;
	}

	public ArrayList<TextureCoord> getTextureCoords()
	{
		return textureCoords;
	}
	
	public ArrayList<Normal> getNormals()
	{
		return normals;
	}
	
	public Material getMaterial()
	{
		return material;
	}
	
	/**
	 * Same as setMaterial: a null argument is ignored and the current material kept.
	 */
	public void setMaterials(Material material)
	{
		if (material != null)
		{
			this.material = material;
		}
	}
	
	public void setMaterial(Material mat)
	{
		if (mat != null)
		{
			material = mat;
		}
	}
	
	public ArrayList<Indice> getIndices() 
	{
		return indices;
	}

	/**
	 * A null list is ignored; otherwise the count follows the new list, but maxIndice keeps its
	 * old value.
	 */
	public void setIndices(ArrayList<Indice> indices) 
	{
		if (indices != null)
		{
			this.indices = indices;
			numIndices = indices.size();
			dirty = true;
		}
	}
	
	/**
	 * Keeps a running maximum so getHighestIndice needs no scan; the argument must be non-null.
	 */
	public void addIndice(Indice indice) throws Exception 
	{
		if (indice.getIndex() > maxIndice)
		{
			maxIndice = indice.getIndex();
		}
		indices.add(indice);
		numIndices++;
		dirty = true;
	}
	
	public short getHighestIndice()
	{
		return maxIndice;
	}
	

	public int getNumColours()
	{
		return numColours;
	}
	
	public int getNumVertices()
	{
		return numVertices;
	}
	
	public int getNumNormals()
	{
		return numNormals;
	}
	
	public int getNumTextureCoords()
	{
		return numTextureCoords;
	}
	
	public int getNumIndices()
	{
		return numIndices;
	}
	
	/**
	 * A null list keeps the current list and count, yet the mesh is still marked dirty; the other
	 * list setters below behave the same way.
	 */
	public void setVertices(ArrayList<Vertex> vertices)
	{
		if (vertices != null)
		{
			this.vertices = vertices;
			this.numVertices = vertices.size();
		}
		this.dirty = true;
	}

	public void setTextureCoords(ArrayList<TextureCoord> textureCoords)
	{
		if (textureCoords != null)
		{
			this.textureCoords = textureCoords;
			this.numTextureCoords = textureCoords.size();
		}
		this.dirty = true;
	}
	
	public void setNormals(ArrayList<Normal> normals)
	{
		if (normals != null)
		{
			this.normals = normals;
			this.numNormals = normals.size();
		}
		this.dirty = true;
	}

	public void setColours(ArrayList<ColourRGBA> colours)
	{
		if (colours != null)
		{
			this.colours = colours;
			this.numColours = colours.size();
		}

		this.dirty = true;
	}

	
	/**
	 * Each attribute that is present takes the next slot in an element. With vertices, normals and
	 * texture coords the layout is position at 0, normal at 3 and texture at 6, giving an
	 * elementSize of 8 floats and a stride of 32 bytes. Without normals the texture slot moves to
	 * 3, elementSize is 5 and stride is 20. The use flags are only ever set to true here.
	 */
	private void loadIntoBuffers()
	{
		Vertex vertex;
		Normal normal;
		TextureCoord textCoord;
		
		float[] elements = null;
		byte[] colours = null;
		
		int elementSize = 0;
		int lastIndice = -1;

		if (getNumVertices() > 0)
		{
			useVerts = true;
			vertOffset = elementSize;
			elementSize += vertSize;
		}

		if (getNumNormals() > 0)
		{
			useNormals = true;
			normalOffset = elementSize;
			elementSize += normalSize;
		}

		if (getNumTextureCoords() > 0)
		{
			useTexCoords = true;
			texCoord0Offset = elementSize;
			elementSize += textCoordSize;
		}
		
		// Sized at four bytes per index.
		if (getNumColours() > 0)
		{
			colours = new byte[getNumIndices() * 4];
		}
		
		this.elementSize = elementSize;
		stride = elementSize * 4;

		// The highest index sets the element count: indices 0,1,2,2,3 give numUniqueVertices 4.
		// With no indices the count is 0, elements stays null and elementBuffer keeps whatever it
		// held before.
		lastIndice = -1;
		for(Indice index : getIndices())
		{

			if(index.getIndex() > lastIndice)
			{
				lastIndice = index.getIndex();
			}
		}

		numUniqueVertices = lastIndice + 1;

		if(lastIndice != -1)
		{
			elements = new float[numUniqueVertices * elementSize];
		}

		int j = 0;
		lastIndice = -1;
		// Element j is written the first time an index larger than every earlier one appears,
		// taking attributes at that index's vertex, normal and texture positions. Slot j therefore
		// matches index value j when new indices first appear in the order 0,1,2 and so on.
		// Repeated or lower indices are skipped.
		for (Indice index : getIndices()) 
		{

			if (index.getIndex() > lastIndice)
			{
				if (useVerts)
				{
					vertex = getVertices().get(index.getVerticeIndex());

					elements[j * elementSize + vertOffset] = vertex.getX();
					elements[j * elementSize + vertOffset + 1] = vertex.getY();
					elements[j * elementSize + vertOffset + 2] = vertex.getZ();
				}

				if (useNormals)
				{
					normal = getNormals().get(index.getNormalIndex());

					elements[j * elementSize + normalOffset] = normal.getxNormal();
					elements[j * elementSize + normalOffset + 1] = normal.getyNormal();
					elements[j * elementSize + normalOffset + 2] = normal.getzNormal();
				}

				if (useTexCoords) 
				{
					textCoord = getTextureCoords().get(index.getTexCoordIndex());
					elements[j * elementSize + texCoord0Offset] = textCoord.getuPoint();
					elements[j * elementSize + texCoord0Offset + 1] = textCoord.getvPoint();
				}
				lastIndice = index.getIndex();
				j++;
			}
		}
		
		// Release the data
		if(Mesh.releaseDataAfterLoadedIntoBuffers)
		{
			this.vertices = null;
			this.normals = null;
			this.textureCoords = null;
			
			Log.i("Mesh", "Vertex, normal and texture coordinate data released after loaded into buffers.");
		}

		// This array is kept from an earlier call unless the number of indices has changed.
		if (indicesData == null || indicesData.length != indices.size())
		{
			indicesData = new short[indices.size()];
		}

		// Copies each index value in list order, repeats included, for indexed drawing.
		for (int i = 0; i < indices.size(); i++)
		{
			indicesData[i] = indices.get(i).getIndex();
		}

		if (indicesData != null)
		{
			indexBuffer = ByteBuffer.allocate(indices.size() * 4);
			indexBuffer.order(ByteOrder.nativeOrder());
			ShortBuffer indexBuffer1 = indexBuffer.asShortBuffer();
			indexBuffer1.put(indicesData);
			((Buffer) indexBuffer1).position(0);
			((Buffer) indexBuffer).position(0);
		}

		if (elements != null) 
		{
			// A direct, native-order buffer of numUniqueVertices times elementSize floats at four
			// bytes each; position is reset to 0 so an upload reads from the start.
			ByteBuffer ebb = ByteBuffer.allocateDirect(numUniqueVertices * elementSize * 4);
			ebb.order(ByteOrder.nativeOrder());
			elementBuffer = ebb.asFloatBuffer();
			elementBuffer.put(elements);
			((Buffer) elementBuffer).position(0);

		}
		
		if (colours != null)
		{
			ByteBuffer cbb = ByteBuffer.allocateDirect(getNumIndices() * 4 * 4);
			cbb.order(ByteOrder.nativeOrder());
			colourBuffer = cbb;
			colourBuffer.put(colours);
			((Buffer) colourBuffer).position(0);
		} else
		{
			colourBuffer = null;
		}
		
		// Release the data
		if(Mesh.releaseDataAfterLoadedIntoBuffers)
		{
			// Indices are dropped only after indicesData and the index buffer have been filled
			// from them.
			this.indices = null;
			
			System.gc();
			
			Log.i("Mesh", "Index data released after loaded into buffers.");
		}
	}

	public void buildForGL11()
	{
	}

	/**
	 * Uses the context from Node.getDesktopGLContext as GL2ES2 and needs it current on the calling
	 * thread. It rebuilds the CPU buffers, then uploads indices and interleaved data. The vertex
	 * upload is numUniqueVertices times elementSize times 4 bytes, e.g. 4 vertices of 8 floats
	 * give 128 bytes.
	 */
	public void buildforDesktopGLES20()
	{
		final GL2ES2 context = (GL2ES2)Node.getDesktopGLContext();

		loadIntoBuffers();

		final int bufferObject[] = new int[1];

		if (indexBuffer != null)
		{
			if (indiceBufferObject == -1)
			{
				context.glGenBuffers(1, bufferObject, 0);
				indiceBufferObject = bufferObject[0];
			}

			context.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, indiceBufferObject);
			context.glBufferData(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, GL2ES2.GL_STATIC_DRAW);
		}

		if (elementBuffer != null)
		{
			if (elementBufferObject == -1)
			{
				context.glGenBuffers(1, bufferObject, 0);
				elementBufferObject = bufferObject[0];
			}

			context.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, elementBufferObject);
			context.glBufferData(GL2ES2.GL_ARRAY_BUFFER, numUniqueVertices * elementSize * 4, elementBuffer, GL2ES2.GL_STATIC_DRAW);
		}

		// Unbinding both targets keeps later GL calls elsewhere from altering these buffer
		// objects.
		context.glBindBuffer(GL2ES2.GL_ARRAY_BUFFER, 0);
		context.glBindBuffer(GL2ES2.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL20VBOsGenerated = true;
	}

	/**
	 * Android counterpart of buildforDesktopGLES20 through the static GLES20 bindings; it must run
	 * on the thread holding the current GL context.
	 */
	public void buildForGLES20()
	{
		loadIntoBuffers();

		int[] bufferObject = new int[1];

		if (indexBuffer != null)
		{
			if (indiceBufferObject == -1)
			{
				GLES20.glGenBuffers(1, bufferObject, 0);
				indiceBufferObject = bufferObject[0];
			}

			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indiceBufferObject);
			GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity(), indexBuffer, GLES20.GL_STATIC_DRAW);
		}

		if (elementBuffer != null)
		{
			if (elementBufferObject == -1)
			{
				GLES20.glGenBuffers(1, bufferObject, 0);
				elementBufferObject = bufferObject[0];
			}

			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, elementBufferObject);
			GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, numUniqueVertices * elementSize * 4, elementBuffer, GLES20.GL_STATIC_DRAW);
		}

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL20VBOsGenerated = true;
	}
	
	public boolean useVerts() 
	{
		return useVerts;
	}

	public boolean useNormals() 
	{
		return useNormals;
	}

	public boolean useTexCoords()
	{
		return useTexCoords;
	}

	/**
	 * Holds its real value only after a build call; before that it is 0.
	 */
	public int stride()
	{
		return stride;
	}
	
	public int vertOffset() 
	{
		return vertOffset;
	}

	public int normalOffset() 
	{
		return normalOffset;
	}
		
	public int texCoord0Offset() 
	{
		return texCoord0Offset;
	}

	public int vertSize() 
	{
		return vertSize;
	}
	
	public int textCoordSize()
	{
		return textCoordSize;
	}

	/**
	 * Returns the GL buffer object id, not the CPU buffer; -1 until a build has generated it.
	 */
	public int getElementBuffer()
	{
		return elementBufferObject;
	}
	
	public int getIndiceBuffer() 
	{
		return indiceBufferObject;
	}
	
	public boolean gl20VBOGenerated()
	{
		return this.GL20VBOsGenerated;
	}

	public boolean gl11VBOGenerated()
	{
		return this.GL11VBOsGenerated;
	}

	/**
	 * Releases the CPU-side buffers and resets the counts and build flags. The GL buffer ids are
	 * kept, so a later build uploads into the same objects, and the vertex, normal and index lists
	 * are left in place.
	 */
	public void destroyMesh() 
	{
		if (colourBuffer != null) 
		{
			((Buffer) colourBuffer).clear();
			colourBuffer = null;
		}
		
		if (elementBuffer != null) 
		{
			((Buffer) elementBuffer).clear();
			elementBuffer = null;
		}
		
		GL11VBOsGenerated = false;
		GL20VBOsGenerated = false;

		numColours = 0;
		numIndices = 0;
		numNormals = 0;
		numTextureCoords = 0;
		numUniqueVertices = 0;
		numVertices = 0;
	}
}
