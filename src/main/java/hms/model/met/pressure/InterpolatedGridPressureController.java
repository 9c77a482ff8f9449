/*
 * Grid-sampling pressure controller whose data set comes from its owning interpolated controller's
 * generated grid rather than from a grid looked up by name.
 */
package hms.model.met.pressure;

import hms.model.data.grid.TimeStamp;
import hms.model.met.MetModel;

class InterpolatedGridPressureController extends PressureGridController {
    final InterpolatedPressureController parent;


    InterpolatedGridPressureController(InterpolatedPressureController controller, MetModel model) {
        super(model);
        this.parent = controller;
    }


    @Override
    TimeStamp getDataSet() {
        return this.parent.getDataSet();
    }
}
