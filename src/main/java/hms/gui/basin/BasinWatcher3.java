package hms.gui.basin;

import hec.heclib.util.HecTime;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;

/**
 * Follows the basin model of the basin settings panel: a new description, and any other change
 * of its settings made elsewhere, are shown in the panel.
 */
class BasinWatcher3 extends BasinListenerAdapter3 {
    final routingConfigBox owner;
    private routingConfigBox panel;

    BasinWatcher3(routingConfigBox owner, BasinModel2 basin, routingConfigBox panel) {
        super(basin);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onDescriptionChanged(String description) {
        try {
            panel.setDescriptionLater(description);
        } catch (NullPointerException e) {
        } // detached
    }

    // Unit system, sediment, local flow, flow ratio and missing data settings report a modification.
    @Override
    public void onModified(HecTime date) {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
