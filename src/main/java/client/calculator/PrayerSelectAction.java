/*
 * Toggles the prayer dropdown. Any open dropdown, even another one, is closed first through
 * closeDropdown; otherwise the prayer names open at this action's x, 171 pixels below the
 * calculator's origin.
 */
package client.calculator;

public class PrayerSelectAction extends Calculator.ClickAction {

   public final Calculator calculator;
   public final int x;

   public PrayerSelectAction(Calculator calculator, int x) {
      this.calculator = calculator;
      this.x = x;
   }

   @Override
   public void onClick() {
      if(this.calculator.dropdownOpen) {
         Calculator.closeDropdown(this.calculator, this.calculator.activeField);
      } else {
         this.calculator.dropdownOpen = true;
         this.calculator.activeField = this.calculator.prayerWidget;
         this.calculator.optionCount = this.calculator.prayerNames.length;
         this.calculator.optionList = this.calculator.prayerNames;
         this.calculator.popupX = this.x;
         this.calculator.popupY = this.calculator.originY + 171;
      }
   }
}
