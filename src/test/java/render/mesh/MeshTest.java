/*
 * Builds meshes from hand-encoded byte buffers and checks that Mesh reads back their vertices,
 * faces, colours and index widths. It then drives Mesh's transform, merge, clone, partition,
 * projection and lighting methods on small models, against expected numbers worked by hand. decode
 * writes the column layout the byte constructor reads, and point wraps decode into a model whose
 * vertex 0 is the one assertTransformed checks after update. The projection tests share Scene's
 * static view bounds, so each one sets them through viewBox before calling project.
 */
package render.mesh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;

public class MeshTest {

    /**
     * Encodes the model in the layout the byte constructor reads, after one byte of padding.
     * Vertices are {x, y, z}; faces are {colorA, colorB, shading flag, vertex indices...}.
     */
    static Mesh decode(int[][] vertices, int[][] faces) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The 1 passed to the constructor at the end pairs with this byte; dropping one without
        // the other misaligns every field after it.
        out.writeByte(99);
        out.writeShort(vertices.length);
        out.writeShort(faces.length);
        // Coordinates are written axis by axis (all x values, then all y, then all z), not vertex
        // by vertex.
        for (int axis = 0; axis < 3; ++axis) {
            for (int[] vertex : vertices) {
                out.writeShort(vertex[axis]);
            }
        }
        // A face's corner count is its row length minus the three leading fields, so {0, 0, 0, 0,
        // 1, 2} stores 3.
        for (int[] face : faces) {
            out.writeByte(face.length - 3);
        }
        // The three per-face fields follow as columns: colorA as shorts for every face, then
        // colorB as shorts, then the shading flag as one byte each.
        for (int field = 0; field < 3; ++field) {
            for (int[] face : faces) {
                if (field == 2) {
                    out.writeByte(face[2]);
                } else {
                    out.writeShort(face[field]);
                }
            }
        }
        for (int[] face : faces) {
            for (int corner = 3; corner < face.length; ++corner) {
                // The index width follows the vertex count: one byte below 256 vertices and a
                // short from 256 up, which the 256-vertex test relies on.
                if (vertices.length < 256) {
                    out.writeByte(face[corner]);
                } else {
                    out.writeShort(face[corner]);
                }
            }
        }
        return new Mesh(bytes.toByteArray(), 1);
    }

    static Mesh point(int x, int y, int z) throws IOException {
        // Only vertex 0 carries the point; the two origin vertices just give the single flag-0
        // face its three corners.
        return decode(new int[][] {{x, y, z}, {0, 0, 0}, {0, 0, 0}}, new int[][] {{0, 0, 0, 0, 1, 2}});
    }

    static void assertTransformed(Mesh mesh, int x, int y, int z) {
        // update runs first, so the transformed arrays reflect every translation, rotation, scale
        // and shear applied so far.
        mesh.update();
        assertArrayEquals(new int[] {x, y, z}, new int[] {mesh.transformedX[0], mesh.transformedY[0], mesh.transformedZ[0]});
    }

    @Test
    public void decodesModelWithByteIndices() throws IOException {
        // -300 does not fit in a byte, so this checks that coordinates are read as signed shorts,
        // while four vertices keep the indices one byte wide.
        Mesh mesh = decode(new int[][] {{-300, 2, 3}, {4, -5, 6}, {7, 8, -9}, {10, 11, 12}},
                new int[][] {{32767, -5, 0, 0, 1, 2}, {40, 32767, 200, 3, 2, 1, 0}});
        assertEquals(4, mesh.vertexCount);
        assertArrayEquals(new int[] {-300, 4, 7, 10}, mesh.vertexX);
        assertArrayEquals(new int[] {2, -5, 8, 11}, mesh.vertexY);
        assertArrayEquals(new int[] {3, 6, -9, 12}, mesh.vertexZ);
        assertEquals(2, mesh.faceCount);
        // The per-face count bytes 3 and 4 give faceVertices rows of different lengths.
        assertArrayEquals(new int[] {3, 4}, mesh.faceVertexCount);
        assertArrayEquals(new int[][] {{0, 1, 2}, {3, 2, 1, 0}}, mesh.faceVertices);
        // The test expects a stored 32767 in either colour column, and the second face's nonzero
        // flag 200, to read back as 12345678, while flag 0 stays 0.
        assertArrayEquals(new int[] {12345678, 40}, mesh.faceColorA);
        assertArrayEquals(new int[] {-5, 12345678}, mesh.faceColorB);
        assertArrayEquals(new int[] {0, 12345678}, mesh.faceShading);
    }

    @Test
    public void decodesModelOf256VerticesWithShortIndices() throws IOException {
        // 256 is the first vertex count at which decode switches to short indices.
        int[][] vertices = new int[256][];
        for (int v = 0; v < 256; ++v) {
            vertices[v] = new int[] {v, -v, 2 * v};
        }
        Mesh mesh = decode(vertices, new int[][] {{1, 2, 1, 255, 0, 128}});
        assertEquals(256, mesh.vertexCount);
        assertArrayEquals(new int[] {255, -255, 510}, new int[] {mesh.vertexX[255], mesh.vertexY[255], mesh.vertexZ[255]});
        assertArrayEquals(new int[] {255, 0, 128}, mesh.faceVertices[0]);
        // Flag 1 is also expected back as 12345678 here.
        assertArrayEquals(new int[] {1, 2, 12345678}, new int[] {mesh.faceColorA[0], mesh.faceColorB[0], mesh.faceShading[0]});
    }

    @Test
    public void translateAddsUp() throws IOException {
        Mesh mesh = point(100, 200, 300);
        mesh.translate(1, 2, 3);
        mesh.translate(10, 0, 0);
        // The translations accumulate: x gets 100 + 1 + 10 = 111.
        assertTransformed(mesh, 111, 202, 303);
    }

    @Test
    public void rotatesAboutZThenXWithAnglesWrappingAt256() throws IOException {
        Mesh mesh = point(100, 200, 300);
        // 64 is a quarter turn: about Z (100, 200, 300) goes to (200, -100, 300), then about X to (200, -300, -100)
        mesh.addRotation(64, 0, 320);
        assertTransformed(mesh, 200, -300, -100);
        // The running totals become 0, 64 and 256, and 256 wraps to 0, so only the middle angle is
        // left.
        mesh.addRotation(-64, 64, -64);
        // about Y (100, 200, 300) goes to (300, 200, -100)
        assertTransformed(mesh, 300, 200, -100);
    }

    @Test
    public void scalesBeforeTranslating() throws IOException {
        Mesh mesh = point(100, 200, 300);
        // With 256 as a scale of one, 512 doubles x to 200 before the 5 is added, giving 205, and
        // 128 halves y to 100, while z keeps its default.
        mesh.scaleX = 512;
        mesh.scaleY = 128;
        mesh.translate(5, 0, 0);
        assertTransformed(mesh, 205, 100, 300);
    }

    @Test
    public void shearsInOrderUsingEarlierShears() throws IOException {
        Mesh mesh = point(100, 200, 300);
        // Shears also use 256 as one, so 128 adds half of y to x and 256 adds all of the new x to
        // y.
        mesh.mixXY = 128;
        mesh.mixYX = 256;
        // The other four are zeroed so that only the two shears above take part.
        mesh.mixZY = mesh.mixXZ = mesh.mixYZ = mesh.mixZX = 0;
        // updateTransformType is called after changing the mix fields, and the test expects it to
        // pick type 4 for these two shears alone.
        mesh.updateTransformType();
        assertEquals(4, mesh.transformType);
        // x gains y / 2 first, then y gains the new x
        assertTransformed(mesh, 200, 400, 300);
    }

    @Test
    public void mergeAndCloneJoinDuplicateVertices() throws IOException {
        Mesh first = decode(new int[][] {{0, 0, 0}, {10, 0, 0}, {0, 10, 0}}, new int[][] {{1, 1, 0, 0, 1, 2}});
        Mesh second = decode(new int[][] {{0, 0, 0}, {-10, 10, 0}, {0, 10, 0}}, new int[][] {{7, 8, 1, 0, 1, 2}});
        // the merge bakes this translation, putting two of its corners on the first mesh's
        second.translate(10, 0, 0);
        // After translation the second mesh's vertices are (10, 0), (0, 10) and (10, 10). The
        // first two equal the first mesh's vertices 1 and 2, so only (10, 10) is added, as index
        // 3.
        Mesh merged = new Mesh(new Mesh[] {first, second}, 2);
        assertEquals(4, merged.vertexCount);
        assertArrayEquals(new int[] {0, 10, 0, 10}, Arrays.copyOf(merged.vertexX, 4));
        assertArrayEquals(new int[] {0, 0, 10, 10}, Arrays.copyOf(merged.vertexY, 4));
        assertArrayEquals(new int[][] {{0, 1, 2}, {1, 2, 3}}, merged.faceVertices);
        assertArrayEquals(new int[] {1, 7}, merged.faceColorA);
        assertArrayEquals(new int[] {1, 8}, merged.faceColorB);
        // The second face's flag 1 comes back as 12345678 in the merged mesh too.
        assertEquals(12345678, merged.faceShading[1]);

        // Vertex 3 repeats vertex 1, so the clone keeps three vertices and remaps the second face
        // {3, 2, 0} to {1, 2, 0}.
        Mesh twice = decode(new int[][] {{0, 0, 0}, {10, 0, 0}, {0, 10, 0}, {10, 0, 0}}, new int[][] {{1, 1, 0, 0, 1, 2}, {1, 1, 0, 3, 2, 0}});
        Mesh copy = twice.clone();
        assertEquals(3, copy.vertexCount);
        assertArrayEquals(new int[][] {{0, 1, 2}, {1, 2, 0}}, copy.faceVertices);
    }

    @Test
    public void partitionPutsFacesInTheCellOfTheirCentroid() throws IOException {
        // Averaging x and z over the three corners gives centroids (120, 120), (120, 20), (-10,
        // 20) and (130, 30), which land in cells 3, 1, 0 and 1 with cell = column + 2 * row. Each
        // face's colorA equals its index.
        Mesh mesh = decode(new int[][] {{110, 0, 110}, {140, 0, 110}, {110, 0, 140}, {110, 0, 10}, {140, 0, 10}, {110, 0, 40}, {140, 0, 40}, {-50, 0, 10}, {20, 0, 10}, {0, 0, 40}},
                new int[][] {{3, 3, 0, 0, 1, 2}, {1, 1, 0, 3, 4, 5}, {0, 0, 0, 7, 8, 9}, {2, 2, 0, 4, 5, 6}});
        // 2 columns of 100 by 100; the last face's centroid x of -10 truncates to column 0
        Mesh[] cells = mesh.partition(2, 100, 100, 4, 8, false);
        assertArrayEquals(new int[] {1, 2, 0, 1}, new int[] {cells[0].faceCount, cells[1].faceCount, cells[2].faceCount, cells[3].faceCount});
        assertArrayEquals(new int[] {0, 1, 2, 3}, new int[] {cells[0].faceColorA[0], cells[1].faceColorA[0], cells[1].faceColorA[1], cells[3].faceColorA[0]});
        // Faces 1 and 3 share vertices 4 and 5, so cell 1 holds four vertices, renumbered 0 to 3
        // in first-use order.
        assertEquals(4, cells[1].vertexCount);
        assertArrayEquals(new int[][] {{0, 1, 2}, {1, 2, 3}}, new int[][] {cells[1].faceVertices[0], cells[1].faceVertices[1]});
        assertArrayEquals(new int[] {110, 140, 110, 140}, Arrays.copyOf(cells[1].vertexX, 4));
        // Cell 0's vertexX is compared whole, so it must be exactly three long; cell 1's is cut
        // with copyOf, and only its screenX length is pinned to 4.
        assertArrayEquals(new int[] {-50, 20, 0}, cells[0].vertexX);
        assertEquals(4, cells[1].screenX.length);
    }

    static void viewBox(int min, int max) {
        // These bounds are static and persist between tests, so every projection test sets them
        // before projecting.
        Scene.viewMinX = Scene.viewMinY = Scene.viewMinZ = min;
        Scene.viewMaxX = Scene.viewMaxY = Scene.viewMaxZ = max;
    }

    @Test
    public void projectsDividingByDepthExceptNearerThanNearClip() throws IOException {
        viewBox(-5000, 5000);
        Mesh mesh = decode(new int[][] {{100, 50, 1000}, {0, 0, 5}, {300, -200, 2000}}, new int[][] {{0, 0, 0, 0, 1, 2}});
        // By the expected values, 50 shifts x, 9 is the shift and 10 the near clip. Vertex 1 at
        // depth 5 is under 10, so its x is shifted but not divided (-50 << 9), and vertex 2 gives
        // (250 << 9) / 2000 = 64.
        mesh.project(50, 0, 0, 0, 0, 0, 9, 10);
        assertTrue(mesh.visible);
        // (50 << 9) / 1000 = 25, and (-200 << 9) / 2000 = -51.2 truncates toward zero
        assertArrayEquals(new int[] {25, -50 << 9, 64}, mesh.screenX);
        assertArrayEquals(new int[] {25, 0, -51}, mesh.screenY);
        // With no rotation and a zero camera z, the depths pass through unchanged.
        assertArrayEquals(new int[] {1000, 5, 2000}, mesh.cameraZ);
    }

    @Test
    public void projectRotatesByRollThenYawThenPitch() throws IOException {
        viewBox(-5000, 5000);
        Mesh mesh = point(100, 200, 300);
        // a quarter turn each (256 of 1024): roll gives (200, -100, 300), yaw (300, -100, -200), pitch (300, 200, -100)
        mesh.project(0, 0, 0, 256, 256, 256, 9, 10);
        assertArrayEquals(new int[] {300, 200, -100}, new int[] {mesh.cameraX[0], mesh.cameraY[0], mesh.cameraZ[0]});
    }

    @Test
    public void projectOutsideTheViewBoxMarksNotVisibleAndLeavesTheScreen() throws IOException {
        Mesh mesh = point(100, 200, 300);
        viewBox(-5000, 5000);
        // Depth 300 is below the minimum of 301, so the mesh is culled, and the 7 planted in
        // screenX shows the screen arrays are not rewritten.
        Scene.viewMinZ = 301;
        mesh.screenX[0] = 7;
        mesh.project(0, 0, 0, 0, 0, 0, 9, 10);
        assertFalse(mesh.visible);
        assertEquals(7, mesh.screenX[0]);
        // A minimum of 300 equal to the depth counts as inside, so screenX becomes (100 << 9) /
        // 300 = 170.
        Scene.viewMinZ = 300;
        mesh.project(0, 0, 0, 0, 0, 0, 9, 10);
        assertTrue(mesh.visible);
        assertEquals((100 << 9) / 300, mesh.screenX[0]);
    }

    @Test
    public void lightingShadesFlatFacesAndVerticesOfTheOthers() throws IOException {
        // normals of 256 along Z for the flat face, along Y and X for the two lit per vertex
        Mesh mesh = decode(new int[][] {{0, 0, 0}, {100, 0, 0}, {0, 100, 0}, {0, 0, 100}},
                new int[][] {{0, 0, 0, 0, 1, 2}, {0, 0, 1, 0, 3, 1}, {0, 0, 1, 0, 2, 3}});
        // update computes the face normals checked on the next line.
        mesh.update();
        assertArrayEquals(new int[] {0, 0, 256}, new int[] {mesh.faceNormalX[0], mesh.faceNormalY[0], mesh.faceNormalZ[0]});
        // light (30, 40, 120) has length 130; ambience 64 gives lightScale 128, so the divisor is 130 * 128 >> 8 = 65
        mesh.setLighting(64, 0, 40, 30, 120);
        assertArrayEquals(new int[] {120 * 256 / 65, 12345678, 12345678}, mesh.faceShading);
        // vertices 0 and 3 average both normals, vertex 1 has only Y's and vertex 2 only X's
        int[] perVertex = {70 * 256 / 130, 40 * 256 / 65, 30 * 256 / 65, 70 * 256 / 130};
        assertArrayEquals(perVertex, mesh.vertexLight);
        // setLightDirection takes the same numbers in another order and gives the same
        // vertexLight. It now also fills faceShading for the two per-vertex faces with their own
        // values instead of 12345678.
        mesh.setLightDirection(30, 40, 120, 0, 64, false);
        assertArrayEquals(new int[] {120 * 256 / 65, 40 * 256 / 65, 30 * 256 / 65}, mesh.faceShading);
        assertArrayEquals(perVertex, mesh.vertexLight);
    }
}
