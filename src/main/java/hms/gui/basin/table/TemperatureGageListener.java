/*
 * Relays gage registry events to SmithParlangeTable.refreshComboBox for model column 8, rebuilding
 * the gage choices each time. The handlers do not check the entry's gage type; the name list is
 * filtered to temperature gages when it is rebuilt.
 */
package hms.gui.basin.table;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;

class TemperatureGageListener extends GageChangeEvent {
    final SmithParlangeTable owner;

    TemperatureGageListener(SmithParlangeTable left, DataSource2 right) {
        super(right);
        this.owner = left;
    }

    @Override
    public void onAdded(DataEntry entry) {
        owner.refreshComboBox(owner.temperatureGageComboBox,
            () -> owner.getTemperatureGageNames(), 8, null, null);
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        // Only a rename passes old and new names, so rows showing the old gage name are switched
        // to the new one instead of being reset to the no-name label.
        owner.refreshComboBox(owner.temperatureGageComboBox,
            () -> owner.getTemperatureGageNames(), 8, oldName, entry.getName());
    }

    @Override
    public void onRemoved(DataEntry entry) {
        owner.refreshComboBox(owner.temperatureGageComboBox,
            () -> owner.getTemperatureGageNames(), 8, null, null);
    }
}
