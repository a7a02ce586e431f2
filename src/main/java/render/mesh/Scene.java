package render.mesh;

/**
 * The parts of the scene that Mesh reads: the angle tables and the view box. The renderer that
 * would draw meshes is not part of this code.
 */
public final class Scene {
    // sine and cosine times 32768 for model angles, 256 steps to a turn
    public static int[] sinTable = new int[256];
    public static int[] cosTable = new int[256];
    // sine and cosine times 32768 for the camera's pitch, yaw and roll, 1024 steps to a turn
    public static int[] viewSinTable = new int[1024];
    public static int[] viewCosTable = new int[1024];
    // the view box that Mesh.project tests bounds against, set by whoever projects
    public static int viewMinX;
    public static int viewMaxX;
    public static int viewMinY;
    public static int viewMaxY;
    public static int viewMinZ;
    public static int viewMaxZ;

    static {
        // Index 64 is a quarter turn, so sinTable[64] is 32768 and cosTable[64] is 0, since the
        // cast truncates toward zero.
        for (int i = 0; i < 256; ++i) {
            sinTable[i] = (int) (Math.sin(i * 2 * Math.PI / 256) * 32768);
            cosTable[i] = (int) (Math.cos(i * 2 * Math.PI / 256) * 32768);
        }
        // Here a quarter turn is index 256, so viewSinTable[256] is 32768.
        for (int i = 0; i < 1024; ++i) {
            viewSinTable[i] = (int) (Math.sin(i * 2 * Math.PI / 1024) * 32768);
            viewCosTable[i] = (int) (Math.cos(i * 2 * Math.PI / 1024) * 32768);
        }
    }
}
