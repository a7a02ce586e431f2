/*
 * Flips GameConfig.setting10Enabled, then sends packet 111 with id 10 and the new value as 1 or 0.
 * The flip comes first, so the packet carries the changed value.
 */
package client.calculator;

import client.GameConfig;

public class ToggleOption10 extends OptionsPanel.Action {

		public final OptionsPanel panel;

		public ToggleOption10(OptionsPanel panel) {
			this.panel = panel;
		}

		@Override
		public void perform() {
			GameConfig.setting10Enabled = !GameConfig.setting10Enabled;
			// settings packet: setting id, then new value
			panel.client.packetStream.newPacket(111);
			panel.client.packetStream.putByte(10);
			panel.client.packetStream.putByte(GameConfig.setting10Enabled ? 1 : 0);
			panel.client.packetStream.sendPacket();
		}
	}
