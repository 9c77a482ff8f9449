package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Copy button's action to the window that owns it.
 */
class CopyForecastAction implements ActionListener {

	final ForecastManagerWindow owner;
	/**
	 * Create an instance that points to the owning dialog.
	 */
	CopyForecastAction(ForecastManagerWindow winObj) {
		owner = winObj;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#
	 *  actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.copyForecast();
	}

}
