package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Message Log button's action to the window that owns it.
 */
class ShowMessageLogAction implements ActionListener {

	final ForecastManagerWindow owner;

	ShowMessageLogAction(ForecastManagerWindow winObj) {
		owner = winObj;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.showMessageLog();
	}

}
