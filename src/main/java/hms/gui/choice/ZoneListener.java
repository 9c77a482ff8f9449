/*
 * Rebuilds a ZoneCombo's list when elements of its zone configuration are added, removed or
 * renamed, carrying the selection across removals and renames.
 */
package hms.gui.choice;

import hms.Messages;
import hms.model.basin.BasinZone;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.ZoneConfigObserver;

class ZoneListener extends ZoneConfigObserver {

    final ZoneCombo owner;

    ZoneListener(ZoneCombo owner, ZoneConfiguration zone) {
        super(zone);
        this.owner = owner;
    }

    @Override
    public void onElementAdded(BasinZone element) {
        // No selection is saved here, so after an addition the box shows its first entry, the
        // all-zones label.
        owner.refreshZones();
    }

    @Override
    public void onElementRemoved(BasinZone element) {
        String selected = String.valueOf(owner.getSelectedItem());
        owner.refreshZones();
        if (selected.equals(element.getName())) {
            // The removed element was the selection, so selection falls back to the all-zones
            // entry.
            owner.setSelectedItem(Messages.get("Filter_AllZones"));
        } else {
            owner.setSelectedItem(selected);
        }
    }

    @Override
    public void onElementRenamed(String oldName, String newName) {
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
}
