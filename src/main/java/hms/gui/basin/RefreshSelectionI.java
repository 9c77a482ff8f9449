/*
 * Event-thread task that repopulates a RunPanel's basin combo and keeps the previous choice if it
 * is still listed.
 */
package hms.gui.basin;

class RefreshSelectionI implements Runnable {
    final RunPanel owner;

    RefreshSelectionI(RunPanel panel) {
        owner = panel;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String selectedItem = (String)owner.basinCombo.getSelectedItem();
        owner.populateBasins();
        owner.basinCombo.setSelectedItem(selectedItem);
        // If the old item is gone the selection reads null, so the first entry is chosen instead
        // and recorded as the original value.
        if (owner.basinCombo.getSelectedItem() != null) {
            owner.basinCombo.setOriginalValue(selectedItem);
        } else {
            owner.basinCombo.setSelectedIndex(0);
            owner.basinCombo.setOriginalValue((String)owner.basinCombo.getSelectedItem());
        }

    }
}
