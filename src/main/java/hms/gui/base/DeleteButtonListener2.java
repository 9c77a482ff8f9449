/*
 * Forwards a click on the time-window delete button to ForecastWindow.deleteSelected, passing the
 * event along.
 */
package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteButtonListener2 implements ActionListener {

	final ForecastWindow dialog;

	DeleteButtonListener2(final ForecastWindow dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		this.dialog.deleteSelected(e);
	}

}
