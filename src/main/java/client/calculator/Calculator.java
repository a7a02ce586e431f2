/*
 * Draws and runs an in-game calculator window with three tabs. The first estimates a max hit from
 * strength level, weapon power, potion, prayer and attack style; the second derives a combat level
 * from seven skill fields; the third turns a current and target level or XP into the XP still
 * needed, a progress bar and a list of entries showing how many actions reach the target.
 * drawWindow is called each frame: it repositions the WidgetManager's widgets, draws everything,
 * and handles clicks on the spot by reading the client's mouse state and clearing mouseButton once
 * a click is used. Dropdowns share one set of fields that click actions fill and drawOptions
 * reads. Planner rows come from addEntry, and typed digits reach the fields through
 * handleKeyTyped.
 */
package client.calculator;

import actions.ButtonAction;
import client.GameClient;
import client.GameConfig;
import client.GameModel;
import client.data.DefinitionLoader;
import client.data.defs.AnimDef;
import client.data.defs.ItemDef;
import client.data.defs.ItemGroupDef;
import client.graphics.image.ImageBuffer;
import render.mesh.Canvas;
import render.mesh.WidgetManager;
import common.util.core.ColorUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import util.TextBuilder;

/**
 * Keeps all calculator state in plain public fields; every widget is referred to by the int id its
 * WidgetManager returned when it was created.
 */
public final class Calculator {
   public final GameClient client;
   public int panelWidth;
   public int panelHeight;
   /**
    * Top-left corner of the panel, recomputed each frame by drawWindow so the panel stays centred
    * on the client screen.
    */
   public int originX;
   public int originY;
   /**
    * Cleared by both header buttons in drawWindow when the window is dismissed.
    */
   public boolean open;

   /**
    * Top-left corner where drawOptions paints the open dropdown; the skill-tab click actions set
    * it, and tab 0 also places its potion, prayer and style lists one pixel left of it.
    */
   public int popupX = 0;

   public int popupY = 0;

   /**
    * Rows of the skill planner list, filled through addEntry and sorted in place on every frame
    * that draws the planner.
    */
   public final ArrayList<Entry> entries;
   /**
    * Labels for the item filter dropdown; selectedItem indexes this list, and index 0 turns the
    * filter off so all entries are listed.
    */
   public ArrayList<String> itemNames;
   public final WidgetManager widgets;
   /**
    * Each of these ints is a widget id returned by addField or addList, used to index
    * widgets.texts, openLists and scrollPosition.
    */
   public final int attackField;
   public final int defenseField;
   public final int strengthField;
   public final int hitsField;
   public final int rangedField;
   public final int prayerField;
   public final int magicField;
   public final int weaponPowerField;
   public final int strengthLevelField;
   public final int potionWidget;
   public final int prayerWidget;
   public final int styleWidget;
   public final int skillModeWidget;
   public final int targetModeWidget;

   public final int skillValueField;

   public final int targetValueField;
   public final int entryListWidget;

   public final int itemListWidget;
   public final String[] tabNames;
   /**
    * Index into tabNames: 0 is max hit, 1 is combat, 2 is the skill planner; drawWindow branches
    * on it for layout, drawing and input.
    */
   public int tab;
   /**
    * True while a dropdown is shown; while it is, drawButton ignores every button except the one
    * that owns the dropdown.
    */
   public boolean dropdownOpen;
   /**
    * Widget id of the list whose dropdown is open, or -1 when none is; closeDropdown and
    * drawOptions use it to clear that list's open flag.
    */
   public int activeField;
   /**
    * Number of rows drawOptions iterates, set together with optionList when a dropdown opens.
    */
   public int optionCount;
   public String[] optionList;
   /**
    * Index into potionNames; computeResult maps 1 to a 1.14 multiplier, 2 to 1.205 and anything
    * else to 1.0.
    */
   public int potionIndex;
   public final String[] potionNames;
   /**
    * Index into prayerNames; computeResult adds 0.05, 0.1 or 0.15 to the potion multiplier for
    * indices 1 to 3.
    */
   public int prayerIndex;
   public final String[] prayerNames;
   /**
    * Index into styleNames; computeResult adds 1 for index 0, 3 for index 1 and nothing for the
    * others.
    */
   public int styleIndex;
   public final String[] styleNames;
   public final String[] skillModeNames;

   /**
    * 0 means the current-value field holds a level, 1 means it holds XP; clampValue and
    * drawSkillPanel both branch on it.
    */
   public int skillMode;

   public final String[] targetModeNames;

   public int targetMode;

   /**
    * Index into skillNames, or -1 before any skill is picked; the matching skill id used by
    * selectSkill and the icons is this index plus 5.
    */
   public int selectedSkill;

   /**
    * Chosen row of the item filter dropdown; 0 shows every entry, any other value shows only
    * entries whose category equals it.
    */
   public int selectedItem;
   public final String[] skillNames;

   /**
    * Resets the shared dropdown state and clears focus. The -1 check matters because activeField
    * is -1 when no dropdown is open, and indexing openLists with it would throw.
    */
   public static void closeDropdown(Calculator calc, int widgetId) {
      calc.dropdownOpen = false;
      if(widgetId != -1) {
         calc.widgets.openLists[widgetId] = false;
      }

      calc.widgets.activeId = -1;
   }

   /**
    * Reads strength level and weapon power from their fields, treating empty text as 0. Example:
    * strength 99, power 10, super potion, third prayer, style 1 gives (99*0.00175+0.1)=0.27325
    * times (10*(1.205+0.15)+3)=16.55, which is 4.5223, plus 1.05 for 5.5723; the rounded form is
    * 5.0.
    */
   public double computeResult(boolean rounded) {
      int strengthLevel = widgets.getText(strengthLevelField).isEmpty()?0:Integer.parseInt(widgets.getText(strengthLevelField));
      int style = styleIndex;
      double weaponPower = widgets.getText(weaponPowerField).isEmpty()?0:Integer.parseInt(widgets.getText(weaponPowerField));
      double potionBonus = potionIndex == 1?1.14:(potionIndex == 2?1.205:1.0);
      double prayerBonus = prayerIndex == 1?0.05:(prayerIndex == 2?0.1:(prayerIndex == 3?0.15:0.0));
      // The style term picks 1 for style 0, 3 for style 1 and 0 for every other style, and it is
      // added after the weapon power has been scaled.
      double result = (strengthLevel * 0.00175D + 0.1D) * (weaponPower * (potionBonus + prayerBonus) + (style != 0?(style == 1?3:0):1)) + 1.05D;
      // The int cast truncates toward zero instead of rounding, so 5.99 becomes 5.0; the value
      // stays a double and is drawn with a trailing ".0".
      return rounded?(double)((int)result):result;
   }

   /**
    * Creates every field and list in a fixed order at provisional positions, since drawWindow
    * moves each one with setBounds every frame. The skill value fields differ from the others only
    * in the sixth addField argument, 9 instead of 2.
    */
   public Calculator(GameClient parent) {
      this.open = false;
      this.popupX = 0;
      this.popupY = 0;
      this.entries = new ArrayList<>();
      this.itemNames = new ArrayList<>();
      this.tabNames = new String[]{"Max Hit", "Combat", "Skill"};
      this.tab = 0;
      this.dropdownOpen = false;
      this.activeField = -1;
      this.optionCount = 0;
      this.optionList = null;
      this.potionIndex = 0;
      this.potionNames = new String[]{"No Potion", "Regular Strength Potion", "Super Strength Potion"};
      this.prayerIndex = 0;
      this.prayerNames = new String[]{"No Prayer", "Burst of strength", "Superhuman strength", "Ultimate strength"};
      this.styleIndex = 0;
      this.styleNames = new String[]{"Controlled", "Aggressive", "Accurate", "Defensive"};
      this.skillModeNames = new String[]{"Skill LVL", "Skill XP"};
      this.skillMode = 0;
      this.targetModeNames = new String[]{"Target LVL", "Target XP"};
      this.targetMode = 0;
      this.selectedSkill = -1;
      this.selectedItem = 0;
      this.skillNames = new String[]{"Prayer", "Magic", "Cooking", "Woodcutting", "Fletching", "Fishing", "Firemaking", "Crafting", "Smithing", "Mining", "Herblaw", "Agility", "Thieving"};
      this.client = parent;
      this.panelWidth = 408;
      this.panelHeight = 256;
      // This starting origin is replaced on the first drawWindow call, which centres the panel
      // using its width and height.
      this.originX = parent.screenWidth / 2 - 408;
      this.originY = parent.screenHeight / 2 - 256;
      this.widgets = new WidgetManager(parent.canvas, 18);
      int fieldX = this.originX + 202;
      int fieldY = 106;
      this.attackField = this.widgets.addField(fieldX, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.defenseField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.strengthField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.hitsField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.rangedField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.prayerField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.magicField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.weaponPowerField = this.widgets.addField(this.originX + 218, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.strengthLevelField = this.widgets.addField(this.originX + 218, this.originY + fieldY, 245, 20, 1, 2, false, true);
      this.potionWidget = this.widgets.addList(this.originX + 97, this.originY + 80, 73, 101, 500, 3, true);
      this.prayerWidget = this.widgets.addList(this.originX + 97, this.originY + 80, 73, 101, 500, 3, true);
      this.styleWidget = this.widgets.addList(this.originX + 97, this.originY + 80, 73, 101, 500, 3, true);
      this.skillModeWidget = this.widgets.addList(this.originX + 97, this.originY + 80, 73, 101, 500, 3, true);
      this.targetModeWidget = this.widgets.addList(this.originX + 97, this.originY + 80, 73, 101, 500, 3, true);
      this.skillValueField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 9, false, true);
      this.targetValueField = this.widgets.addField(this.originX + 202, this.originY + fieldY, 245, 20, 1, 9, false, true);
      // The entry list gets its own sizes and counts here; drawSkillPanel later fills it with one
      // blank slot per visible entry so that it can scroll.
      this.entryListWidget = this.widgets.addList(this.originX + 4, this.originY + 76, this.panelWidth - 4, this.panelHeight - 81, 128, 7, true);
      this.itemListWidget = this.widgets.addList(this.originX + 97, this.originY + 80, 73, 101, 10, 5, true);
   }

   /**
    * Draws the whole window for one frame and runs any click that lands on a control. The order
    * matters: the layout for the current tab comes first, then the header and tab buttons, then
    * the tab body, then the dropdown overlay, then the header buttons, and finally the widget
    * manager.
    */
   public void drawWindow(Canvas canvas) {
      // Centring uses the panelWidth and panelHeight held at this moment; the tab branches just
      // below may change those values, and the new size then takes effect on the next frame.
      this.originX = (this.client.screenWidth - this.panelWidth) / 2;
      this.originY = (this.client.screenHeight - this.panelHeight) / 2;
      int idx;
      if(this.tab == 0) {
         this.panelWidth = 408;
         this.panelHeight = 256;
         this.widgets.setBounds(this.strengthLevelField, this.originX + 218, this.originY + 45, 245, 18);
         idx = 36;
         this.widgets.setBounds(this.weaponPowerField, this.originX + 218, this.originY + 45 + idx, 245, 18);
         // The three tab-0 dropdown lists share one position, the popup corner, because only one
         // of them is shown at a time.
         this.widgets.setBounds(this.potionWidget, this.popupX - 1, this.popupY, 73, 101);
         this.widgets.setBounds(this.prayerWidget, this.popupX - 1, this.popupY, 73, 101);
         this.widgets.setBounds(this.styleWidget, this.popupX - 1, this.popupY, 73, 101);
      } else if(this.tab == 1) {
         this.panelWidth = 408;
         this.panelHeight = 256;
         this.widgets.setBounds(this.attackField, this.originX + 202, this.originY + 40, 245, 18);
         idx = 32;
         this.widgets.setBounds(this.defenseField, this.originX + 202, this.originY + 40 + idx, 245, 18);
         this.widgets.setBounds(this.strengthField, this.originX + 202, this.originY + 40 + idx + idx, 245, 18);
         this.widgets.setBounds(this.hitsField, this.originX + 202, this.originY + 40 + idx + idx + idx, 245, 18);
         this.widgets.setBounds(this.rangedField, this.originX + 202, this.originY + 40 + idx + idx + idx + idx, 245, 18);
         this.widgets.setBounds(this.prayerField, this.originX + 202, this.originY + 40 + idx + idx + idx + idx + idx, 245, 18);
         this.widgets.setBounds(this.magicField, this.originX + 202, this.originY + 40 + idx + idx + idx + idx + idx + idx, 245, 18);
      } else if(this.tab == 2) {
         // The planner tab uses a larger panel, 478 by 314, to make room for the skill list, the
         // progress bar and the entry rows.
         this.panelWidth = 478;
         this.panelHeight = 314;
         this.widgets.setBounds(this.skillValueField, this.originX + 283, this.originY + 50, 245, 18);
         idx = 41;
         this.widgets.setBounds(this.targetValueField, this.originX + 283, this.originY + 50 + idx, 245, 18);
         this.widgets.setBounds(this.itemListWidget, this.originX + 29 + 12, this.originY + 145, 245, 123);
         this.widgets.setBounds(this.entryListWidget, this.originX + 5 + 364, this.originY + 166, 109, 148);
      }

      // Fills the panel background and then the title strip; the title strip stops 100 pixels
      // short of the right edge, where the two header buttons go.
      canvas.fillRect(this.originX, this.originY, this.panelWidth, this.panelHeight, ColorUtil.rgb(160, 160, 160), 128);
      canvas.fillBox(this.originX, this.originY, this.panelWidth - 100, 20, 192);
      String header = "Calculator: ";
      header = header + this.tabNames[this.tab];
      // The selected skill's name is added to the title only on the planner tab and only once a
      // skill has been picked, because selectedSkill is -1 before then.
      header = header + (this.tab == 2 && this.selectedSkill != -1? new StringBuilder(" - ").append(this.skillNames[this.selectedSkill]).toString():"");
      canvas.drawString(header, this.originX + 5, this.originY + 14, 16777215, 1);
      // drawRect is called throughout this class with its arguments in x, width, y, height order,
      // unlike fillRect, which takes x, y, width, height.
      canvas.drawRect(this.originX - 1, this.panelWidth + 2, this.originY - 1, this.panelHeight + 2, 0);
      canvas.drawHLine(this.originX, this.originY + 20, this.panelWidth, 0);

      // Tab buttons stack down the left side 30 pixels apart and are 100 by 25 pixels each; tab
      // i's top edge is at originY + 29 + 30*i.
      for(int tabIndex = 0; tabIndex < this.tabNames.length; ++tabIndex) {
         int tabX = this.originX + 8;
         int tabY = this.originY + 29 + 30 * tabIndex;
         final int index = tabIndex;
         // Runs when a tab is clicked. It switches tab and fills any empty field of the new tab
         // with a default: 1 for most fields and 10 for hits, the same defaults the combat formula
         // uses.
         ButtonAction action = new ButtonAction() {
            @Override
            public void run() {
               Calculator.this.tab = index;
               if (Calculator.this.tab == 1) {
                        if (Calculator.this.widgets.getText(Calculator.this.attackField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.attackField] = "1";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.defenseField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.defenseField] = "1";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.strengthField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.strengthField] = "1";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.hitsField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.hitsField] = "10";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.rangedField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.rangedField] = "1";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.prayerField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.prayerField] = "1";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.magicField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.magicField] = "1";
                        }
                     } else if (Calculator.this.tab == 2) {
                        // Passes the skill id, which is the index plus 5, and defaults to Prayer
                        // at index 0. When a skill is already selected, selectSkill sees the same
                        // skill and does nothing.
                        Calculator.this.selectSkill(Calculator.this.selectedSkill != -1?5 + Calculator.this.selectedSkill:5);
                        if (Calculator.this.widgets.getText(Calculator.this.skillValueField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.skillValueField] = "1";
                        }
            
                        if (Calculator.this.widgets.getText(Calculator.this.targetValueField).isEmpty()) {
                           Calculator.this.widgets.texts[Calculator.this.targetValueField] = "1";
                        }
                     }

            }
         };
         // The selected check reads tab after any click handled earlier in this loop, so a tab
         // drawn after the clicked one already shows the new highlight on this frame.
         boolean selected = this.tab == tabIndex;
         int bgColor = ColorUtil.rgb(220, 220, 220);
         if(selected) {
            bgColor = 192;
         }

         GameModel inputState = this.client;
         // The hit box is inclusive on all four edges and measures 100 by 25 pixels from the tab's
         // corner, matching the rectangle drawn below.
         if(inputState.mouseX >= tabX && inputState.mouseY >= tabY && inputState.mouseX <= tabX + 100 && inputState.mouseY <= tabY + 25) {
            if(inputState.mouseButton == 1) {
               action.run();
               // The fields belonging to the tab just opened are shown and every other field is
               // hidden. Focus then moves to that tab's first field.
               if(this.tab == 1) {
                  this.widgets.show(this.attackField);
                  this.widgets.show(this.defenseField);
                  this.widgets.show(this.strengthField);
                  this.widgets.show(this.hitsField);
                  this.widgets.show(this.rangedField);
                  this.widgets.show(this.prayerField);
                  this.widgets.show(this.magicField);
                  this.widgets.activeId = this.attackField;
                  this.widgets.hide(this.entryListWidget);
                  this.widgets.hide(this.weaponPowerField);
                  this.widgets.hide(this.strengthLevelField);
                  this.widgets.hide(this.skillValueField);
                  this.widgets.hide(this.targetValueField);
               } else if(this.tab == 0) {
                  this.widgets.show(this.weaponPowerField);
                  this.widgets.show(this.strengthLevelField);
                  this.widgets.activeId = this.weaponPowerField;
                  this.widgets.hide(this.entryListWidget);
                  this.widgets.hide(this.skillValueField);
                  this.widgets.hide(this.targetValueField);
                  this.widgets.hide(this.attackField);
                  this.widgets.hide(this.strengthField);
                  this.widgets.hide(this.defenseField);
                  this.widgets.hide(this.hitsField);
                  this.widgets.hide(this.rangedField);
                  this.widgets.hide(this.prayerField);
                  this.widgets.hide(this.magicField);
               } else if(this.tab == 2) {
                  this.widgets.show(this.entryListWidget);
                  this.widgets.show(this.skillValueField);
                  this.widgets.show(this.targetValueField);
                  this.widgets.activeId = this.skillValueField;
                  this.widgets.hide(this.strengthLevelField);
                  this.widgets.hide(this.weaponPowerField);
                  this.widgets.hide(this.attackField);
                  this.widgets.hide(this.strengthField);
                  this.widgets.hide(this.defenseField);
                  this.widgets.hide(this.hitsField);
                  this.widgets.hide(this.rangedField);
                  this.widgets.hide(this.prayerField);
                  this.widgets.hide(this.magicField);
               }

               // Clearing mouseButton uses up the click, so no control checked later in the same
               // frame reacts to it as well.
               inputState.mouseButton = 0;
            }
         }

         // The selected tab is drawn with a stronger alpha, 198 instead of 128, as well as its own
         // colour.
         canvas.fillRect(tabX, tabY, 100, 25, bgColor, selected?198:128);
         canvas.drawRect(tabX, 100, tabY, 25, 0);
         // centerX is given half the button width, 50, and the button's left edge, and returns the
         // x at which the label starts.
         idx = TextBuilder.centerX(canvas, 1, this.tabNames[tabIndex], 2, 50, tabX);
         canvas.drawString(this.tabNames[tabIndex], idx, tabY + 12 + 5, 16777215, 1);
      }

      // A vertical divider separates the tab column from the body of the panel.
      canvas.drawVLine(this.originX + 116, this.originY + 20, 0, this.panelHeight - 20);
      if(this.tab == 0) {
         final int rowX = this.originX + 5 + 120;
         idx = this.originY + 32;
         // The max-hit tab draws two input rows 35 pixels apart, followed by three dropdown
         // buttons for potion, prayer and style spaced 38 pixels apart. Each button shows the name
         // of its current choice and is highlighted while its own dropdown is open.
         this.drawInputRow(canvas, rowX, idx, 185, 28, 17, 1, "Strength Level:", false, -1, new StrengthLevelAction(this));
         idx += 35;
         this.drawInputRow(canvas, rowX - 5, idx, 185, 28, 17, 1, "Weapon Power:", false, -1, new WeaponPowerAction(this));
         idx += 38;
         String label = this.potionNames[this.potionIndex];
         int widgetId = this.potionWidget;
         this.drawLabeledButton(canvas, rowX, idx, 275, 28, 3, label, widgetId, this.activeField == widgetId, new PotionAction(this, rowX));
         label = this.prayerNames[this.prayerIndex];
         widgetId = this.prayerWidget;
         this.drawLabeledButton(canvas, rowX, idx + 38, 275, 28, 3, label, widgetId, this.activeField == widgetId, new PrayerSelectAction(this, rowX));
         label = this.styleNames[this.styleIndex];
         widgetId = this.styleWidget;
         this.drawLabeledButton(canvas, rowX, idx + 38 + 38, 275, 28, 3, label, widgetId, this.activeField == widgetId, new StyleAction(this, rowX));
         canvas.drawString("Rounded Result:", this.originX + 5 + 120, this.originY + 25 + 160 + 53, 16777215, 3);
         // Both results are recomputed from the field text on every frame, so there is no cached
         // value to refresh after an edit.
         canvas.drawTextCentered(this.originX + 5 + 120 + canvas.stringWidth(3, "Rounded Result:") / 2, new StringBuilder("@dre@").append(this.computeResult(true)).toString(), 0, -1, 1, this.originY + 252);
         canvas.drawString("Unrounded Result:", this.originX + 282, this.originY + 25 + 160 + 53, 16777215, 3);
         canvas.drawTextCentered(this.originX + 282 + canvas.stringWidth(3, "Unrounded Result:") / 2, new StringBuilder("@dre@").append(this.computeResult(false)).toString(), 0, -1, 1, this.originY + 252);
         // The dropdown is drawn after the rest of the tab so that it paints over the controls
         // beneath it.
         if(this.dropdownOpen) {
            this.drawOptions(canvas, this.activeField, this.optionCount, this.optionList, this.popupX, this.popupY, 148 + 125);
         }
      } else if(this.tab == 1) {
         int labelX = this.originX + 138;
         int rowY = this.originY + 28;
         // Each combat row passes the index of its skill icon (0 to 6) and a right padding; the
         // padding offsets the input box after the label's width, which lines up boxes whose
         // labels have different lengths.
         this.drawInputField(canvas, labelX, rowY, 185, 25, 17, 1, "Attack:", false, 0, 15, new AttackFieldAction(this));
         rowY += 32;
         this.drawInputField(canvas, labelX, rowY, 185, 25, 17, 1, "Defense:", false, 1, 5, new DefenseFieldAction(this));
         rowY += 32;
         this.drawInputField(canvas, labelX, rowY, 185, 25, 17, 1, "Strength:", false, 2, 3, new StrengthFieldAction(this));
         rowY += 32;
         this.drawInputField(canvas, labelX, rowY, 110, 25, 17, 1, "Hits:", false, 3, 30, new HitsFieldAction(this));
         // The Auto Calc button sits on the hits row, which is why the hits box is narrowed to 110
         // pixels wide.
         int autoCalcX = labelX + 175;
         AutoCalcAction autoCalc = new AutoCalcAction(this);
         GameModel inputState = this.client;
         int autoCalcColor;
         if(inputState.mouseX >= autoCalcX && inputState.mouseY >= rowY && inputState.mouseX <= autoCalcX + 70 && inputState.mouseY <= rowY + 25) {
            if(inputState.mouseButton == 1) {
               autoCalc.onClick();
               inputState.mouseButton = 0;
            }

            autoCalcColor = 8323072;
         } else {
            autoCalcColor = 13175581;
         }

         canvas.fillRect(autoCalcX, rowY, 70, 25, autoCalcColor, 192);
         canvas.drawRect(autoCalcX, 70, rowY, 25, 0);
         canvas.drawString("Auto Calc", TextBuilder.centerX(canvas, 1, "Auto Calc", 2, 35, autoCalcX), rowY + 12 + 5, 16777215, 1);
         rowY += 32;
         this.drawInputField(canvas, labelX, rowY, 185, 25, 17, 1, "Ranged:", false, 4, 9, new RangedFieldAction(this));
         rowY += 32;
         this.drawInputField(canvas, labelX, rowY, 185, 25, 17, 1, "Prayer:", false, 5, 14, new PrayerFieldAction(this));
         this.drawInputField(canvas, labelX, rowY + 32, 185, 25, 17, 1, "Magic:", false, 6, 18, new MagicFieldAction(this));
         canvas.fillRect(this.originX, this.panelHeight + this.originY, this.panelWidth, 25, ColorUtil.rgb(160, 160, 160), 128);
         StringBuilder combatText = new StringBuilder("Your Combat Level is: @yel@");
         // Each level comes from its field, with empty text read as the same default that
         // switching tabs writes; non-empty text is parsed with Integer.parseInt.
         int attack = this.widgets.getText(this.attackField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.attackField));
         int defense = this.widgets.getText(this.defenseField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.defenseField));
         int strength = this.widgets.getText(this.strengthField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.strengthField));
         int hits = this.widgets.getText(this.hitsField).isEmpty()?10:Integer.parseInt(this.widgets.getText(this.hitsField));
         int ranged = this.widgets.getText(this.rangedField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.rangedField));
         int prayer = this.widgets.getText(this.prayerField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.prayerField));
         int magic = this.widgets.getText(this.magicField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.magicField));
         double melee = attack + strength;
         double defence = defense + hits;
         double prayerMagic = (prayer + magic) / 8.0D;
         double rangedLevel = ranged;
         // Uses a ranged formula when attack plus strength is below 1.5 times ranged, and a melee
         // formula otherwise. Example: every level 1 with hits 10 gives melee 2, which is not
         // below 1.5, so the result is 11/4 + 2/4 + 2/8 = 3.5. Raising ranged to 40 switches to
         // 40*0.375 + 2.75 + 0.25 = 18.0.
         String combatLine = combatText.append(melee < 1.5D * rangedLevel?rangedLevel * 0.375D + defence / 4.0D + prayerMagic:defence / 4.0D + melee / 4.0D + prayerMagic).toString();
         // The result is drawn in a 25-pixel strip just below the panel, which the fillRect above
         // paints first.
         TextBuilder.drawText(this.originY, this.panelHeight, 16, canvas, combatLine, this.originX + 5, 16777215, 1);
         canvas.drawRect(this.originX - 1, this.panelWidth + 2, this.panelHeight + this.originY, 26, 0);
      } else if(this.tab == 2) {
         // In this method only the planner tab passes the mouse state to the widget manager, which
         // lets its fields and the entry list handle focus and scrolling.
         GameModel inputState = this.client;
         this.widgets.handleMouse(inputState.mouseX, inputState.mouseY, inputState.mouseDown, inputState.mouseWheel);
         this.drawSkillPanel(canvas);
         if(this.dropdownOpen) {
            this.drawOptions(canvas, this.activeField, this.optionCount, this.optionList, this.popupX, this.popupY, 148);
         }
      }

      // The back button sits directly left of the close button in the title strip and is 80 pixels
      // wide.
      int backX = this.originX + this.panelWidth - 180;
      int buttonY = this.originY;
      GameModel inputState = this.client;
      int backColor;
      if(inputState.mouseX >= backX && inputState.mouseY >= buttonY && inputState.mouseX <= backX + 80 && inputState.mouseY <= buttonY + 20) {
         if(inputState.mouseButton == 1) {
            this.open = false;
            closeDropdown(this, this.activeField);
            // Only the back button sets menu.closing; the close button beside it just closes the
            // window.
            this.client.menu.closing = true;
            inputState.mouseButton = 0;
         }

         backColor = 127;
      } else {
         backColor = 192;
      }

      canvas.fillRect(backX, buttonY, 80, 20, backColor, 192);
      canvas.drawVLine(backX, buttonY, 0, 20);
      TextBuilder.drawText(10, buttonY, 5, canvas, "< Go back", TextBuilder.centerX(canvas, 1, "< Go back", 2, 40, backX), 16777215, 1);
      int closeX = this.originX + this.panelWidth - 100;
      int closeY = this.originY;
      // The label depends on GameConfig.touchMode; it is re-centred each frame because the two
      // texts have different widths.
      String closeText = GameConfig.touchMode?"Tap to close":"Click to close";
      inputState = this.client;
      int closeColor;
      if(inputState.mouseX >= closeX && inputState.mouseY >= closeY && inputState.mouseX <= closeX + 100 && inputState.mouseY <= closeY + 20) {
         if(inputState.mouseButton == 1) {
            this.open = false;
            closeDropdown(this, this.activeField);
            inputState.mouseButton = 0;
         }

         closeColor = 8323072;
      } else {
         closeColor = 13175581;
      }

      canvas.fillRect(closeX, closeY, 100, 20, closeColor, 192);
      canvas.drawVLine(closeX, closeY, 0, 20);
      TextBuilder.drawText(10, closeY, 5, canvas, closeText, TextBuilder.centerX(canvas, 1, closeText, 2, 50, closeX), 16777215, 1);
      // widgets.draw is called once per frame, after every widget has been drawn.
      this.widgets.draw();
   }

   /**
    * Takes a skill id, which is the skill's index plus 5. It resets the item filter and the entry
    * list's scroll, then sends a packet of opcode 199 carrying the bytes 2 and skillId + 17.
    * Choosing the skill that is already selected does nothing.
    */
   public void selectSkill(int skillId) {
      int mappedSkill = skillId - 5;
      if(this.selectedSkill != mappedSkill || this.selectedSkill == -1) {
         this.selectedItem = 0;
         this.widgets.scrollPosition[this.entryListWidget] = 0;
         this.selectedSkill = mappedSkill;
         // Index 6 is Firemaking in skillNames; the planner does not request anything for it and
         // shows a fire count in place of the entry list.
         if(this.selectedSkill != 6) {
            this.client.packetStream.newPacket(199);
            this.client.packetStream.putByte(2);
            this.client.packetStream.putByte(skillId + 17);
            this.client.packetStream.sendPacket();
         }

      }
   }

   /**
    * Draws a clickable box with a centred label and a sprite from interfaceutil near its right
    * edge, shifted down by iconY. It turns to the hover colour when the mouse is over it or when
    * selected is true, and runs the action on a left click.
    */
   public final void drawButton(Canvas canvas, int x, int y, int w, int h, int font, String text, int widgetId, int iconY, boolean selected, ClickAction action) {
      int bgColor = ColorUtil.rgb(220, 220, 220);
      // While a dropdown is open, only the button whose widgetId is the active field reacts, so a
      // click cannot start a second dropdown; every other button is drawn plain.
      if(!this.dropdownOpen || this.activeField == widgetId && this.dropdownOpen) {
         GameModel inputState = this.client;
         if(inputState.mouseX >= x && inputState.mouseY >= y && inputState.mouseX <= x + w && inputState.mouseY <= y + h) {
            if(inputState.mouseButton == 1) {
               action.onClick();
               inputState.mouseButton = 0;
            }

            bgColor = 2504529;
         }

         if(selected) {
            bgColor = 2504529;
         }
      }

      canvas.fillRect(x, y, w, h, bgColor, 128);
      canvas.drawRect(x, w, y, h, 0);
      canvas.drawString(text, TextBuilder.centerX(canvas, font, text, 2, w / 2, x), y + h / 2 + 5, 16777215, font);
      canvas.drawSprite(this.client.canvas.loadSprite("interfaceutil", 1), x + w - 18, y + 8 + iconY);
   }

   public final void drawLabeledButton(Canvas canvas, int x, int y, int w, int h, int font, String text, int widgetId, boolean selected, ClickAction action) {
      this.drawButton(canvas, x, y, w, h, font, text, widgetId, 0, selected, action);
   }

   /**
    * Lays out a label at x followed by an input box that begins after the label's width plus 5
    * plus paddingRight. The label is drawn last so that it sits on top. When iconIndex is not -1,
    * a 16 by 16 skill sprite is drawn 19 pixels to the left of x.
    */
   public final void drawInputField(Canvas canvas, int x, int y, int w, int h, int textOffsetY, int font, String text, boolean selected, int iconIndex, int paddingRight, ClickAction action) {
      int bgColor = selected?1052688:789516;
      GameModel inputState = this.client;
      // The clickable area runs from x to x + w + 60, so it covers the label and the start of the
      // box rather than the exact box bounds.
      if(inputState.mouseX >= x && inputState.mouseY >= y && inputState.mouseX <= x + w + 5 + 55 && inputState.mouseY <= y + h) {
         if(inputState.mouseButton == 1) {
            action.onClick();
            inputState.mouseButton = 0;
         }
      }

      canvas.fillRect(x + 5 + canvas.stringWidth(1, text) + paddingRight, y, w, h, bgColor, 198);
      canvas.drawRect(x + 5 + canvas.stringWidth(1, text) + paddingRight, w, y, h, 3482395);
      if(iconIndex != -1) {
         canvas.drawSprite(this.client.canvas.loadSprite("skills", iconIndex), x - 19, y + 4, 16, 16, 0, 0, false, 0, 1);
      }

      canvas.drawString(text, x, y + textOffsetY, 16777215, font);
   }

   /**
    * Same as drawInputField with no extra padding, so the box starts 5 pixels after the label
    * text.
    */
   public final void drawInputRow(Canvas canvas, int x, int y, int w, int h, int textOffsetY, int font, String text, boolean selected, int iconIndex, ClickAction action) {
      this.drawInputField(canvas, x, y, w, h, textOffsetY, font, text, selected, iconIndex, 0, action);
   }

   /**
    * Draws the planner body: the clickable skill list, the current and target rows with their mode
    * dropdowns, the XP-needed message and progress bar, and then either the filtered entry list
    * or, for Firemaking, a fire count.
    */
   public final void drawSkillPanel(Canvas canvas) {
      final int panelX = this.originX + 125;
      int currentY = this.originY + 35;
      int startY = this.originY + 130;

      // Lists every skill 15 pixels apart, starting at originY + 130; the selected skill's name
      // gets a different text colour.
      for(int i = 0; i < this.skillNames.length; ++i) {
         Canvas clientCanvas = this.client.canvas;
         int skillId = i + 5;
         clientCanvas.drawSprite(clientCanvas.getIcon(skillId), this.originX + 8, startY - 12, 16, 13, 0, 0, false, 0, 1);
         canvas.drawString(this.skillNames[i], this.originX + 13 + 13, startY, this.selectedSkill == i?16777215:0, 1);
         GameModel inputState = this.client;
         // The top bound stays at originY + 120 while startY grows, so the first row whose
         // baseline is below the mouse takes the click and uses it up. For example, mouseY =
         // originY + 150 fails rows 0 and 1 (130, 145) and selects row 2, Cooking.
         if(inputState.mouseX > this.originX + 8 && inputState.mouseX < this.originX + 100 && inputState.mouseY > this.originY + 120 && inputState.mouseY < startY && inputState.mouseButton == 1) {
            this.selectSkill(skillId);
            inputState.mouseButton = 0;
         }

         startY += 15;
      }

      canvas.drawString("Current Type", panelX, currentY, 0, 1);
      int valueX = panelX + 155;
      canvas.drawString("Current Value", valueX, currentY, 0, 1);
      // Shows the converse of what the field holds: the XP for the typed level in level mode, or
      // the level for the typed XP in XP mode. Empty text is read as 0.
      int currentValue = this.widgets.getText(this.skillValueField).isEmpty()?0:Integer.parseInt(this.widgets.getText(this.skillValueField));
      StringBuilder currentText;
      if(this.skillMode == 0) {
         currentText = new StringBuilder("(");
         currentText.append(this.xpForLevel(currentValue));
         currentText.append(" XP)");
      } else {
         currentText = new StringBuilder("(Level ");
         currentText.append(this.levelForXp(currentValue));
         currentText.append(")");
      }

      int infoX = panelX + 260;
      canvas.drawString(currentText.toString(), infoX, currentY + 19, 16777215, 1);
      currentY += 4;
      String currentLabel = this.skillModeNames[this.skillMode];
      int modeWidget = this.skillModeWidget;
      // Toggles the skill-mode dropdown: if any dropdown is open it closes it, otherwise it points
      // the shared dropdown state at the two skill-mode names below this button.
      this.drawLabeledButton(canvas, panelX, currentY, 150, 25, 3, currentLabel, modeWidget, this.activeField == modeWidget, new ClickAction() {
         @Override
         public void onClick() {
            if (Calculator.this.dropdownOpen) {
               closeDropdown(Calculator.this, Calculator.this.activeField);
            } else {
               Calculator.this.dropdownOpen = true;
               Calculator.this.activeField = Calculator.this.skillModeWidget;
               Calculator.this.optionCount = Calculator.this.skillModeNames.length;
               Calculator.this.optionList = Calculator.this.skillModeNames;
               Calculator.this.popupX = panelX;
               Calculator.this.popupY = Calculator.this.originY + 59;
            }
         }
      });
      int fieldX = panelX + 145;
      // The empty label means only the box is drawn; the typed text belongs to skillValueField,
      // and a click just moves focus to it.
      this.drawInputField(canvas, fieldX, currentY, 100, 25, 17, 1, "", false, -1, 5, new ClickAction() {
         @Override
         public void onClick() {
            Calculator.this.widgets.activeId = Calculator.this.skillValueField;
         }
      });
      int targetY = currentY + 37;
      canvas.drawString("Target Type", panelX, targetY, 0, 1);
      canvas.drawString("Target Value", valueX, targetY, 0, 1);
      int targetValue = this.widgets.getText(this.targetValueField).isEmpty()?0:Integer.parseInt(this.widgets.getText(this.targetValueField));
      StringBuilder targetText;
      String targetSuffix;
      if(this.targetMode == 0) {
         targetText = new StringBuilder("(");
         targetText.append(this.xpForLevel(targetValue));
         targetSuffix = " XP)";
      } else {
         targetText = new StringBuilder("(Level ");
         targetText.append(this.levelForXp(targetValue));
         targetSuffix = ")";
      }

      canvas.drawString(targetText.append(targetSuffix).toString(), infoX, targetY + 19, 16777215, 1);
      targetY += 4;
      currentLabel = this.targetModeNames[this.targetMode];
      modeWidget = this.targetModeWidget;
      this.drawLabeledButton(canvas, panelX, targetY, 150, 25, 3, currentLabel, modeWidget, this.activeField == modeWidget, new ClickAction() {
         @Override
         public void onClick() {
            if (Calculator.this.dropdownOpen) {
               closeDropdown(Calculator.this, Calculator.this.activeField);
            } else {
               Calculator.this.dropdownOpen = true;
               Calculator.this.activeField = Calculator.this.targetModeWidget;
               Calculator.this.optionCount = Calculator.this.targetModeNames.length;
               Calculator.this.optionList = Calculator.this.targetModeNames;
               Calculator.this.popupX = panelX;
               Calculator.this.popupY = Calculator.this.originY + 65 + 35;
            }
         }
      });
      this.drawInputField(canvas, fieldX, targetY, 100, 25, 17, 1, "", false, -1, 5, new ClickAction() {
         @Override
         public void onClick() {
            Calculator.this.widgets.activeId = Calculator.this.targetValueField;
         }
      });
      targetY += 30;
      // Clamps after drawing but before the values are read below, so out-of-range text is
      // corrected in the widget before the XP and level math uses it.
      if(this.widgets.getText(this.skillValueField).length() > 0) {
         this.clampValue(this.skillMode, this.skillValueField);
      }

      if(this.widgets.getText(this.targetValueField).length() > 0) {
         this.clampValue(this.targetMode, this.targetValueField);
      }

      int currentXp;
      int currentLevel;
      // Works out both the current level and the current XP whichever mode is active; empty text
      // counts as 1 here, unlike the 0 used for the information text above.
      if(this.skillMode == 0) {
         currentLevel = this.widgets.getText(this.skillValueField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.skillValueField));
         currentXp = this.xpForLevel(currentLevel);
      } else {
         currentXp = this.widgets.getText(this.skillValueField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.skillValueField));
         currentLevel = this.levelForXp(currentXp);
      }

      int targetXp;
      int targetLevel;
      StringBuilder message;
      String messageMiddle;
      // The target is turned into the same pair, and the message wording depends on whether the
      // user typed a level or an XP total.
      if(this.targetMode == 0) {
         targetLevel = this.widgets.getText(this.targetValueField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.targetValueField));
         targetXp = this.xpForLevel(targetLevel);
         message = new StringBuilder();
         message.append("To get level ");
         message.append(targetLevel);
         messageMiddle = ", you need to gain ";
      } else {
         targetXp = this.widgets.getText(this.targetValueField).isEmpty()?1:Integer.parseInt(this.widgets.getText(this.targetValueField));
         targetLevel = this.levelForXp(targetXp);
         message = new StringBuilder();
         message.append("To have a total of ");
         message.append(targetXp);
         messageMiddle = " experience, you will need to gain ";
      }

      // XP needed is targetXp - currentXp; the message is replaced by the reached notice whenever
      // that difference is zero or less.
      String messageText = message.append(messageMiddle).append(targetXp - currentXp).append(" experience.").toString();
      canvas.drawTextWrapped(currentXp >= targetXp?"You have reached your target!":messageText, this.originX + 273, this.originY + 133, 200, 0, 16777215, false, false);
      double barWidth;
      double percent;
      // The bar is 345 pixels long. For example, 500 of 2000 XP gives 25.00% and a width of 86.25,
      // which is drawn as 86. Reaching the target pins both values to full, and zero or negative
      // XP gives an empty bar.
      if(currentXp > 0 && targetXp > 0) {
         percent = currentXp * 100.0D / targetXp;
         double fullWidth = 345;
         barWidth = fullWidth * percent / 100.0D;
         if(currentXp >= targetXp) {
            percent = 100.0D;
            barWidth = fullWidth;
         } else if(percent < 0.0D || barWidth < 0.0D) {
            barWidth = 0.0D;
            percent = 0.0D;
         }
      } else {
         barWidth = 0.0D;
         percent = 0.0D;
      }

      canvas.fillRect(panelX, targetY, 345, 11, 16282483, 255);
      canvas.fillRect(panelX, targetY, (int)barWidth, 11, 9498257, 255);
      canvas.drawRect(panelX, 346, targetY, 12, 135936);
      canvas.drawTextCentered(panelX + 172, String.format("%.2f", percent) + "%", 0, -1, 0, targetY + 10);
      // Every skill except Firemaking (index 6) gets column headings, an optional item filter
      // button and the scrolling entry rows.
      if(this.selectedSkill != 6) {
         canvas.fillRect(this.originX + 117, this.originY + 150, this.panelWidth - 117, 16, 8293641, 198);
         canvas.drawRect(this.originX + 116, this.panelWidth - 115, this.originY + 149, 18, 135936);
         canvas.drawString("Perform", this.originX + 122, this.originY + 162, 16777215, 1);
         canvas.drawString("Item", this.originX + 122 + 100, this.originY + 162, 16777215, 1);
         canvas.drawString("Level", this.originX + 122 + 225, this.originY + 162, 16777215, 1);
         canvas.drawString("XP", this.originX + 122 + 300, this.originY + 162, 16777215, 1);
         final int itemCount = this.itemNames.size();
         if(itemCount > 0) {
            int itemButtonY = targetY + 16;
            // selectedItem picks the label shown on the filter button; itemCount is captured so
            // that the click action can size the dropdown.
            String itemName = itemCount > 0?this.itemNames.get(this.selectedItem):"Unknown";
            int itemWidget = this.itemListWidget;
            this.drawButton(canvas, panelX, itemButtonY, 143, 20, 3, itemName, itemWidget, -4, this.activeField == itemWidget, new ClickAction() {
               @Override
               public void onClick() {
                  if (Calculator.this.dropdownOpen) {
                     closeDropdown(Calculator.this, Calculator.this.activeField);
                  } else {
                     Calculator.this.dropdownOpen = true;
                     Calculator.this.activeField = Calculator.this.itemListWidget;
                     Calculator.this.optionCount = itemCount;
                     Calculator.this.optionList = Calculator.this.targetModeNames;
                     Calculator.this.popupX = panelX;
                     Calculator.this.popupY = Calculator.this.originY + 145;
                  }
               }
            });
         }

         // Sorting by level required and then by XP per action, both ascending, keeps row order
         // stable from frame to frame as entries are added.
         this.entries.sort(Comparator.comparing((Entry sorted) -> sorted.levelRequired).thenComparing(sorted -> sorted.xpPerAction));
         this.widgets.resetList(this.entryListWidget);
         LinkedList<Entry> visibleEntries = new LinkedList<>();
         for(Entry candidate : this.entries) {
            // Category 0 is never tested against directly; a selectedItem of 0 lets every entry
            // through, and any other value keeps only entries whose category matches.
            if(candidate.category == this.selectedItem || this.selectedItem == 0) {
               visibleEntries.add(candidate);
            }
         }

         // The list's scroll position is the first visible entry, and four entries from it are
         // drawn, each 37 pixels tall.
         int firstRow = this.widgets.scrollPosition[this.entryListWidget];
         int lastRow = firstRow + 3;
         int iconX = this.originX + 127 + 15;
         int listX = iconX + 50;
         int rowY = this.originY + 166;
         int entryCount = visibleEntries.size();

         // Starting at -1 registers entryCount + 1 blank slots (indices 0 to entryCount) in the
         // list widget, which gives it the length it scrolls over; the rows themselves are painted
         // by hand.
         for(int i = -1; i < entryCount; ++i) {
            this.widgets.setListEntry(this.entryListWidget, i + 1, "", -1, null, null);
            if(i >= firstRow && i <= lastRow) {
               Entry entry = visibleEntries.get(i);
               ItemDef item = DefinitionLoader.getItem(entry.itemId);
               int levelReq = entry.levelRequired;
               double xpPerItem = entry.xpPerAction;
               String description = entry.description;
               int rowColor = 16282483;
               // Rows are tinted three ways: one colour when the current level already meets the
               // requirement, another when the requirement equals the target level, and a third
               // otherwise.
               if(currentLevel >= levelReq) {
                  rowColor = 9498256;
               } else if(targetLevel == levelReq) {
                  rowColor = 16776819;
               }

               this.client.canvas.fillRect(listX - 75, rowY, 361, 37, rowColor, 90);
               Canvas clientCanvas = this.client.canvas;
               StringBuilder actionsText = new StringBuilder("");
               int actionsNeeded;
               // The action count is the XP still needed divided by XP per action, rounded up:
               // 1010 XP at 25 each gives ceil(40.4) = 41. It is 0 once the target is met or when
               // an entry gives no XP.
               if(currentXp < targetXp && entry.xpPerAction != 0.0D) {
                  actionsNeeded = (int)Math.ceil((targetXp - currentXp) / entry.xpPerAction);
               } else {
                  actionsNeeded = 0;
               }

               String actionsLine = actionsText.append(actionsNeeded).toString();
               int textY = rowY + 20;
               clientCanvas.drawString(actionsLine, listX - 70, textY, 16777215, 1);
               // A level of -1 or an XP value of -1.0 leaves that column blank for the row.
               if(levelReq != -1) {
                  this.client.canvas.drawString("" + levelReq, listX + 155, textY, 16777215, 1);
               }

               if(xpPerItem != -1.0D) {
                  this.client.canvas.drawString("" + xpPerItem, listX + 230, textY, 16777215, 1);
               }

               this.client.canvas.drawRect(listX - 76, 363, rowY, 38, 0);
               int itemId = entry.itemId;
               // An itemId of -1 means no icon. Otherwise spriteType picks the source: 1 is an
               // item image, 2 is a layered animation, 3 is an icon, 4 is a projectiles sprite,
               // and any other value uses the item definition's sprite and zoom.
               if(itemId != -1) {
                  int spriteType = entry.spriteType;
                  if(spriteType == 1) {
                     Canvas target = this.client.canvas;
                     target.drawSprite(target.getItemImage(itemId), iconX + 25, rowY + 4, 26, 26, 0, 0, false, 0, 1);
                  } else if(spriteType == 2) {
                     // Animated icons are drawn 4 pixels above the row, and item ids 322 and 592
                     // get their own vertical offsets.
                     int animY = rowY - 4;
                     if(itemId == 322) {
                        animY = rowY + 3;
                     } else if(itemId == 592) {
                        animY = rowY + 2;
                     }

                     Canvas target = this.client.canvas;
                     int animX = iconX + 10;
                     // Draws two layers, slots 7 and 8. Each slot's value from world.tiles picks
                     // an animation id from the item group, and a layer is skipped if that
                     // animation definition or its image is missing.
                     for(int slot = 7; slot < 9; ++slot) {
                        int appearance = target.world.tiles[0][slot];
                        ItemGroupDef group = DefinitionLoader.getItemGroup(itemId);
                        int animId = group.ids[appearance];
                        AnimDef anim = DefinitionLoader.getAnim(animId);
                        if(anim != null) {
                           Canvas worldCanvas = target.world.canvas;
                           String animName = anim.name;
                           ImageBuffer image = worldCanvas.loadImage("animations", animName.toLowerCase(), 3);
                           if(image != null) {
                              int kind = DefinitionLoader.getAnim(animId).kind;
                              int extra = group.extra;
                              // When the animation's kind is 1, the group's fallback value is
                              // passed in its place, together with the group's extra value.
                              if(kind == 1) {
                                 kind = group.fallback;
                              }

                              target.drawSprite(image, animX, animY, image.width, image.height, kind, extra, false, 0, 1);
                           }
                        }
                     }
                  } else if(spriteType == 3) {
                     Canvas target = this.client.canvas;
                     target.drawSprite(target.getIcon(itemId), iconX + 25, rowY + 4);
                  } else if(spriteType == 4) {
                     Canvas target = this.client.canvas;
                     target.drawSprite(target.loadSprite("projectiles", itemId), iconX + 25, rowY + 4, 26, 26, 0, 0, false, 0, 1);
                  } else if(item != null) {
                     Canvas target = this.client.canvas;
                     target.drawSprite(target.getItemImage(item.spriteId), iconX + 25, rowY + 2, 48, 32, item.spriteZoom, 0, false, 0, 1);
                  }
               }

               // The description is wrapped to 120 pixels to the right of the icon.
               this.client.canvas.drawTextWrapped(description, listX + 30, rowY + 17 - 2, 120, 2, 16777215, true, false);
               rowY += 37;
            }
         }
      } else {
         // Firemaking has no item list; show how many fires are needed instead
         this.widgets.resetList(this.entryListWidget);
         // Fires are only counted while the target XP is still ahead; once it is reached the area
         // is left empty.
         if(currentXp < targetXp) {
            int fires = 0;

            // Adds up fires level by level. At level L each fire gives L*1.75+25 XP, for example
            // 26.75 at level 1. The XP still needed for each level (from the current XP within the
            // current level) is divided by that rate and rounded up.
            while(currentLevel < targetLevel) {
               int nextLevel = currentLevel + 1;
               // The starting XP for each level is the larger of the current XP and that level's
               // threshold, so only the first level counts progress already made. For example, at
               // level 10 a fire gives 42.5 XP, and 100 XP still needed takes ceil(2.35) = 3
               // fires.
               fires += (int)Math.ceil((this.xpForLevel(nextLevel) - Math.max(currentXp, this.xpForLevel(currentLevel))) / (currentLevel * 1.75D + 25.0D));
               currentLevel = nextLevel;
            }

            // Adds the fires needed for any XP beyond the target level's threshold (or beyond the
            // current XP within that level), at the target level's rate; in level mode this part is 0.
            int totalFires = (int)(Math.ceil((targetXp - Math.max(currentXp, this.xpForLevel(targetLevel))) / (targetLevel * 1.75D + 25.0D)) + fires);
            // The count chooses between the singular and plural wording, so exactly one fire reads
            // "fire." and any other count reads "fires.".
            StringBuilder text = new StringBuilder().append("You will need to light @ora@").append(totalFires).append(totalFires == 1?" @whi@fire.":" @whi@fires.");
            canvas.drawTextWrapped(text.toString(), this.originX + 125, this.originY + 173, 200, 1, 16777215, false, false);
         }
      }

   }

   /**
    * Maps a level to the XP it needs, using xpTable[level - 2], so level 2 reads entry 0. Level 1
    * returns 0, any level above 99 returns the level 99 value at entry 97, and levels below 1
    * return 0.
    */
   public int xpForLevel(int level) {
      if(level > 99) {
         return this.client.xpTable[97];
      } else {
         int index = level - 2;
         return index == -1?0:(index >= 0 && index <= this.client.xpTable.length?this.client.xpTable[index]:0);
      }
   }

   /**
    * The inverse of xpForLevel: it scans the first 99 table entries and returns i + 1 for the
    * first entry the XP is still below. For example, XP below entry 0 is level 1, and XP at entry
    * 0 but below entry 1 is level 2.
    */
   public int levelForXp(double xp) {
      for(int i = 0; i < 99; ++i) {
         if(!(xp >= this.client.xpTable[i])) {
            return i + 1;
         }
      }

      return 1;
   }

   /**
    * Paints the open dropdown as rows 20 pixels tall starting at y, and applies a click on a row
    * to the option variable of whichever widget owns the dropdown. It is called each frame while
    * dropdownOpen is set.
    */
   public final void drawOptions(Canvas canvas, int widgetId, int optionCount, String[] items, int x, int y, int width) {
      if(this.dropdownOpen) {
         // Marks the list as open in the widget manager and resets its offset, so the manager
         // keeps treating it as an active dropdown while it is drawn.
         this.widgets.scrollOffset[widgetId] = 0;
         this.widgets.openLists[widgetId] = true;
         // Only rows from the scroll position through five rows after it, six in all, are painted;
         // y advances only for painted rows, so the first visible row always sits at the popup
         // corner.
         int startIdx = this.widgets.scrollPosition[widgetId];
         int endIdx = startIdx + 5;
         int listSize = this.itemNames.size();

         for(int i = 0; i < optionCount; ++i) {
            this.widgets.setListEntry(widgetId, i, "", -1, null, null);
            if(i >= startIdx && i <= endIdx) {
               int rowHeight = 20;
               int rowSpacing = 2;
               int bgColor = ColorUtil.rgb(220, 220, 220);
               GameModel inputState = this.client;
               // Row hit test: the mouse must lie between x and x + width horizontally and between
               // y and y + 19 vertically, that is y - 3 + 20 + 2; a hovered row is filled with the
               // highlight colour.
               if(inputState.mouseX < x || inputState.mouseY < y || inputState.mouseX > x + width || inputState.mouseY > y - 3 + rowHeight + rowSpacing) {
                  canvas.fillRect(x + 1, y + 1, width, rowHeight + 1, bgColor, 212);
               } else {
                  canvas.fillRect(x + 1, y + 1, width, rowHeight + 1, 16776960, 192);
                  // The row index i is stored directly as the new choice, so option order must
                  // match the name arrays that potionIndex, prayerIndex, styleIndex, skillMode and
                  // targetMode index.
                  if(inputState.mouseButton == 1) {
                     if(widgetId == this.potionWidget) {
                        this.potionIndex = i;
                     } else if(widgetId == this.prayerWidget) {
                        this.prayerIndex = i;
                     } else if(widgetId == this.styleWidget) {
                        this.styleIndex = i;
                     } else if(widgetId == this.skillModeWidget) {
                        this.skillMode = i;
                     } else if(widgetId == this.targetModeWidget) {
                        this.targetMode = i;
                     } else if(widgetId == this.itemListWidget) {
                        this.selectedItem = i;
                     }

                     // This repeats closeDropdown's steps inline: it closes the dropdown, clears
                     // the list's open flag and focus, and then uses up the click.
                     int idx = this.activeField;
                     this.dropdownOpen = false;
                     if(idx != -1) {
                        this.widgets.openLists[idx] = false;
                     }

                     this.widgets.activeId = -1;
                     inputState.mouseButton = 0;
                  }
               }

               canvas.drawRect(x, width + 1 + 1, y, rowHeight + 3, 0);
               // The item filter draws its labels from itemNames instead of the passed array
               // whenever that list has any names.
               if(widgetId == this.itemListWidget && listSize > 0) {
                  canvas.drawString(this.itemNames.get(i), x + 5, y + 15, 16777215, 3);
               } else {
                  canvas.drawString(items[i], x + 5, y + 15, 16777215, 3);
               }

               y += 20;
            }
         }

      }
   }

   /**
    * Corrects the field's text in place. Negative values become 1 in either mode; in XP mode
    * values are capped at 13034431; in level mode values are held between 1 and 99, so "150"
    * becomes "99" and "0" becomes "1".
    */
   public final void clampValue(int mode, int fieldId) {
      String[] field = this.widgets.texts;
      String curText = field[fieldId] == null?"null":field[fieldId];
      int skillVal = Integer.parseInt(curText);
      if(skillVal < 0) {
         field[fieldId] = "1";
      } else if(mode == 1 && skillVal > 13034431) {
         field[fieldId] = "13034431";
      } else if(mode == 0) {
         if(skillVal > 99) {
            field[fieldId] = "99";
         } else if(skillVal < 1) {
            field[fieldId] = "1";
         }
      }

   }

   /**
    * Passes only digits (ASCII 48 to 57) and backspace (8) to the widget manager, and only while
    * at least one calculator field is shown. It returns true whether or not the key was used.
    */
   public boolean handleKeyTyped(int key) {
      if((this.widgets.isShown(this.weaponPowerField) || this.widgets.isShown(this.strengthLevelField) || this.widgets.isShown(this.attackField) || this.widgets.isShown(this.defenseField) || this.widgets.isShown(this.strengthField) || this.widgets.isShown(this.hitsField) || this.widgets.isShown(this.rangedField) || this.widgets.isShown(this.prayerField) || this.widgets.isShown(this.magicField) || this.widgets.isShown(this.skillValueField) || this.widgets.isShown(this.targetValueField)) && (key >= 48 && key <= 57 || key == 8)) {
         this.widgets.typeKey(key);
      }

      return true;
   }

   /**
    * Adds a planner row; rows are not checked for duplicates, and drawSkillPanel sorts and filters
    * them when it draws.
    */
   public void addEntry(int category, int itemId, int levelRequired, String description, int spriteType, double xpPerAction) {
      this.entries.add(new Calculator.Entry(category, itemId, levelRequired, description, spriteType, xpPerAction));
   }

   /**
    * Callback that the draw helpers run when their control receives a left click; the helper uses
    * up the click afterwards.
    */
   public abstract static class ClickAction {
      public abstract void onClick();
   }

   /**
    * One planner row: category is matched against selectedItem, itemId and spriteType choose the
    * icon, and levelRequired and xpPerAction fill the columns and the action count, where -1 hides
    * a column and an xpPerAction of 0 gives a count of 0.
    */
   public static class Entry {
      public int category;
      public int itemId;
      public int levelRequired;
      public String description;
      public int spriteType;
      public double xpPerAction;

      public Entry(int category, int itemId, int levelRequired, String description, int spriteType, double xpPerAction) {
         this.category = category;
         this.itemId = itemId;
         this.levelRequired = levelRequired;
         this.description = description;
         this.spriteType = spriteType;
         this.xpPerAction = xpPerAction;
      }

   }
}
