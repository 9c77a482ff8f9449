/*
 * Keeps the user unit hydrograph panel in step with changes to the project's paired data, reacting
 * only to UHG_TABLE entries. On an add, remove or rename it rebuilds the table column's combo
 * choices. On a removal, rows naming the removed table switch to the no-name placeholder. On a
 * rename, rows naming the old table take the new name. Column index 1 is the table column of
 * UserUnitHydrographTableModel.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class UhTableListener extends PairedDataListener {
    final UserUnitHydrographPanel owner;

    UhTableListener(UserUnitHydrographPanel owner, PairedDataContainer2 model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void onPairedDataAdded(final PairedData data) {
        if (data.getType().equals(PairedDataType.UHG_TABLE)) {
            owner.refreshCombo(UserUnitHydrographPanel.TABLE_NAME, PairedDataType.UHG_TABLE);
        }
    }

    @Override
    public void onPairedDataRemoved(final PairedData data) {
        if (data.getType().equals(PairedDataType.UHG_TABLE)) {
            owner.refreshCombo(UserUnitHydrographPanel.TABLE_NAME, PairedDataType.UHG_TABLE);
            // The combo is rebuilt first, so the placeholder written into the rows is already one
            // of its choices.
            owner.replaceMatching(data.getPatternName(), UserUnitHydrographPanel.NO_NAME_LABEL, 1);
        }
    }

    @Override
    public void onPairedDataRenamed(final String oldName, final PairedData data) {
        if (data.getType().equals(PairedDataType.UHG_TABLE)) {
            owner.refreshCombo(UserUnitHydrographPanel.TABLE_NAME, PairedDataType.UHG_TABLE);
            // Rows are matched on oldName because the data object already carries the new name.
            owner.replaceMatching(oldName, data.getPatternName(), 1);
        }
    }
}
