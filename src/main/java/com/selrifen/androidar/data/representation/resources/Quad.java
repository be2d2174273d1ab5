package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;

import java.util.ArrayList;

/**
 * A quad centred on the origin in the XY plane, width along X and height along Y, facing +Z. Two
 * counter-clockwise triangles; texture coordinate (0,0) is the bottom left corner and (1,1) the
 * top right.
 */
public class Quad extends Mesh
{
	private static final long serialVersionUID = 1L;

	public Quad(Material material, float width, float height)
	{
		super(new ArrayList<Vertex>(), new ArrayList<Normal>(), new ArrayList<TextureCoord>(), material);

		float halfWidth = width / 2.0f;
		float halfHeight = height / 2.0f;

		// Corners counter-clockwise from the bottom left; corner n uses texture coordinate n.
		vertices.add(new Vertex(-halfWidth, -halfHeight, 0.0f));
		vertices.add(new Vertex(halfWidth, -halfHeight, 0.0f));
		vertices.add(new Vertex(halfWidth, halfHeight, 0.0f));
		vertices.add(new Vertex(-halfWidth, halfHeight, 0.0f));

		normals.add(new Normal(0.0f, 0.0f, 1.0f));

		textureCoords.add(new TextureCoord(0.0f, 0.0f));
		textureCoords.add(new TextureCoord(1.0f, 0.0f));
		textureCoords.add(new TextureCoord(1.0f, 1.0f));
		textureCoords.add(new TextureCoord(0.0f, 1.0f));

		numVertices = vertices.size();
		numNormals = normals.size();
		numTextureCoords = textureCoords.size();

		try
		{
			addIndice(new Indice(0, 0, 0, (short) 0));
			addIndice(new Indice(1, 0, 1, (short) 1));
			addIndice(new Indice(2, 0, 2, (short) 2));
			addIndice(new Indice(0, 0, 0, (short) 0));
			addIndice(new Indice(2, 0, 2, (short) 2));
			addIndice(new Indice(3, 0, 3, (short) 3));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
