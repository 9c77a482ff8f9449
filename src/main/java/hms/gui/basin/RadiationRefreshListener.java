/*
 * Derived-series listener on a gridded Bristow-Campbell radiation method that forwards parameter
 * changes to a MetPanel2. A transmittance change calls refreshSubbasinName, and a
 * temperature-exponent change calls refreshTempExpName. Neither handler uses the value it is
 * passed.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.radiation.shortwave.DerivedSeries;
import hms.model.met.radiation.shortwave.GriddedBristowCampbellRadiation;

class RadiationRefreshListener extends DerivedSeries {
    private MetPanel2 panel;

    public RadiationRefreshListener(MetPanel2 owner, MetPanel2 panel, GriddedBristowCampbellRadiation series) {
        super(series);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        // Nulling panel after the base detach makes any later callback fail with a
        // NullPointerException.
        super.detach();
        panel = null;
    }

    @Override
    public void applyTransmittance(ParameterValue transmittance) {
        try {
            // The NullPointerException caught here covers calls that arrive after detach.
            panel.refreshSubbasinName();
        } catch (NullPointerException e) {}
    }

    @Override
    public void applyTemperatureExponent(ParameterValue temperatureExponent) {
        try {
            panel.refreshTempExpName();
        } catch (NullPointerException e) {}
    }

    final MetPanel2 owner;
}
