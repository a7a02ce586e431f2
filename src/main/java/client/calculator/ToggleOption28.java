/*
 * Flips GameConfig.setting28Enabled, then sends packet 111 with id 28 and the new value as 1 or 0.
 * Because the flip comes first, the packet reports the changed value.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption28 extends OptionsPanel.Action {

	public final OptionsPanel panel;

	public ToggleOption28(OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void perform() {
		GameConfig.setting28Enabled = !GameConfig.setting28Enabled;
		// settings packet: setting id, then new value
		panel.client.packetStream.newPacket(111);
		panel.client.packetStream.putByte(28);
		panel.client.packetStream.putByte(GameConfig.setting28Enabled ? 1 : 0);
		panel.client.packetStream.sendPacket();
	}

}
