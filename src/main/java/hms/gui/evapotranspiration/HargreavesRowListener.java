/*
 * Relays model-side changes to one Hargreaves element into its table row. Both the name and the
 * coefficient go through the row's setters.
 */
package hms.gui.evapotranspiration;

import hms.ParameterValue;
import hms.model.met.evap.HargreavesEt;
import hms.model.met.evap.HargreavesEtElement;

class HargreavesRowListener extends HargreavesEtElement {

    final HargreavesRow row;
    HargreavesRowListener(HargreavesRow row, HargreavesEt model) {
        super(model);
        this.row = row;
    }

    @Override
    public void onNameChanged(String name) {
        this.row.setName(name);
    }

    @Override
    public void applyParameters(ParameterValue paramValue) {
        // Goes through the setter, so a hargreavesCoefficient property change is fired to the
        // row's listeners.
        this.row.setHargreavesCoefficient(paramValue.toString());
    }


}
