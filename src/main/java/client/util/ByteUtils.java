/*
 * Reads big-endian 16-bit values from a byte array; offset and offset + 1 must both be in range.
 */
package client.util;

public final class ByteUtils {

    /**
     * Signed 16-bit big-endian value at offset.
     */
    public static int readShort(byte[] data, int offset) {
        // The short cast sign-extends, e.g. bytes FF FE read 65534 unsigned and -2 here.
        return (short) readUnsignedShort(data, offset);
    }

    public static int readUnsignedShort(byte[] data, int offset) {
        return ((data[offset] & 255) << 8) | (data[offset + 1] & 255);
    }
}
