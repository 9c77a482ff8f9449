/*
 * Starts the computation chosen by the registry's compute specification by posting a matching task
 * on the EventBus, one task class per compute type, each built from a one-element list holding the
 * specification's name. Holding Ctrl while triggering turns off the keep-open, flag or verbose
 * option on the task types that accept one. Before dispatch, the dialog manager is marked busy and
 * told to prepare the compute.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.util.EventBus;
import hms.task.EnsembleAnalysisJob;
import hms.task.ForecastBatchTask;
import hms.task.MultiRunTask;
import hms.task.ShowFrequencyDialogs;
import hms.task.ShowMonteCarloDialogs;
import hms.task.ShowOptimizationDialogs;
import hms.task.ShowRunDialogs;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

/** Starts the computation selected by the current compute specification. */
@SuppressWarnings("serial")
class RunComputeAction extends AbstractAction {

    /**
     * The type is compared against the ComputeType constants in turn, and at most one task is
     * posted. A null specification returns before anything is posted, and a type matching no
     * branch posts nothing.
     */
    @Override
    public void actionPerformed(ActionEvent src) {
        boolean showDialogs = true;

        // A Ctrl-click makes showDialogs false. That value reaches the RUN, TRIAL, FORECAST and
        // DEPTH_AREA tasks, but the MONTE_CARLO, FREQUENCY_ANALYSIS and ENSEMBLE_ANALYSIS tasks
        // are built without it.
        if((src.getModifiers() & InputEvent.CTRL_MASK) != 0) {
            showDialogs = false;
        }

        Hms.hmsDialogManager().setBusy(true);
        // Edits still pending in the editors and tables are applied, so the compute uses them.
        Hms.hmsDialogManager().prepareCompute(false);

        ComputeSpecification cs = ProjectDataRegistry.getComputeSpec();

        if(cs == null) {
            return;
        }
        // A run specification posts the run dialogs task, and setKeepOpen carries the Ctrl choice.
        if(cs.getType().equals(ComputeType.RUN)) {
            List<String> namesList = new ArrayList<String>();
            namesList.add(cs.getName());
            ShowRunDialogs srd = new ShowRunDialogs(namesList);
            srd.setKeepOpen(showDialogs);
            EventBus.post(srd);
        }
        else if(cs.getType().equals(ComputeType.TRIAL)) {
            List<String> namesList = new ArrayList<String>();
            namesList.add(cs.getName());
            ShowOptimizationDialogs soptd = new ShowOptimizationDialogs(namesList);
            soptd.setKeepOpen(showDialogs);
            EventBus.post(soptd);
        }
        else if(cs.getType().equals(ComputeType.FORECAST)) {
            // A forecast task takes a map from forecast name to the registry's current basin name
            // rather than a list, so forecast F with basin B gives the map {F=B}.
            String forecastName = cs.getName();
            String basinName = ProjectDataRegistry.getBasinName();
            Map<String, String> map = new HashMap<String, String>();
            map.put(forecastName, basinName);
            ForecastBatchTask fbt = new ForecastBatchTask(map);
            fbt.setFlag(showDialogs);
            EventBus.post(fbt);
        }
        else if(cs.getType().equals(ComputeType.DEPTH_AREA)) {
            List<String> namesList = new ArrayList<String>();
            namesList.add(cs.getName());
            MultiRunTask mrt = new MultiRunTask(namesList);
            mrt.setVerbose(showDialogs);
            EventBus.post(mrt);
        }
        else if(cs.getType().equals(ComputeType.MONTE_CARLO)) {
            List<String> namesList = new ArrayList<String>();
            namesList.add(cs.getName());
            ShowMonteCarloDialogs smcd = new ShowMonteCarloDialogs(namesList);
            EventBus.post(smcd);
        }
        else if(cs.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
            List<String> namesList = new ArrayList<String>();
            namesList.add(cs.getName());
            ShowFrequencyDialogs sfd = new ShowFrequencyDialogs(namesList);
            EventBus.post(sfd);
        }
        else if(cs.getType().equals(ComputeType.ENSEMBLE_ANALYSIS)) {
            List<String> namesList = new ArrayList<String>();
            namesList.add(cs.getName());
            EnsembleAnalysisJob eaj = new EnsembleAnalysisJob(namesList);
            EventBus.post(eaj);
        }
    }
}
