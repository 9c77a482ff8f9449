package hms.gui.raster;

import hms.Messages;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Tells the display options panel's listeners that the transparency may have changed once its
 * field loses the focus.
 */
class TransparencyFocusListener extends FocusAdapter {

	final DisplayOptionsPanel panel;

	TransparencyFocusListener(DisplayOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e) {
		panel.fireAction(Messages.getString("RasterEditor_Action_TransparencyChanged"));
	}
}
