/*
 * Opens the type dialog for SedimentMethod.FISCHER through ComputeActions.openTypeDialog each time
 * its action fires.
 */
package hms.gui.actions2;

import hms.model.basin.sediment.SedimentMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetFischerMethodListener implements ActionListener
{
	final MainFrame panel;
	
	SetFischerMethodListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
        ComputeActions.openTypeDialog(SedimentMethod.FISCHER);
	}
}
