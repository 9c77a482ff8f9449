/*
 * Listens to gage data and asks the sediment panel to rebuild its gage list when a sediment-load
 * gage is added, removed or renamed; gages of other types cause no call. After detach the panel
 * reference is null, so later events end in a caught NullPointerException and change nothing.
 */
package hms.gui.basin;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

class SedimentLoadListener2 extends GageChangeEvent {

    protected SedimentElementPanel panel;
    final SedimentElementPanel owner;

    public SedimentLoadListener2(SedimentElementPanel sedgradepanelbase, SedimentElementPanel sedgradepanelbase1, DataSource2 datasource2) {
        super(datasource2);
        owner = sedgradepanelbase;
        panel = sedgradepanelbase1;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry dataentry) {
        try {
            // Only sediment-load gages appear in the gage combo, so gages of any other type are
            // ignored.
            if (dataentry.getGageType().equals(GageType.SEDIMENT_LOAD)) {
                panel.refreshGagesLater();
            }
        } catch (NullPointerException _ex) {
            return;
        }
    }

    @Override
    public void onRemoved(DataEntry dataentry) {
        try {
            if (dataentry.getGageType().equals(GageType.SEDIMENT_LOAD)) {
                panel.refreshGagesLater();
            }
        } catch (NullPointerException _ex) {
            return;
        }
    }

    @Override
    public void onRenamed(String s, DataEntry dataentry) {
        try {
            if (dataentry.getGageType().equals(GageType.SEDIMENT_LOAD)) {
                panel.refreshGagesLater();
            }
        } catch (NullPointerException _ex) {
            return;
        }
    }
}
