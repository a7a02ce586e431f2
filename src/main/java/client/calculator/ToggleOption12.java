/*
 * Flips GameConfig.setting12Enabled, then writes packet 111 with id 12 and the new state as 1 or
 * 0. The flip comes first, so the packet reports the changed state.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption12 extends OptionsPanel.Action {

	public final OptionsPanel panel;

	public ToggleOption12(OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void perform() {
		GameConfig.setting12Enabled = !GameConfig.setting12Enabled;
		// settings packet: setting id, then new value
		panel.client.packetStream.newPacket(111);
		panel.client.packetStream.putByte(12);
		panel.client.packetStream.putByte(GameConfig.setting12Enabled ? 1 : 0);
		panel.client.packetStream.sendPacket();
	}

}
