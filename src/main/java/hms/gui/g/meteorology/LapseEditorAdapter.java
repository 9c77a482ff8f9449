/*
 * Wraps a barometric pressure method in its holder base class and keeps a reference to the owning
 * lapse rate panel.
 */
package hms.gui.g.meteorology;

import hms.model.met.pressure.BarometricPressureMethod2;
import hms.model.met.pressure.BarometricPressureMethodHolder;

class LapseEditorAdapter extends BarometricPressureMethodHolder
{
    final LapseRatePanel owner;

    LapseEditorAdapter(LapseRatePanel gui, BarometricPressureMethod2 model)
    {
        super(model);
        this.owner = gui;
    }

}
