/*
 * Flips GameConfig.setting25Enabled, then sends packet 111 with id 25 and the new value as 1 or 0.
 * Because the flip comes first, the server gets the changed value.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption25 extends OptionsPanel.Action {

	public final OptionsPanel panel;

	public ToggleOption25(OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void perform() {
		GameConfig.setting25Enabled = !GameConfig.setting25Enabled;
		// settings packet: setting id, then new value
		panel.client.packetStream.newPacket(111);
		panel.client.packetStream.putByte(25);
		panel.client.packetStream.putByte(GameConfig.setting25Enabled ? 1 : 0);
		panel.client.packetStream.sendPacket();
	}

}
