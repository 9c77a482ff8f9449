/*
 * Recomputes which sediment-method menu items and the sediment routing edit item are enabled.
 * Every item is first disabled. They are re-enabled only when a project is open, a basin record
 * exists and the toolbar reports an open project. For each method, the basin model taken from that
 * record decides from the selected element names whether the method is allowed. The edit item
 * depends only on whether project files can be saved.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.data.ProjectDataRegistry;

import java.util.Arrays;
import java.util.List;

class BaseflowMethodEnabler implements Runnable {

    final MainFrame frame;

    BaseflowMethodEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {

        // Every run starts from a disabled state, so an item never stays enabled from an earlier
        // project or selection.
        frame.swatItem.setEnabled(false);
        frame.noSedimentMethodItem.setEnabled(false);
        frame.linearReservoirItem.setEnabled(false);
        frame.sedimentMuskingumItem.setEnabled(false);
        frame.fischerItem.setEnabled(false);

        frame.sedimentRoutingEditItem.setEnabled(false);

        if (frame.getProject() != null) {

            if (ProjectDataRegistry.getBasinRecord() != null && MainToolbar.hasOpenProject()) {

                final List spel;

                // The selected names are wrapped as a List once and passed to all five method
                // checks.
                spel = Arrays.asList(ProjectDataRegistry.getSelectedNames());

                final BasinModel3 recBas;
                final BasinModel2 bm;
                recBas = ProjectDataRegistry.getBasinRecord();
                bm = recBas.acquireModel();

                // Each check is independent, so any subset of the five items may end up enabled,
                // including none.
                if (bm.allowsSedimentMethod(spel, SedimentMethod.SWAT)) {
                    frame.swatItem.setEnabled(true);
                }

                if (bm.allowsSedimentMethod(spel, SedimentMethod.NONE)) {
                    frame.noSedimentMethodItem.setEnabled(true);
                }

                if (bm.allowsSedimentMethod(spel, SedimentMethod.LINEAR_RESERVOIR)) {
                    frame.linearReservoirItem.setEnabled(true);
                }

                if (bm.allowsSedimentMethod(spel, SedimentMethod.MUSKINGUM)) {
                    frame.sedimentMuskingumItem.setEnabled(true);
                }

                if (bm.allowsSedimentMethod(spel, SedimentMethod.FISCHER)) {
                    frame.fischerItem.setEnabled(true);
                }

                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    frame.sedimentRoutingEditItem.setEnabled(true);
                }

                // The record is released after the last use of bm, once all checks are done.
                recBas.release();

            }
        }
    }

}
