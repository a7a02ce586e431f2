/*
 * Stores an indexed polygon mesh and turns its vertices into lit, camera-space and screen-space
 * values. Geometry comes from a packed byte array, from merging other meshes, or from addVertex
 * and addFace on preallocated arrays; allocate sizes every array and resets the transform to
 * neutral. Transform setters record rotation, scale, shear and translation, pick a transformType
 * tier and mark dirtyState, and update later rebuilds the transformed coordinates, bounding box,
 * face normals and lighting only when the mesh is dirty. project calls update, then culls against
 * the Scene view box and fills the camera and screen arrays, while partition splits the mesh into
 * grid cells.
 */
package render.mesh;

import client.util.ByteUtils;

public final class Mesh {
    public int tagDefault = -1;
    public int faceCount;
    public int vertexCount;
    /**
     * Highest transform stage update applies: 0 none, 1 translation, 2 adds rotation, 3 adds
     * scale, 4 adds shear; updateTransformType sets it.
     */
    public int transformType;
    public boolean cached = false;
    /**
     * Written from the diffuse argument as 256 - diffuse * 4 and copied by merge and partition;
     * nothing in this class reads it.
     */
    public int perspectiveScale = 32;
    public byte[] faceType;
    public int[] faceTag;
    public int[] vertexX;
    public int[] vertexY;
    public int[] vertexZ;
    public byte[] vertexFlag;
    public int[] vertexLight;
    public int[] normalSumX;
    public int[] normalSumY;
    public int[] normalSumZ;
    public int[] normalCount;
    /**
     * One vertex-index array per face, each with faceVertexCount[face] entries; the normal pass in
     * update reads corners 0 to 2, so faces need at least three corners when normals are built.
     */
    public int[][] faceVertices;
    public int[] faceVertexCount;
    public int[] faceColorA;
    public int[] faceColorB;
    public int[] faceAlpha;
    public int[] facePriority;
    public int[] cameraX;
    public int[] cameraY;
    public int[] cameraZ;
    public int[] screenY;
    public int[] screenX;
    // 12345678 marks a face that is lit per vertex instead of flat
    public int[] faceShading;
    public int[] faceNormalX;
    public int[] faceNormalY;
    public int[] faceNormalZ;
    /**
     * Capacities fixed by allocate; addVertex and addFace refuse additions past them.
     */
    public int maxVertices;
    public int maxFaces;
    public int minX;
    public int maxX;
    public int minY;
    public boolean visible = true;
    public int maxY;
    public int maxZ;
    public int minZ;
    /**
     * Largest x, y or z span of any single face, as computed by update.
     */
    public int maxExtent = 12345678;
    /**
     * 0 means transformed data is current, 1 makes update run the full transform, bounds, normals
     * and lighting, and 2 makes it only copy vertices and set wide bounds.
     */
    public int dirtyState = 1;
    /**
     * Light direction used in the dot products of computeLighting; setLighting and
     * setLightDirection replace it and recompute lightLength as its rounded-down length.
     */
    public int lightX = 180;
    public int lightY = 155;
    public int lightZ = 95;
    public int lightLength = 256;
    /**
     * Part of the lighting divisor lightLength * lightScale >> 8; setLighting and
     * setLightDirection derive it from ambience.
     */
    public int lightScale = 512;
    public int lightMode;
    /**
     * Each skip flag changes allocate: skipLighting also turns computeLighting off, skipProjection
     * omits camera and screen arrays, and normal arrays exist unless both skipLighting and
     * skipNormals are set.
     */
    public boolean skipLighting = false;
    public boolean skipProjection = false;
    public boolean skipNormals = false;
    /**
     * When set, allocate creates no faceType or faceTag arrays, so partition copies tags only when
     * neither mesh shares.
     */
    public boolean sharesArrays;
    /**
     * When set, the transformed arrays alias the vertex arrays, so update writes transformed
     * positions straight into the source vertices.
     */
    public boolean sharesTransformed = false;
    public int[] transformedX;
    public int[] transformedZ;
    public int[] transformedY;
    public int translateX;
    public int translateY;
    public int translateZ;
    /**
     * Angles are indexes into the Scene sine and cosine tables; addRotation wraps them to 0..255.
     */
    public int rotationX;
    public int rotationY;
    public int rotationZ;
    /**
     * Scale and shear factors are fixed point, with 256 treated as neutral by updateTransformType.
     */
    public int scaleX;
    public int scaleY;
    public int scaleZ;
    public int mixYX;
    public int mixZX;
    public int mixXY;
    public int mixZY;
    public int mixXZ;
    public int mixYZ;

    /**
     * Reads the packed layout: unsigned 16-bit vertex and face counts, then all X, all Y and all Z
     * as signed shorts, one corner-count byte per face, two runs of color shorts, one shading byte
     * per face, then corner indices. With 3 vertices and one triangle the data after the counts is
     * 18 coordinate bytes, 1 count byte, 4 color bytes, 1 shading byte and 3 index bytes.
     */
    public Mesh(byte[] src, int offset) {
        int vertexCount = ByteUtils.readUnsignedShort(src, offset);
        offset += 2;
        int faceCount = ByteUtils.readUnsignedShort(src, offset);
        offset += 2;
        int i;
        // allocate zeroes vertexCount and faceCount, so both are stored only after their data has
        // been read.
        this.allocate(faceCount, vertexCount);
        for (i = 0; i < vertexCount; ++i) {
            this.vertexX[i] = ByteUtils.readShort(src, offset);
            offset += 2;
        }
        for (i = 0; i < vertexCount; ++i) {
            this.vertexY[i] = ByteUtils.readShort(src, offset);
            offset += 2;
        }
        for (i = 0; i < vertexCount; ++i) {
            this.vertexZ[i] = ByteUtils.readShort(src, offset);
            offset += 2;
        }
        this.vertexCount = vertexCount;
        for (i = 0; i < faceCount; ++i) {
            // Corner counts are unsigned, 0 to 255.
            this.faceVertexCount[i] = src[offset++] & 255;
        }
        // 32767 in the data is stored as the 12345678 sentinel
        for (i = 0; i < faceCount; ++i) {
            this.faceColorA[i] = ByteUtils.readShort(src, offset);
            if (this.faceColorA[i] == 32767) {
                this.faceColorA[i] = 12345678;
            }
            offset += 2;
        }
        for (i = 0; i < faceCount; ++i) {
            this.faceColorB[i] = ByteUtils.readShort(src, offset);
            offset += 2;
            if (32767 == this.faceColorB[i]) {
                this.faceColorB[i] = 12345678;
            }
        }
        for (i = 0; i < faceCount; ++i) {
            // Any nonzero byte selects per-vertex lighting; zero leaves the face for flat shading
            // in computeLighting.
            byte shadingFlag = src[offset++];
            if ((255 & shadingFlag) != 0) {
                this.faceShading[i] = 12345678;
            } else {
                this.faceShading[i] = 0;
            }
        }
        // vertex indices are single bytes while fewer than 256 vertices exist
        for (i = 0; i < faceCount; ++i) {
            this.faceVertices[i] = new int[this.faceVertexCount[i]];
            for (int corner = 0; this.faceVertexCount[i] > corner; ++corner) {
                // Index width depends on the mesh vertex count, not the face: with 300 vertices
                // every index takes two bytes.
                if (vertexCount < 256) {
                    this.faceVertices[i][corner] = 255 & src[offset++];
                } else {
                    this.faceVertices[i][corner] = ByteUtils.readUnsignedShort(src, offset);
                    offset += 2;
                }
            }
        }
        this.faceCount = faceCount;
        // Marks the mesh for a full rebuild on the next update.
        this.dirtyState = 1;
    }

    /**
     * Builds a copy of the first count meshes through merge, with default flags.
     */
    public Mesh(Mesh[] meshes, int count) {
        this.merge(0, meshes, count);
    }

    /**
     * Flags are set before merge because allocate reads them to decide which arrays to create and
     * whether to alias.
     */
    public Mesh(Mesh[] meshes, int count, boolean sharesTransformed, boolean skipNormals, boolean skipLighting, boolean sharesArrays) {
        this.skipLighting = skipLighting;
        this.skipNormals = skipNormals;
        this.sharesArrays = sharesArrays;
        this.sharesTransformed = sharesTransformed;
        this.merge(0, meshes, count);
    }

    /**
     * Creates empty storage for up to vertexCap vertices and faceCap faces, filled later through
     * addVertex and addFace.
     */
    public Mesh(int vertexCap, int faceCap, boolean sharesTransformed, boolean skipNormals, boolean skipLighting, boolean sharesArrays, boolean skipProjection) {
        this.skipNormals = skipNormals;
        this.skipProjection = skipProjection;
        this.sharesArrays = sharesArrays;
        this.sharesTransformed = sharesTransformed;
        this.skipLighting = skipLighting;
        this.allocate(faceCap, vertexCap);
    }

    public Mesh(int vertexCap, int faceCap) {
        this.allocate(faceCap, vertexCap);
    }

    /**
     * Merges this mesh alone into a new one; merge calls resetTransform on this mesh first, so any
     * pending transform is baked into this mesh's own vertices before copying. Only cached and
     * lightMode are carried over beyond what merge copies.
     */
    @Override
    public final Mesh clone() {
        Mesh[] sources = new Mesh[] {this};
        Mesh copy = new Mesh(sources, 1);
        copy.cached = this.cached;
        copy.lightMode = this.lightMode;
        return copy;
    }

    /**
     * Rebuilds derived data according to dirtyState and then sets it to 0, so repeated calls do no
     * work until a setter or addFace marks the mesh again.
     */
    public final void update() {
        if (this.dirtyState == 2) {
            this.dirtyState = 0;
            for (int v = 0; v < this.vertexCount; ++v) {
                this.transformedX[v] = this.vertexX[v];
                this.transformedY[v] = this.vertexY[v];
                this.transformedZ[v] = this.vertexZ[v];
            }
            // Bounds of plus and minus 9999999 make the box wide enough that the view test in
            // project passes for any view range inside them.
            this.maxX = 9999999;
            this.maxY = 9999999;
            this.minY = -9999999;
            this.maxZ = 9999999;
            this.minZ = -9999999;
            this.maxExtent = 9999999;
            this.minX = -9999999;
        } else if (this.dirtyState == 1) {
            this.dirtyState = 0;
            for (int v = 0; this.vertexCount > v; ++v) {
                this.transformedX[v] = this.vertexX[v];
                this.transformedY[v] = this.vertexY[v];
                this.transformedZ[v] = this.vertexZ[v];
            }
            // Stages run in the order rotation, scale, shear, translation; each runs when
            // transformType is at or above its tier, so a higher tier includes every lower one.
            if (this.transformType >= 2) {
                int angleX = this.rotationX;
                int angleZ = this.rotationZ;
                int angleY = this.rotationY;
                for (int v = 0; v < this.vertexCount; ++v) {
                    // Rotation goes around Z, then X, then Y; each product is shifted right by 15,
                    // treating table entries as fractions of 32768, and rotated holds the new
                    // value so the second line still uses the old coordinate.
                    if (angleZ != 0) {
                        int cos = Scene.cosTable[angleZ];
                        int sin = Scene.sinTable[angleZ];
                        int rotated = this.transformedY[v] * sin + this.transformedX[v] * cos >> 15;
                        this.transformedY[v] = this.transformedY[v] * cos - sin * this.transformedX[v] >> 15;
                        this.transformedX[v] = rotated;
                    }
                    if (angleX != 0) {
                        int sin = Scene.sinTable[angleX];
                        int cos = Scene.cosTable[angleX];
                        int rotated = this.transformedY[v] * cos - this.transformedZ[v] * sin >> 15;
                        this.transformedZ[v] = cos * this.transformedZ[v] + sin * this.transformedY[v] >> 15;
                        this.transformedY[v] = rotated;
                    }
                    if (angleY != 0) {
                        int sin = Scene.sinTable[angleY];
                        int cos = Scene.cosTable[angleY];
                        int rotated = this.transformedX[v] * cos + this.transformedZ[v] * sin >> 15;
                        this.transformedZ[v] = this.transformedZ[v] * cos - this.transformedX[v] * sin >> 15;
                        this.transformedX[v] = rotated;
                    }
                }
            }
            if (this.transformType >= 3) {
                int sx = this.scaleX;
                int sy = this.scaleY;
                int sz = this.scaleZ;
                for (int v = 0; this.vertexCount > v; ++v) {
                    // Scale 256 is unity: a factor of 512 turns x = 100 into 100 * 512 >> 8 = 200.
                    this.transformedX[v] = this.transformedX[v] * sx >> 8;
                    this.transformedY[v] = this.transformedY[v] * sy >> 8;
                    this.transformedZ[v] = this.transformedZ[v] * sz >> 8;
                }
            }
            if (this.transformType >= 4) {
                int zx = this.mixZX;
                int yz = this.mixYZ;
                int xy = this.mixXY;
                int zy = this.mixZY;
                int xz = this.mixXZ;
                int yx = this.mixYX;
                for (int v = 0; v < this.vertexCount; ++v) {
                    // Each shear adds one axis times factor / 256 to another; the terms run in
                    // sequence, so later ones see coordinates already changed by earlier ones.
                    if (xy != 0) {
                        this.transformedX[v] += this.transformedY[v] * xy >> 8;
                    }
                    if (zy != 0) {
                        this.transformedZ[v] += this.transformedY[v] * zy >> 8;
                    }
                    if (xz != 0) {
                        this.transformedX[v] += this.transformedZ[v] * xz >> 8;
                    }
                    if (yz != 0) {
                        this.transformedY[v] += this.transformedZ[v] * yz >> 8;
                    }
                    if (zx != 0) {
                        this.transformedZ[v] += this.transformedX[v] * zx >> 8;
                    }
                    if (yx != 0) {
                        this.transformedY[v] += this.transformedX[v] * yx >> 8;
                    }
                }
            }
            if (this.transformType >= 1) {
                int tx = this.translateX;
                int ty = this.translateY;
                int tz = this.translateZ;
                for (int v = 0; this.vertexCount > v; ++v) {
                    this.transformedX[v] += tx;
                    this.transformedY[v] += ty;
                    this.transformedZ[v] += tz;
                }
            }
            // Bounds start from inverted extremes so the first face replaces them.
            this.minX = 999999;
            this.minZ = 999999;
            this.maxZ = -999999;
            this.minY = 999999;
            this.maxX = -999999;
            this.maxY = -999999;
            this.maxExtent = -999999;
            // Bounds cover only vertices that some face uses; a vertex no face references never
            // affects them.
            for (int face = 0; face < this.faceCount; ++face) {
                int[] vertices = this.faceVertices[face];
                int count = this.faceVertexCount[face];
                int first = vertices[0];
                int faceMaxZ = this.transformedZ[first];
                int faceMinY = this.transformedY[first];
                int faceMaxX = this.transformedX[first];
                int faceMaxY = faceMinY;
                int faceMinZ = faceMaxZ;
                int faceMinX = faceMaxX;
                // Corner 0 seeds the face extremes and is visited again, which leaves them
                // unchanged.
                for (int corner = 0; count > corner; ++corner) {
                    int index = vertices[corner];
                    if (this.transformedZ[index] >= faceMinZ) {
                        if (this.transformedZ[index] > faceMaxZ) {
                            faceMaxZ = this.transformedZ[index];
                        }
                    } else {
                        faceMinZ = this.transformedZ[index];
                    }
                    if (this.transformedY[index] < faceMinY) {
                        faceMinY = this.transformedY[index];
                    } else if (this.transformedY[index] > faceMaxY) {
                        faceMaxY = this.transformedY[index];
                    }
                    if (faceMinX <= this.transformedX[index]) {
                        if (this.transformedX[index] > faceMaxX) {
                            faceMaxX = this.transformedX[index];
                        }
                    } else {
                        faceMinX = this.transformedX[index];
                    }
                }
                // maxExtent keeps the widest single-face span on any axis: a face spanning x from
                // -10 to 30 gives 40.
                int extentX = faceMaxX - faceMinX;
                if (extentX > this.maxExtent) {
                    this.maxExtent = extentX;
                }
                int extentY = faceMaxY - faceMinY;
                if (extentY > this.maxExtent) {
                    this.maxExtent = extentY;
                }
                if (this.maxX < faceMaxX) {
                    this.maxX = faceMaxX;
                }
                if (faceMaxZ > this.maxZ) {
                    this.maxZ = faceMaxZ;
                }
                int extentZ = faceMaxZ - faceMinZ;
                if (extentZ > this.maxExtent) {
                    this.maxExtent = extentZ;
                }
                if (this.maxY < faceMaxY) {
                    this.maxY = faceMaxY;
                }
                if (faceMinX < this.minX) {
                    this.minX = faceMinX;
                }
                if (faceMinY < this.minY) {
                    this.minY = faceMinY;
                }
                if (this.minZ > faceMinZ) {
                    this.minZ = faceMinZ;
                }
            }
            // Face normals are the cross product of edges corner1 - corner0 and corner2 - corner0,
            // so the corner winding sets the normal's sign.
            if (!this.skipLighting || !this.skipNormals) {
                for (int face = 0; this.faceCount > face; ++face) {
                    int[] vertices = this.faceVertices[face];
                    int x0 = this.transformedX[vertices[0]];
                    int y0 = this.transformedY[vertices[0]];
                    int z0 = this.transformedZ[vertices[0]];
                    int dx1 = this.transformedX[vertices[1]] - x0;
                    int dy1 = this.transformedY[vertices[1]] - y0;
                    int dz1 = this.transformedZ[vertices[1]] - z0;
                    int dx2 = this.transformedX[vertices[2]] - x0;
                    int dy2 = this.transformedY[vertices[2]] - y0;
                    int dz2 = this.transformedZ[vertices[2]] - z0;
                    int normalX = dz2 * dy1 - dz1 * dy2;
                    int normalY = dz1 * dx2 - dz2 * dx1;
                    int normalZ = dx1 * dy2 - dx2 * dy1;
                    // keep the squared length inside int range
                    while (normalX > 8192 || normalY > 8192 || normalZ > 8192 || normalX < -8192 || normalY < -8192 || normalZ < -8192) {
                        // Halving all three together keeps the direction; with each component
                        // within 8192 the sum of squares is at most 3 * 8192 * 8192 = 201326592.
                        normalY >>= 1;
                        normalZ >>= 1;
                        normalX >>= 1;
                    }
                    // length is the magnitude times 256, so component * 65536 / length gives a
                    // normal of length about 256: (0, 0, 100) gives length 25600 and normal Z 256.
                    int length = (int) (Math.sqrt(normalZ * normalZ + (normalX * normalX + normalY * normalY)) * 256.0D);
                    // A face with a zero cross product gets length 1 so the divisions below cannot
                    // throw; its normal stays zero.
                    if (length <= 0) {
                        length = 1;
                    }
                    this.faceNormalX[face] = normalX * 65536 / length;
                    this.faceNormalY[face] = normalY * 65536 / length;
                    this.faceNormalZ[face] = normalZ * 65536 / length;
                    // facePriority is reset to -1 for each face whenever normals are rebuilt.
                    this.facePriority[face] = -1;
                }
                // Lighting runs after all normals are stored because computeLighting reads the
                // face normal arrays and sums them per vertex.
                this.computeLighting();
            }
        }
    }

    /**
     * Bakes the current transform into the vertex arrays and returns every transform parameter to
     * neutral, so later transforms start from the baked positions. update runs first so
     * transformed data matches the parameters; with aliased transformed arrays the copy changes
     * nothing.
     */
    public final void resetTransform() {
        this.update();
        for (int v = 0; this.vertexCount > v; ++v) {
            this.vertexX[v] = this.transformedX[v];
            this.vertexY[v] = this.transformedY[v];
            this.vertexZ[v] = this.transformedZ[v];
        }
        // 256 is the neutral shear and scale value and 0 the neutral angle and offset, matching
        // updateTransformType.
        this.mixYZ = this.mixZY = this.mixZX = this.mixYX = this.mixXZ = this.mixXY = 256;
        this.translateX = this.translateY = this.translateZ = this.rotationX = this.rotationY = this.rotationZ = 0;
        this.scaleX = this.scaleY = this.scaleZ = 256;
        this.transformType = 0;
    }

    /**
     * Picks the highest stage with a non-neutral value: any shear other than 256 gives 4, else any
     * scale other than 256 gives 3, else a nonzero angle gives 2, else a nonzero offset gives 1,
     * else 0.
     */
    public final void updateTransformType() {
        this.transformType = this.mixXY == 256 && this.mixZY == 256 && this.mixXZ == 256 && this.mixYZ == 256 && this.mixZX == 256 && this.mixYX == 256 ? (this.scaleX == 256 && this.scaleY == 256 && this.scaleZ == 256 ? (this.rotationX == 0 && this.rotationY == 0 && this.rotationZ == 0 ? (this.translateX == 0 && this.translateY == 0 && this.translateZ == 0 ? 0 : 1) : 2) : 3) : 4;
    }

    /**
     * Appends without searching and returns the new index, or -1 once maxVertices is reached; it
     * does not mark the mesh dirty.
     */
    public final int addVertex(int x, int y, int z) {
        if (this.vertexCount >= this.maxVertices) {
            return -1;
        } else {
            this.vertexX[this.vertexCount] = x;
            this.vertexY[this.vertexCount] = y;
            this.vertexZ[this.vertexCount] = z;
            return this.vertexCount++;
        }
    }

    /**
     * Linear scan for an exact coordinate match, returning the lowest matching index so merges and
     * partitions share vertices; otherwise appends, with the same -1 on a full mesh. Each call
     * costs time in proportion to the vertex count.
     */
    public final int findOrAddVertex(int x, int y, int z) {
        for (int v = 0; this.vertexCount > v; ++v) {
            if (x == this.vertexX[v] && y == this.vertexY[v] && z == this.vertexZ[v]) {
                return v;
            }
        }
        return this.addVertex(x, y, z);
    }

    /**
     * Replaces every per-vertex and per-face array with new ones sized to the caps, discarding
     * previous geometry, and resets counts to zero and the transform to neutral. Skip and share
     * flags must be set before the call, since they select which arrays exist.
     */
    public final void allocate(int faceCap, int vertexCap) {
        if (!this.sharesArrays) {
            this.faceType = new byte[faceCap];
            this.faceTag = new int[faceCap];
        }
        this.vertexX = new int[vertexCap];
        this.vertexY = new int[vertexCap];
        this.vertexZ = new int[vertexCap];
        this.vertexFlag = new byte[vertexCap];
        this.vertexLight = new int[vertexCap];
        this.normalSumX = new int[vertexCap];
        this.normalSumY = new int[vertexCap];
        this.normalSumZ = new int[vertexCap];
        this.normalCount = new int[vertexCap];
        // Face index arrays start null and are filled by addFace or the byte constructor.
        this.faceVertices = new int[faceCap][];
        this.faceVertexCount = new int[faceCap];
        this.faceColorA = new int[faceCap];
        this.faceColorB = new int[faceCap];
        this.faceAlpha = new int[faceCap];
        this.facePriority = new int[faceCap];
        if (!this.skipProjection) {
            this.cameraX = new int[vertexCap];
            this.cameraY = new int[vertexCap];
            this.cameraZ = new int[vertexCap];
            this.screenY = new int[vertexCap];
            this.screenX = new int[vertexCap];
        }
        this.faceShading = new int[faceCap];
        this.scaleY = 256;
        if (!this.skipLighting || !this.skipNormals) {
            this.faceNormalX = new int[faceCap];
            this.faceNormalY = new int[faceCap];
            this.faceNormalZ = new int[faceCap];
        }
        this.mixYZ = 256;
        this.mixYX = 256;
        // Aliasing makes the copy step in update read and write the same arrays.
        if (this.sharesTransformed) {
            this.transformedY = this.vertexY;
            this.transformedZ = this.vertexZ;
            this.transformedX = this.vertexX;
        } else {
            this.transformedX = new int[vertexCap];
            this.transformedZ = new int[vertexCap];
            this.transformedY = new int[vertexCap];
        }
        this.transformType = 0;
        this.mixXZ = 256;
        this.mixZX = 256;
        this.vertexCount = 0;
        this.scaleZ = 256;
        this.translateX = 0;
        this.maxFaces = faceCap;
        this.mixXY = 256;
        this.translateZ = 0;
        this.rotationY = 0;
        this.mixZY = 256;
        this.maxVertices = vertexCap;
        this.faceCount = 0;
        this.rotationZ = 0;
        this.translateY = 0;
        this.rotationX = 0;
        this.scaleX = 256;
    }

    /**
     * Stores the caller's vertices array by reference, so later changes to that array change the
     * face. Returns the new face index, or -1 once maxFaces faces exist.
     */
    public final int addFace(int count, int[] vertices, int colorA, int colorB) {
        if (this.maxFaces > this.faceCount) {
            this.faceVertexCount[this.faceCount] = count;
            this.faceVertices[this.faceCount] = vertices;
            this.faceColorA[this.faceCount] = colorA;
            this.faceColorB[this.faceCount] = colorB;
            this.dirtyState = 1;
            return this.faceCount++;
        } else {
            return -1;
        }
    }

    /**
     * Sizes this mesh for sources 0 to count - 1, then copies those from start onward, baking each
     * with resetTransform first. Shared coordinates collapse through findOrAddVertex, so the final
     * vertexCount can be lower than the allocated total.
     */
    public final void merge(int start, Mesh[] meshes, int count) {
        int totalFaces = 0;
        int totalVertices = 0;
        for (int m = 0; m < count; ++m) {
            totalFaces += meshes[m].faceCount;
            totalVertices += meshes[m].vertexCount;
        }
        this.allocate(totalFaces, totalVertices);
        for (; start < count; ++start) {
            Mesh other = meshes[start];
            other.resetTransform();
            // Each source overwrites the light settings in turn, so the last merged mesh's values
            // remain.
            this.lightLength = other.lightLength;
            this.lightX = other.lightX;
            this.lightY = other.lightY;
            this.lightScale = other.lightScale;
            this.lightZ = other.lightZ;
            this.perspectiveScale = other.perspectiveScale;
            for (int face = 0; other.faceCount > face; ++face) {
                int[] mapped = new int[other.faceVertexCount[face]];
                int[] source = other.faceVertices[face];
                for (int corner = 0; other.faceVertexCount[face] > corner; ++corner) {
                    mapped[corner] = this.findOrAddVertex(other.vertexX[source[corner]], other.vertexY[source[corner]], other.vertexZ[source[corner]]);
                }
                // addFace returns a valid index here because faces were allocated for the full
                // total.
                int index = this.addFace(other.faceVertexCount[face], mapped, other.faceColorA[face], other.faceColorB[face]);
                this.faceShading[index] = other.faceShading[face];
                this.facePriority[index] = other.facePriority[face];
                this.faceAlpha[index] = other.faceAlpha[face];
            }
        }
        this.dirtyState = 1;
    }

    /**
     * Splits the mesh into cellCount child meshes on an XZ grid, assigning each face whole to the
     * cell of its corner-average position. The first pass counts corners and faces per cell to
     * size children, the second copies faces with vertex light and flags, and the last creates
     * projection arrays sized to each child's filled vertex count. Children alias their
     * transformed arrays and have skipProjection, skipNormals and skipLighting set.
     */
    public final Mesh[] partition(int gridWidth, int cellWidth, int cellDepth, int cellCount, int maxCellVertices, boolean childSharesArrays) {
        // Baking the transform first makes the grid use final positions and leaves this mesh with
        // a neutral transform.
        this.resetTransform();
        int[] cellVertices = new int[cellCount];
        int[] cellFaces = new int[cellCount];
        for (int cell = 0; cellCount > cell; ++cell) {
            cellVertices[cell] = 0;
            cellFaces[cell] = 0;
        }
        // count the vertices and faces falling into each grid cell
        for (int face = 0; face < this.faceCount; ++face) {
            int count = this.faceVertexCount[face];
            int[] vertices = this.faceVertices[face];
            int sumX = 0;
            int sumZ = 0;
            for (int corner = 0; count > corner; ++corner) {
                sumX += this.vertexX[vertices[corner]];
                sumZ += this.vertexZ[vertices[corner]];
            }
            // Average x over cellWidth gives the column and average z over cellDepth the row,
            // combined as row * gridWidth + column; with cellWidth 128, a triangle whose x values
            // sum to 900 lands in column 900 / 384 = 2. Every face average must fall inside the
            // grid for the index to be valid.
            int column = sumX / (count * cellWidth);
            int cell = sumZ / (cellDepth * count) * gridWidth + column;
            cellVertices[cell] += count;
            cellFaces[cell]++;
        }
        Mesh[] cells = new Mesh[cellCount];
        for (int cell = 0; cellCount > cell; ++cell) {
            // Counts sum corners, which can exceed the vertices a cell needs once shared corners
            // collapse, and are then capped at maxCellVertices; face counts are not capped.
            if (maxCellVertices < cellVertices[cell]) {
                cellVertices[cell] = maxCellVertices;
            }
            // Arguments are vertexCap, faceCap, aliased transform, skipNormals, skipLighting, the
            // caller's share flag and skipProjection.
            cells[cell] = new Mesh(cellVertices[cell], cellFaces[cell], true, true, true, childSharesArrays, true);
            cells[cell].lightScale = this.lightScale;
            cells[cell].perspectiveScale = this.perspectiveScale;
        }
        for (int face = 0; this.faceCount > face; ++face) {
            int count = this.faceVertexCount[face];
            int[] vertices = this.faceVertices[face];
            int sumX = 0;
            int sumZ = 0;
            for (int corner = 0; corner < count; ++corner) {
                sumX += this.vertexX[vertices[corner]];
                sumZ += this.vertexZ[vertices[corner]];
            }
            int column = sumX / (count * cellWidth);
            Mesh target = cells[sumZ / (cellDepth * count) * gridWidth + column];
            int[] mapped = new int[count];
            for (int corner = 0; corner < count; ++corner) {
                int index = target.findOrAddVertex(this.vertexX[vertices[corner]], this.vertexY[vertices[corner]], this.vertexZ[vertices[corner]]);
                mapped[corner] = index;
                target.vertexLight[index] = this.vertexLight[vertices[corner]];
                target.vertexFlag[index] = this.vertexFlag[vertices[corner]];
            }
            int index = target.addFace(count, mapped, this.faceColorA[face], this.faceColorB[face]);
            // Tags exist only in meshes that do not share arrays, so both sides must own them.
            if (!target.sharesArrays && !this.sharesArrays) {
                target.faceTag[index] = this.faceTag[face];
            }
            target.faceShading[index] = this.faceShading[face];
            target.facePriority[index] = this.facePriority[face];
            target.faceAlpha[index] = this.faceAlpha[face];
        }
        for (int cell = 0; cellCount > cell; ++cell) {
            Mesh mesh = cells[cell];
            int count = mesh.vertexCount;
            // Children were made with skipProjection, so the screen and camera arrays are created
            // here at the exact vertex count that project writes.
            mesh.screenX = new int[count];
            mesh.screenY = new int[count];
            mesh.cameraX = new int[count];
            mesh.cameraY = new int[count];
            mesh.cameraZ = new int[count];
        }
        return cells;
    }

    /**
     * Refreshes the transform, then culls against the Scene view box fields: if the bounding box
     * misses it, visible is cleared and no arrays change. Otherwise each vertex is moved relative
     * to the eye, rotated by roll, yaw and pitch, stored in the camera arrays, and divided by
     * depth for screen coordinates.
     */
    public final void project(int eyeX, int eyeY, int eyeZ, int pitch, int yaw, int roll, int shift, int nearClip) {
        this.update();
        if (this.minZ <= Scene.viewMaxZ && this.maxZ >= Scene.viewMinZ && this.minX <= Scene.viewMaxX && this.maxX >= Scene.viewMinX && this.minY <= Scene.viewMaxY && this.maxY >= Scene.viewMinY) {
            this.visible = true;
            int rollCos;
            int rollSin;
            // Zero angles skip their rotation below, so the zeroed sine and cosine are never used.
            if (roll != 0) {
                rollCos = Scene.viewCosTable[roll];
                rollSin = Scene.viewSinTable[roll];
            } else {
                rollCos = 0;
                rollSin = 0;
            }
            int pitchSin;
            int pitchCos;
            if (pitch != 0) {
                pitchSin = Scene.viewSinTable[pitch];
                pitchCos = Scene.viewCosTable[pitch];
            } else {
                pitchSin = 0;
                pitchCos = 0;
            }
            int yawSin;
            int yawCos;
            if (yaw != 0) {
                yawSin = Scene.viewSinTable[yaw];
                yawCos = Scene.viewCosTable[yaw];
            } else {
                yawSin = 0;
                yawCos = 0;
            }
            for (int v = 0; this.vertexCount > v; ++v) {
                int x = this.transformedX[v] - eyeX;
                int y = this.transformedY[v] - eyeY;
                int z = this.transformedZ[v] - eyeZ;
                // Order is roll in the XY plane, yaw in XZ, then pitch in YZ, each shifted right
                // by 15 like the model rotations.
                if (roll != 0) {
                    int rotated = rollCos * x + y * rollSin >> 15;
                    y = y * rollCos - x * rollSin >> 15;
                    x = rotated;
                }
                if (yaw != 0) {
                    int rotated = z * yawSin + yawCos * x >> 15;
                    z = z * yawCos - x * yawSin >> 15;
                    x = rotated;
                }
                if (pitch != 0) {
                    int rotated = y * pitchCos - pitchSin * z >> 15;
                    z = z * pitchCos + y * pitchSin >> 15;
                    y = rotated;
                }
                // Perspective is (x << shift) / z: with shift 9, x = 100 and z = 512 the result is
                // 51200 / 512 = 100. Vertices nearer than nearClip keep the undivided shifted
                // value, which also avoids dividing by zero or a negative depth when nearClip is
                // positive.
                int scaledX = x << shift;
                if (z < nearClip) {
                    this.screenX[v] = scaledX;
                } else {
                    this.screenX[v] = scaledX / z;
                }
                int scaledY = y << shift;
                if (z < nearClip) {
                    this.screenY[v] = scaledY;
                } else {
                    this.screenY[v] = scaledY / z;
                }
                this.cameraX[v] = x;
                this.cameraY[v] = y;
                this.cameraZ[v] = z;
            }
        } else {
            this.visible = false;
        }
    }

    /**
     * Resets counts only; arrays and capacities stay, so the mesh can be refilled with addVertex
     * and addFace.
     */
    public final void clear() {
        this.faceCount = 0;
        this.vertexCount = 0;
    }

    /**
     * Adds to the angles and masks with 255, wrapping them into 0..255: 250 plus 10 becomes 4.
     * dirtyState 1 makes the next update rebuild everything.
     */
    public final void addRotation(int x, int y, int z) {
        this.rotationX = x + this.rotationX & 255;
        this.rotationY = y + this.rotationY & 255;
        this.rotationZ = z + this.rotationZ & 255;
        this.updateTransformType();
        this.dirtyState = 1;
    }

    /**
     * The light arrives as y then x, unlike setLightDirection. ambience 32 gives lightScale (64 -
     * 32) * 16 + 128 = 640 and diffuse 32 gives perspectiveScale 128. The light vector changes
     * only when lighting is enabled, and face shading modes are kept.
     */
    public final void setLighting(int ambience, int diffuse, int y, int x, int z) {
        this.perspectiveScale = 256 - diffuse * 4;
        this.lightScale = (64 - ambience) * 16 + 128;
        if (!this.skipLighting) {
            this.lightX = x;
            this.lightZ = z;
            this.lightY = y;
            this.lightLength = (int) Math.sqrt(x * x + y * y + z * z);
            this.computeLighting();
        }
    }

    /**
     * Uses the current face normals, so it must follow a normal rebuild in update. Flat faces get
     * dot(light, normal) / divisor; with light (180, 155, 95), lightLength 256 and lightScale 512
     * the divisor is 512, and normal (0, 0, 256) gives 95 * 256 / 512 = 47. lightLength *
     * lightScale must be at least 256, or the divisor is 0 and the division throws.
     */
    public final void computeLighting() {
        if (this.skipLighting) {
            return;
        }
        int divisor = this.lightLength * this.lightScale >> 8;
        for (int face = 0; this.faceCount > face; ++face) {
            // Per-vertex faces keep the sentinel so the next pass can find them.
            if (this.faceShading[face] != 12345678) {
                this.faceShading[face] = (this.lightX * this.faceNormalX[face] + this.lightY * this.faceNormalY[face] + this.lightZ * this.faceNormalZ[face]) / divisor;
            }
        }
        // Sums are cleared first because computeLighting can run repeatedly on the same mesh.
        for (int v = 0; this.vertexCount > v; ++v) {
            this.normalSumX[v] = 0;
            this.normalSumY[v] = 0;
            this.normalSumZ[v] = 0;
            this.normalCount[v] = 0;
        }
        // per-vertex lit faces contribute their normals to each of their vertices
        for (int face = 0; face < this.faceCount; ++face) {
            if (12345678 == this.faceShading[face]) {
                for (int corner = 0; this.faceVertexCount[face] > corner; ++corner) {
                    int index = this.faceVertices[face][corner];
                    this.normalSumX[index] += this.faceNormalX[face];
                    this.normalSumY[index] += this.faceNormalY[face];
                    this.normalSumZ[index] += this.faceNormalZ[face];
                    ++this.normalCount[index];
                }
            }
        }
        // The summed dot product is divided by the number of contributing faces; vertices with no
        // per-vertex faces keep their previous vertexLight.
        for (int v = 0; this.vertexCount > v; ++v) {
            if (this.normalCount[v] > 0) {
                this.vertexLight[v] = (this.lightX * this.normalSumX[v] + this.lightY * this.normalSumY[v] + this.lightZ * this.normalSumZ[v]) / (divisor * this.normalCount[v]);
            }
        }
    }

    /**
     * Unlike setLighting, this also switches every face to per-vertex (smoothShading true) or flat
     * lighting before recomputing. The scales change even when skipLighting is set; the light
     * vector and face modes do not.
     */
    public final void setLightDirection(int x, int y, int z, int diffuse, int ambience, boolean smoothShading) {
        this.lightScale = (64 - ambience) * 16 + 128;
        this.perspectiveScale = 256 - diffuse * 4;
        if (!this.skipLighting) {
            for (int face = 0; face < this.faceCount; ++face) {
                if (smoothShading) {
                    this.faceShading[face] = 12345678;
                } else {
                    this.faceShading[face] = 0;
                }
            }
            this.lightX = x;
            this.lightZ = z;
            this.lightY = y;
            this.lightLength = (int) Math.sqrt(x * x + y * y + z * z);
            this.computeLighting();
        }
    }

    /**
     * Replaces the offsets, whereas translate adds to them; both recompute transformType and
     * schedule a full update.
     */
    public final void setTranslation(int x, int y, int z) {
        this.translateY = y;
        this.translateX = x;
        this.translateZ = z;
        this.updateTransformType();
        this.dirtyState = 1;
    }

    /**
     * The cast keeps only the low 8 bits of flag; partition copies these flags into its children.
     */
    public final void setVertexFlag(int vertex, int flag) {
        this.vertexFlag[vertex] = (byte) flag;
    }

    /**
     * Offsets accumulate, so two calls with (10, 0, 0) move the mesh 20 along x once update runs.
     */
    public final void translate(int x, int y, int z) {
        this.translateX += x;
        this.translateY += y;
        this.translateZ += z;
        this.updateTransformType();
        this.dirtyState = 1;
    }
}
