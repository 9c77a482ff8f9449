/*
 * Reloads the emu's deposition percent whenever the observed DepositionLimitMethod2 reports a
 * change for any grain type. Neither the grain id nor the new value is read, so each change
 * reloads the whole percent view.
 */
package hms.gui.basin;

import hms.model.basin.sediment.DepositionLimitMethod2;
import hms.model.basin.sediment.DepositionObserver;
import hms.model.basin.sediment.GrainType;
import hms.ParameterValue;

class SoilClassTracker extends DepositionObserver {
    private final EmuModel controller;

    SoilClassTracker(EmuModel controller, DepositionLimitMethod2 model) {
        super(model);
        this.controller = controller;
    }

    @Override
    public void onDepositionChanged(GrainType grainId, ParameterValue newPara) {
        controller.loadDepositionPercent();
    }
}
