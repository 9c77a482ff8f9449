/*
 * Keeps an ErosionBuildWashRow's gradation curve name consistent with the project's paired data
 * container, and only diameter-percent tables count. Removing the curve the row names blanks the
 * name, and renaming it updates the name. Both changes go through the row setter, so the row's
 * listeners see a gradationCurveName event.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class GradationCurveListener extends PairedDataListener {
    final ErosionBuildWashRow owner;

    GradationCurveListener(ErosionBuildWashRow erosionBuildWashRow, PairedDataContainer2 pairedDataContainer) {
        super(pairedDataContainer);
        this.owner = erosionBuildWashRow;
    }

    @Override
    public void onPairedDataRemoved(PairedData pairedData) {
        // The row's current name is matched against the removed table's pattern name; other paired
        // data types are ignored.
        if (pairedData.getType() == PairedDataType.DIAMETER_PERCENT_TABLE && owner.getGradationCurveName().equals(pairedData.getPatternName())) {
            owner.setGradationCurveName("");
        }
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData pairedData) {
        // The old name is compared, since the paired data already carries its new name.
        if (pairedData.getType() == PairedDataType.DIAMETER_PERCENT_TABLE && owner.getGradationCurveName().equals(oldName)) {
            owner.setGradationCurveName(pairedData.getPatternName());
        }
    }
}
