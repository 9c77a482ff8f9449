/*
 * Opens the type dialog for SedimentMethod.LINEAR_RESERVOIR through ComputeActions.openTypeDialog
 * each time its action fires.
 */
package hms.gui.actions2;

import hms.model.basin.sediment.SedimentMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetLinearReservoirListener implements ActionListener
{
	final MainFrame panel;
	
	SetLinearReservoirListener(MainFrame panel)
	{
		this.panel = panel;
	}
	
	@Override
	public void actionPerformed(ActionEvent aevt)
	{
		ComputeActions.openTypeDialog(SedimentMethod.LINEAR_RESERVOIR);
	}
}
