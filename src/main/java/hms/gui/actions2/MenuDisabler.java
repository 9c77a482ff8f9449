/*
 * Disables the project, zoom, pointer, element-tool, compute and run menu items, then asks the
 * frame to refresh its compute, report and toolbar items. It closes every dialog through the
 * application dialog manager and finally refreshes map and run items.
 */
package hms.gui.actions2;

import hms.Hms;

class MenuDisabler implements Runnable {
    final MainFrame owner;

    MenuDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.newProjectItem.setEnabled(false);
        owner.openProjectItem.setEnabled(false);
        owner.saveProjectItem.setEnabled(false);
        owner.saveAsItem.setEnabled(false);
        owner.printItem.setEnabled(false);
        owner.exportItem.setEnabled(false);
        owner.zoomItem.setEnabled(false);
        owner.pointerItem.setEnabled(false);
        owner.subbasinItem.setEnabled(false);
        owner.junctionItem.setEnabled(false);
        owner.diversionItem.setEnabled(false);
        owner.sourceItem.setEnabled(false);
        owner.sinkItem.setEnabled(false);
        owner.breakpointItem.setEnabled(false);
        owner.computeItem.setEnabled(false);
        owner.runItem.setEnabled(false);
        // The frame's own update methods run after the direct disables, so they start from this
        // all-disabled state.
        owner.updateComputeItems();
        owner.updateReportItems();
        owner.updateToolbarItems();
        // Dialogs are closed between the toolbar refresh and the map and run refreshes.
        Hms.hmsDialogManager().closeAllDialogs();
        owner.updateMapItems();
        owner.updateRunItems();
    }
}
