/*
 * Opens the objective function graph for the registry's current compute, keyed by the compute's
 * name, and accepts only a trial compute.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ObjFunctionGraphAction extends AbstractAction {

    public ObjFunctionGraphAction() {
        super( Messages.get( "RM_Opt_ObjFunctionGraph_L" ), IconStore.getIcon( "EX_Graph" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
    	final ComputeSpecification computeSpec = ProjectDataRegistry.getComputeSpec();
    	// Only a compute of type TRIAL shows the graph. Any other type makes the action do
    	// nothing.
    	if ( computeSpec.getType().equals( ComputeType.TRIAL ) ) {
    		//get trial name, and show objective function graph
    		final String trialName = computeSpec.getName();
    		Hms.hmsDialogManager().showObjFunctionGraph( trialName );
    	}
    }
}
