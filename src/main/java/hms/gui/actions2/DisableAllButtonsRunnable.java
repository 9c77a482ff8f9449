/*
 * Turns off a fixed set of buttons on the main window in one pass. The set is two action buttons,
 * every canopy, subbasin, loss, transform and baseflow method button, and action buttons 03 to 35.
 * It turns no button back on and reads no project or selection state. The save buttons and the
 * compute, results, graph and plot buttons handled by the other updaters are not in this list, so
 * they keep whatever state they had.
 */
package hms.gui.actions2;

/**
 * Holds the window whose button fields are switched off; run() can be repeated with the same
 * effect each time.
 */
class DisableAllButtonsRunnable implements Runnable {
    final MainFrame window;

    DisableAllButtonsRunnable(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        // Action buttons 02 and 01 are switched off first; the rest of the numbered action buttons
        // follow after the method groups.
        window.actionButton02.setEnabled(false);
        window.actionButton01.setEnabled(false);

        // The three canopy method buttons that BasinButtonUpdater may later turn back on.
        window.basinSimpleButton.setEnabled(false);
        window.basinGriddedSimpleButton.setEnabled(false);
        window.basinDynamicButton.setEnabled(false);
        // The four subbasin surface method buttons that ModelTypeButtonUpdater controls.
        window.subbasinSimpleButton.setEnabled(false);
        window.subbasinDynamicButton.setEnabled(false);
        window.subbasinGriddedSimpleButton.setEnabled(false);
        window.subbasinGriddedDynamicButton.setEnabled(false);
        // All thirteen loss method buttons, the same set LossMethodButtonUpdater turns on once per
        // LossMethod.
        window.lossInitialConstantButton.setEnabled(false);
        window.lossDeficitConstantButton.setEnabled(false);
        window.lossExponentialButton.setEnabled(false);
        window.lossGreenAmptButton.setEnabled(false);
        window.lossLinearDeficitConstantButton.setEnabled(false);
        window.lossGriddedDeficitConstantButton.setEnabled(false);
        window.lossGriddedGreenAmptButton.setEnabled(false);
        window.lossGriddedScsButton.setEnabled(false);
        window.lossGriddedSoilMoistureButton.setEnabled(false);
        window.lossScsButton.setEnabled(false);
        window.lossSoilMoistureButton.setEnabled(false);
        window.lossSmithParlangeButton.setEnabled(false);
        window.lossLayeredGreenAmptButton.setEnabled(false);
        // The eight transform method buttons managed by RoutingButtonUpdater.
        window.transformClarkButton.setEnabled(false);
        window.transformKinematicWaveButton.setEnabled(false);
        window.transformTwoDDiffusionButton.setEnabled(false);
        window.transformModClarkButton.setEnabled(false);
        window.transformSnyderButton.setEnabled(false);
        window.transformScsButton.setEnabled(false);
        window.transformSGraphButton.setEnabled(false);
        window.transformTabularButton.setEnabled(false);
        // The five baseflow method buttons managed by BaseflowButtonUpdater.
        window.baseflowBoundedRecessionButton.setEnabled(false);
        window.baseflowMonthlyConstantButton.setEnabled(false);
        window.baseflowLinearReservoirButton.setEnabled(false);
        window.baseflowNlBoussinesqButton.setEnabled(false);
        window.baseflowRecessionButton.setEnabled(false);
        // Action buttons 03 through 35 in numeric order; 01 and 02 were switched off at the top.
        window.actionButton03.setEnabled(false);
        window.actionButton04.setEnabled(false);
        window.actionButton05.setEnabled(false);
        window.actionButton06.setEnabled(false);
        window.actionButton07.setEnabled(false);
        window.actionButton08.setEnabled(false);
        window.actionButton09.setEnabled(false);
        window.actionButton10.setEnabled(false);
        window.actionButton11.setEnabled(false);
        window.actionButton12.setEnabled(false);
        window.actionButton13.setEnabled(false);
        window.actionButton14.setEnabled(false);
        window.actionButton15.setEnabled(false);
        window.actionButton16.setEnabled(false);
        window.actionButton17.setEnabled(false);
        window.actionButton18.setEnabled(false);
        window.actionButton19.setEnabled(false);
        window.actionButton20.setEnabled(false);
        window.actionButton21.setEnabled(false);
        window.actionButton22.setEnabled(false);
        window.actionButton23.setEnabled(false);
        window.actionButton24.setEnabled(false);
        window.actionButton25.setEnabled(false);
        window.actionButton26.setEnabled(false);
        window.actionButton27.setEnabled(false);
        window.actionButton28.setEnabled(false);
        window.actionButton29.setEnabled(false);
        window.actionButton30.setEnabled(false);
        window.actionButton31.setEnabled(false);
        window.actionButton32.setEnabled(false);
        window.actionButton33.setEnabled(false);
        window.actionButton34.setEnabled(false);
        window.actionButton35.setEnabled(false);
    }
}
