package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is an action listener for the rename zone button in the zone
 * configuration editor.
 */
class RenameZoneAction implements ActionListener {

	final ZoneConfigDialog owner;

	/**
	 * @param owner Zone configuration dialog.
	 */
	RenameZoneAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}

	/**
	 * This method creates the properties dialog for the selected zone configuration.
	 *
	 * @param e The action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.renameZone();
	}
}
