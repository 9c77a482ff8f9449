package hms.gui.forecast;

import hms.ErrorProcessor;
import hms.model.basin.ZoneConfiguration;

/**
 * This class updates the state of buttons for the zone configuration dialog on
 * the GUI event queue.
 */
class ButtonStateTask implements Runnable {

	final ZoneConfigDialog owner;

	/**
	 * @param owner
	 *            Zone configuration dialog.
	 */
	ButtonStateTask(ZoneConfigDialog owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// BUTTONS INITIALLY DISABLED
		owner.copyButton.setEnabled(false);
		owner.renameButton.setEnabled(false);
		owner.deleteButton.setEnabled(false);
		owner.descriptionButton.setEnabled(false);
		owner.zonesButton.setEnabled(false);
		owner.elementsButton.setEnabled(false);
		// BUTTONS ARE ENABLED WHEN A ZONE CONFIGURATION IS SELECTED
		if (owner.zoneList.getSelectedIndex() >= 0) {
			String zoneString = owner.zoneList.getSelectedValue();
			// Assumes the selected name still exists in the model; a null config throws when
			// getElements is called.
			ZoneConfiguration config = owner.basinZones.getZoneConfiguration(zoneString);
			// Disable the buttons if the project files are not writable
			if (ErrorProcessor.canProjectFilesBeSaved()) {
				owner.copyButton.setEnabled(true);
				owner.renameButton.setEnabled(true);
				owner.deleteButton.setEnabled(true);
				owner.descriptionButton.setEnabled(true);
				owner.zonesButton.setEnabled(true);
				// Elements stays disabled for a configuration with no elements.
				if (config.getElements().size() > 0)
					owner.elementsButton.setEnabled(true);
			}
			// Update open zones and elements windows
			ZonesWindow zonesWindow = owner.findZonesWindow();
			if (zonesWindow != null)
				zonesWindow.setZoneConfiguration(config);
			ZoneConfigDialog2 elementsWindow = owner.findElementsWindow();
			if (elementsWindow != null)
				elementsWindow.replaceZones(config);
		}
	}
}
