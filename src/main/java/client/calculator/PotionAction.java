/*
 * Toggles the potion dropdown. If any dropdown is open, even another one, it is closed through
 * closeDropdown; otherwise the potion names open at this action's x, 133 pixels below the
 * calculator's origin.
 */
package client.calculator;

public class PotionAction extends Calculator.ClickAction {

   public final Calculator calculator;
   public final int x;

   public PotionAction(Calculator calculator, int x) {
      this.calculator = calculator;
      this.x = x;
   }

   @Override
   public void onClick() {
      if(this.calculator.dropdownOpen) {
         Calculator.closeDropdown(this.calculator, this.calculator.activeField);
      } else {
         this.calculator.dropdownOpen = true;
         this.calculator.activeField = this.calculator.potionWidget;
         this.calculator.optionCount = this.calculator.potionNames.length;
         this.calculator.optionList = this.calculator.potionNames;
         this.calculator.popupX = this.x;
         this.calculator.popupY = this.calculator.originY + 133;
      }
   }
}
