/*
 * Reloads the emu's gradation whenever the observed GradationCurve reports a new curve name; the
 * id passed in is not read.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

class NameAdapter extends GradationCurveObserver {
    private final EmuModel controller;

    NameAdapter(EmuModel controller, GradationCurve model) {
        super(model);
        this.controller = controller;
    }

    @Override
    public void onCurveNameChanged(String id) {
        controller.loadGradation();
    }
}
