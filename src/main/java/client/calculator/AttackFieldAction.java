/*
 * Clicking gives the attack field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class AttackFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public AttackFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.attackField;
   }
}
