package hms.gui.raster;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * The maximum value field of the symbology panel: typing in it enables the maximum Apply and
 * Reset buttons; values the panel sets itself do not.
 */
class MaxTextField extends JTextField {

	final SymbologyPanel panel;

	MaxTextField(SymbologyPanel panel) {
		super(10);
		this.panel = panel;
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				MaxTextField.this.panel.setMaxButtonsEnabled(true);
			}
		});
	}
}
