package hms.gui.basin;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.SpecifiedEt;

/**
 * Adds and removes the rows of the ET gages panel as the meteorologic model's subbasins come
 * and go.
 */
class MetBasinListener extends MetEventHandler {
    final MetEtGagesPanel owner;
    private MetEtGagesPanel panel;

    MetBasinListener(MetEtGagesPanel owner, MetEtGagesPanel panel, MetModel model) {
        super(model);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void handleRecord(SubbasinMet data) {
        // Every subbasin of the panel's model uses specified ET; another type throws
        // ClassCastException, which is not caught.
        try {
            panel.addRow((SpecifiedEt) data.getEvapotranspiration());
            panel.reload();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void handleRecordEnd(SubbasinMet data) {
        try {
            panel.removeRow((SpecifiedEt) data.getEvapotranspiration());
            panel.reload();
        } catch (NullPointerException e) {
        }
    }
}
