/*
 * Recomputes the eight routing-method menu items and the routing edit item. All nine start
 * disabled. When a project, a basin record and an open toolbar project are all present, the basin
 * model's allowsRouteMethod decides each method item for the selected element names. The edit item
 * then depends only on whether project files can be saved. The model is acquired once for all
 * checks and the record is released at the end.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.data.ProjectDataRegistry;

import java.util.Arrays;
import java.util.List;

class RoutingMethodEnabler implements Runnable {

    final MainFrame frame;

    RoutingMethodEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {

        // Resetting every item first means a run never leaves an item enabled from an earlier
        // project or selection.
        frame.kinematicWaveItem.setEnabled(false);
        frame.lagItem.setEnabled(false);
        frame.lagAndKItem.setEnabled(false);
        frame.modifiedPulsItem.setEnabled(false);
        frame.muskingumCungeItem.setEnabled(false);
        frame.muskingumItem.setEnabled(false);
        frame.straddleStaggerItem.setEnabled(false);
        frame.normalDepthItem.setEnabled(false);

        frame.routingEditItem.setEnabled(false);

        if (frame.getProject() != null) {

            if (ProjectDataRegistry.getBasinRecord() != null && MainToolbar.hasOpenProject()) {

                final List spel;

                // The selected names are wrapped as a List once and passed to all eight checks.
                spel = Arrays.asList(ProjectDataRegistry.getSelectedNames());

                final BasinModel3 recBas;
                final BasinModel2 bm;
                recBas = ProjectDataRegistry.getBasinRecord();
                bm = recBas.acquireModel();

                // Each check is independent. For example, if the model allows only LAG and
                // MUSKINGUM for the selection, the lag and Muskingum items are enabled and the
                // other six stay disabled.
                if (bm.allowsRouteMethod(spel, RouteMethod.KINEMATIC_WAVE_ROUTE)) {
                    frame.kinematicWaveItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.LAG)) {
                    frame.lagItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.LAG_AND_K)) {
                    frame.lagAndKItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.MODIFIED_PULS)) {
                    frame.modifiedPulsItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.MUSKINGUM_CUNGE)) {
                    frame.muskingumCungeItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.MUSKINGUM)) {
                    frame.muskingumItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.STRADDLE_STAGGER)) {
                    frame.straddleStaggerItem.setEnabled(true);
                }

                if (bm.allowsRouteMethod(spel, RouteMethod.NORMAL_DEPTH)) {
                    frame.normalDepthItem.setEnabled(true);
                }

                // The edit item ignores the selection and follows only whether project files can
                // be saved.
                if (ErrorProcessor.canProjectFilesBeSaved()) {
                    frame.routingEditItem.setEnabled(true);
                }

                // Released after the last use of bm.
                recBas.release();

            }

        }
    }

}
