package hms.gui.basin;

import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Reservoir;

/**
 * Shows the reservoir's new name in the outflow and seepage editor and reloads the editor when the
 * reservoir asks for a refresh. After detach the callbacks are dropped.
 */
class ReservoirElementListener extends ComponentEventAdapter {
    final BasinElementEditor owner;
    private BasinElementEditor panel;

    ReservoirElementListener(BasinElementEditor owner, BasinElementEditor panel, Reservoir reservoir) {
        super(reservoir);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        try {
            panel.setElementName(newName);
        } catch (NullPointerException e) {
        } // detached
    }

    @Override
    public void onRefresh() {
        try {
            panel.reload();
        } catch (NullPointerException e) {
        } // detached
    }
}
