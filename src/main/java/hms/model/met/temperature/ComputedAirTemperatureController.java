/*
 * Serves gridded interpolated air temperature by handing every getGridData request to the owning
 * InterpolatedAirTemperatureController, which returns a snapshot of its crop grid.
 */
package hms.model.met.temperature;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

class ComputedAirTemperatureController extends GriddedTemperatureComponent {
    final InterpolatedAirTemperatureController controller;

    public ComputedAirTemperatureController(InterpolatedAirTemperatureController controller, MetModel parent) {
        super(parent);

        this.controller = controller;
    }

    @Override
    TimeStamp getGridData() {
        return controller.getGridData();
    }
}
