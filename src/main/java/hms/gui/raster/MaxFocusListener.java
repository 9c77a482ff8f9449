package hms.gui.raster;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Shows the maximum Apply and Reset buttons of the symbology panel once its maximum field gets
 * the focus.
 */
class MaxFocusListener extends FocusAdapter {

	final SymbologyPanel panel;

	MaxFocusListener(SymbologyPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		panel.maxPanel.setContentVisible(true);
	}
}
