/*
 * Runnable that selects a unit hydrograph name in the panel's combo and records it as the original
 * value, using the no-unit-hydrograph entry for a null or empty name. Skipped once the panel is
 * disposed.
 */
package hms.gui.basin;

import hms.Messages;

class UnitHydroNameUpdater implements Runnable {

    final UnitHydroPanel owner;
    final String name;

    UnitHydroNameUpdater(UnitHydroPanel owner, String s) {
        this.owner = owner;
        this.name = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }

        if (name != null && name.length() > 0) {
            owner.unitNameCombo.setSelectedItem(name);
            // The original value is set before the null check, so if the name is not selectable
            // the fallback overwrites both.
            owner.unitNameCombo.setOriginalValue(name);
            // compulsory check, in case 'there' is no name!
            if (owner.unitNameCombo.getSelectedItem() == null) {
                owner.unitNameCombo.setSelectedItem(Messages.getText("TUH_No_UnitHydro_Name"));
                owner.unitNameCombo.setOriginalValue(Messages.getText("TUH_No_UnitHydro_Name"));
            }
        } else {
            owner.unitNameCombo.setSelectedItem(Messages.getText("TUH_No_UnitHydro_Name"));
            owner.unitNameCombo.setOriginalValue(Messages.getText("TUH_No_UnitHydro_Name"));
        }
    }
}
