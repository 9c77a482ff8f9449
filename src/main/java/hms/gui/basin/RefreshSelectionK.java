/*
 * Event-thread task that repopulates a RunPanel's meteorology combo and keeps the previous choice
 * if it is still listed.
 */
package hms.gui.basin;

class RefreshSelectionK implements Runnable {
    final RunPanel owner;

    RefreshSelectionK(RunPanel panel) {
        owner = panel;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String selectedItem = (String)owner.metCombo.getSelectedItem();
        owner.populateMets();
        owner.metCombo.setSelectedItem(selectedItem);
        // If the old item is gone the selection reads null, so the first entry is chosen and
        // recorded as the original value.
        if (owner.metCombo.getSelectedItem() != null) {
            owner.metCombo.setOriginalValue(selectedItem);
        } else {
            owner.metCombo.setSelectedIndex(0);
            owner.metCombo.setOriginalValue((String)owner.metCombo.getSelectedItem());
        }

    }
}
