/*
 * Keeps an ErosionRow's gradation curve choice in step with the paired-data store. Only
 * DIAMETER_PERCENT_TABLE entries are looked at, and only when their name equals the row's current
 * curve name. Removing that curve blanks the row's choice, and renaming it moves the choice to the
 * new pattern name.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class ErosionRowTableListener extends PairedDataListener {

    final ErosionRow owner;

    ErosionRowTableListener(ErosionRow erosionRow, PairedDataContainer2 pairedDataContainer) {
        super(pairedDataContainer);
        owner = erosionRow;
    }

    @Override
    public void onPairedDataRemoved(PairedData pairedData) {
        if (pairedData.getType() == PairedDataType.DIAMETER_PERCENT_TABLE) {
            String selectedTableName = owner.getGradationCurveName();
            if (selectedTableName.equals(pairedData.getPatternName())) {
                owner.setGradationCurveName("");
            }
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pd) {
        if (pd.getType() == PairedDataType.DIAMETER_PERCENT_TABLE) {
            String selectedTableName = owner.getGradationCurveName();
            // The match uses the old name, because the row still holds the name from before the
            // rename.
            if (selectedTableName.equals(oldName)) {
                owner.setGradationCurveName(pd.getPatternName());
            }
        }
    }
}
