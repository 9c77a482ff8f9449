/*
 * Opens the time series table for the selected elements of the registry's current trial compute.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

public class OptTimeSeriesTableAction extends AbstractAction {
    public OptTimeSeriesTableAction() {
        super( Messages.get( "RM_Opt_TStable_L" ), IconStore.getIcon( "EX_TimeSeriesTable" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
    	final ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
    	// A null specification, or any type other than TRIAL, makes the action do nothing.
    	if ( computeSpec != null && computeSpec.getType().equals( ComputeType.TRIAL ) ) {
    		final String[] selectedNames = ProjectDataRegistry.getSelectedNames();
    		// A null or empty selection returns without showing anything.
    		if ( selectedNames == null || selectedNames.length < 1 ) {
    			return;
    		}
    		final List<String> names = Arrays.asList(selectedNames );
    		// Every selected name is passed in its original order, with both string arguments left
    		// empty.
    		Hms.hmsDialogManager().showOptTimeSeriesTable( computeSpec.getType(), computeSpec.getName(), "", "", names );
    	}
    }
}
