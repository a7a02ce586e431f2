// Stand-in for the game server (GameConfig.serverHost and serverPort), used by the launcher and the tests:
// on 127.0.0.1 it sends a connecting client its player (packet 1), records the settings packets (111) it
// receives and answers the calculator's skill requests (packet 199 -> packet 2). Frames: [2-byte length][opcode][payload].
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameServer {

    // Per skill index: the categories, then the entries {category, itemId, levelRequired, description, spriteType, xpPerAction}
    public static final Object[][][] calculatorAnswers = {
        {{"All", "Bones"}, {1, 10, 1, "Bury bones", 0, 4.5}, {1, 11, 20, "Bury big bones", 0, 15.0}},
        {{"All", "Combat", "Enchant"}, {1, 1, 1, "Air bolt", 4, 5.5}, {2, 5, 7, "Enchant ring", 3, 17.5}},
        {{"All", "Fish", "Meat"}, {1, 20, 1, "Cook shrimp", 1, 30.0}, {2, 21, 1, "Cook meat", 1, 30.0}, {1, 22, 15, "Cook trout", 1, 70.0},
            {1, 31, 25, "Cook salmon", 1, 90.0}, {1, 32, 30, "Cook tuna", 1, 100.0}, {1, 33, 40, "Cook lobster", 1, 120.0}, {1, 34, 45, "Cook swordfish", 1, 140.0}},
        {{"All", "Trees"}, {1, 23, 1, "Chop tree", 1, 25.0}, {1, 24, 15, "Chop oak", 1, 37.5}},
        {{"All", "Bows"}, {1, 25, 5, "Shortbow", 1, 5.0}, {1, 26, 10, "Longbow", 1, 10.0}},
        {{"All", "Net", "Rod"}, {1, 20, 1, "Net shrimp", 1, 10.0}, {2, 22, 20, "Fly fish trout", 1, 50.0}},
        null,
        {{"All", "Leather"}, {1, 40, 1, "Leather armour", 2, 13.8}, {1, 40, 7, "Leather gloves", 2, 25.0}},
        {{"All", "Bronze"}, {1, 27, 1, "Bronze bar", 1, 6.2}, {1, 27, 18, "Bronze plate", 1, 31.0}},
        {{"All", "Ores"}, {1, 28, 1, "Mine copper", 1, 17.5}, {1, 29, 15, "Mine iron", 1, 35.0}},
        {{"All", "Potions"}, {1, 30, 3, "Attack potion", 1, 25.0}, {1, 30, 12, "Strength potion", 1, 50.0}},
        {{"All", "Courses"}, {1, 6, 1, "Gnome course", 3, 110.0}, {1, 6, 35, "Barbarian course", 3, 140.0}},
        {{"All", "Pickpocket", "Stalls"}, {1, 7, 1, "Pickpocket man", 3, 8.0}, {2, 8, 5, "Steal cake", 3, 16.0}},
    };

    public final ServerSocket serverSocket;
    public final int port;
    public final List<int[]> settings = Collections.synchronizedList(new ArrayList<int[]>());
    public final List<Socket> connections = Collections.synchronizedList(new ArrayList<Socket>());

    public GameServer() throws IOException {
        this.serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        this.port = this.serverSocket.getLocalPort();
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket socket = GameServer.this.serverSocket.accept();
                        GameServer.this.connections.add(socket);
                        Thread connectionThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GameServer.this.serve(socket);
                            }
                        });
                        connectionThread.setDaemon(true);
                        connectionThread.start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void serve(Socket socket) {
        try (Socket connection = socket) {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());

            ByteArrayOutputStream player = new ByteArrayOutputStream();
            DataOutputStream packet = new DataOutputStream(player);
            packet.writeUTF("Adventurer");
            packet.writeShort(96);
            packet.writeShort(17);
            packet.writeShort(640);
            packet.writeShort(21);
            this.send(out, 1, player.toByteArray());

            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                int opcode = frame[0] & 0xFF;
                if (opcode == 111) {
                    this.settings.add(new int[] {frame[1], frame[2]});
                } else if (opcode == 199 && frame[1] == 2) {
                    int skill = frame[2] - 22;
                    if (skill >= 0 && skill < calculatorAnswers.length && calculatorAnswers[skill] != null) {
                        this.send(out, 2, this.answer(calculatorAnswers[skill]));
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    public byte[] answer(Object[][] skill) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream packet = new DataOutputStream(bytes);
        packet.writeByte(skill[0].length);
        for (Object category : skill[0]) {
            packet.writeUTF((String) category);
        }
        packet.writeShort(skill.length - 1);
        for (int index = 1; index < skill.length; index++) {
            Object[] entry = skill[index];
            packet.writeByte((Integer) entry[0]);
            packet.writeShort((Integer) entry[1]);
            packet.writeShort((Integer) entry[2]);
            packet.writeUTF((String) entry[3]);
            packet.writeByte((Integer) entry[4]);
            packet.writeDouble((Double) entry[5]);
        }
        return bytes.toByteArray();
    }

    public void send(DataOutputStream out, int opcode, byte[] payload) throws IOException {
        out.writeShort(1 + payload.length);
        out.writeByte(opcode);
        out.write(payload);
        out.flush();
    }

    public void close() {
        try {
            this.serverSocket.close();
            synchronized (this.connections) {
                for (Socket socket : this.connections) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
