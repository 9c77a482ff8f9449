package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Delete button's action to the window that owns it.
 */
class DeleteForecastAction implements ActionListener {

	final ForecastManagerWindow owner;
	/**
	 * Create an instance that points to the owning dialog.
	 */
	DeleteForecastAction(ForecastManagerWindow winObj) {
		owner = winObj;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#
	 *  actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.deleteForecast();
	}

}
