/*
 * Recomputes the constant and percolation loss-gain method items and the loss-gain edit item. All
 * three are disabled first. When a project, a basin record and an open toolbar project are
 * present, the basin model's allowsLossGainMethod decides the two method items for the selected
 * names. The edit item follows whether project files can be saved.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.data.ProjectDataRegistry;

import java.util.Arrays;
import java.util.List;

class LossMethodEnabler implements Runnable {

    final MainFrame frame;

    LossMethodEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {

        // Resetting first means a run never leaves an item enabled from an earlier state.
        frame.constantItem.setEnabled(false);
        frame.percolationItem.setEnabled(false);

        frame.lossGainEditItem.setEnabled(false);

        if (frame.getProject() != null) {

            if (ProjectDataRegistry.getBasinRecord() != null && MainToolbar.hasOpenProject()) {

                final List spel;

                // For example, if the model allows only CONSTANT for the selected names, only the
                // constant item is enabled and percolation stays off.
                spel = Arrays.asList(ProjectDataRegistry.getSelectedNames());

                final BasinModel3 recBas;
                final BasinModel2 bm;
                recBas = ProjectDataRegistry.getBasinRecord();
                bm = recBas.acquireModel();

                if (bm.allowsLossGainMethod(spel, BasinFlag.CONSTANT)) {
                    frame.constantItem.setEnabled(true);
                }

                if (bm.allowsLossGainMethod(spel, BasinFlag.PERCOLATION)) {
                    frame.percolationItem.setEnabled(true);
                }

                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    frame.lossGainEditItem.setEnabled(true);
                }

                // Released once both checks and the save check are done.
                recBas.release();

            }

        }
    }

}
