package hms.gui.basin;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.evap.PercentPatternEt;

/**
 * Adds and removes the pattern listeners and rows of the annual ET panel as the meteorologic
 * model's subbasins come and go.
 */
class PatternValueListener extends MetEventHandler {
    final AnnualEtPanel owner;
    private AnnualEtPanel panel;

    PatternValueListener(AnnualEtPanel owner, AnnualEtPanel panel, MetModel model) {
        super(model);
        this.owner = owner;
        this.panel = panel;
    }

    public void dispose() {
        detach();
        panel = null;
    }

    @Override
    public void handleRecord(SubbasinMet data) {
        // Every subbasin of the panel's model uses a percent pattern; another type throws
        // ClassCastException, which is not caught.
        try {
            panel.addPattern((PercentPatternEt) data.getEvapotranspiration());
            panel.reload();
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void handleRecordEnd(SubbasinMet data) {
        try {
            panel.removePattern((PercentPatternEt) data.getEvapotranspiration());
            panel.reload();
        } catch (NullPointerException e) {
        }
    }
}
