/*
 * Clicking stores the hits field's id as the widgets' active id, focusing it.
 */
package client.calculator;

public class HitsFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public HitsFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.hitsField;
   }
}
