/*
 * Flips GameConfig.setting26Enabled, then sends packet 111 with byte 26 and the new value as 1 or
 * 0. The flip comes first, so the packet carries the changed value.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption26 extends OptionsPanel.Action {

	public final OptionsPanel panel;

	public ToggleOption26(OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void perform() {
		GameConfig.setting26Enabled = !GameConfig.setting26Enabled;
		// settings packet: setting id, then new value
		panel.client.packetStream.newPacket(111);
		panel.client.packetStream.putByte(26);
		panel.client.packetStream.putByte(GameConfig.setting26Enabled ? 1 : 0);
		panel.client.packetStream.sendPacket();
	}

}
