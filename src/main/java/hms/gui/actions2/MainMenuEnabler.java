/*
 * Turns all fourteen method menus on or off together. They are on only when a project, a basin
 * record and an open toolbar project are all present. The frame then refreshes its menu state,
 * edit actions, toolbar actions, and the erosion, routing, loss-gain and sediment item sets.
 */
package hms.gui.actions2;

import hms.model.data.ProjectDataRegistry;

class MainMenuEnabler implements Runnable {

    final MainFrame frame;

    MainMenuEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        // Any one failing condition disables every menu; because of short-circuit evaluation, the
        // registry and toolbar are consulted only when a project exists.
        if (frame.getProject() == null
                || ProjectDataRegistry.getBasinRecord() == null
                || !MainToolbar.hasOpenProject()) {
            frame.canopyMenu.setEnabled(false);
            frame.surfaceMenu.setEnabled(false);
            frame.reservoirMenu.setEnabled(false);
            frame.lossMenu.setEnabled(false);
            frame.transformMenu.setEnabled(false);
            frame.baseflowMenu.setEnabled(false);
            frame.snowmeltMenu.setEnabled(false);
            frame.diversionMenu.setEnabled(false);

            frame.erosionMenu.setEnabled(false);
            frame.routingMenu.setEnabled(false);
            frame.lossGainMenu.setEnabled(false);
            frame.sedimentRoutingMenu.setEnabled(false);

            frame.waterTemperatureMenu.setEnabled(false);
            frame.waterQualityMenu.setEnabled(false);
        } else {
            frame.canopyMenu.setEnabled(true);
            frame.surfaceMenu.setEnabled(true);
            frame.reservoirMenu.setEnabled(true);
            frame.lossMenu.setEnabled(true);
            frame.transformMenu.setEnabled(true);
            frame.baseflowMenu.setEnabled(true);
            frame.snowmeltMenu.setEnabled(true);
            frame.diversionMenu.setEnabled(true);

            frame.erosionMenu.setEnabled(true);
            frame.routingMenu.setEnabled(true);
            frame.lossGainMenu.setEnabled(true);
            frame.sedimentRoutingMenu.setEnabled(true);

            frame.waterTemperatureMenu.setEnabled(true);
            frame.waterQualityMenu.setEnabled(true);
        }
        // These follow-up updates run in both branches, so item-level states are recomputed even
        // right after the menus were disabled.
        frame.updateMenuState(true);
        frame.updateEditActions();
        frame.updateToolbarActions();
        frame.updateErosionItems();
        frame.updateRoutingItems();
        frame.updateLossGainItems();
        frame.updateSedimentItems();
    }

}
