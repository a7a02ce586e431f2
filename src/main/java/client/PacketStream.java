package client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Packets to the game server, one frame each: [2-byte length][opcode][payload], the length
 * counting the opcode and the payload. Without a connection the packets go nowhere.
 */
public class PacketStream {
    public OutputStream out;
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PacketStream(OutputStream out) {
        this.out = out;
    }

    /**
     * Starts a new packet and drops any unsent one.
     */
    public void newPacket(int opcode) {
        this.buffer.reset();
        this.buffer.write(opcode);
    }

    public void putByte(int value) {
        this.buffer.write(value);
    }

    /**
     * The buffer is kept after sending, so calling this again sends the same packet again.
     */
    public void sendPacket() {
        if (this.out == null) {
            return;
        }
        try {
            // The length goes high byte first; write keeps the low 8 bits of each, so 300 bytes go
            // as 0x01, 0x2C.
            this.out.write(this.buffer.size() >> 8);
            this.out.write(this.buffer.size());
            this.buffer.writeTo(this.out);
            this.out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // After a write error nothing more is sent, as if there had never been a connection.
            this.out = null;
        }
    }
}
