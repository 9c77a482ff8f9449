package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CalibrationTableAction extends AbstractAction {

    public CalibrationTableAction() {
        super( Messages.get( "RM_Run_CalibrationTable_L" ), IconStore.getIcon( "EX_GlobalSummaryTable" ) );
    }

    /** The same table, under the label a popup menu gives it (the map's element popup). */
    public CalibrationTableAction( String name ) {
        super( name );
    }

    public void actionPerformed( final ActionEvent ae ) {
    	final ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
    	// There is no null check here, so a compute spec must exist. The table opens for both RUN
    	// and FORECAST types, and the type is passed on.
    	if ( computeSpec.getType().equals( ComputeType.RUN ) || computeSpec.getType().equals( ComputeType.FORECAST ) ) {
    		//get run name, and show table
    		final String runName = computeSpec.getName();
    		Hms.hmsDialogManager().openForecastResults( runName, computeSpec.getType() );
    	}
    }
}
