package client;

/**
 * The input state. mouseButton is 1 for the frame after a press; whatever acts on it sets it
 * back to 0.
 */
public class GameModel {
    public int mouseX;
    public int mouseY;
    public int mouseButton;
    public int mouseDown;
    /**
     * Rows scrolled this frame; handleFrame sets it back to 0.
     */
    public int mouseWheel;
}
