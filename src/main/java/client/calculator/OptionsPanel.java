package client.calculator;

import client.GameClient;
import render.mesh.Canvas;
import util.graphics.color.ColorUtil;

/**
 * Immediate-mode option widgets: each draw call also checks for a click and runs the action, so
 * hit-testing happens every frame.
 */
public final class OptionsPanel {

	public final GameClient client;
	public int panelX;
	public int panelY;
	public final String[] tabNames = new String[] { "Options", "Privacy", "Android" };
	public boolean flag;
	public int scrollOffset = 0;
	public int pageIndex = 0;

	public OptionsPanel(GameClient build) {
		this.client = build;
		// Centres an 816 by 512 area: 408 and 256 are half its width and height.
		this.panelX = this.client.screenWidth / 2 - 408;
		this.panelY = this.client.screenHeight / 2 - 256;
	}

	public final void drawToggle(Canvas canvas, String text, boolean enabled, int x, int y, Action callback) {
		String display = text + (enabled ? " @gre@<on>" : " @red@<off>");

		// Hit box is the rendered text including the on/off suffix, so the clickable width changes
		// with state.
		if (this.client.mouseX >= x && this.client.mouseY >= y && this.client.mouseX <= x + canvas.textWidth(1, display)
				&& this.client.mouseY <= y + canvas.textHeight(1) && this.client.mouseClick == 1) {
			callback.perform();
			// Consuming the click stops any later widget drawn in the same frame from also firing
			// on it.
			this.client.mouseClick = 0;
		}

		canvas.drawString(display, x, y + 12, 16777215, 1);
	}

	public final void drawButton(Canvas canvas, String label, int x, int y, int width, int height, Action action) {
		int color = ColorUtil.rgb(220, 220, 220);

		if (this.client.mouseX >= x && this.client.mouseY >= y
				&& this.client.mouseX <= x + width && this.client.mouseY <= y + height
				&& this.client.mouseClick == 1) {
			action.perform();
			this.client.mouseClick = 0;
		}

		canvas.fillRectAlpha(x, y, width, height, color, 128);
		// Argument order here is x, width, y, height, unlike fillRectAlpha.
		canvas.drawBoxBorder(x, width, y, height, 0);
		// label centred horizontally in the button
		canvas.drawString(label, width / 2 - canvas.textWidth(1, label) / 2 + x, y + height / 2 + 4, 16777215, 1);
	}

	public final void drawSelectableButton(Canvas canvas, int x, int y, int width, int height, String label, boolean active, Action action) {
		int baseColor = ColorUtil.rgb(220, 220, 220);
		// Active buttons use the plain value 192 instead of an rgb-built colour, plus a higher
		// alpha below.
		int color = active ? 192 : baseColor;

		if (this.client.mouseX >= x && this.client.mouseY >= y
				&& this.client.mouseX <= x + width && this.client.mouseY <= y + height
				&& this.client.mouseClick == 1) {
			action.perform();
			this.client.mouseClick = 0;
		}

		canvas.fillRectAlpha(x, y, width, height, color, active ? 198 : 128);
		canvas.drawBoxBorder(x, width, y, height, 0);
		// label centred horizontally in the button
		canvas.drawString(label, width / 2 - canvas.textWidth(1, label) / 2 + x, y + height / 2 + 5, 16777215, 1);
	}

	/**
	 * Callback run once per consumed click.
	 */
	public abstract static class Action {

		public abstract void perform();
	}
}
