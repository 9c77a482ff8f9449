/*
 * Runnable that shows its stored message in a modal information dialog with no parent, titled with
 * the ErrPr_Note interface text.
 */
package hms;

import javax.swing.JOptionPane;

class NoteMessageTask implements Runnable {
	final HmsModelData owner;
	final String message;
	
	NoteMessageTask(HmsModelData caller, String text) {
		owner = caller;
		message = text;
	}
	
	@Override
	public void run() {
		JOptionPane.showMessageDialog(null, message, Messages.getText("ErrPr_Note"), JOptionPane.INFORMATION_MESSAGE);
	}
}
