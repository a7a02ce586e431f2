/*
 * Clicking gives the ranged field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class RangedFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public RangedFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.rangedField;
   }
}
