package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
	Forwards an action to the edit command of a ForecastManagerWindow.
 */
class DescriptionListener implements ActionListener {
	final ForecastManagerWindow owner;


	DescriptionListener(ForecastManagerWindow manager) {
		owner = manager;
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs the owner's edit command each time the bound control fires.
		owner.editForecast();
	}
}
