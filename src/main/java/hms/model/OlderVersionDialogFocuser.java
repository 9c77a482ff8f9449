/*
 * Requests keyboard focus for the older-version convert dialog. ProjectOpener queues it with
 * invokeLater before showing that modal dialog, so it runs on the event thread.
 */
package hms.model;

import javax.swing.JDialog;

class OlderVersionDialogFocuser implements Runnable {
	
	final JDialog dialog;
	final ProjectOpener opener;
	
	OlderVersionDialogFocuser(ProjectOpener opener, JDialog dialog) {
		this.opener = opener;
		this.dialog = dialog;
	}
	
	@Override
	public void run() {
		dialog.requestFocusInWindow();
	}
}
