/*
 * Menu action that queues a frequency-curve creation task for the current compute specification
 * when that specification is a frequency analysis.
 */
package hms.gui.actions2;

import hms.Messages;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.util.EventBus;
import hms.task.CreateFrequencyCurveTask;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FrequencyAddOrdinateAction extends AbstractAction {

    FrequencyAddOrdinateAction() {
        super(Messages.getString("CO_FrequencyAddOrdinate_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ComputeSpecification cs = ProjectDataRegistry.getComputeSpec();
        // The null check and the type test guard the cast below; any other compute type, or no
        // specification at all, makes the action a no-op. The task carries only the analysis name.
        if (cs != null && cs.getComputeType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            FrequencyAnalysis fa = (FrequencyAnalysis) cs;
            EventBus.submit(new CreateFrequencyCurveTask(fa.getName()));
        }
    }
}
