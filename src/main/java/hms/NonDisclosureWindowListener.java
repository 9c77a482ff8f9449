/*
 * Window listener that treats closing the agreement dialog's window as declining, by calling
 * respond(0), which ends the program.
 */
package hms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NonDisclosureWindowListener extends WindowAdapter {

	final NonDisclosureDialog dialog;
	
	NonDisclosureWindowListener(final NonDisclosureDialog dialog) {
		super();
		this.dialog= dialog;
	}
	
	@Override
	public void windowClosing(final WindowEvent event) {
		dialog.respond(0);
	}
}
