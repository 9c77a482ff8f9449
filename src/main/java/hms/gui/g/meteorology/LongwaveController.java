package hms.gui.g.meteorology;

import hms.model.met.radiation.longwave.LongwaveComponent;
import hms.model.met.radiation.longwave.LongwaveModel;

/**
 * Binds the longwave model listener to this panel so it can be detached; no extra handling.
 */
class LongwaveController extends LongwaveModel {

    final LongwaveRadiationPanel panel;

    LongwaveController(LongwaveRadiationPanel panel, LongwaveComponent model) {
        super(model);
        this.panel = panel;
    }

}
