package hms.gui.results;

import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Watches the basin model proxy of a calibration summary panel: when the proxy opens or replaces
 * its basin model, the panel's basin listener is moved to the new model.
 */
class ParamType extends BasinAdapter {

    private CalibrationSummaryPanel panel;

    ParamType(CalibrationSummaryPanel panel, BasinModel3 basinProxy) {
        super(basinProxy);
        this.panel = panel;
    }

    /** Stops watching the proxy; later events are ignored. */
    @Override
    public void unregister() {
        super.unregister();
        panel = null;
    }

    @Override
    public void onSimulationChanged(BasinModel2 model) {
        if (panel != null) {
            panel.onBasinChanged(model);
        }
    }
}
