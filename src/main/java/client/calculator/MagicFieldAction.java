/*
 * Clicking stores the magic field's id as the widgets' active id, focusing it.
 */
package client.calculator;

public class MagicFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public MagicFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.magicField;
   }
}
