/*
 * Runs the game on its own thread. run connects to the server once, then calls handleFrame about
 * every 20 ms until shutdownTimer becomes -1 or the thread is interrupted, and then closes the
 * socket. handleFrame is synchronized on the client, so any thread that locks the client object
 * waits for a whole frame. Each frame reads complete length-prefixed packets, draws the window
 * that menuItem selects into the canvas, and ends by clearing the one-frame click and wheel.
 */
package client;

import c.g.a.places.WorldMap;
import client.calculator.Calculator;
import client.calculator.OptionsPanel;
import client.platform.ActivityListener;
import render.mesh.Canvas;
import render.mesh.World;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The game client: its loop, the server's packets and the windows the menu opens. The 3D world
 * renderer is not part of this code: with no window open the game view is a plain background.
 */
public class GameClient extends GameModel implements Runnable {
    /**
     * The constructor sizes the canvas from these, so later changes do not resize it.
     */
    public int screenWidth = 816;
    public int screenHeight = 512;
    public final Canvas canvas;
    public final PacketStream packetStream = new PacketStream(null);
    public DataInputStream inStream;
    public Socket socket;
    public final Player localPlayer = new Player();
    public int playerBaseX, playerOffsetX, playerBaseY, playerOffsetY;
    public final int[] xpTable = new int[99];
    public final Menu menu = new Menu();
    public int menuItem = -1;
    public int screenState;
    public int shutdownTimer;
    public Thread gameThread;
    public int threadState;
    public WorldMap worldMap;
    public final Calculator calculator;
    public final OptionsPanel optionsPanel;

    public GameClient(ActivityListener listener) {
        this.canvas = new Canvas(screenWidth, screenHeight, listener);
        this.canvas.world = new World();
        this.canvas.world.tiles = new int[1][12];
        this.canvas.world.canvas = this.canvas;
        int points = 0;
        // Each level adds (int)(level + 300 * 2^(level/7)) to a running total, and the entry is
        // that total divided by 4. Level 1 adds 332 and gives 83; level 2 adds 367, total 699, and
        // gives 174.
        for (int level = 1; level <= xpTable.length; level++) {
            points += (int) (level + 300 * Math.pow(2, level / 7.0));
            this.xpTable[level - 1] = points / 4;
        }
        this.calculator = new Calculator(this);
        this.optionsPanel = new OptionsPanel(this);
    }

    @Override
    public void run() {
        try {
            // On failure this only logs: inStream stays null, screenState stays 0,
            // packetStream.out stays null so sendPacket drops packets, and the loop still runs.
            this.socket = new Socket(GameConfig.serverHost, GameConfig.serverPort);
            this.inStream = new DataInputStream(this.socket.getInputStream());
            this.packetStream.out = this.socket.getOutputStream();
            this.screenState = 1;
        } catch (IOException e) {
            System.out.println("No game server: " + e);
        }
        while (this.shutdownTimer != -1) {
            handleFrame();
            // A positive shutdownTimer counts frames down; 0 means no shutdown is pending. E.g. 3
            // becomes 2, then 1, then 0, which turns into -1 and ends the loop after the third
            // frame.
            if (this.shutdownTimer > 0 && --this.shutdownTimer == 0) {
                this.shutdownTimer = -1;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption leaves the loop at once but still reaches the socket close below.
                break;
            }
        }
        try {
            if (this.socket != null) {
                this.socket.close();
            }
        } catch (IOException ignored) {
        }
        this.threadState = 0;
    }

    /**
     * One frame: the server's packets, the open window, the highlight countdown; the click and
     * the wheel last for one frame.
     */
    public synchronized void handleFrame() {
        try {
            // Two available bytes make the length readable without waiting; readFully then waits
            // for the whole body.
            while (this.inStream != null && this.inStream.available() >= 2) {
                // Each body gets its own stream, so a handler that reads too few bytes cannot
                // shift the next packet.
                byte[] frame = new byte[this.inStream.readUnsignedShort()];
                this.inStream.readFully(frame);
                handlePacket(new DataInputStream(new ByteArrayInputStream(frame)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a read error no more packets are read; the socket stays open until run ends.
            this.inStream = null;
        }
        // Handled before drawing, so the list is drawn in this same frame.
        if (this.menu.closing) {
            this.menu.closing = false;
            this.menuItem = 0;
        }
        // Clears the whole screen each frame before any window draws over it.
        this.canvas.fillBox(0, 0, this.screenWidth, this.screenHeight, 0x203040);
        // After a window draws, menuItem falls back to -1 once that window's open flag is false,
        // whether its own drawing or a click cleared it.
        if (this.menuItem == 0) {
            this.menu.draw(this);
        } else if (this.menuItem == 1) {
            this.worldMap.draw();
            if (!this.worldMap.active) {
                this.menuItem = -1;
            }
        } else if (this.menuItem == 2) {
            this.calculator.drawWindow(this.canvas);
            if (!this.calculator.open) {
                this.menuItem = -1;
            }
        } else if (this.menuItem == 3) {
            this.optionsPanel.draw(this.canvas);
            if (!this.optionsPanel.open) {
                this.menuItem = -1;
            }
        }
        // Counts down only while an icon is highlighted, and also while the map is not shown.
        if (this.worldMap != null && this.worldMap.highlightIconId != -1) {
            this.worldMap.highlightTimer--;
        }
        // Cleared whether or not anything used them, so a press or wheel step lasts exactly one
        // frame.
        this.mouseButton = 0;
        this.mouseWheel = 0;
    }

    private void handlePacket(DataInputStream packet) throws IOException {
        // Opcode 1 sets the player's name and four signed 16-bit position parts, and opcode 2
        // replaces the calculator's item names and entries. Other opcodes are ignored, and their
        // bytes go with the frame.
        int opcode = packet.readUnsignedByte();
        if (opcode == 1) {
            this.localPlayer.name = packet.readUTF();
            this.playerBaseX = packet.readShort();
            this.playerOffsetX = packet.readShort();
            this.playerBaseY = packet.readShort();
            this.playerOffsetY = packet.readShort();
        } else if (opcode == 2) {
            this.calculator.itemNames.clear();
            // Up to 255 item names (one unsigned byte); the entry count is an unsigned short.
            for (int count = packet.readUnsignedByte(); count > 0; count--) {
                this.calculator.itemNames.add(packet.readUTF());
            }
            this.calculator.entries.clear();
            for (int count = packet.readUnsignedShort(); count > 0; count--) {
                this.calculator.addEntry(packet.readUnsignedByte(), packet.readShort(), packet.readShort(), packet.readUTF(), packet.readUnsignedByte(), packet.readDouble());
            }
        }
    }

    /**
     * The open calculator takes keys first, then the map's search field; otherwise a key is
     * dropped.
     */
    public void handleKey(int key) {
        if (this.calculator.open) {
            this.calculator.handleKeyTyped(key);
        } else if (this.worldMap != null && this.worldMap.active && this.worldMap.searchOpen) {
            this.worldMap.widgets.typeKey(key);
        }
    }
}
