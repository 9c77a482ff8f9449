package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GlobalTableAction extends AbstractAction {

    public GlobalTableAction() {
        super( Messages.get( "RM_Run_GlobalTable_L" ), IconStore.getIcon( "EX_GlobalSummaryTable" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
    	// The global table is shown only for RUN types; no current compute shows nothing, as the
    	// global summary.
    	final ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
    	if ( computeSpec != null && computeSpec.getType().equals( ComputeType.RUN ) ) {
    		//get run name, and show table
    		final String runName = computeSpec.getName();
    		Hms.hmsDialogManager().showGlobalTable( runName, computeSpec.getType() );
    	}
    }
}
