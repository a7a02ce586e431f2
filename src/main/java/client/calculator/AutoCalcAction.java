/*
 * Fills the Hits field from the attack, defense and strength fields. Each level becomes XP through
 * the calculator, Hits XP is derived from those, and the level for that XP is written back as
 * text.
 */
package client.calculator;

import render.mesh.WidgetManager;

public class AutoCalcAction extends Calculator.ClickAction {

   public final Calculator calculator;

   public AutoCalcAction(Calculator calculator) {
      this.calculator = calculator;
   }

   @Override
   public void onClick() {
      WidgetManager widgets = this.calculator.widgets;
      // An empty field counts as level 1; non-numeric text throws NumberFormatException before the
      // Hits field is written.
      int attack = widgets.getText(this.calculator.attackField).isEmpty()?1:Integer.parseInt(widgets.getText(this.calculator.attackField));
      int defense = widgets.getText(this.calculator.defenseField).isEmpty()?1:Integer.parseInt(widgets.getText(this.calculator.defenseField));
      int strength = widgets.getText(this.calculator.strengthField).isEmpty()?1:Integer.parseInt(widgets.getText(this.calculator.strengthField));
      // Hits gains a third of the melee XP, on top of the XP of its starting level 10.
      int hitsXp = this.calculator.xpForLevel(10) + (this.calculator.xpForLevel(attack) + this.calculator.xpForLevel(defense) + this.calculator.xpForLevel(strength)) / 3;
      widgets.texts[this.calculator.hitsField] = "" + this.calculator.levelForXp(hitsXp);
   }
}
