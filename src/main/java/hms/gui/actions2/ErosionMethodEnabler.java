/*
 * Recomputes the erosion-method menu items and the erosion edit item. All seven method items and
 * the edit item start disabled. They can be re-enabled only when a project, a basin record and an
 * open toolbar project are all present. In that case the basin model decides each method item from
 * the selected element names, and the edit item follows whether project files can be saved. The
 * model is acquired once for all seven checks and released afterwards.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.data.ProjectDataRegistry;

import java.util.Arrays;
import java.util.List;

class ErosionMethodEnabler implements Runnable {

    final MainFrame frame;

    ErosionMethodEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {

        // Resetting every item first means a run never leaves an item enabled from an earlier
        // project or selection.
        frame.buildUpWashOffItem.setEnabled(false);
        frame.musleItem.setEnabled(false);
        frame.laDebrisFlowItem.setEnabled(false);
        frame.laDebrisFlow2t5Item.setEnabled(false);
        frame.msdpmItem.setEnabled(false);
        frame.usgsEmergencyAssessmentItem.setEnabled(false);
        frame.usgsLongTermItem.setEnabled(false);

        frame.erosionEditItem.setEnabled(false);

        if (frame.getProject() != null) {

            if (ProjectDataRegistry.getBasinRecord() != null && MainToolbar.hasOpenProject()) {

                final List spel;

                // The selection names become a List so the same value is passed to all seven
                // checks.
                spel = Arrays.asList(ProjectDataRegistry.getSelectedNames());

                final BasinModel3 recBas;
                final BasinModel2 bm;
                recBas = ProjectDataRegistry.getBasinRecord();
                bm = recBas.acquireModel();

                // Each check is independent. For example, if the model allows only MUSLE for the
                // selection, only musleItem is enabled and the other six stay off.
                if(bm.allowsErosionMethod(spel, ErosionMethodType.BUILD_UP_WASH_OFF))
                    frame.buildUpWashOffItem.setEnabled(true);

                if(bm.allowsErosionMethod(spel, ErosionMethodType.MUSLE))
                    frame.musleItem.setEnabled(true);

                if(bm.allowsErosionMethod(spel, ErosionMethodType.LA_DEBRIS_FLOW))
                    frame.laDebrisFlowItem.setEnabled(true);

                if(bm.allowsErosionMethod(spel, ErosionMethodType.LA_DEBRIS_FLOW_2T5))
                    frame.laDebrisFlow2t5Item.setEnabled(true);

                if(bm.allowsErosionMethod(spel, ErosionMethodType.MSDPM))
                    frame.msdpmItem.setEnabled(true);

                if(bm.allowsErosionMethod(spel, ErosionMethodType.USGS_EMERGENCY_ASSESSMENT))
                    frame.usgsEmergencyAssessmentItem.setEnabled(true);

                if(bm.allowsErosionMethod(spel, ErosionMethodType.USGS_LONG_TERM))
                    frame.usgsLongTermItem.setEnabled(true);

                // The edit item ignores the selection: it is enabled whenever the model is
                // available and project files can be saved.
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    frame.erosionEditItem.setEnabled(true);
                }

                // Released after the last use of bm.
                recBas.release();

            }

        }
    }

}
