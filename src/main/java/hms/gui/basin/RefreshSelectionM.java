/*
 * Event-thread task that repopulates a RunPanel's control combo and keeps the previous choice if
 * it is still listed.
 */
package hms.gui.basin;

class RefreshSelectionM implements Runnable {
    final RunPanel owner;

    RefreshSelectionM(RunPanel panel) {
        owner = panel;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String selectedItem = (String)owner.controlCombo.getSelectedItem();
        owner.populateControls();
        owner.controlCombo.setSelectedItem(selectedItem);
        // If the old item is gone the selection reads null, so the first entry is chosen instead
        // and recorded as the original value.
        if (owner.controlCombo.getSelectedItem() != null) {
            owner.controlCombo.setOriginalValue(selectedItem);
        } else {
            owner.controlCombo.setSelectedIndex(0);
            owner.controlCombo.setOriginalValue((String)owner.controlCombo.getSelectedItem());
        }

    }
}
