/*
 * Builds a fixed cube mesh spanning -1 to 1 on each axis, with one filled material whose diffuse
 * colour comes from the caller's colour. The constructor fills the inherited vertex, normal and
 * texture coordinate lists, records their sizes, then adds 36 indices, six per face. Each index
 * pairs a corner vertex with the face's normal and one of four texture coordinates.
 */
package com.selrifen.androidar.data.representation.resources;

import com.selrifen.androidar.data.representation.model.ColourRGBA;
import com.selrifen.androidar.data.representation.model.Indice;
import com.selrifen.androidar.data.representation.model.Material;
import com.selrifen.androidar.data.representation.model.Mesh;
import com.selrifen.androidar.data.representation.model.Normal;
import com.selrifen.androidar.data.representation.model.TextureCoord;
import com.selrifen.androidar.data.representation.model.Vertex;
import com.selrifen.androidar.data.representation.vector.Vector4f;

import java.util.ArrayList;

/**
 * The four texture coordinate fields point into the list filled in the constructor, so their
 * values must follow its order: 0 is (0,0), 1 is (1,1), 2 is (1,0) and 3 is (0,1).
 */
public class BoxMesh extends Mesh
  {

    /** Texture coordinate index of the top left corner */
    private int TTL = 3;
    /** Texture coordinate index of the bottom right corner */
    private int TBR = 2;
    /** Texture coordinate index of the top right corner */
    private int TTR = 1;
    /** Texture coordinate index of the bottom left corner */
    private int TBL = 0;
    
    public BoxMesh(ColourRGBA colour)
      {
        vertices = new ArrayList<Vertex>();
        normals = new ArrayList<Normal>();
        textureCoords = new ArrayList<TextureCoord>();
        material = new Material("DIFFUSE_BOX_MATERIAL");
        // A failure while setting the draw type is only printed, and construction continues.
        try
          {
            material.setDrawType(Material.POLYGON_FILLED);
          }
        catch (Exception e1)
          {
            e1.printStackTrace();
          }
        // Corners 0 to 3 lie on y = -1 and corners 4 to 7 on y = 1. The indices below refer to
        // corners by position, so reordering this list breaks every face.
        vertices.add(new Vertex(-1.0f, -1.0f, -1.0f));
        vertices.add(new Vertex(1.0f, -1.0f, -1.0f));
        vertices.add(new Vertex(1.0f, -1.0f, 1.0f));
        vertices.add(new Vertex(-1.0f, -1.0f, 1.0f));
        vertices.add(new Vertex(-1.0f, 1.0f, 1.0f));
        vertices.add(new Vertex(-1.0f, 1.0f, -1.0f));
        vertices.add(new Vertex(1.0f, 1.0f, -1.0f));
        vertices.add(new Vertex(1.0f, 1.0f, 1.0f));

        // One normal per face, in the order z+, z-, x-, x+, y-, y+. For example, normal 4 (0,-1,0)
        // serves face 1, which is built only from corners 0 to 3.
        normals.add(new Normal(0, 0, 1));
        normals.add(new Normal(0, 0, -1));
        normals.add(new Normal(-1, 0, 0));
        normals.add(new Normal(1, 0, 0));
        normals.add(new Normal(0, -1, 0));
        normals.add(new Normal(0, 1, 0));

        textureCoords.add(new TextureCoord(0.0f, 0.0f));
        textureCoords.add(new TextureCoord(1.0f, 1.0f));
        textureCoords.add(new TextureCoord(1.0f, 0.0f));
        textureCoords.add(new TextureCoord(0.0f, 1.0f));

        // The counts are taken after the lists are filled, so they cover all 8 vertices, 6 normals
        // and 4 coordinates.
        numVertices = vertices.size();
        numNormals = normals.size();
        numTextureCoords = textureCoords.size();

        material.setDiffuseColour(new Vector4f(colour.redAsFloat(),colour.greenAsFloat(),colour.blueAsFloat(), colour.alphaAsFloat()));
        
        // Each face is two triangles that share a diagonal. Face 1 uses corners (0,1,2) and
        // (0,2,3), so the fourth argument repeats 0 and 2 for the shared corners, and 1 and 3
        // appear once. This gives four numbers per face and 24 in all.
        try
          {
            // Face 1
            super.addIndice(new Indice(0, 4, TBL, (short) 0));
            super.addIndice(new Indice(1, 4, TBR, (short) 1));
            super.addIndice(new Indice(2, 4, TTR, (short) 2));
            super.addIndice(new Indice(0, 4, TBL, (short) 0));
            super.addIndice(new Indice(2, 4, TTR, (short) 2));
            super.addIndice(new Indice(3, 4, TTL, (short) 3));

            // Face 2
            super.addIndice(new Indice(1, 1, TBL, (short) 4));
            super.addIndice(new Indice(0, 1, TBR, (short) 5));
            super.addIndice(new Indice(5, 1, TTR, (short) 6));
            super.addIndice(new Indice(1, 1, TBL, (short) 4));
            super.addIndice(new Indice(5, 1, TTR, (short) 6));
            super.addIndice(new Indice(6, 1, TTL, (short) 7));

            // Face 3
            super.addIndice(new Indice(2, 3, TBL, (short) 8));
            super.addIndice(new Indice(1, 3, TBR, (short) 9));
            super.addIndice(new Indice(6, 3, TTR, (short) 10));
            super.addIndice(new Indice(2, 3, TBL, (short) 8));
            super.addIndice(new Indice(6, 3, TTR, (short) 10));
            super.addIndice(new Indice(7, 3, TTL, (short) 11));
            
            // Face 4
            super.addIndice(new Indice(3, 0, TBL, (short) 12));            
            // Face 4 lists its triangles in a different corner order, (3,7,4) then (3,2,7), but
            // still maps the same four texture corners.
            super.addIndice(new Indice(7, 0, TTR, (short) 13));
            super.addIndice(new Indice(4, 0, TTL, (short) 14));
            super.addIndice(new Indice(3, 0, TBL, (short) 12));
            super.addIndice(new Indice(2, 0, TBR, (short) 15));
            super.addIndice(new Indice(7, 0, TTR, (short) 13));
                        

            // Face 5
            super.addIndice(new Indice(4, 2, TTR, (short) 16));
            super.addIndice(new Indice(0, 2, TBL, (short) 17));
            super.addIndice(new Indice(3, 2, TBR, (short) 18));
            super.addIndice(new Indice(4, 2, TTR, (short) 16));
            super.addIndice(new Indice(5, 2, TTL, (short) 19));
            super.addIndice(new Indice(0, 2, TBL, (short) 17));


            // Face 6
            super.addIndice(new Indice(6, 5, TTR, (short) 20));
            super.addIndice(new Indice(5, 5, TTL, (short) 21));
            super.addIndice(new Indice(4, 5, TBL, (short) 22));
            super.addIndice(new Indice(6, 5, TTR, (short) 20));
            super.addIndice(new Indice(4, 5, TBL, (short) 22));
            super.addIndice(new Indice(7, 5, TBR, (short) 23));
            
          }
        catch (Exception e)
          {
            // Any failure while adding indices prints a message and ends the whole process with
            // status 1, so no half-indexed box is returned.
            e.printStackTrace();
            System.out.print("Exception caught while adding indices for the bounding box! " + e.getMessage());
            System.exit(1);
          }
      }
  }
