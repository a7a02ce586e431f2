/*
 * Clicking gives the weapon power field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class WeaponPowerAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public WeaponPowerAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.weaponPowerField;
   }
}
