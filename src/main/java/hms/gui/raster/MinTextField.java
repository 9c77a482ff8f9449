package hms.gui.raster;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * The minimum value field of the symbology panel: typing in it enables the minimum Apply and
 * Reset buttons; values the panel sets itself do not.
 */
class MinTextField extends JTextField {

	final SymbologyPanel panel;

	MinTextField(SymbologyPanel panel) {
		super(10);
		this.panel = panel;
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				MinTextField.this.panel.setMinButtonsEnabled(true);
			}
		});
	}
}
