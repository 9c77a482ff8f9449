/*
 * Shows the erosion and sediment routing menus only when a project, a basin record and an open
 * toolbar project are all present and the basin model has sediment routing enabled. Otherwise both
 * menus are hidden.
 */
package hms.gui.actions2;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

class ResultsVisibilityUpdater implements Runnable {

    final MainFrame frame;

    ResultsVisibilityUpdater(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {

        // Hiding first keeps both menus hidden whenever any condition fails.
        frame.erosionMenu.setVisible(false);
        frame.sedimentRoutingMenu.setVisible(false);

        if((frame.getProject() != null) &&
                (ProjectDataRegistry.getBasinRecord() != null) &&
                (MainToolbar.hasOpenProject())) {

            final BasinModel3 recBas;
            recBas = ProjectDataRegistry.getBasinRecord();

            if(recBas.acquireModel().isSedimentRoutingEnabled()){
                frame.erosionMenu.setVisible(true);
                frame.sedimentRoutingMenu.setVisible(true);
            }
            // The record is released once the single check on the acquired model is done.
            recBas.release();
        }
    }

}
