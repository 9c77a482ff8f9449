/*
 * Background task that computes flow data for one terrain dataset and element set, then adds
 * flow-direction and flow-accumulation layers to every matching basin. The progress dialog is
 * disposed when the task ends.
 */
package hms.gui.actions2;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.MathUtil;
import hms.geo.TerrainLayer;
import hms.gui.dsspath.ProgressDialog;

import javax.swing.SwingWorker;

class ProcessDrainageWorker extends SwingWorker<Void, Void> {

    final MathUtil dataSelection;
    final String elementSet;
    final String basinName;
    final ProgressDialog myProgress;
    final ProcessDrainageAction owner;

    ProcessDrainageWorker(ProcessDrainageAction owner, MathUtil dataSelection, String elementSet, String basinName, ProgressDialog myProgress) {
        this.owner = owner;
        this.dataSelection = dataSelection;
        this.elementSet = elementSet;
        this.basinName = basinName;
        this.myProgress = myProgress;
    }

    protected Void runDrainage() {
        // Layers are added only after computeDayFlow returns normally. An exception from either
        // step is reported as a popup error, so doInBackground itself completes normally and the
        // worker holds no stored failure.
        try {
            dataSelection.computeDayFlow(elementSet);
            owner.addComputeTypes(basinName, elementSet, TerrainLayer.FLOW_DIRECTION, TerrainLayer.FLOW_ACCUMULATION);
        } catch (Exception e) {
            ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
        }
        return null;
    }

    @Override
    public void done() {
        myProgress.dispose();
    }

    @Override
    protected Void doInBackground() throws Exception {
        return runDrainage();
    }
}
