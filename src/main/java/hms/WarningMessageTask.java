/*
 * Runnable that shows its stored message in a modal warning dialog with no parent, titled with the
 * ErrPr_Warn interface text.
 */
package hms;

import javax.swing.JOptionPane;

class WarningMessageTask implements Runnable {
	final HmsModelData owner;
	final String message;
	
	WarningMessageTask(HmsModelData caller, String text) {
		owner = caller;
		message = text;
	}
	
	@Override
	public void run() {
		JOptionPane.showMessageDialog(null, message, Messages.getText("ErrPr_Warn"), JOptionPane.WARNING_MESSAGE);
	}
}
