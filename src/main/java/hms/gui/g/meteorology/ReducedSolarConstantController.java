package hms.gui.g.meteorology;

import hms.model.met.radiation.shortwave.ReducedSolarConstantComponent;
import hms.model.met.radiation.shortwave.ReducedSolarConstantStub;

/**
 * Reduced-solar-constant stub bound to the model that keeps a reference to its panel; it overrides
 * no callbacks, and the panel holds it so detachFromModel can detach it.
 */
class ReducedSolarConstantController extends ReducedSolarConstantStub {

    final ReducedSolarConstantPanel panel;

    ReducedSolarConstantController(ReducedSolarConstantPanel panel,
            ReducedSolarConstantComponent model) {
        super(model);
        this.panel = panel;
    }

}
