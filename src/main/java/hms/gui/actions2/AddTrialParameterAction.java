package hms.gui.actions2;

import hms.Messages;
import hms.model.data.DataStore;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.util.EventBus;
import hms.task.ValidateOptimizationTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Configures and adds a parameter to the current optimization trial.
 */
class AddTrialParameterAction extends AbstractAction {

    AddTrialParameterAction() {
        super(Messages.getText("CO_TrialAddParameter_L"));
    }

    /**
     * Submits a task for the current trial when the current compute is a trial.
     */
    public void actionPerformed(ActionEvent event) {

        ComputeSpecification spec = DataStore.getComputeSpec();

        // Without a current compute, or when it is not a trial, the action does nothing.
        if (spec != null) {

            if (spec.getType().equals(ComputeType.TRIAL)) {
                // The cast relies on the TRIAL type check above.
                TrialProject trialProject = (TrialProject) spec;
                EventBus.submitSerial(new ValidateOptimizationTask(trialProject.getName()));
            }
        }
    }
}
