package hms.gui.forecast;

import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfigObserver;
import hms.model.basin.ZoneConfiguration;

import javax.swing.SwingUtilities;

/**
 * Watches the zone configuration selected in the zone configuration dialog. The elements button
 * depends on the configuration holding elements, so the button states are refreshed on the event
 * queue whenever a zone is added or removed. Only owner2 is used, and it is cleared on detach.
 */
class ZoneConfigurationListener extends ZoneConfigObserver {

	@SuppressWarnings("unused")
	final ZoneConfigDialog owner;
	private ZoneConfigDialog owner2;

	public ZoneConfigurationListener(ZoneConfigDialog owner, ZoneConfigDialog owner2, ZoneConfiguration config) {
		super(config);
		this.owner = owner;
		this.owner2 = owner2;
	}

	@Override
	public void detach() {
		super.detach();
		owner2 = null;
	}

	@Override
	public void onElementAdded(BasinZone element) {
		refreshButtons();
	}

	@Override
	public void onElementRemoved(BasinZone element) {
		refreshButtons();
	}

	private void refreshButtons() {
		// Events after detach find owner2 null and are ignored.
		if (owner2 != null) {
			SwingUtilities.invokeLater(new ButtonStateTask(owner2));
		}
	}
}
