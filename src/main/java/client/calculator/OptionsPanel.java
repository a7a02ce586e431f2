/*
 * Draws an 816 by 512 options panel and handles its clicks in the same pass: each widget method
 * checks for button 1 inside its box, runs its Action, then draws itself. Tab buttons set
 * pageIndex, which picks the toggles draw shows. Each click is consumed by clearing
 * client.mouseButton, so at most one widget fires per click in a pass.
 */
package client.calculator;

import client.GameClient;
import client.GameConfig;
import render.mesh.Canvas;
import common.util.core.ColorUtil;

public final class OptionsPanel {

	public final GameClient client;
	public int panelX;
	public int panelY;
	public final String[] tabNames = new String[] { "Options", "Privacy", "Android" };
	public boolean open;
	public int scrollOffset = 0;
	public int pageIndex = 0;

	/**
	 * Centres the panel by half its size; on a 1024 by 768 screen panelX is 104 and panelY is 128.
	 */
	public OptionsPanel(GameClient client) {
		this.client = client;
		this.panelX = this.client.screenWidth / 2 - 408;
		this.panelY = this.client.screenHeight / 2 - 256;
	}

	/**
	 * The hit box spans the whole display string, suffix included, in font 1, and every edge
	 * counts as inside.
	 */
	public final void drawToggle(Canvas canvas, String text, boolean enabled, int x, int y, Action callback) {
		String display = text + (enabled ? " @gre@<on>" : " @red@<off>");

		if (this.client.mouseX >= x && this.client.mouseY >= y && this.client.mouseX <= x + canvas.stringWidth(1, display)
				&& this.client.mouseY <= y + canvas.fontHeight(1) && this.client.mouseButton == 1) {
			callback.perform();
			// Clearing the button keeps widgets drawn later in this pass from acting on the same
			// click.
			this.client.mouseButton = 0;
		}

		canvas.drawString(display, x, y + 12, 16777215, 1);
	}

	/**
	 * With x 100, width 120 and a label 40 wide, the label starts at 100 + 60 - 20 = 140.
	 */
	public final void drawButton(Canvas canvas, String label, int x, int y, int width, int height, Action action) {
		int color = ColorUtil.rgb(220, 220, 220);

		if (this.client.mouseX >= x && this.client.mouseY >= y
				&& this.client.mouseX <= x + width && this.client.mouseY <= y + height
				&& this.client.mouseButton == 1) {
			action.perform();
			this.client.mouseButton = 0;
		}

		canvas.fillRect(x, y, width, height, color, 128);
		// Argument order here is x, width, y, height, unlike fillRect.
		canvas.drawRect(x, width, y, height, 0);
		// label centred horizontally in the button
		canvas.drawString(label, width / 2 - canvas.stringWidth(1, label) / 2 + x, y + height / 2 + 4, 16777215, 1);
	}

	public final void drawSelectableButton(Canvas canvas, int x, int y, int width, int height, String label, boolean active, Action action) {
		int baseColor = ColorUtil.rgb(220, 220, 220);
		// When active, the fill uses 192 and 198 in place of the grey and 128, and the label sits
		// one pixel lower than in drawButton.
		int color = active ? 192 : baseColor;

		if (this.client.mouseX >= x && this.client.mouseY >= y
				&& this.client.mouseX <= x + width && this.client.mouseY <= y + height
				&& this.client.mouseButton == 1) {
			action.perform();
			this.client.mouseButton = 0;
		}

		canvas.fillRect(x, y, width, height, color, active ? 198 : 128);
		canvas.drawRect(x, width, y, height, 0);
		// label centred horizontally in the button
		canvas.drawString(label, width / 2 - canvas.stringWidth(1, label) / 2 + x, y + height / 2 + 5, 16777215, 1);
	}

	/**
	 * The panel: its tabs, the toggles of the open page and the button that closes it. Nothing
	 * names the settings, so each toggle shows its setting's number.
	 */
	public final void draw(Canvas canvas) {
		canvas.fillRect(this.panelX, this.panelY, 816, 512, ColorUtil.rgb(40, 40, 40), 220);
		for (int i = 0; i < this.tabNames.length; i++) {
			// A final copy for each tab, since the anonymous Action cannot capture the changing
			// loop variable.
			final int page = i;
			// Tabs are 120 wide on a 130 step, so the third starts at panelX + 280. They are drawn
			// before the toggles, so a tab click changes the page drawn later in this same pass.
			this.drawSelectableButton(canvas, this.panelX + 20 + i * 130, this.panelY + 20, 120, 30, this.tabNames[i], this.pageIndex == i, new Action() {
				@Override
				public void perform() {
					OptionsPanel.this.pageIndex = page;
				}
			});
		}
		int x = this.panelX + 30;
		int y = this.panelY + 80;
		// Rows are 30 pixels apart. A pageIndex other than 0 or 1 draws no toggles.
		if (this.pageIndex == 0) {
			this.drawToggle(canvas, "Setting 10", GameConfig.setting10Enabled, x, y, new ToggleOption10(this));
			this.drawToggle(canvas, "Setting 11", GameConfig.setting11Enabled, x, y + 30, new ToggleOption11(this));
			this.drawToggle(canvas, "Setting 12", GameConfig.setting12Enabled, x, y + 60, new ToggleOption12(this));
		} else if (this.pageIndex == 1) {
			this.drawToggle(canvas, "Setting 25", GameConfig.setting25Enabled, x, y, new ToggleOption25(this));
			this.drawToggle(canvas, "Setting 26", GameConfig.setting26Enabled, x, y + 30, new ToggleOption26(this));
			this.drawToggle(canvas, "Setting 27", GameConfig.setting27Enabled, x, y + 60, new ToggleOption27(this));
			this.drawToggle(canvas, "Setting 28", GameConfig.setting28Enabled, x, y + 90, new ToggleOption28(this));
		}
		// At panelX + 676 the 120-wide button ends 20 pixels inside the right edge, matching the
		// left margin of the tabs.
		this.drawButton(canvas, "Close", this.panelX + 816 - 140, this.panelY + 20, 120, 30, new Action() {
			@Override
			public void perform() {
				OptionsPanel.this.open = false;
			}
		});
	}

	public abstract static class Action {

		public abstract void perform();
	}
}
