/*
 * Turns every basin-model refresh notice into a Refresh event on the reservoir panel, whether or
 * not the structure changed, so the panel's owner lays the rows out again.
 */
package hms.gui.g.element;

import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

class ReservoirBasinAdapter extends BasinListenerAdapter3 {

    final ReservoirPanel panel;

    ReservoirBasinAdapter(ReservoirPanel panel, BasinModel2 model) {
        super(model);
        this.panel = panel;
    }

    @Override
    public void onRefreshNeeded(boolean structureChanged) {
        panel.fireRefresh();
    }

}
