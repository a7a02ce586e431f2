/*
 * Flips GameConfig.setting11Enabled, then sends packet 111 with byte 11 and the new value as 1 or
 * 0. The value sent is the one after the flip.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption11 extends OptionsPanel.Action {

	public final OptionsPanel panel;

	public ToggleOption11(OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void perform() {
		GameConfig.setting11Enabled = !GameConfig.setting11Enabled;
		// settings packet: setting id, then new value
		panel.client.packetStream.newPacket(111);
		panel.client.packetStream.putByte(11);
		panel.client.packetStream.putByte(GameConfig.setting11Enabled ? 1 : 0);
		panel.client.packetStream.sendPacket();
	}

}
