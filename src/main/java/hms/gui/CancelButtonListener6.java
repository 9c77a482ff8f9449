/*
 * Closes the wizard window on a cancel click, reaching the wizard through the init task passed at
 * construction.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener6 implements ActionListener {
	final WizardInitTask task;
	
	CancelButtonListener6(WizardInitTask wizardInitTask) {
		this.task = wizardInitTask;
	}
	
	public void actionPerformed(ActionEvent evt) {
		task.wizard.closeWindow();
	}
}
