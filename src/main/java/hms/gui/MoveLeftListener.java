/*
 * Turns a double click in the wizard's selected list into moving the chosen names back to the
 * source list.
 */
package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MoveLeftListener extends MouseAdapter {
	
	final EnsembleAnalysisWizard wizard;

	MoveLeftListener(EnsembleAnalysisWizard wizard) {
		this.wizard = wizard;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getClickCount() == 2) {
			wizard.moveSelectedLeft();
		}
		
	}

}
