package hms.gui.basin;

import java.util.Vector;
import javax.swing.DefaultComboBoxModel;

/**
 * The deferred form of the immediate update in UncertaintyParmPanel.refreshSimpleCombo: it runs
 * later on the event dispatch thread.
 */
class SimpleRefreshTask implements Runnable {

    final UncertaintyParmPanel owner;

    SimpleRefreshTask(UncertaintyParmPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel disposed before this runs is left alone.
        if (owner.disposed) {
            return;
        }
        Vector<String> vector = owner.getUserDistributionNames();
        // The selection is read before setModel, because installing a new model replaces it. A
        // name that is still in the new list is selected again.
        String selectedItem = (String) owner.empiricalBox.getSelectedItem();
        owner.empiricalBox.setModel(new DefaultComboBoxModel<>(vector));
        // An empty list leaves the box with no items and no selection.
        if (vector.size() > 0) {
            if (selectedItem != null && selectedItem.length() > 0) {
                owner.empiricalBox.setSelectedItem(selectedItem);
            }
            // This covers a previous name that is missing from the new list, or no previous
            // name at all. The first distribution is used instead.
            if (owner.empiricalBox.getSelectedIndex() < 0) {
                owner.empiricalBox.setSelectedIndex(0);
            }
        }

    }
}
