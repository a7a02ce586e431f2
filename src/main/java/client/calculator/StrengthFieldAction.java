/*
 * Clicking gives the strength field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class StrengthFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public StrengthFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.strengthField;
   }
}
