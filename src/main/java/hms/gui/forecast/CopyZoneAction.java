package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is an action listener for the copy zone button in the zone
 * configuration editor.
 */
class CopyZoneAction implements ActionListener {

	final ZoneConfigDialog owner;

	/**
	 * @param owner Zone configuration dialog.
	 */
	CopyZoneAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}

	/**
	 * This method creates the modal dialog for copying a zone configuration.
	 *
	 * @param e The action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.copyZone();
	}
}
