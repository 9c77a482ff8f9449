package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action that calls showDescription on the GridDataDialog that owns it.
 */
class EditForecastAction implements ActionListener {

	final GridDataDialog owner;
	/**
	 * Create an instance that points to the owning dialog.
	 */
	EditForecastAction(GridDataDialog winObj) {
		owner = winObj;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#
	 *  actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showDescription();
	}

}
