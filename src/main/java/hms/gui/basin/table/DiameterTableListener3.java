/*
 * Keeps an ErosionElement's gradation curve name in step with diameter-percent tables in the
 * paired data store. Removing the table the owner names sets that name to an empty string, and
 * renaming it moves the owner to the new pattern name. Other data types and unrelated tables are
 * ignored.
 */
package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener3 extends PairedDataListener {
    final ErosionElement owner;

    DiameterTableListener3(ErosionElement owner, PairedDataContainer2 container) {
        super(container);
        this.owner = owner;
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        if (data.getType() != PairedDataType.DIAMETER_PERCENT_TABLE ||
                !owner.getGradationCurveName().equals(data.getPatternName()))
            return;
        owner.setGradationCurveName("");
    }

    @Override
    public void onPairedDataRenamed(String old, PairedData data) {
        if (data.getType() != PairedDataType.DIAMETER_PERCENT_TABLE ||
                !owner.getGradationCurveName().equals(old))
            return;
        owner.setGradationCurveName(data.getPatternName());
    }
}
