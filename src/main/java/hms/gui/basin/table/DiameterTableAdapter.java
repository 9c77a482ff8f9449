/*
 * Keeps one subbasin row's gradation curve name in step with diameter-percent tables in the
 * paired-data container. Removing the table the row names clears the name to empty, and renaming a
 * table whose name argument matches the row gives the row that table's current pattern name. Other
 * data types are ignored.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableAdapter
        extends PairedDataListener {
    final SubbasinParameterModel row;

    DiameterTableAdapter(SubbasinParameterModel model,
                         PairedDataContainer2 container) {
        super(container);
        this.row = model;
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        if (data.getType() == PairedDataType.DIAMETER_PERCENT_TABLE && row
                .getGradationCurveName()
                .equals(data.getPatternName())) {

            row.setGradationCurveName("");
        }
    }

    @Override
    public void onPairedDataRenamed(String name,
                                    PairedData data) {
        if (data.getType() == PairedDataType.DIAMETER_PERCENT_TABLE && row
                .getGradationCurveName()
                .equals(name)) {

            row.setGradationCurveName(data.getPatternName());
        }
    }
}
