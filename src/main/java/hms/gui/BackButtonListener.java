/*
 * Routes a back-button click to goBack on the wizard that the shared init task holds.
 */
package hms.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackButtonListener implements ActionListener {
	final WizardInitTask task;
	BackButtonListener(WizardInitTask wizardInitTask) {
		this.task = wizardInitTask;
	}
	
	public void actionPerformed(ActionEvent evt) {
		task.wizard.goBack();
	}
}
