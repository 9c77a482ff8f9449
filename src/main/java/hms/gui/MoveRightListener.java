/*
 * Turns a double click in the wizard's source list into moving the chosen names into the selected
 * list.
 */
package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MoveRightListener extends MouseAdapter {
	
	final EnsembleAnalysisWizard wizard;

	MoveRightListener(EnsembleAnalysisWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() == 2) {
			wizard.moveSelectedRight();
		}
	}

}
