/*
 * Rebuilds a BasinZoneCombo's list on basin events, and for renames and removals carries the
 * user's selection across the rebuild.
 */
package hms.gui.choice;

import hms.Messages;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;

class BasinZoneListener extends BasinListenerAdapter3 {

    final BasinZoneCombo owner;

    BasinZoneListener(BasinZoneCombo owner, BasinModel2 basinModel) {
        super(basinModel);
        this.owner = owner;
    }

    @Override
    public void onBasinChanged(ZoneConfiguration zone) {
        owner.refreshZones();
    }

    @Override
    public void onNamedChange(String oldName, String newName) {
        // Read before refreshZones because the rebuilt model drops the old selection;
        // String.valueOf turns a null selection into the text null.
        String selected = String.valueOf(owner.getSelectedItem());
        owner.refreshZones();
        if (selected.equals(oldName)) {
            // Set on the model directly, which bypasses JComboBox's check that the item is in the
            // list.
            owner.getModel().setSelectedItem(newName);
        } else {
            owner.getModel().setSelectedItem(selected);
        }
    }

    @Override
    public void onZoneConfigurationRemoved(ZoneConfiguration zone) {
        String selected = String.valueOf(owner.getSelectedItem());
        owner.refreshZones();
        if (selected.equals(zone.getName())) {
            // The removed configuration was the selection, so selection falls back to the
            // all-zones entry.
            owner.setSelectedItem(Messages.get("Filter_AllZCs"));
        } else {
            owner.setSelectedItem(selected);
        }
    }
}
