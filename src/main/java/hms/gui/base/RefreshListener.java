package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
	Forwards an action to the message log command of a ForecastManagerWindow.
 */
class RefreshListener implements ActionListener {
	final ForecastManagerWindow owner;


	RefreshListener(ForecastManagerWindow manager) {
		owner = manager;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens the owner's message log; the event itself is never read.
		owner.showMessageLog();
	}
}
