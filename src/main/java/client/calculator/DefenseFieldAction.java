/*
 * Clicking gives the defense field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class DefenseFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public DefenseFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.defenseField;
   }
}
