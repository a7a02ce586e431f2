/*
 * Clicking gives the prayer field focus by storing its id as the widgets' active id.
 */
package client.calculator;

public class PrayerFieldAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public PrayerFieldAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      this.calculator.widgets.activeId = this.calculator.prayerField;
   }
}
