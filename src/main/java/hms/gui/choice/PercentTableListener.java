package hms.gui.choice;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Keeps the owner's list in step with percent-table adds, removals and renames.
 */
class PercentTableListener extends PairedDataListener {

    final PercentTableChooser owner;

    PercentTableListener(PercentTableChooser owner, PairedDataContainer2 dataStore) {
        super(dataStore);
        this.owner = owner;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        if (data.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String selected = String.valueOf(owner.getSelectedItem());
            owner.refresh();
            owner.setSelectedItem(selected);
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        if (data.getType().equals(PairedDataType.PERCENT_TABLE)) {
            // The selection is read before refresh, because refresh replaces the items.
            String selected = String.valueOf(owner.getSelectedItem());
            owner.refresh();
            // A removed table that was selected is replaced rather than reselected.
            if (selected.equals(data.getPatternName())) {
                owner.setSelectedItem(PercentTableChooser.NO_SELECTION);
            } else {
                owner.setSelectedItem(selected);
            }
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        if (data.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String selected = String.valueOf(owner.getSelectedItem());
            owner.refresh();
            // The selection follows the renamed table to its new name.
            if (selected.equals(oldName)) {
                String newName = data.getPatternName();
                owner.setSelectedItem(newName);
            } else {
                owner.setSelectedItem(selected);
            }
        }
    }
}
