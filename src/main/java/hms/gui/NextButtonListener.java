/*
 * Routes a next-button click to goNext on the wizard that the shared init task holds.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NextButtonListener implements ActionListener {
	final WizardInitTask task;
	NextButtonListener(WizardInitTask wizardInitTask) {
		this.task = wizardInitTask;
	}
	
	public void actionPerformed(ActionEvent evt) {
		task.wizard.goNext();
	}
}
