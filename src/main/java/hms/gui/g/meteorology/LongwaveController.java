package hms.gui.g.meteorology;

import hms.model.met.radiation.longwave.StefanBoltzmannLongwaveMethod;
import hms.model.met.radiation.longwave.StefanBoltzmannLongwaveMethodAdapter;

/**
 * Stefan-Boltzmann longwave adapter bound to the model that keeps a reference to its panel; it
 * overrides no callbacks, and the panel holds it so that dispose can detach it.
 */
class LongwaveController extends StefanBoltzmannLongwaveMethodAdapter {

    final LongwaveRadiationPanel panel;

    LongwaveController(LongwaveRadiationPanel panel, StefanBoltzmannLongwaveMethod model) {
        super(model);
        this.panel = panel;
    }

}
