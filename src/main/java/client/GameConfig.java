/*
 * Holds global static settings: the server host and port that GameClient.run connects to, the
 * keyboard-button state that GameRuntime flips, and flags that default to false unless noted.
 */
package client;

public final class GameConfig {
    public static boolean setting10Enabled;
    public static boolean setting11Enabled;
    public static boolean setting12Enabled;
    public static boolean setting25Enabled;
    public static boolean setting26Enabled;
    public static boolean setting27Enabled;
    public static boolean setting28Enabled;
    public static boolean toggleButtonVisible = false;
    public static boolean threadBoost = false;
    public static boolean touchMode = true;
    public static String serverHost = "localhost";
    public static int serverPort = 43600;
    public static String downloadUrl = "https://downloads.example/client/";
}
