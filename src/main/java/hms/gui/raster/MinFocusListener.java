package hms.gui.raster;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Shows the minimum Apply and Reset buttons of the symbology panel once its minimum field gets
 * the focus.
 */
class MinFocusListener extends FocusAdapter {

	final SymbologyPanel panel;

	MinFocusListener(SymbologyPanel panel) {
		this.panel = panel;
	}

	@Override
	public void focusGained(FocusEvent e) {
		panel.minPanel.setContentVisible(true);
	}
}
