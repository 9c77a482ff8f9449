package hms.gui.base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes the Edit button's action to the window that owns it.
 */
class ForecastEditAction implements ActionListener {

	final ForecastManagerWindow owner;

	ForecastEditAction(ForecastManagerWindow winObj) {
		owner = winObj;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		owner.editForecast();
	}

}
