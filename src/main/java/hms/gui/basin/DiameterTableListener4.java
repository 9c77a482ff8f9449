/*
 * Listens to the project's paired-data container and asks the sediment panel to rebuild its grade
 * list whenever a diameter-percent table is added, removed or renamed. The refresh override calls
 * the superclass refresh and then drops the panel reference, after which every callback ends in a
 * caught NullPointerException and does nothing.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

class DiameterTableListener4 extends PairedDataListener {

    protected SedimentElementPanel panel;
    final SedimentElementPanel owner;

    public DiameterTableListener4(SedimentElementPanel sedgradepanelbase, SedimentElementPanel sedgradepanelbase1, PairedDataContainer2 paireddatacontainer2) {
        super(paireddatacontainer2);
        owner = sedgradepanelbase;
        panel = sedgradepanelbase1;
    }

    @Override
    public void refresh() {
        super.refresh();
        panel = null;
    }

    @Override
    public void onPairedDataAdded(PairedData paireddata) {
        try {
            // Only diameter-percent tables feed the grade list, so tables of any other type return
            // without a call.
            if (paireddata.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.refreshGradesLater();
            }
        } catch (NullPointerException _ex) {
            return;
        }
    }

    @Override
    public void onPairedDataRemoved(PairedData paireddata) {
        try {
            if (paireddata.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.refreshGradesLater();
            }
        } catch (NullPointerException _ex) {
            return;
        }
    }

    @Override
    public void onPairedDataRenamed(String s, PairedData paireddata) {
        try {
            if (paireddata.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.refreshGradesLater();
            }
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
