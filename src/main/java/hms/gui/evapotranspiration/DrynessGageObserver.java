/*
 * Forwards a MetDrynessRecord's name and parameter changes to its MetDrynessView. The name goes
 * through setName. The coefficient text is assigned straight to the view's field, so no
 * property-change event fires for it.
 */
package hms.gui.evapotranspiration;

import hms.ParameterValue;
import hms.model.met.evap.EtGageObserver;
import hms.model.met.evap.MetDrynessRecord;

class DrynessGageObserver extends EtGageObserver {

    final MetDrynessView view;

    DrynessGageObserver(MetDrynessView view, MetDrynessRecord record) {
        super(record);
        this.view = view;
    }

    @Override
    public void onNameChanged(String name) {
        view.setName(name);
    }

    @Override
    public void onParameter(ParameterValue parameterValue) {
        view.drynessCoefficient = parameterValue.toString();
    }
}
