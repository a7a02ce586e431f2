/*
 * Toggles the style dropdown. An open dropdown of any kind is closed through closeDropdown;
 * otherwise the style names open at this action's x, 209 pixels below the calculator's origin.
 */
package client.calculator;

public class StyleAction extends Calculator.ClickAction {

   public final Calculator calculator;
   public final int x;

   public StyleAction(Calculator calculator, int x) {
      this.calculator = calculator;
      this.x = x;
   }

   @Override
   public void onClick() {
      if(this.calculator.dropdownOpen) {
         Calculator.closeDropdown(this.calculator, this.calculator.activeField);
      } else {
         this.calculator.dropdownOpen = true;
         this.calculator.activeField = this.calculator.styleWidget;
         this.calculator.optionCount = this.calculator.styleNames.length;
         this.calculator.optionList = this.calculator.styleNames;
         this.calculator.popupX = this.x;
         this.calculator.popupY = this.calculator.originY + 209;
      }
   }
}
