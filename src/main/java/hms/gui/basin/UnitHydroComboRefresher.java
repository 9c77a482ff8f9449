/*
 * Rebuilds the unit hydrograph combo from the unit hydrograph tables now in the data store,
 * sorting their names with the collator and putting the no-unit-hydrograph entry first. It then
 * restores the earlier selection and original value where it can and marks the panel ready;
 * nothing happens once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class UnitHydroComboRefresher implements Runnable {

    final UnitHydroPanel owner;

    UnitHydroComboRefresher(UnitHydroPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        // Selection and original value are read before setModel, which replaces the model and its
        // selection.
        String s = (String) owner.unitNameCombo.getSelectedItem();
        String original = owner.unitNameCombo.getOriginalValue();
        List<PairedData> tables = DataStore.getPairedDataContainer().listElements(PairedDataType.UHG_TABLE);
        Vector<String> names = new Vector<String>(tables.size());

        for (PairedData c : tables) {
            names.add(c.getPatternName());
        }

        // Sorting comes before the placeholder is inserted at index 0, so it stays first whatever
        // the collation order.
        Collections.sort(names, DataUtil.getCollator());
        names.add(0, Messages.getText("TUH_No_UnitHydro_Name"));
        owner.unitNameCombo.setModel(new DefaultComboBoxModel<String>(names));
        // A non-empty earlier name is selected again; if the selection then reads back null, both
        // selection and original fall back to the placeholder.
        if (s != null && s.length() > 0) {
            owner.unitNameCombo.setSelectedItem(s);
            // compulsory check, in case 'there' is no name!
            if (owner.unitNameCombo.getSelectedItem() == null) {
                owner.unitNameCombo.setSelectedItem(Messages.getText("TUH_No_UnitHydro_Name"));
                owner.unitNameCombo.setOriginalValue(Messages.getText("TUH_No_UnitHydro_Name"));
            }
        } else {
            owner.unitNameCombo.setSelectedItem(Messages.getText("TUH_No_UnitHydro_Name"));
            owner.unitNameCombo.setOriginalValue(Messages.getText("TUH_No_UnitHydro_Name"));
        }
        // A non-empty earlier original value wins over the one set above, so the placeholder is
        // kept as original only when there was none before.
        if (original != null && original.length() > 0) {
            owner.unitNameCombo.setOriginalValue(original);
        }
        // Reached on every path past the disposed check, after the model is fully rebuilt.
        owner.setReady(true);
    }

}
