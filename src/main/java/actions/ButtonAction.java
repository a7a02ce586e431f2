/*
 * Declares one abstract run method that subclasses implement with their own behaviour.
 */
package actions;

public abstract class ButtonAction {
   public abstract void run();
}
