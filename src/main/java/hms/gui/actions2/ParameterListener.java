/*
 * Refreshes the main frame's parameters whenever the met model handles an evapotranspiration type
 * entry. Detach clears the view, after which handleEntry throws, since it has no guard.
 */
package hms.gui.actions2;

import hms.model.met.MetModel;
import hms.model.met.evap.EtType;

class ParameterListener extends hms.model.met.MetEventHandler {

    private MainFrame view;

    ParameterListener(MainFrame view, MetModel model) {
        super(model);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    @Override
    public void handleEntry(EtType type) {
        this.view.refreshParameters();
    }
}
