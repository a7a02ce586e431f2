/*
 * An animation's name and kind number, read from a definitions line.
 */
package client.data.defs;

public class AnimDef {
    public String name;
    public int kind;

    public AnimDef(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }
}
