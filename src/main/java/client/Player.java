/*
 * A player with only a name; opcode 1 sets the local player's.
 */
package client;

public class Player {
    public String name = "";
}
