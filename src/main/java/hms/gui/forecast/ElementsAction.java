package hms.gui.forecast;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is an action listener for the elements button in the zone
 * configuration editor.
 */
class ElementsAction implements ActionListener {

	final ZoneConfigDialog owner;

	/**
	 * @param owner
	 *            Zone configuration dialog.
	 */
	ElementsAction(ZoneConfigDialog owner) {
		this.owner = owner;
	}

	/**
	 * This method opens the elements window when the elements button is clicked.
	 *
	 * @param e
	 *            The action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.openElementsWindow();
	}
}
