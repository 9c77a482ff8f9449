/*
 * Background task that computes streams for one terrain dataset and element set, then adds a
 * streams layer to every matching basin through the owning action. The progress dialog is closed
 * when the task ends.
 */
package hms.gui.actions2;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.MathUtil;
import hms.geo.TerrainLayer;
import hms.gui.dsspath.ProgressDialog;

import javax.swing.SwingWorker;

class IdStreamsWorker extends SwingWorker<Void, Void> {

    final MathUtil dataSelection;
    final String elementSet;
    final String basinName;
    final ProgressDialog myProgress;
    final IdStreamsAction owner;

    IdStreamsWorker(IdStreamsAction owner, MathUtil dataSelection, String elementSet, String basinName, ProgressDialog myProgress) {
        this.owner = owner;
        this.dataSelection = dataSelection;
        this.elementSet = elementSet;
        this.basinName = basinName;
        this.myProgress = myProgress;
    }

    protected Void runIdStreams() {
        // The layer is added only if computeStreams returns normally. An exception from either
        // call is shown as a popup error instead of reaching the worker's result, so
        // doInBackground itself completes normally.
        try {
            dataSelection.computeStreams(elementSet);
            owner.addComputeTypes(basinName, elementSet, TerrainLayer.STREAMS);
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
        return runIdStreams();
    }
}
