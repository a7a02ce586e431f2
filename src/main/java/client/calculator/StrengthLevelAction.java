/*
 * Clicking gives the strength level field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class StrengthLevelAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public StrengthLevelAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.strengthLevelField;
   }
}
