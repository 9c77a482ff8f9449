/*
 * Disables the six element toolbar buttons that ToolbarUpdater can enable, then has the frame
 * disable its edit items and refresh its compute and toolbar items.
 */
package hms.gui.actions2;

class ReachButtonDisabler implements Runnable {
    final MainFrame owner;

    ReachButtonDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.addButton.setEnabled(false);
        owner.editButton.setEnabled(false);
        owner.deleteButton.setEnabled(false);
        owner.moveButton.setEnabled(false);
        owner.propertyButton.setEnabled(false);
        owner.viewButton.setEnabled(false);

        owner.disableEditItems();
        owner.updateComputeItems();
        owner.updateToolbarItems();
    }
}
