/*
 * Flips GameConfig.setting27Enabled, then sends packet 111 with id 27 and the new state as 1 or 0.
 * The value sent is the one after the flip.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption27 extends OptionsPanel.Action {

	public final OptionsPanel panel;

	public ToggleOption27(OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void perform() {
		GameConfig.setting27Enabled = !GameConfig.setting27Enabled;
		// settings packet: setting id, then new value
		panel.client.packetStream.newPacket(111);
		panel.client.packetStream.putByte(27);
		panel.client.packetStream.putByte(GameConfig.setting27Enabled ? 1 : 0);
		panel.client.packetStream.sendPacket();
	}

}
